/*
 * Declares two entry lists and two mappings that turn source items into mapped items, or into
 * keyed items for a given key.
 */
package unnamed

interface DraftSource {

    val templates: List<ImageGalleryResource>
    val filters: List<VideoGalleryResource>
    fun buildItems(mediaTypes: Collection<MediaType>): List<MediaItem>
    fun findItems(parentAlbumTitle: String, mediaTypes: Collection<MediaType>): List<GalleryAlbum>
}
