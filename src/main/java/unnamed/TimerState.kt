/*
 * One camera timer setting: the delay before recording starts and the icon that shows it. A zero
 * delay means the timer is off.
 */
package unnamed

import androidx.annotation.DrawableRes

data class TimerState(
    val durationMs: Long,
    @DrawableRes val iconResId: Int
) {
    val isEnabled: Boolean get() = durationMs > 0
}
