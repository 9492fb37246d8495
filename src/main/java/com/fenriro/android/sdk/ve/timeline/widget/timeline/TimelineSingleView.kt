/*
 * Draws a filled rectangle over part of a timeline item, clipped to a rounded rectangle that
 * follows the item's position and length. Each draw asks actionCallback for the item start, the
 * scroll position and the length. The clip then spans from start minus scroll to that point plus
 * length. The rectangle's left edge is shifted by startOffset. Its right edge is either the item
 * start or start plus endOffset minus scroll, depending on which setter ran last.
 */
package com.fenriro.android.sdk.ve.timeline.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import unnamed.R

/**
 * View highlighting a range of the timeline item, clipped to the rounded bounds of the item.
 */

class TimelineSingleView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    /**
     * Set to true by setAbsoluteOffset and to false by setRelativeOffset; resetOffsets leaves it
     * unchanged.
     */
    private var absoluteOffsetEnabled = false
    private var startOffset = 0

    var actionCallback: SingleViewCallback? = null

    private var endOffset = 0

    private val selectionRect = Rect()
    private val clipPath = Path()

    private val color: Int
    private val paint = Paint()
    private val cornerRadius: Float

    init {
        // Without attributes the color falls back to R.color.divider and the radius to 0, which
        // gives square clip corners.
        val array = context.obtainStyledAttributes(attr, R.styleable.TimelineEffectEditorView)
        color = array.getColor(
            R.styleable.TimelineEffectEditorView_selectorColor,
            ContextCompat.getColor(context, R.color.divider)
        )
        paint.color = color
        cornerRadius = array.getDimension(R.styleable.TimelineEffectEditorView_cornerRadius, 0f)
        array.recycle()
    }

    /**
     * Resetting applied offsets
     */
    fun resetOffsets() {
        startOffset = 0
        endOffset = 0
    }

    fun setAbsoluteOffset(start: Int) {
        startOffset = start
        absoluteOffsetEnabled = true
    }

    fun setRelativeOffset(end: Int) {
        endOffset = end
        absoluteOffsetEnabled = false
    }

    override fun onDraw(canvas: Canvas) {
        // With no callback all three values are 0, so the clip has zero width and nothing shows.
        val globalOffset = actionCallback?.getStartPosition() ?: 0
        val xPosition = actionCallback?.currentPosition ?: 0
        val width = actionCallback?.getLength() ?: 0

        clipPath.reset()
        clipPath.addRoundRect(
            globalOffset.toFloat() - xPosition,
            0f,
            globalOffset.toFloat() - xPosition + width,
            height.toFloat(),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
        canvas.clipPath(clipPath)

        // Example in relative mode: start 300, scroll 100, startOffset 20, endOffset 80 give left
        // 220 and right 280, a 60 px wide bar.
        val right = if (absoluteOffsetEnabled) {
            globalOffset
        } else {
            globalOffset + endOffset - xPosition
        }
        selectionRect.set(globalOffset + startOffset - xPosition, 0, right, height)

        canvas.drawRect(selectionRect, paint)
    }

    interface SingleViewCallback {
        val currentPosition: Int
        fun getStartPosition(): Int
        fun getLength(): Int
    }
}
