/*
 * Draws effect entries as full-height colored bands, with each entry's start and end taken as
 * fractions of the view width, all clipped to a rounded rectangle. The same list instance is
 * returned by getEffectsList and replaced by setEffectsList, so changes made through the getter
 * show up only after something invalidates the view. Touches are turned into width fractions and
 * passed to an optional callback.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import unnamed.TimeLineEntryPosition

class TimelineEffectsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var effectsList: ArrayList<TimeLineEntryPosition> = ArrayList()
    private val effectPaint = Paint()
    private val clipRect = Rect()

    var onTouchCallback: TimelineTouchCallback? = null

    private var cornerRadius = 0f
    /**
     * Rebuilt in onSizeChanged and setCornerRadius, so it always uses the current corner radius.
     */
    private var clipPath: Path = Path()

    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(clipPath)

        super.onDraw(canvas)
        effectsList.forEach { effect ->
            effectPaint.color = effect.colorInt
            // Example: a width of 600 with start 0.25 and end 0.5 fills x 150 to 300 across the
            // full height.
            clipRect.set(
                (effect.startPosition * width).toInt(),
                0,
                (effect.endPosition * width).toInt(),
                height
            )
            canvas.drawRect(clipRect, effectPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {
            // The position is a fraction of the width, for example x 300 in a 600 px view gives
            // 0.5. It is not clamped, so a drag past an edge can go below 0 or above 1.
            val motionPosition = x.toFloat() / width
            when (action) {
                MotionEvent.ACTION_MOVE -> onTouchCallback?.onTouchMove(motionPosition)

                MotionEvent.ACTION_DOWN -> onTouchCallback?.onTouchDown(motionPosition)

                MotionEvent.ACTION_UP -> onTouchCallback?.onTouchUp(motionPosition)
                else -> Log.e("TimelineEffectsView", "wrong motion effect")
            }
        }
        // Always consuming the event keeps the follow-up MOVE and UP events coming to this view,
        // even when no callback is set.
        return true
    }

    /**
     * Returns the live list rather than a copy.
     */
    fun getEffectsList(): ArrayList<TimeLineEntryPosition> {
        return effectsList
    }

    fun setCornerRadius(radiusPX: Float) {
        cornerRadius = radiusPX
        updateClipPath()
        invalidate()
    }

    private fun updateClipPath() {
        clipPath.reset()
        clipPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }

    fun setEffectsList(newEffectsList: ArrayList<TimeLineEntryPosition>) {
        effectsList = newEffectsList
        invalidate()
    }

    interface TimelineTouchCallback {
        fun onTouchMove(position: Float)
        fun onTouchDown(position: Float)
        fun onTouchUp(position: Float)
    }
}
