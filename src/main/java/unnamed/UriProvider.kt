/*
 * A single-method contract for anything that can supply an Android Uri on demand.
 */
package unnamed

import android.net.Uri

interface UriProvider {
    fun getUri(): Uri
}
