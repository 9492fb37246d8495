/*
 * Wraps a MediaMetadataRetriever to read a video's width, height and rotation. create returns null
 * if the data source cannot be set. close releases the retriever, so each reader must be closed
 * after use.
 */
package unnamed

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.Closeable

class VideoMetadataReader private constructor(
    private val retriever: MediaMetadataRetriever
) : Closeable {

    val height: Int
        get() = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0

    val rotation: Int
        get() = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt() ?: 0

    val width: Int
        get() = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0

    override fun close() {
        retriever.release()
    }

    companion object Factory {
        fun create(context: Context, uri: Uri): VideoMetadataReader? {
            // Any exception thrown while creating the reader or setting its source becomes a null
            // result.
            return runCatching {
                VideoMetadataReader(
                    MediaMetadataRetriever().apply {
                        try {
                            setDataSource(context, uri)
                        } catch (e: Throwable) {
                            runCatching { release() }
                            throw e
                        }
                    }
                )
            }.getOrNull()
        }
    }

}
