/*
 * Turns raw touch events into camera gestures: a pinch moves an exposure value in the range
 * 0..1000, and taps become single-tap and double-tap calls. The view does not take touches itself;
 * its owner passes each MotionEvent to handleTouchEvent, which feeds both detectors (the pinch one
 * only while exposureGestureEnabled). Each handler reports through lambdas that the init block
 * routes to the optional cameraGestureCallback, so nothing is reported while it is null.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.max
import kotlin.math.min

class CameraGesturesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val scaleGestureHandler = ScaleGestureHandler(context)
    private val tapGestureHandler = TapGestureHandler(context)

    var cameraGestureCallback: CameraGestureCallback? = null
    var exposureGestureEnabled: Boolean = true

    init {
        scaleGestureHandler.exposureListener = { cameraGestureCallback?.onExposureChanged(it) }
        tapGestureHandler.singleTapListener = { x, y -> cameraGestureCallback?.onTap(x, y) }
        tapGestureHandler.doubleTapListener = { cameraGestureCallback?.onDoubleTap() }
    }

    fun handleTouchEvent(event: MotionEvent) {
        // Turning off exposureGestureEnabled stops pinches, not taps; the tap detector still
        // gets every event.
        tapGestureHandler.feedTouchEvent(event)
        if (exposureGestureEnabled) {
            scaleGestureHandler.feedTouchEvent(event)
        }
    }

    private class ScaleGestureHandler(context: Context) {

        /**
         * Receives the clamped exposure as an Int after each pinch step that changes the span.
         */
        var exposureListener: (Int) -> Unit = {}

        // 0 .. 1000
        private var exposureValue = 0f
        private val scaleDetector = ScaleGestureDetector(
            context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    handleScale(detector)
                    return true
                }
            }
        )

        private fun handleScale(detector: ScaleGestureDetector) {
            val newSpan = detector.currentSpan
            val prevSpan = detector.previousSpan

            val scaleFactor = 0.5f
            val spanDiff = newSpan - prevSpan

            if (spanDiff != 0f) {
                // Dividing by 0.5 doubles the pixel change: a span going from 300 to 350 adds 100,
                // and from 350 to 300 subtracts 100.
                val exposureDelta = spanDiff / scaleFactor
                val newExposureValue = exposureValue + exposureDelta
                // Clamps to 0..1000; a step from 950 by +100 gives 1000, and a later shrink lowers
                // it from there.
                val newExposure = min(1000f, max(newExposureValue, 0f))
                exposureValue = newExposure
                exposureListener.invoke(exposureValue.toInt())
            }
        }

        fun feedTouchEvent(event: MotionEvent) {
            scaleDetector.onTouchEvent(event)
        }
    }

    private class TapGestureHandler(context: Context) {

        var singleTapListener: (Float, Float) -> Unit = { _, _ -> }
        var doubleTapListener: () -> Unit = {}
        private val gestureDetector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    doubleTapListener.invoke()
                    return true
                }

                // A confirmed single tap arrives only after the double-tap timeout has passed with
                // no second tap, so a double tap never also fires onTap.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    singleTapListener.invoke(e.x, e.y)
                    return true
                }
            }
        )

        fun feedTouchEvent(event: MotionEvent) {
            gestureDetector.onTouchEvent(event)
        }
    }

    interface CameraGestureCallback {
        fun onTap(x: Float, y: Float)
        fun onExposureChanged(value: Int)
        fun onDoubleTap()
    }
}
