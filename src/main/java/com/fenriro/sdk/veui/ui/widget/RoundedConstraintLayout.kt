/*
 * Clips the layout's children to a rounded rectangle. The init block reads the corner radius from
 * XML attributes, onSizeChanged rebuilds the clip path for the current size, and dispatchDraw
 * applies that path before any child draws.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import unnamed.R.styleable as StyleableRes

/**
 * Rounded ConstraintLayout
 */
class RoundedConstraintLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    var cornerRadius = 0
        set(value) {
            field = value
            onSizeChanged(width, height, width, height)
            invalidate()
            requestLayout()
        }

    private val clipPath = Path()

    init {
        context.obtainStyledAttributes(attr, StyleableRes.RoundedConstraintLayout).apply {
            cornerRadius = getDimensionPixelSize(StyleableRes.RoundedConstraintLayout_cornerRadius, 0)
            recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Clipping before super.dispatchDraw limits every child's drawing to the rounded path
        // built in onSizeChanged.
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath.apply {
            // reset drops the previous shape, so the path holds only one rounded rectangle
            // matching the current width and height.
            reset()
            addRoundRect(
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                cornerRadius.toFloat(), cornerRadius.toFloat(),
                Path.Direction.CW
            )
        }
    }
}
