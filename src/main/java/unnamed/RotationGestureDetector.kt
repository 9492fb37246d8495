/*
 * Tracks a two-finger rotation by comparing the vector between two pointers with the vector
 * captured when the gesture began. The base class holds the tracked pointer ids and the tracking
 * flag, and it handles every action not matched here. When the second finger lands, the start
 * vector is captured and onStart fires, and each move reports the signed angle from that start.
 * Lifting or adding fingers triggers onReset and then either a restart with a replacement pointer
 * or a return to one-finger state.
 */
package unnamed

import android.view.MotionEvent
import kotlin.math.atan2
import kotlin.math.sqrt

internal class RotationGestureDetector(private val callback: RotationListener) : BaseGestureDetector() {

    interface RotationListener {
        fun onStart()
        fun onReset()
        fun onRotate(angle: Float)
    }

    /**
     * Last reported angle, kept so that moves which don't change the angle trigger no callback.
     */
    private var lastAngle = 0f
    /**
     * Baseline vector from the first pointer to the second, taken at the start or restart of the
     * gesture.
     */
    private val firstVector = Vector2()
    private val secondVector = Vector2()

    /**
     * The reported angle is the total since the baseline, not the change since the last move.
     */
    private fun handleMove(event: MotionEvent) {
        // Update current vector
        updateVector(event, false)
        // Detect total rotation between start touch down and current move
        val totalAngle = Vector2.angleBetween(firstVector, secondVector)
        // Notify callback if rotation angle has changed
        if (totalAngle != lastAngle) {
            lastAngle = totalAngle
            callback.onRotate(totalAngle)
        }
    }

    private fun handlePointerUp(event: MotionEvent) {
        val pointerCount = event.pointerCount
        val actionIndex = event.actionIndex
        val actionId = event.getPointerId(actionIndex)

        var found = false

        // Only with a third finger down can a lifted tracked finger be replaced and the rotation
        // continue.
        if (pointerCount > 2) {
            // If the first tracked finger lifted, the second stays and a replacement is sought for
            // the first slot, and the other way around.
            val firstPointerDown = actionId == firstPointerId()
            val firstOrSecondId = if (firstPointerDown) {
                secondPointerId()
            } else {
                firstPointerId()
            }

            // Find replacement for first or second touch point
            val replacementIndex = findNewPointerIndex(
                event = event,
                firstOrSecondId = firstOrSecondId,
                actionIndex = actionIndex
            )

            if (replacementIndex >= 0) {
                callback.onReset()
                val newId = event.getPointerId(replacementIndex)
                if (firstPointerDown) {
                    setFirstPointerId(newId)
                } else {
                    setSecondPointerId(newId)
                }
                resetVector(firstPointerDown)
                callback.onStart()
                setTracking(true)
                found = true
            }

            // The baseline is captured again from current positions, so the rotation restarts from
            // zero.
            updateVector(event, true)
        }

        // Reached with just two fingers or when no replacement exists; the remaining tracked
        // finger becomes the first pointer and tracking stops.
        if (!found) {
            // Back to the first finger state
            updateVector(event, true)
            val firstOrSecondId = if (actionId == firstPointerId()) {
                secondPointerId()
            } else {
                firstPointerId()
            }
            callback.onReset()
            reset()
            setFirstPointerId(firstOrSecondId)
            resetVector(true)
        }
    }

    /**
     * Clears the baseline vector (forFirstVector) or the current one, before it is read again.
     */
    private fun resetVector(forFirstVector: Boolean) {
        (if (forFirstVector) firstVector else secondVector).set(0f, 0f)
    }

    private fun handleSecondPointerDown(event: MotionEvent) {
        // The base class handles the new pointer first, so its id is known before the baseline is
        // read.
        super.onTouchEvent(event)
        updateVector(event, true)
        callback.onStart()
    }

    private fun handleAdditionalPointerDown(event: MotionEvent) {
        // A new finger during a rotation ends the current one and starts again from a fresh
        // baseline.
        callback.onReset()
        super.onTouchEvent(event)
        updateVector(event, true)
        callback.onStart()
    }

    private fun handleCancel() {
        callback.onReset()
        reset()
    }

    /**
     * With the first pointer at (100, 100) and the second at (200, 100), the vector is (100, 0).
     */
    private fun updateVector(event: MotionEvent, forFirstVector: Boolean) {
        val pointerIndex1 = event.findPointerIndex(firstPointerId())
        val pointerIndex2 = event.findPointerIndex(secondPointerId())

        val x1 = event.getX(pointerIndex1)
        val y1 = event.getY(pointerIndex1)
        val x2 = event.getX(pointerIndex2)
        val y2 = event.getY(pointerIndex2)

        val vector = if (forFirstVector) firstVector else secondVector
        vector.set(x2 - x1, y2 - y1)
    }

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (isTracking()) {
                    handleMove(event)
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                if (isTracking()) {
                    handleCancel()
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                if (isTracking()) {
                    handleAdditionalPointerDown(event)
                } else {
                    handleSecondPointerDown(event)
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                if (isTracking()) {
                    handlePointerUp(event)
                }
            }

            else -> super.onTouchEvent(event)
        }
    }

    /**
     * Clears the angle and both vectors as well as the base state, so the next gesture starts from
     * zero.
     */
    override fun reset() {
        super.reset()
        lastAngle = 0f
        firstVector.set(0f, 0f)
        secondVector.set(0f, 0f)
    }

    private class Vector2(private var x: Float = 0f, private var y: Float = 0f) {

        fun set(x: Float, y: Float) {
            this.x = x
            this.y = y
        }

        /**
         * Scales the vector in place to unit length; atan2 needs only the direction, so this does
         * not change the angle.
         */
        fun normalize() {
            val length = sqrt(x * x + y * y)
            x /= length
            y /= length
        }

        companion object {
            // Signed angle in degrees from the first vector to the second one
            fun angleBetween(first: Vector2, second: Vector2): Float {
                first.normalize()
                second.normalize()
                // First (1, 0) and second (0, 1) give (π/2 − 0) × 180/π = 90; as a difference of
                // two atan2 results the value lies strictly between −360 and 360.
                return ((atan2(second.y, second.x) - atan2(first.y, first.x)) * (180 / Math.PI)).toFloat()
            }
        }
    }
}
