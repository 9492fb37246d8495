/*
 * The editor's default SimpleMediaDataProvider, for hosts that bring no media library of their
 * own: the camera offers no background files, and a Uri maps to no gallery item (the camera then
 * falls back to EmptyFile).
 */
package unnamed

import android.net.Uri

class MediaDataProviderImpl : SimpleMediaDataProvider {

    override val files: List<ContentItem>
        get() = emptyList()

    override fun getMediaData(uri: Uri): ContentItem? = null
}
