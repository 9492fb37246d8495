/*
 * Forwards each intercepted log message to the logger returned by LogPlatform.get().
 */
package unnamed

internal class LogSink2: LogInterceptor.Logger {
    override fun log(message: String) {
        LogPlatform.get().log(message)
    }
}
