/*
 * Touch listener of the effect view: reads every pointer of a MotionEvent as a TouchParams keyed by
 * its pointer id and passes them on as began, moved, ended or cancelled. A pointer going up or down
 * while others stay is passed alone.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.core.params.TouchParams

internal class InputHandler(private val inputManager: InputManagerAdapter) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN ->
                inputManager.onTouchesBegan(touchAt(event, event.actionIndex))
            MotionEvent.ACTION_MOVE -> inputManager.onTouchesMoved(allTouches(event))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP ->
                inputManager.onTouchesEnded(touchAt(event, event.actionIndex))
            MotionEvent.ACTION_CANCEL -> inputManager.onTouchesCancelled(allTouches(event))
            else -> return false
        }
        return true
    }

    private fun touchAt(event: MotionEvent, index: Int): Map<Long, TouchParams> {
        val id = event.getPointerId(index).toLong()
        return mapOf(id to TouchParams(event.getX(index), event.getY(index), id))
    }

    private fun allTouches(event: MotionEvent): Map<Long, TouchParams> =
        (0 until event.pointerCount).fold(mutableMapOf()) { touches, index -> touches.apply { putAll(touchAt(event, index)) } }
}
