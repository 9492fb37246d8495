/*
 * A page of the gallery pager (GalleryFragment): the album it shows, the items picked on it, and
 * clearing them. The pager (GalleryFragment2) holds the current page through ProtoVisitor.visitMessage.
 */
package unnamed

interface ClassInfo {
    fun onAlbumSelected(selectedAlbum: GalleryAlbum)

    fun getSelectedItems(): List<MediaItem>

    /** True when there was a selection to clear (and it is cleared). */
    fun clearSelection(): Boolean

    /** Gets the height of the pager's Next panel as extra bottom padding of its list. */
    fun applyBottomPadding(paddingBottom: Int)
}
