/*
 * Declares two notifications: one delivering a Uri, and one signalling completion.
 */
package unnamed

import android.net.Uri

interface SaveCallback {

    fun onUriReady(uri: Uri)

    fun onComplete()
}
