/*
 * Each call advances a timer button to the next state in the provider's list. It shows a toast
 * with the new duration in whole seconds, or says the timer is off, and then passes that state to
 * the handler.
 */
package unnamed

import com.fenriro.sdk.core.ui.widget.TitledImageView
import java.util.concurrent.TimeUnit

class TimerStateCycler(private val timerStateProvider: TimerStateProvider) : TimerClickHandler {
    override fun cycleTimer(handler: TimerActionHandler, timerState: TimerState?, timerButton: TitledImageView) {
        val states = timerStateProvider.items
        // A null or unlisted state gives indexOf -1, so index 0; the last state wraps around, e.g.
        // 3 states at index 2 gives 0. An empty list throws ArithmeticException.
        val index = (states.indexOf(timerState) + 1) % states.size
        val nextState = states[index]
        val str = if (nextState.isEnabled) {
            val seconds = TimeUnit.MILLISECONDS.toSeconds(nextState.durationMs)
            timerButton
                    .context
                    .getString(R.string.notification_timer_on, seconds)
        } else {
            timerButton
                    .context
                    .getString(R.string.notification_timer_off)
        }
        timerButton.context.showToastText(str)
        handler.onStateSelected(nextState)
    }
}
