/*
 * Moves the timer to the next state from the provider, wrapping around. It then shows a toast
 * describing that state and passes the state to the handler.
 */
package unnamed

import android.content.Context
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.ve.flow.u

class TimerCycleAction(
    private val timerStateProvider: TimerStateProvider,
) : TimerClickHandler {

    override fun cycleTimer(
        handler: TimerActionHandler,
        currentTimerState: TimerState?,
        timerButton: TitledImageView
    ) {

        val timerStates = timerStateProvider.getStates()
        // A null or unknown current state gives indexOf -1, so cycling starts at index 0; with
        // three states, index 2 wraps to 0.
        val nextIndex = (timerStates.indexOf(currentTimerState) + 1) % timerStates.size
        val nextTimerState = timerStates[nextIndex]

        val context: Context = timerButton.context

        context.createToast(
            msg = if (nextTimerState.isEnabled) {
                context.getString(u.h, nextTimerState.durationMs / 1_000)
            } else {
                context.getString(u.g)
            }
        )

        handler.handle(nextTimerState)
    }
}
