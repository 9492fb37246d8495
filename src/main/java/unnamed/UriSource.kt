/*
 * A source of effect data given by its Uri.
 */
package unnamed

import android.net.Uri

data class UriSource(val uri: Uri)
