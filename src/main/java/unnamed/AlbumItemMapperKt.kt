/*
 * Maps every video in a VideoList to a gallery item, keeping list order.
 */
package unnamed

internal fun VideoList.toGalleryItems(): List<VideoRange> = videos.map { it.toSpec() }
