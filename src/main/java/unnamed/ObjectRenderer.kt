/*
 * Draws an object of the video (a sticker or a rendered text) into the bound framebuffer: its
 * bitmap, uploaded once on the first draw, stretched over its quad. The quad's corners are in
 * pixels of the preview, origin top-left.
 */
package unnamed

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Size
import com.fenriro.sdk.core.gl.GlLog
import java.nio.FloatBuffer

class ObjectRenderer(
    private val loader: () -> Bitmap?,
    private val position: QuadPosition,
    private val previewSize: Size
) : FrameRenderer {

    private val drawer = TextureDrawer(false)

    private val identity = GlLog.identityMatrix()

    private val vertexMatrix = FloatArray(16)

    private var texture = 0

    /**
     * Draws over what the framebuffer already holds (EffectRenderer draws objects with blending
     * on, into the target still bound); the input and output handles are not used.
     */
    override fun draw(input: Int, output: Int, matrix: FloatBuffer?, timer: Float, extra: Float) {
        if (texture == 0) {
            val bitmap = loader() ?: return
            texture = GlLog.createTexture()
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        }
        updateVertexMatrix()
        // Bitmaps are premultiplied.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        drawer.draw(false, texture, vertexMatrix, identity)
    }

    /**
     * Maps the full-screen quad onto the object's corners: the centre, and the half sides from
     * bottom-left to bottom-right and to top-left, in clip space.
     */
    private fun updateVertexMatrix() {
        val c = position.corners
        val w = previewSize.width.toFloat()
        val h = previewSize.height.toFloat()
        val x = FloatArray(4) { 2f * c[it * 2] / w - 1f }
        val y = FloatArray(4) { 1f - 2f * c[it * 2 + 1] / h }
        // corners: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right
        vertexMatrix.fill(0f)
        vertexMatrix[0] = (x[3] - x[2]) / 2f
        vertexMatrix[1] = (y[3] - y[2]) / 2f
        vertexMatrix[4] = (x[0] - x[2]) / 2f
        vertexMatrix[5] = (y[0] - y[2]) / 2f
        vertexMatrix[10] = 1f
        vertexMatrix[12] = (x[1] + x[2]) / 2f
        vertexMatrix[13] = (y[1] + y[2]) / 2f
        vertexMatrix[15] = 1f
    }

    override fun release() {
        if (texture != 0) {
            GlLog.deleteTexture(texture)
            texture = 0
        }
        drawer.release()
    }
}
