/*
 * Feeds hand-built MotionEvents into CameraGesturesView.handleTouchEvent and records each callback
 * as a string, in order. With exposureGestureEnabled off, a two-finger spread must report nothing,
 * and two quick taps must report only the double tap.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The camera's gestures: a pinch moves the exposure, taps go through as taps. */
@RunWith(RobolectricTestRunner::class)
class CameraGesturesViewTest {

    /**
     * Builds an event with one finger per x value, pointer ids 0..n-1, all at y 400; the pointer
     * count follows from xs.
     */
    private fun event(time: Long, action: Int, vararg xs: Float): MotionEvent {
        val properties = Array(xs.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(xs.size) { i -> MotionEvent.PointerCoords().apply { x = xs[i]; y = 400f; pressure = 1f; size = 1f } }
        // downTime is 0 for every event, so each gesture is timed only by eventTime.
        return MotionEvent.obtain(0, time, action, xs.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun withTheExposureGestureOffAPinchLeavesTheExposureAndADoubleTapStillCounts() {
        val view = CameraGesturesView(RuntimeEnvironment.getApplication())
        val reported = mutableListOf<String>()
        view.cameraGestureCallback = object : CameraGesturesView.CameraGestureCallback {
            override fun onTap(x: Float, y: Float) { reported += "tap" }
            override fun onExposureChanged(value: Int) { reported += "exposure $value" }
            override fun onDoubleTap() { reported += "double tap" }
        }
        view.exposureGestureEnabled = false

        view.handleTouchEvent(event(0, MotionEvent.ACTION_DOWN, 300f))
        // Pointer index 1 is shifted into the action bits, marking the second finger going down.
        view.handleTouchEvent(event(10, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300f, 700f))
        // The fingers move from 400 px apart to 600, then 800, a spread the exposure gesture would
        // otherwise act on.
        view.handleTouchEvent(event(20, MotionEvent.ACTION_MOVE, 200f, 800f))
        view.handleTouchEvent(event(30, MotionEvent.ACTION_MOVE, 100f, 900f))
        view.handleTouchEvent(event(40, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 900f))
        view.handleTouchEvent(event(50, MotionEvent.ACTION_UP, 100f))

        view.handleTouchEvent(event(1000, MotionEvent.ACTION_DOWN, 300f))
        view.handleTouchEvent(event(1050, MotionEvent.ACTION_UP, 300f))
        // The second tap starts 100 ms after the first ends, inside the double-tap interval.
        view.handleTouchEvent(event(1150, MotionEvent.ACTION_DOWN, 300f))
        view.handleTouchEvent(event(1200, MotionEvent.ACTION_UP, 300f))

        // Neither the single taps nor the pinch are reported, only the double tap.
        assertEquals(listOf("double tap"), reported)
    }
}
