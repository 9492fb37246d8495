/*
 * Two-finger pinch detector: when a second pointer goes down it reports onScaleStart, each move
 * reports the factor by which the distance between the two tracked pointers changed since the
 * previous report, and lifting a tracked pointer, up or cancel reports onScaleEnd.
 */
package unnamed

import android.view.MotionEvent
import kotlin.math.hypot

/**
 * Tracks one pinch at a time, so a further POINTER_DOWN while tracking is ignored. lastSpan holds
 * the distance at the previous report, so each factor is relative to that report, not to the
 * start, and multiplying the factors gives the total scale since onScaleStart. The tracked pointer
 * ids and the tracking state come from BaseGestureDetector; this class reads them and adds the
 * listener calls on top.
 */
class ScaleDetector(private val listener: Listener) : BaseGestureDetector() {

    interface Listener {
        fun onScaleStart()
        fun onScaleProgress(factor: Float)
        fun onScaleEnd()
    }

    private var lastSpan = 0f

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (!isTracking()) {
                    super.onTouchEvent(event)
                    // Measured after the base class has taken the event, so it uses the pointers
                    // the base class now tracks.
                    lastSpan = span(event)
                    listener.onScaleStart()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (isTracking()) {
                    val span = span(event)
                    // A move from 200 px apart to 220 px reports 1.1. A zero span, where a tracked
                    // pointer is missing from the event, reports nothing, as does an unchanged
                    // span. After a zero span, the next move only stores its span and reports
                    // nothing.
                    if (lastSpan > 0f && span > 0f && span != lastSpan) {
                        listener.onScaleProgress(span / lastSpan)
                    }
                    lastSpan = span
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val upId = event.getPointerId(event.actionIndex)
                // Read before the base call sees the lift, so the end is reported only when a
                // tracked finger left. Lifting a third finger ends nothing.
                val wasTracking = isTracking() && (upId == firstPointerId() || upId == secondPointerId())
                super.onTouchEvent(event)
                if (wasTracking) {
                    listener.onScaleEnd()
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasTracking = isTracking()
                super.onTouchEvent(event)
                if (wasTracking) {
                    listener.onScaleEnd()
                }
            }

            else -> super.onTouchEvent(event)
        }
    }

    private fun span(event: MotionEvent): Float {
        val first = event.findPointerIndex(firstPointerId())
        val second = event.findPointerIndex(secondPointerId())
        if (first < 0 || second < 0) return 0f
        return hypot(event.getX(second) - event.getX(first), event.getY(second) - event.getY(first))
    }

    override fun reset() {
        super.reset()
        // Cleared so the first move after a reset only stores a span and never divides by an old
        // distance.
        lastSpan = 0f
    }
}
