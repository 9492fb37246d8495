/*
 * Adapts an image gallery entry to MediaItem, serving the name from the mutable album field and the
 * source from validationResult.
 */
package unnamed

import android.net.Uri

data class ImageGalleryResource(
    override val fileUri: Uri,
    var album: String,
    val height: Int,
    val width: Int,
    val mimeType: String,
    val validationResult: FileStatus?
) : MediaItem() {
    /**
     * Always reports zero, whatever the file holds.
     */
    override val fileSize: Long
        get() = 0

    override val fileName: String
        get() = album

    override val sourceKind: FileStatus?
        get() = validationResult
}
