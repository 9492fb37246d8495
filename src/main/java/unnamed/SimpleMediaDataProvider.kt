/*
 * Reads gallery media: the background files offered on the camera, and the content item behind a
 * Uri.
 */
package unnamed

import android.net.Uri

interface SimpleMediaDataProvider {
    val files: List<ContentItem>
    fun getMediaData(uri: Uri): ContentItem?
}
