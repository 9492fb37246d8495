/*
 * Video entry in the gallery, with its size, playback speed and album.
 */
package unnamed

import android.net.Uri

data class VideoGalleryResource(
    override val durationMs: Long,
    override val speed: Float,
    override val fileUri: Uri,
    var album: String,
    val height: Int,
    val width: Int,
    override val mimeType: String,
    val validationResult: FileStatus?
) : MediaItem(), MediaResource {

    /**
     * Returns the same value as durationMs.
     */
    override val fileSize: Long
        get() = durationMs

    override val fileName: String
        get() = album

    override val sourceKind: FileStatus?
        get() = validationResult
}
