/*
 * ViewActions that lets a click through only when its delay has passed since the last action (a click
 * it let through, or the time of an action handed to setDelay); clicks in between are dropped.
 */
package unnamed

import android.os.SystemClock
import android.view.View

class DefaultViewActions : ViewActions {

    private val delayMs = DEFAULT_DELAY_MS
    private var lastActionTime = 0L

    override fun isReady(): Boolean =
        lastActionTime == 0L || SystemClock.elapsedRealtime() - lastActionTime >= delayMs

    override fun setDelay(delay: Long) {
        lastActionTime = delay
    }

    override fun applyToView(view: View, onClickListener: (view: View) -> Unit) {
        if (isReady()) {
            lastActionTime = SystemClock.elapsedRealtime()
            onClickListener(view)
        }
    }

    private companion object {
        const val DEFAULT_DELAY_MS = 500L
    }
}
