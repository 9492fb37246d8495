/*
 * Receives the timer state chosen with the timer button.
 */
package unnamed

fun interface TimerActionHandler {
    fun onStateSelected(timerState: TimerState)
}
