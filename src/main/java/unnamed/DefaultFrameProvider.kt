/*
 * Takes the video frame nearest a time with MediaMetadataRetriever and uploads it into a new 2D
 * texture of the current GL context; the caller owns the texture.
 */
package unnamed

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.opengl.GLUtils
import android.opengl.GLES20
import com.fenriro.sdk.core.gl.GlLog

class DefaultFrameProvider : FrameProvider {

    override fun extractFrame(videoUri: Uri, timestampMs: Long): VideoFrame {
        val retriever = MediaMetadataRetriever()
        val bitmap = try {
            retriever.setDataSource(checkNotNull(videoUri.path) { "Not a file: $videoUri" })
            retriever.getFrameAtTime(timestampMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
        } finally {
            retriever.release()
        } ?: throw IllegalArgumentException("No frame at $timestampMs ms in $videoUri")
        val textureId = GlLog.createTexture()
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        val frame = VideoFrame(textureId, false, false, GlLog.identityMatrix(), bitmap.width, bitmap.height)
        bitmap.recycle()
        return frame
    }
}
