/*
 * Receives the files picked in the gallery, with the mode the gallery was opened in.
 */
package unnamed

import android.net.Uri

interface GalleryResultHandler {
    fun onMediaSelected(type: ItemMode, files: List<Uri>)
}
