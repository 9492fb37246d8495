/*
 * A level-filtered logger base. Debug, info and error all pass through one threshold check, and
 * subclasses only implement write to emit the messages that pass.
 */
package unnamed

import org.koin.core.logger.Level

internal abstract class Logger3(val level: Level) {

    /**
     * A message passes when its level is at or after the configured level in Level's ordering.
     * isLoggable lets callers run the same test themselves.
     */
    private fun isEnabled(lvl: Level): Boolean = this.level <= lvl

    private fun log(lvl: Level, msg: String) {
        if (isEnabled(lvl)) {
            write(lvl, msg)
        }
    }

    fun debug(msg: String) {
        log(Level.DEBUG, msg)
    }

    fun error(msg: String) {
        log(Level.ERROR, msg)
    }

    fun info(msg: String) {
        log(Level.INFO, msg)
    }

    fun isLoggable(lvl: Level): Boolean = this.level <= lvl

    abstract fun write(lvl: Level, msg: String)

}
