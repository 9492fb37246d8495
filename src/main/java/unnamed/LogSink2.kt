/*
 * Forwards each intercepted log message to the logger returned by Platform.get().
 */
package unnamed

import okhttp3.internal.platform.Platform
import okhttp3.logging.HttpLoggingInterceptor

internal class LogSink2: HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Platform.get().log(message)
    }
}
