/*
 * Checks a picked media file before it is used: valid, broken or of an unsupported format.
 */
package unnamed

import android.net.Uri

interface ContextFactory {
    fun validate(uri: Uri): FileStatus
}
