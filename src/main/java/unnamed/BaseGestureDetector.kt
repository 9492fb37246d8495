/*
 * Base of the touch detectors: holds the ids of the first and second tracked pointers, the
 * tracking flag (set while two pointers are tracked, and read as isInProgress) and the touch slop.
 * Down takes the first pointer, a further pointer becomes the second one, a lifted first pointer
 * is replaced by another one still down, and up or cancel resets.
 */
package unnamed

import android.view.MotionEvent
import android.view.ViewConfiguration

abstract class BaseGestureDetector {

    private var firstPointerId = INVALID_POINTER_ID
    private var secondPointerId = INVALID_POINTER_ID

    /**
     * Set by subclasses once their gesture has begun, and by the base while two pointers are
     * tracked.
     */
    var isInProgress = false

    fun firstPointerId(): Int = firstPointerId

    fun secondPointerId(): Int = secondPointerId

    fun setFirstPointerId(id: Int) {
        firstPointerId = id
    }

    fun setSecondPointerId(id: Int) {
        secondPointerId = id
    }

    fun isTracking(): Boolean = isInProgress

    fun setTracking(tracking: Boolean) {
        isInProgress = tracking
    }

    @Suppress("DEPRECATION")
    fun getTouchSlop(): Int = ViewConfiguration.getTouchSlop()

    /**
     * Index of a pointer of the event other than the one at actionIndex (the one going up) and
     * other than the pointer with firstOrSecondId, or -1 when there is none.
     */
    fun findNewPointerIndex(event: MotionEvent, firstOrSecondId: Int, actionIndex: Int): Int {
        for (i in 0 until event.pointerCount) {
            if (i != actionIndex && event.getPointerId(i) != firstOrSecondId) {
                return i
            }
        }
        return -1
    }

    open fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                reset()
                firstPointerId = event.getPointerId(0)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                secondPointerId = event.getPointerId(event.actionIndex)
                isInProgress = true
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val upId = event.getPointerId(event.actionIndex)
                if (upId == firstPointerId || upId == secondPointerId) {
                    val remainingId = if (upId == firstPointerId) secondPointerId else firstPointerId
                    val index = findNewPointerIndex(event, INVALID_POINTER_ID, event.actionIndex)
                    reset()
                    firstPointerId = if (remainingId != INVALID_POINTER_ID) {
                        remainingId
                    } else if (index >= 0) {
                        event.getPointerId(index)
                    } else {
                        INVALID_POINTER_ID
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> reset()
        }
    }

    open fun reset() {
        firstPointerId = INVALID_POINTER_ID
        secondPointerId = INVALID_POINTER_ID
        isInProgress = false
    }

    companion object {
        const val INVALID_POINTER_ID = -1
    }
}
