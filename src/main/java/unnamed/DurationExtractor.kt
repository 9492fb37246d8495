/*
 * Reads the duration of a media file or Uri in milliseconds with MediaMetadataRetriever. A file
 * without a readable duration throws IllegalArgumentException. requireSingleVideo asks that the
 * media hold a video track.
 */
package unnamed

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.File

class DurationExtractor(private val requireSingleVideo: Boolean = false) {

    fun getDuration(context: Context, uri: Uri): Long = read { setDataSource(context, uri) }

    fun getDurationFromFile(file: File): Long = getDurationMs(file.path)

    fun getDurationMs(path: String): Long = read { setDataSource(path) }

    private inline fun read(setSource: MediaMetadataRetriever.() -> Unit): Long {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setSource()
            if (requireSingleVideo) {
                requireNotNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) {
                    "No video track"
                }
            }
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()
            return requireNotNull(duration) { "No duration" }
        } catch (e: RuntimeException) {
            throw e as? IllegalArgumentException ?: IllegalArgumentException(e)
        } finally {
            retriever.release()
        }
    }
}
