/*
 * How long a view waits after an accepted click before it accepts the next one.
 */
package unnamed

enum class ThrottleMode(val milliseconds: Long) {
    NORMAL(300L)
}
