/*
 * The slideshow motion of a landscape (or square) picture: slightly enlarged, it pans across the
 * slide, left to right when shift is set and right to left otherwise. Slides of the same
 * direction and length share one renderer.
 */
package unnamed

import android.opengl.Matrix
import android.util.Size
import java.util.UUID

class LandscapeEffect(private val shift: Boolean, private val durationSec: Int) : DrawableSource {

    private val uuid: UUID = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 1

    override fun getName(): String = "LandscapeEffect"

    override fun getKey(): String = "LandscapeEffect:$shift:$durationSec"

    override fun createDrawable(previewSize: Size): FrameRenderer =
        SlideMotionRenderer(durationSec) { progress, matrix ->
            val offset = PAN * (2f * (if (shift) progress else 1f - progress) - 1f)
            Matrix.translateM(matrix, 0, offset, 0f, 0f)
            Matrix.scaleM(matrix, 0, 1f + PAN, 1f + PAN, 1f)
        }

    private companion object {
        /** Enlarged by a tenth, the picture has a tenth of the frame to pan on either side. */
        const val PAN = 0.1f
    }
}
