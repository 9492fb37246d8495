/*
 * The slideshow motion of a portrait picture: a slow zoom over the slide, in when zoom is set and
 * out otherwise. Slides of the same direction and length share one renderer.
 */
package unnamed

import android.opengl.Matrix
import android.util.Size
import java.util.UUID

class PortraitEffect(private val zoom: Boolean, private val durationSec: Int) : DrawableSource {

    private val uuid: UUID = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 1

    override fun getName(): String = "PortraitEffect"

    override fun getKey(): String = "PortraitEffect:$zoom:$durationSec"

    override fun createDrawable(previewSize: Size): FrameRenderer =
        SlideMotionRenderer(durationSec) { progress, matrix ->
            val scale = 1f + ZOOM * if (zoom) progress else 1f - progress
            Matrix.scaleM(matrix, 0, scale, scale, 1f)
        }

    private companion object {
        /** The picture grows or shrinks by a tenth over the slide. */
        const val ZOOM = 0.1f
    }
}
