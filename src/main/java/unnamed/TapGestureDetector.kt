/*
 * Reports a tap when a touch ends without the pointer having moved past the touch slop on either
 * axis since it went down. Each down resets the start point and the moved flag.
 */
package unnamed

import android.view.MotionEvent
import kotlin.math.abs

internal class TapGestureDetector(
    private val callback: OnTapListener
) : BaseGestureDetector() {

    private var downX = 0f
    private var downY = 0f
    /**
     * Once set, this stays true until the next down, even if the pointer comes back to where it
     * started.
     */
    private var moved = false

    override fun onTouchEvent(event: MotionEvent) {
        // Only ACTION_UP can fire the callback; other actions, such as cancel, match no branch and
        // are ignored.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onActionDown(event)
            }

            MotionEvent.ACTION_MOVE -> {
                onActionMove(event)
            }

            MotionEvent.ACTION_UP -> {
                onActionUp()
            }
        }
    }

    private fun onActionDown(event: MotionEvent) {
        moved = false
        downX = event.x
        downY = event.y
    }

    private fun onActionMove(event: MotionEvent) {
        val mCurrentMotionX = event.x
        val mCurrentMotionY = event.y
        val diffX = abs(mCurrentMotionX - downX)
        val diffY = abs(mCurrentMotionY - downY)
        // Each axis is checked on its own: if the slop is 8, a move of 6 in x and 6 in y still
        // counts as a tap, even though the diagonal distance is about 8.5.
        if (diffX > getTouchSlop() || diffY > getTouchSlop()) {
            moved = true
        }
    }

    private fun onActionUp() {
        if (!moved) {
            callback.onTap()
        }
    }

    interface OnTapListener {

        fun onTap()

    }
}
