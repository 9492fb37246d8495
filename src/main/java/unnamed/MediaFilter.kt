/*
 * Checks on media URIs: an absent or empty URI stands for no media, and gallery lists keep only
 * items whose URI is not empty.
 */
package unnamed

import android.net.Uri

object MediaFilter {

    fun isEmpty(uri: Uri?): Boolean = uri == null || uri == Uri.EMPTY

    fun accepts(contentUri: Uri): Boolean = !isEmpty(contentUri)
}
