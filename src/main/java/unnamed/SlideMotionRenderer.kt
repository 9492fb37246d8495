/*
 * Draws a slideshow picture with the motion of its slide effect: the effect time (seconds since
 * the slide started) over the slide's whole seconds gives the progress, 0 to 1, from which motion
 * sets the picture's vertex matrix. A slide of 0 seconds stays still at its start.
 */
package unnamed

import android.opengl.Matrix
import com.fenriro.sdk.core.gl.GlLog
import java.nio.FloatBuffer

class SlideMotionRenderer(
    private val durationSec: Int,
    private val motion: (progress: Float, matrix: FloatArray) -> Unit
) : FrameRenderer {

    private val drawer = TextureDrawer(false)
    private val vertexMatrix = FloatArray(16)
    private val textureMatrix = GlLog.identityMatrix()

    override fun draw(texHandle: Int, mirror: Int, vertices: FloatBuffer?, progress: Float, pointer: Float) {
        val slideProgress = if (durationSec > 0) (progress / durationSec).coerceIn(0f, 1f) else 0f
        Matrix.setIdentityM(vertexMatrix, 0)
        motion(slideProgress, vertexMatrix)
        drawer.draw(false, texHandle, vertexMatrix, textureMatrix)
    }

    override fun release() {
        drawer.release()
    }
}
