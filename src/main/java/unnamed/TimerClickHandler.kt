/*
 * Moves the recording timer to its next state when the timer button is clicked (TimerCycleAction
 * implements it).
 */
package unnamed

import com.fenriro.sdk.core.ui.widget.TitledImageView

interface TimerClickHandler {
    fun cycleTimer(handler: TimerActionHandler, currentTimerState: TimerState?, timerButton: TitledImageView)
}
