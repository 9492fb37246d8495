/*
 * Rules on the recording timer state.
 */
package unnamed

object TimerStateUtils {
    fun isActive(timerState: TimerState): Boolean = timerState.isEnabled
}

fun TimerState.isActive(): Boolean = TimerStateUtils.isActive(this)
