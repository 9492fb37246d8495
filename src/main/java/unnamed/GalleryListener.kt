/*
 * Host side of the gallery: a screen that needs the media gallery asks its host to open it (the
 * host first asks for the storage permission, and hands the outcome back to the screen through
 * GalleryPermissionRequestConsumer).
 */
package unnamed

interface GalleryListener {
    fun onGalleryRequested()
}
