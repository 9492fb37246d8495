/*
 * Builds an EffectRenderer around a stub export profile whose createRenderer returns a recording
 * mask renderer. The tests then check what reaches that renderer and how many drawables each
 * source makes. Filter counts its createDrawable calls and takes a new random UUID, so two filters
 * with the same name differ only by id.
 */
package unnamed

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.gl.GlLog
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.core.params.CameraParams
import com.fenriro.sdk.ve.media.DecodeParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import java.util.UUID

/** A frame of the preview goes through EffectRenderer: an AR mask is played by the mask renderer, and sources of one key share one renderer. */
@RunWith(RobolectricTestRunner::class)
class EffectRendererTest {

    /** The mask renderer's side (the AR engine): which effect it was given and where it drew. */
    private class MaskRecorder : VideoRenderer {
        /**
         * Uris in the order setDataSource received them.
         */
        val played = mutableListOf<Uri?>()
        /**
         * One entry per draw call, holding the mirror argument that call got.
         */
        val drawnInto = mutableListOf<Int>()
        override fun setDataSource(dataSource: EffectSource) { played += dataSource.getUri() }
        override fun reset() = Unit
        override fun drawFrame(texture: Int, mvp: FloatArray?, textureMatrix: FloatArray) = Unit
        override fun updateFrame(buffer: ByteBuffer, params: DecodeParams) = Unit
        override fun draw(texHandle: Int, mirror: Int, vertices: FloatBuffer?, progress: Float, pointer: Float) {
            drawnInto += mirror
        }
        override fun release() = Unit
    }

    /**
     * A drawable source whose name is its key; made counts the renderers it has built.
     */
    private class Filter(private val key: String) : DrawableSource {
        var made = 0
        /**
         * Random for each instance, so two filters can share a renderer only through their name.
         */
        private val id = UUID.randomUUID()
        override fun getName() = key
        override fun getUuid(): UUID = id
        override fun getType() = 0
        override fun createDrawable(previewSize: Size): FrameRenderer {
            made++
            return object : FrameRenderer {
                override fun draw(texHandle: Int, mirror: Int, vertices: FloatBuffer?, progress: Float, pointer: Float) = Unit
                override fun release() = Unit
            }
        }
    }

    /**
     * Every renderer here uses synchronous camera params, the default time mapper, a 64 by 64 size
     * and false as the last flag. The profile always reports support and returns the given mask
     * for any size or orientation.
     */
    private fun renderer(mask: VideoRenderer, effects: List<VisualEffect>) = EffectRenderer.create(
        object : ExportProfile {
            override fun isSupported() = true
            override fun createRenderer(width: Int, height: Int, orientation: Int, consistencyMode: CameraParams) = mask
        },
        CameraParams.SYNCHRONOUS, DefaultTimeMapper.INSTANCE, effects, 64, 64, false
    )

    @Test
    fun arMaskIsPlayedAndDrawnByTheMaskRenderer() {
        val mask = MaskRecorder()
        val hearts = ArMaskDrawable(ArEffect(id = 7, name = "hearts", uri = "file:///effects/hearts"))
        val identity = GlLog.identityMatrix()

        // A single drawWithMask call with identity matrices and a 64 by 64 viewport must make the
        // mask load the effect's uri once and draw once.
        renderer(mask, listOf(VisualEffect.fromDrawable(hearts)))
            .drawWithMask(1f, 5, TimeBundle(0, 100), Viewport(64, 64), identity, identity, 0, false)

        assertEquals(listOf(Uri.parse("file:///effects/hearts")), mask.played)
        assertEquals(1, mask.drawnInto.size)
    }

    @Test
    fun sourcesOfOneKeyShareOneRenderer() {
        val warm = Filter("warm")
        val warmAgain = Filter("warm")
        val cold = Filter("cold")

        // Only construction happens here; no frame is drawn, so the drawables are made when the
        // renderer is created.
        renderer(MaskRecorder(), listOf(warm, warmAgain, cold).map(VisualEffect::fromDrawable))

        // warm builds one drawable and warmAgain builds none because it reuses warm's; cold has
        // another key and builds its own.
        assertEquals(listOf(1, 0, 1), listOf(warm.made, warmAgain.made, cold.made))
    }
}
