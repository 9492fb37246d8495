/*
 * Hands each key and value, with a LicenseManager from license_utils.b.a(token), to
 * license_utils.a.a, but only when the native fenriro library loaded at construction.
 */
package unnamed

import android.util.Log
import com.fenriro.sdk.core.b
import com.fenriro.sdk.license_utils.LicenseManager

class FenriroAnalyticsSender(token: String) : b {

    private val licenseManagerLazy: Lazy<LicenseManager> = lazy(LazyThreadSafetyMode.NONE) {
        com.fenriro.sdk.license_utils.b.a(token)
    }

    private val licenseManager: LicenseManager
        get() = licenseManagerLazy.value

    /**
     * On failure the error is logged once, every later call to a does nothing, and the license
     * manager is never created.
     */
    private val libraryLoaded = try {
        System.loadLibrary("fenriro")
        true
    } catch (e: UnsatisfiedLinkError) {
        Log.e("FenriroAnalyticsSender", "Cannot find fenriro lib", e)
        false
    }

    override fun a(key: String, value: String) {
        if (libraryLoaded) {
            com.fenriro.sdk.license_utils.a.a(licenseManager, key, value)
        }
    }
}
