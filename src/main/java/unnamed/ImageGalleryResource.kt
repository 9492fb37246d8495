/*
 * Adapts an image gallery entry to MediaItem, serving the name from the mutable album field, the
 * URI from fileUri and the source from validationResult.
 */
package unnamed

import android.net.Uri

data class ImageGalleryResource(
    val fileUri: Uri,
    var album: String,
    val height: Int,
    val width: Int,
    val mimeType: String,
    val validationResult: ValidationResult?
) : MediaItem() {
    /**
     * Always reports zero, whatever the file holds.
     */
    override val fileSize: Long
        get() = 0

    override fun getName(): String = album

    override fun getUri(): Uri = fileUri

    override fun getSource(): ValidationResult? = validationResult
}
