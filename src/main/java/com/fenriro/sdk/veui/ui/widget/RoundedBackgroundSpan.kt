/*
 * Draws a horizontally padded rounded rectangle behind each line of a TextView. The shape is
 * measured from the TextView's layout rather than the bounds passed in, and one shared path and
 * rect are rebuilt for each line.
 */
package com.fenriro.sdk.veui.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.style.LineBackgroundSpan
import android.util.Log
import android.widget.TextView
import java.lang.ref.WeakReference

class RoundedBackgroundSpan(
    color: Int,
    textView: TextView,
    private val padding: Float,
    private val radius: Float
) : LineBackgroundSpan {
    /**
     * The view is held weakly so the span does not keep it alive; once the view is gone, lines get
     * no background.
     */
    private val textViewRef = WeakReference(textView)
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val path = Path()

    override fun drawBackground(
        canvas: Canvas,
        p: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        lnum: Int
    ) {
        updatePath(lnum)
        canvas.drawPath(path, paint)
    }

    private fun isLineTooNarrow(lineRect: RectF): Boolean {
        // An empty line measures exactly 2 * padding, for example 16 with padding 8, which is not
        // above 17, so it is skipped.
        return lineRect.width() <= padding * 2 + 1
    }

    private fun updatePath(line: Int) {
        // Resetting first means a skipped line leaves an empty path, so drawPath paints nothing.
        path.reset()

        val layout = textViewRef.get()?.layout
        if (layout == null) {
            Log.w("RoundedBackgroundColor", "Try to get access to view that was destroyed.")
            return
        }

        rect.set(
            layout.getLineLeft(line) - padding,
            layout.getLineTop(line).toFloat(),
            layout.getLineRight(line) + padding,
            layout.getLineBottom(line).toFloat()
        )
        if (isLineTooNarrow(rect)) return

        with(path) {
            // Each corner is a quadratic curve whose control point is the square corner, rounding
            // it over radius.
            moveTo(rect.left + radius, rect.top)
            quadTo(rect.left, rect.top, rect.left, rect.top + radius)
            lineTo(rect.left, rect.bottom - radius)
            quadTo(rect.left, rect.bottom, rect.left + radius, rect.bottom)
            lineTo(rect.right - radius, rect.bottom)
            quadTo(rect.right, rect.bottom, rect.right, rect.bottom - radius)
            lineTo(rect.right, rect.top + radius)
            quadTo(rect.right, rect.top, rect.right - radius, rect.top)
            close()
        }
    }
}
