/*
 * Hands each key and value, with a LicenseManager from license_utils.b.a(token), to
 * license_utils.a.a, but only when the native fenriro library loaded at construction.
 */
package unnamed

import android.util.Log
import com.fenriro.sdk.core.AnalyticsClient
import com.fenriro.sdk.license_utils.LicenseEventSender
import com.fenriro.sdk.license_utils.LicenseManager
import com.fenriro.sdk.license_utils.LicenseManagerFactory

class FenriroAnalyticsSender(token: String) : AnalyticsClient {

    private val licenseManagerLazy: Lazy<LicenseManager?> = lazy(LazyThreadSafetyMode.NONE) {
        LicenseManagerFactory.create(token)
    }

    private val licenseManager: LicenseManager?
        get() = licenseManagerLazy.value

    /**
     * On failure the error is logged once, every later call to sendEvent does nothing, and the license
     * manager is never created.
     */
    private val libraryLoaded = try {
        System.loadLibrary("fenriro")
        true
    } catch (e: UnsatisfiedLinkError) {
        Log.e("FenriroAnalyticsSender", "Cannot find fenriro lib", e)
        false
    }

    override fun sendEvent(key: String, value: String) {
        if (libraryLoaded) {
            LicenseEventSender.sendLicenseEvent(licenseManager, key, value)
        }
    }
}
