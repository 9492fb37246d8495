/*
 * The last stored editing session of the current draft: read it back, read the picture a single
 * picture slideshow was made from, or forget it.
 */
package unnamed

import android.net.Uri

interface Storage {
    fun loadSession(): EditorSessionState?

    fun getSinglePictureUri(): Uri?

    fun clearSession()
}
