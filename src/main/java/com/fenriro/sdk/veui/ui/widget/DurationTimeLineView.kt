/*
 * Draws a horizontal bar split into segments, one per duration, each as wide as its share of
 * maxDuration and followed by a gap. setDurationList loads the segments and clears the checked
 * one. setDurationAt updates one segment, marks it checked and picks its colour. setMaxDuration
 * sets the scale. onDraw lays the segments out left to right by shifting the canvas after each
 * one.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import unnamed.R.styleable as StyleableRes

class DurationTimeLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private var maxDuration = 0L
    /**
     * Whether the last setDurationAt call was selected; it changes how many gaps onDraw subtracts
     * from the width.
     */
    private var lastSelected = false
    /**
     * Index of the segment drawn with checkedPaint. setDurationList sets it to -1, so then no
     * segment is checked.
     */
    private var checkedPosition = 1
    private val durations = mutableListOf<Long>()
    private val basePaint = Paint()
    private val checkedPaint = Paint()
    private val gapPaint = Paint()
    private val clipPath: Path = Path()

    @ColorInt
    private val backgroundColor: Int

    @ColorInt
    private val gapColor: Int

    @ColorInt
    private val barColor: Int

    @ColorInt
    private val normalColor: Int

    @ColorInt
    private val checkedColor: Int

    private val gapWidth: Int
    private val cornerRadius: Float

    init {
        val attributes = context.obtainStyledAttributes(attrs, StyleableRes.DurationTimeLineView)
        backgroundColor = attributes.getColor(StyleableRes.DurationTimeLineView_backgroundColor, 0)
        gapColor = attributes.getColor(StyleableRes.DurationTimeLineView_gapColor, Color.BLACK)
        barColor = attributes.getColor(StyleableRes.DurationTimeLineView_barColor, Color.BLACK)
        normalColor = attributes.getColor(StyleableRes.DurationTimeLineView_normalColor, 0)
        checkedColor = attributes.getColor(StyleableRes.DurationTimeLineView_checkedColor, 0)
        gapWidth = attributes.getDimensionPixelSize(StyleableRes.DurationTimeLineView_gapWidth, 0)
        cornerRadius = attributes.getDimension(StyleableRes.DurationTimeLineView_cornerRadius, 0f)

        setBackgroundColor(backgroundColor)
        attributes.recycle()

        setBackgroundColor(backgroundColor)
        gapPaint.color = gapColor
        basePaint.color = barColor
    }

    private fun drawRoundSegment(
        canvas: Canvas,
        startXf: Float,
        endXf: Float,
        paint: Paint,
        cornerRadius: Float,
    ) {
        canvas.drawRoundRect(
            startXf,
            0F,
            endXf,
            canvas.height.toFloat(),
            cornerRadius,
            cornerRadius,
            paint
        )
    }

    private fun setCheckedPosition(position: Int) {
        checkedPosition = position
        invalidate()
    }

    /**
     * The position must already exist; any index past the last one throws. checkedPaint is shared,
     * so its new colour applies to whichever segment is checked now.
     */
    fun setDurationAt(position: Int, duration: Long, selected: Boolean) {
        if (position <= durations.lastIndex) {
            setCheckedPosition(position)
            lastSelected = selected
            checkedPaint.color = if (selected) checkedColor else normalColor
            durations[position] = duration
            invalidate()
        } else {
            throw IllegalArgumentException("Item not exist")
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The width left for bars is the view width minus one gap per segment, or one gap fewer
        // when lastSelected is set, divided by maxDuration to get pixels per unit. Example: width
        // 1000, four segments, gapWidth 4, not selected gives 984 px; with maxDuration 984 that is
        // 1 px per unit, so a duration of 246 draws 246 px. While maxDuration is still 0, the
        // float division gives infinity or NaN instead of throwing.
        val correctListSize = if (lastSelected) durations.size - 1 else durations.size
        val durationViewWidth =
            (width - (correctListSize * gapWidth)).toFloat() / maxDuration.toFloat()
        // every segment is drawn from the origin, then the canvas is shifted past it
        durations.forEachIndexed { index, duration ->
            val durationWidthF = duration * durationViewWidth
            val paint = if (index == checkedPosition) checkedPaint else basePaint
            // Each segment is drawn first, then a square-cornered gap of gapWidth in gapPaint. The
            // translate moves the origin to the end of the gap, and the translations add up over
            // the loop.
            val gapEndXF = gapWidth + durationWidthF
            drawRoundSegment(canvas, 0F, durationWidthF, paint, cornerRadius)
            drawRoundSegment(canvas, durationWidthF, gapEndXF, gapPaint, 0F)
            canvas.translate(gapEndXF, 0F)
        }
        canvas.clipPath(clipPath)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilds the rounded clip outline to fit the new bounds, using the configured corner
        // radius.
        clipPath.reset()
        clipPath.addRoundRect(
            RectF(
                0F,
                0F,
                width.toFloat(),
                height.toFloat()
            ),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }

    fun setDurationList(durationList: List<Long>) {
        // Copies the values, so later changes to the caller's list are not seen.
        this.durations.clear()
        this.durations.addAll(durationList)
        setCheckedPosition(-1)
        invalidate()
    }

    fun setMaxDuration(durationMs: Long) {
        maxDuration = durationMs
        invalidate()
    }
}
