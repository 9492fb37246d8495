/*
 * Turns touch events into drag callbacks for one tracked pointer, giving the total offset from
 * where that pointer went down. ACTION_DOWN records the start, moves report once the slop is
 * crossed, pointer-up re-anchors to another pointer, and up or cancel resets.
 */
package unnamed

import android.view.MotionEvent
import kotlin.math.abs

class DragGestureDetector(private val callback: DragListener) : BaseGestureDetector() {
    private var pointerId = -1
    private var startX = 0f
    private var startY = 0f

    private fun recordStart(event: MotionEvent) {
        startX = event.x
        startY = event.y
        pointerId = event.getPointerId(0)
    }

    private fun handlePointerDown(event: MotionEvent) {
        // Only when a valid index comes back does tracking switch to that pointer, with the start
        // reset to its current position.
        val pointerIndex = findNewPointerIndex(event, -1, event.actionIndex)
        if (pointerIndex >= 0) {
            startX = event.getX(pointerIndex)
            startY = event.getY(pointerIndex)
            pointerId = event.getPointerId(pointerIndex)
        }
    }

    private fun handleMove(event: MotionEvent) {
        // Moves are ignored when the tracked pointer is not in the event, such as after reset sets
        // the id to -1.
        val pointerIndex = event.findPointerIndex(pointerId)
        if (pointerIndex != -1) {
            val moveDx = event.getX(pointerIndex) - startX
            val moveDy = event.getY(pointerIndex) - startY
            // Slop only gates the first report: with slop 8, dx 5 is ignored and dx 10 starts the
            // drag, after which even dx 3 is reported.
            if (isInProgress || abs(moveDx) > getTouchSlop() || abs(moveDy) > getTouchSlop()) {
                isInProgress = true
                callback.onDrag(moveDx, moveDy, event.rawX, event.rawY)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> recordStart(event)
            MotionEvent.ACTION_MOVE -> handleMove(event)
            MotionEvent.ACTION_POINTER_UP -> handlePointerDown(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> reset()
        }
    }

    override fun reset() {
        super.reset()
        pointerId = -1
        startX = 0f
        startY = 0f
    }

    interface DragListener {
        fun onDrag(
            moveDx: Float,
            moveDy: Float,
            rawX: Float,
            rawY: Float
        )
    }
}
