/*
 * The host of a cover picker: told the Uri of the chosen cover, or that the picker was closed.
 */
package unnamed

import android.net.Uri

interface CoverActionCallback {
    fun onUriReady(uri: Uri)

    fun onComplete()
}
