/*
 * Video entry in the gallery, with its size, playback speed and album.
 */
package unnamed

import android.net.Uri

internal data class VideoGalleryResource(
    override val durationMs: Long,
    override val speed: Float,
    override val fileUri: Uri,
    override var album: String,
    val height: Int,
    val width: Int,
    override val mimeType: String,
    override val validationResult: ValidationResult?
) : GalleryResource(), MediaResource {

    /**
     * Returns the same value as durationMs.
     */
    override val fileSize: Long
        get() = durationMs
}
