/*
 * The watermark as a visual effect: addWatermark asks the placer for the watermark bitmap and its
 * corners on the output frame and returns a copy of the timeline with one more visual effect
 * (type 5) over the whole video that draws it there. Without a bitmap the timeline is returned
 * as it is.
 */
package unnamed

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import android.util.Size
import com.fenriro.sdk.core.gl.GlLog
import java.nio.FloatBuffer
import java.util.Stack
import java.util.UUID

fun Timeline.addWatermark(placer: Transformer, type: Corner): Timeline {
    val watermark = placer.transform(type) ?: return this
    val visual = Stack<VisualEffect>().apply {
        addAll(visualStack)
        add(VisualEffect.fromDrawable(WatermarkDrawable(watermark.watermark, watermark.offset)))
    }
    return Timeline(visual, Stack<SpeedEffect>().apply { addAll(speedStack) })
}

/** Player type 5: the watermark, drawn at its corners over every frame. */
class WatermarkDrawable(
    @Transient val bitmap: Bitmap,
    val offset: WatermarkOffset,
) : DrawableSource {
    private val uuid = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 5

    override fun getName(): String = "watermark"

    override fun createDrawable(previewSize: Size): FrameRenderer = WatermarkRenderer(previewSize, bitmap, offset)
}

/**
 * Copies the input into the output framebuffer, then blends the watermark texture over the
 * rectangle its corners span (top left to bottom right, in pixels of the frame).
 */
private class WatermarkRenderer(
    private val size: Size,
    private val bitmap: Bitmap,
    offset: WatermarkOffset,
) : FrameRenderer {
    private val drawer = TextureDrawer(false)
    private val identity = GlLog.identityMatrix()
    private val placement = FloatArray(16).also {
        val left = offset.x1 / size.width * 2f - 1f
        val right = offset.x4 / size.width * 2f - 1f
        val top = 1f - offset.y1 / size.height * 2f
        val bottom = 1f - offset.y4 / size.height * 2f
        Matrix.setIdentityM(it, 0)
        Matrix.translateM(it, 0, (left + right) / 2f, (top + bottom) / 2f, 0f)
        Matrix.scaleM(it, 0, (right - left) / 2f, (top - bottom) / 2f, 1f)
    }
    private var texture = 0

    override fun draw(texHandle: Int, mirror: Int, vertices: FloatBuffer?, progress: Float, pointer: Float) {
        if (texture == 0) {
            texture = GlLog.createTexture()
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mirror)
        GLES20.glViewport(0, 0, size.width, size.height)
        drawer.draw(false, texHandle)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        drawer.draw(false, texture, placement, identity)
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    override fun release() {
        drawer.release()
        if (texture != 0) GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
        texture = 0
    }
}
