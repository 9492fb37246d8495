/*
 * Passes each MotionEvent to four detectors (rotation, scale, tap and drag) and forwards their
 * events to one Callback. Rotation events reach the pan methods and drag events reach onRotate.
 * Around them it tracks one combined gesture: onStart fires once when a detector is in progress
 * after a scale, rotation or drag step. onScaleEnd fires once when all detectors are idle again.
 */
package unnamed

import android.view.MotionEvent

class TouchGestureHandler(private val callback: Callback) {

    private var gestureActive: Boolean = false

    /**
     * Set only by progress callbacks, never by start callbacks or taps, so a tap alone never
     * raises onStart.
     */
    private var gestureStarted: Boolean = false

    /**
     * Layer scaling detector
     */
    private val scaleDetector: ScaleDetector = ScaleDetector(
        object : ScaleDetector.Listener {
            override fun onScaleStart() = callback.onScaleStart()

            override fun onScaleProgress(factor: Float) {
                gestureStarted = true
                callback.onScaleProgress(factor)
            }

            override fun onScaleEnd() = callback.onScaleFinish()
        })


    private val rotateDetector: DragGestureDetector = DragGestureDetector(
        object : DragGestureDetector.DragListener {

            override fun onDrag(dx: Float, dy: Float, fx: Float, fy: Float) {
                gestureStarted = true
                callback.onRotate(dx, dy, fx, fy)
            }
        })

    /**
     * Layer rotation detector
     */
    private val panDetector: RotationGestureDetector = RotationGestureDetector(
        object : RotationGestureDetector.RotationListener {
            override fun onStart() = callback.onPanStart()

            override fun onRotate(angle: Float) {
                gestureStarted = true
                callback.onPanProgress(angle)
            }

            override fun onReset() = callback.onPanEnd()
        })

    /**
     * On tap detector
     */
    private val tapDetector: TapGestureDetector = TapGestureDetector(
        object : TapGestureDetector.OnTapListener {
            // A tap does not set gestureStarted, so it never opens the combined gesture by itself.
            override fun onTap() = callback.onTapEnd()
        })

    /**
     * All four detectors see every event in a fixed order, so one event can advance several
     * gestures at once.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        /**
         * Layer rotating
         */
        panDetector.onTouchEvent(event)

        /**
         * Layer scaling
         */
        scaleDetector.onTouchEvent(event)

        /**
         * Tap listener
         */
        tapDetector.onTouchEvent(event)

        rotateDetector.onTouchEvent(event)

        if (panDetector.isInProgress || scaleDetector.isInProgress ||
            tapDetector.isInProgress || rotateDetector.isInProgress) {

            // Listeners run before this check, so onStart arrives in the same call as the first
            // progress step that set gestureStarted.
            if (!gestureActive && gestureStarted) {
                gestureActive = true
                callback.onStart()
            }

        } else {

            // Both flags are cleared together, so the next gesture must make progress again before
            // onStart repeats.
            if (gestureActive) {
                gestureStarted = false
                gestureActive = false
                callback.onScaleEnd()
            }
        }

        // Always true, so the view keeps receiving the rest of the event stream.
        return true
    }

    interface Callback {
        fun onStart()

        fun onPanStart()

        fun onPanProgress(angle: Float)

        fun onPanEnd()

        fun onRotate(dx: Float, dy: Float, fx: Float, fy: Float)

        fun onScaleStart()

        fun onScaleProgress(factor: Float)

        fun onScaleFinish()

        fun onScaleEnd()

        fun onTapEnd()
    }
}
