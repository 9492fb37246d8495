/*
 * Reads the frame size of a video behind a Uri. open gives null when the video cannot be read;
 * close releases the reader.
 */
package unnamed

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.Closeable

class VideoInfoReader private constructor(private val retriever: MediaMetadataRetriever) : Closeable {

    val width: Int
        get() = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)

    val height: Int
        get() = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)

    private fun read(key: Int) = retriever.extractMetadata(key)?.toIntOrNull() ?: 0

    override fun close() {
        retriever.release()
    }

    companion object {
        fun open(context: Context, uri: Uri): VideoInfoReader? {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(context, uri)
                VideoInfoReader(retriever)
            } catch (e: RuntimeException) {
                retriever.release()
                null
            }
        }
    }
}
