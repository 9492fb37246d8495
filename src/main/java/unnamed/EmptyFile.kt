/*
 * Parcelable content item whose defaults are an empty Uri, no name and a blank album.
 */
package unnamed

import android.net.Uri
import kotlinx.parcelize.Parcelize

@Parcelize
data class EmptyFile(
    override val fileUri: Uri = Uri.EMPTY,
    override val displayName: String? = null,
    val albumName: String = "",
) : ContentItem()
