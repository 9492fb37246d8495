/*
 * A screen that waits for the gallery permission request its host ran on its behalf.
 */
package unnamed

interface GalleryPermissionRequestConsumer {
    fun onGalleryPermissionsGranted(granted: Boolean)
}
