/*
 * A level-filtered logger base. Debug, info and error all pass through one threshold check, and
 * subclasses only implement write to emit the messages that pass.
 */
package unnamed

internal abstract class Logger3(val level: LogLevel) {

    /**
     * A message passes when its level is at or after the configured level in LogLevel's ordering.
     * isLoggable lets callers run the same test themselves.
     */
    private fun isEnabled(lvl: LogLevel): Boolean = this.level <= lvl

    private fun log(lvl: LogLevel, msg: String) {
        if (isEnabled(lvl)) {
            write(lvl, msg)
        }
    }

    fun debug(msg: String) {
        log(LogLevel.DEBUG, msg)
    }

    fun error(msg: String) {
        log(LogLevel.ERROR, msg)
    }

    fun info(msg: String) {
        log(LogLevel.INFO, msg)
    }

    fun isLoggable(lvl: LogLevel): Boolean = this.level <= lvl

    abstract fun write(lvl: LogLevel, msg: String)

}
