/*
 * Provides two timer states: no delay at 0 ms, and a delay of 3000 ms.
 */
package unnamed

import com.cylelix.videoeditor.TimerIcons

/**
 * Predefined timer states.
 */
class TimeOptions: TimerStateProvider{
    override val items: List<TimerState> =
        listOf(TimerState(0, TimerIcons.NO_DELAY), TimerState(3000, TimerIcons.DELAY_3_SEC))
}
