/*
 * Describes a gallery album by thumbnail, title and item count; in GalleryViewModel a Parent shows
 * every loaded item and a Child only the items whose fileName matches its title.
 */
package unnamed

import android.net.Uri

sealed class GalleryAlbum {

    abstract val itemsCount: Int
    abstract val thumbnailFileUri: Uri
    abstract val title: String

    data class Child(
        override val thumbnailFileUri: Uri,
        override val title: String,
        override val itemsCount: Int
    ) : GalleryAlbum()

    data class Parent(
        override val thumbnailFileUri: Uri,
        override val title: String,
        override val itemsCount: Int
    ) : GalleryAlbum()

    companion object {
        init {
            // Created once on class load; the instance itself is not kept
            Parent(Uri.EMPTY, "Test", 10)
        }
    }

}
