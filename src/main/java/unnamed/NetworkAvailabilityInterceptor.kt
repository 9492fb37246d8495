/*
 * Fails a request before it is sent when the device has no connected network, with
 * NetworkUnavailableException; otherwise hands the request on unchanged.
 */
package unnamed

import android.net.ConnectivityManager
import okhttp3.Interceptor
import okhttp3.Response

class NetworkAvailabilityInterceptor(
    private val connectivityManager: ConnectivityManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        @Suppress("DEPRECATION")
        if (connectivityManager.activeNetworkInfo?.isConnected != true) {
            throw NetworkUnavailableException()
        }
        return chain.proceed(chain.request())
    }
}
