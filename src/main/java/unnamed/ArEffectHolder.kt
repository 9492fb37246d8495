/*
 * Gives an AR effect as a mask drawable (player type 4) for the editor's picker and restore. The
 * mask's text is the effect's path, which the session summary records and restoreEffect matches.
 */
package unnamed

import android.net.Uri
import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import java.nio.FloatBuffer
import java.util.UUID

class ArEffectHolder(private val effect: ArEffect) : EffectParameter<DrawableSource> {
    override fun provide(): DrawableSource = ArMaskDrawable(effect)
}

class ArMaskDrawable(effect: ArEffect) : TextDrawable, EffectSource {
    private val uuid = UUID.randomUUID()

    private val name = effect.name

    override val text: CharSequence = effect.uri

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 4

    override fun getName(): String = name

    /** The effect the mask renderer plays. */
    override fun getUri(): Uri = Uri.parse(text.toString())

    /** Masks are drawn by the mask renderer, which EffectRenderer holds under this key. */
    override fun getKey(): String = "MASK_SHADER_KEY"

    /**
     * Used only where no mask renderer is held (no effect engine): the mask then draws an empty
     * frame.
     */
    override fun createDrawable(previewSize: Size): FrameRenderer = object : FrameRenderer {
        override fun draw(input: Int, output: Int, matrix: FloatBuffer?, timer: Float, extra: Float) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output)
            GLES20.glViewport(0, 0, previewSize.width, previewSize.height)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }

        override fun release() {}
    }
}
