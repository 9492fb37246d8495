/*
 * Sorts a uri into a valid video, an unsupported format or a broken file. It checks the MIME type
 * first and then opens the file with MediaExtractor, which the finally block releases on every
 * return path.
 */
package unnamed

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import java.io.IOException
import com.fenriro.sdk.core.MediaType

/**
 * Checks that a uri points to a supported video file.
 * Note: only for videos.
 */
internal class VideoGalleryValidator(
    private val context: Context
) : ContextFactory {

    override fun validate(uri: Uri): FileStatus {
        val media = MediaExtractor()
        return try {

            // A uri whose MIME type cannot be resolved, or is not a video type, counts as
            // unsupported and is never opened.
            val mimeType: String = MimeTypeResolver.getMimeType(uri, context)
                ?: return FileStatus.UNSUPPORTED_FORMAT

            if (MediaType.findTypeByMimeType(mimeType) != MediaType.VIDEO) {
                return FileStatus.UNSUPPORTED_FORMAT
            }

            media.setDataSource(context, uri, null)
            val videoTrack = findVideoTrack(media)
            if (videoTrack < 0) {
                return FileStatus.BROKEN_FILE
            }
            media.selectTrack(videoTrack)
            FileStatus.VALID_FILE
        } catch (e: IllegalArgumentException) {
            Log.w("VideoGalleryValidator", e)
            FileStatus.BROKEN_FILE
        } catch (e: IOException) {
            Log.w("VideoGalleryValidator", e)
            FileStatus.BROKEN_FILE
        } catch (e: RuntimeException) {
            Log.w("VideoGalleryValidator", e)
            FileStatus.BROKEN_FILE
        } finally {
            media.release()
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 when no
     * track matches.
     */
    private fun findVideoTrack(media: MediaExtractor): Int {
        val numTracks = media.trackCount
        for (i in 0 until numTracks) {
            val format = media.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith("video/")) {
                return i
            }
        }
        return -1
    }
}
