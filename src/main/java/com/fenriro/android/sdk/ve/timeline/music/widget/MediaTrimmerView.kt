/*
 * A custom View that draws a trim selection over a horizontal content area, with draggable left
 * and right pointers, a top and bottom handle, dimmed areas outside the selection, and a player
 * cursor line. Offsets are kept in pixels relative to contentAreaStart and reported to listeners
 * as percent of contentAreaWidth. onSizeChanged computes the content geometry and resets the
 * selection to the full width. On touch down, onTouchEvent picks which element a gesture drives.
 * Move events shift that element within the clamp limits, and up or cancel sends the final
 * callbacks. Setters that take ratios wait for layout when the view has not been measured yet.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Range
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.withTranslation
import androidx.core.view.ViewCompat
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import unnamed.R

class MediaTrimmerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context, attrs, defStyleAttr
) {

    /**
     * Selection edges in pixels from contentAreaStart, kept within 0..contentAreaWidth by the
     * clamp functions during drags.
     */
    private var startOffset = 0f
    private var endOffset = 0f
    /**
     * Shortest and longest allowed selection length in pixels.
     */
    private var minOffset = 0f
    private var maxOffset = 0f
    var contentAreaWidth = 0f
        private set

    var contentAreaStart = 0f
        private set
    private var contentAreaEnd = 0f

    private var contentTop = 0f
    private var contentBottom = 0f

    /**
     * Cursor offset in pixels from playerBaseX; during drags it is kept inside
     * startOffset..endOffset.
     */
    private var playerPosition = 0f
    private var playerBaseX = 0f
    private var playerTrackWidth = 0f
    private var playerPointerWidth = 0f
    @ColorInt
    private var playerPointerColor = 0

    var onTrimmerChangeListener: TrimChangeListener? = null
    var onTrimmerCursorChangeListener: TrimCursorListener? = null

    /**
     * Fixed on touch down for the whole gesture and reset to NONE on up or cancel.
     */
    var mode = NONE
        private set

    // used only at interaction
    private var lastTouchX = 0f

    var trimPointersVisible: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Pointer hit and draw areas in coordinates local to their selection edge: the left one spans
     * -pointerWidth..0 and the right one spans 0..pointerWidth, so both sit outside the selection.
     */
    private val leftPointerRect = RectF()
    private val rightPointerRect = RectF()

    private val fillPaint = Paint()
    private val strokePaint = Paint()

    private val pointerWidth: Float
    @ColorInt
    private val fillColor: Int

    private val rightPointerDrawable: Drawable
    private val leftPointerDrawable: Drawable
    private val handleDrawable: Drawable


    /**
     * Converts pixels to percent: with contentAreaWidth 400, a start at 100 and an end at 300 give
     * 25..75.
     */
    private fun notifyTrimmerChanged(fromUser: Boolean) {
        onTrimmerChangeListener?.onRangeChanged(
            Range(startOffset / contentAreaWidth * 100, endOffset / contentAreaWidth * 100),
            fromUser
        )
    }

    private fun notifyCursorPosition() {
        onTrimmerCursorChangeListener?.onCursorPositionChanged(playerPosition / contentAreaWidth * 100)
    }

    /**
     * Only x is tested; the rect is shifted by the edge offset so it matches where the pointer is
     * drawn.
     */
    private fun isInsideRect(rect: RectF, x: Float, startOffset: Float): Boolean {
        return x >= rect.left + startOffset && x <= rect.right + startOffset
    }

    private fun drawFullRange(canvas: Canvas) {
        canvas.drawRect(
            contentAreaStart, contentTop, contentAreaEnd, contentBottom, fillPaint
        )
    }

    /**
     * Shades the two areas outside the selection, leaving the selected part undimmed.
     */
    private fun drawDimmedRange(canvas: Canvas) {
        canvas.drawRect(
            contentAreaStart,
            contentTop,
            contentAreaStart + startOffset,
            contentBottom,
            fillPaint
        )
        canvas.drawRect(
            contentAreaStart + endOffset,
            contentTop,
            contentAreaEnd,
            contentBottom,
            fillPaint
        )
    }

    /**
     * The handle spans the selection horizontally with its intrinsic height at the top.
     */
    private fun drawHandle(canvas: Canvas) {
        handleDrawable.setBounds(
            (contentAreaStart + startOffset).toInt(),
            contentTop.toInt(),
            (contentAreaStart + endOffset).toInt(),
            (contentTop.toInt() + handleDrawable.intrinsicHeight)
        )
        handleDrawable.draw(canvas)
        // Mirrored copy of the handle at the bottom edge
        canvas.save()
        // Flipping around the canvas center redraws the same bounds as a mirror image at the
        // bottom edge.
        canvas.scale(
            1f,
            -1f,
            canvas.width / 2f,
            canvas.height / 2f
        )
        handleDrawable.draw(
            canvas
        )
        canvas.restore()
    }

    private fun drawPointers(canvas: Canvas) {
        // Translating to the selection edge lets the pointer rects stay in local coordinates.
        canvas.withTranslation(contentAreaStart + startOffset, contentTop) {
            leftPointerDrawable.setBounds(
                leftPointerRect.left.roundToInt(),
                leftPointerRect.top.roundToInt(),
                leftPointerRect.right.roundToInt(),
                leftPointerRect.bottom.roundToInt()
            )
            leftPointerDrawable.draw(canvas)
        }
        canvas.withTranslation(contentAreaStart + endOffset, contentTop) {
            rightPointerDrawable.setBounds(
                rightPointerRect.left.roundToInt(),
                rightPointerRect.top.roundToInt(),
                rightPointerRect.right.roundToInt(),
                rightPointerRect.bottom.roundToInt()
            )
            rightPointerDrawable.draw(canvas)
        }
    }

    /**
     * The line stops a handle height short of the top and bottom. Every draw also reports the
     * cursor percent through onCursorPositionUpdated, so that callback fires on each redraw.
     */
    private fun drawPlayerCursor(canvas: Canvas) {
        canvas.drawLine(
            playerBaseX + playerPosition,
            handleDrawable.intrinsicHeight.toFloat(),
            playerBaseX + playerPosition,
            contentBottom - handleDrawable.intrinsicHeight,
            strokePaint
        )
        onTrimmerCursorChangeListener?.onCursorPositionUpdated(playerPosition / contentAreaWidth * 100)
    }

    /**
     * The checks run in order and the first match wins. With offsetRight 300, min 50 and max 400,
     * an offsetLeft of 280 becomes 250 and an offsetLeft of -10 becomes 0, even if 0 breaks the
     * max length.
     */
    private fun clampStart(offsetLeft: Float, offsetRight: Float, min: Float, max: Float): Float {
        return if (offsetLeft < 0) {
            0f
        } else if (offsetLeft < offsetRight - max) {
            offsetRight - max
        } else if (offsetLeft > offsetRight - min) {
            offsetRight - min
        } else {
            offsetLeft
        }
    }

    /**
     * With offsetLeft 100, min 50, max 400 and width 400: an offsetRight of 120 becomes 150, and
     * 450 passes the max check (450 < 500) but is capped to 400 by the width check.
     */
    private fun clampEnd(offsetLeft: Float, offsetRight: Float, min: Float, max: Float): Float {
        return if (offsetRight < offsetLeft + min) {
            offsetLeft + min
        } else if (offsetRight > offsetLeft + max) {
            offsetLeft + max
        } else if (offsetRight > contentAreaWidth) {
            contentAreaWidth
        } else {
            offsetRight
        }
    }


    init {
        // Each styled attribute falls back to a dimension, a color or a drawable resource when it
        // is not set in XML.
        val styledAttrs =
            context.obtainStyledAttributes(attrs, R.styleable.MediaTrimmerView)
        playerPointerWidth = styledAttrs.getDimensionPixelSize(
            R.styleable.MediaTrimmerView_mtv_trim_player_pointer_width,
            context.resources.getDimensionPixelSize(R.dimen.video_editor_trimmer_player_pointer_width_default)
        ).toFloat()

        playerPointerColor = styledAttrs.getColor(
            R.styleable.MediaTrimmerView_mtv_trim_player_pointer_color, Color.WHITE
        )
        pointerWidth = styledAttrs.getDimensionPixelSize(
            R.styleable.MediaTrimmerView_mtv_trim_pointer_width,
            context.resources.getDimensionPixelSize(R.dimen.video_editor_trimmer_pointer_width_default)
        ).toFloat()

        fillColor = styledAttrs.getColor(
            R.styleable.MediaTrimmerView_mtv_trim_fill_color,
            ContextCompat.getColor(context, R.color.video_editor_trimmer_fill_color_default)
        )

        rightPointerDrawable =
            styledAttrs.getDrawable(R.styleable.MediaTrimmerView_mtv_trim_right_pointer_drawable)
                ?: styledAttrs.resources.getDrawable(
                    R.drawable.bg_music_trimmer_pointer,
                    null
                )

        leftPointerDrawable =
            styledAttrs.getDrawable(R.styleable.MediaTrimmerView_mtv_trim_left_pointer_drawable)
                ?: styledAttrs.resources.getDrawable(
                    R.drawable.bg_music_trimmer_pointer,
                    null
                )

        handleDrawable = styledAttrs.getDrawable(R.styleable.MediaTrimmerView_mtv_trim_handle_drawable)
            ?: ColorDrawable(Color.WHITE)

        // The TypedArray is recycled only after the last attribute has been read.
        styledAttrs.recycle()

        fillPaint.style = Paint.Style.FILL
        fillPaint.color = fillColor

        strokePaint.strokeWidth = playerPointerWidth
        strokePaint.color = playerPointerColor
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeCap = Paint.Cap.ROUND
    }


    /**
     * This and setPlayerPointerWidth change only the paint; the change shows on the next draw.
     */
    fun setPlayerPointerColor(@ColorRes colorRes: Int) {
        playerPointerColor = ContextCompat.getColor(context, colorRes)
        strokePaint.color = playerPointerColor
    }

    fun setPlayerPointerWidth(@DimenRes widthRes: Int) {
        playerPointerWidth = context.resources.getDimensionPixelSize(widthRes).toFloat()
        strokePaint.strokeWidth = playerPointerWidth
    }

    /**
     * The ratio is a fraction of the content width, so 0.1 on a 400 px area gives a 40 px minimum.
     * onSizeChanged resets minOffset to 0, and layout change listeners fire after it, so the
     * deferred value survives the first layout but not a later resize.
     */
    fun setMinRangeRatio(ratioRoundCorrection: Float) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            minOffset = contentAreaWidth * ratioRoundCorrection
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    minOffset = contentAreaWidth * ratioRoundCorrection
                }
            })
        }
    }

    /**
     * The order of calls sets the layering, so the cursor line is always drawn on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (trimPointersVisible) {
            drawDimmedRange(canvas)
            drawHandle(canvas)
            drawPointers(canvas)
        } else {
            drawFullRange(canvas)
        }
        drawPlayerCursor(canvas)
    }

    /**
     * Any size change discards the current trim and cursor. With w 500, padding 10 on each side
     * and pointerWidth 20, the content area runs from 30 to 470, a width of 440.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        contentAreaStart = paddingStart + pointerWidth
        contentAreaEnd = w - (paddingEnd + pointerWidth)

        contentTop = paddingTop.toFloat()
        contentBottom = h - paddingBottom.toFloat()

        contentAreaWidth = contentAreaEnd - contentAreaStart

        leftPointerRect.set(-pointerWidth, 0f, 0f, h.toFloat())
        rightPointerRect.set(0f, 0f, pointerWidth, h.toFloat())
        RectF(-pointerWidth / 2f, 0f, pointerWidth / 2, h.toFloat())

        // The selection starts as the full width, and the length may range from 0 to the full
        // width.
        startOffset = 0f
        endOffset = contentAreaWidth

        minOffset = 0f
        maxOffset = contentAreaWidth

        playerPosition = 0f

        // The cursor track matches the content area, so ratio setters scale by the same width that
        // the percent conversions divide by.
        playerBaseX = contentAreaStart
        playerTrackWidth = contentAreaWidth
    }

    /**
     * Always returns true, so this view takes the whole gesture; on down it also asks the parent
     * not to intercept.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)

                // The left pointer is tested first, so it wins where the two overlap. Any touch
                // elsewhere, or any touch while the pointers are hidden, drags the cursor.
                if (mode == NONE) {
                    mode = when {
                        trimPointersVisible &&
                                isInsideRect(
                                    leftPointerRect,
                                    event.x,
                                    contentAreaStart + startOffset
                                ) -> SELECT_LEFT
                        trimPointersVisible &&
                                isInsideRect(
                                    rightPointerRect,
                                    event.x,
                                    contentAreaStart + endOffset
                                ) -> SELECT_RIGHT
                        else -> SELECT_CURSOR
                    }
                    when (mode) {
                        SELECT_LEFT -> onTrimmerChangeListener?.onLeftTrimStart()
                        SELECT_RIGHT -> onTrimmerChangeListener?.onRightTrimStart()
                        SELECT_CURSOR -> onTrimmerCursorChangeListener?.onCursorDragStart()
                    }

                    invalidate()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                when (mode) {
                    SELECT_LEFT -> {
                        // Applies the finger movement since the last event, then clamps it; if the
                        // left edge passes the cursor, the cursor is pushed along with it.
                        startOffset += event.x - lastTouchX
                        startOffset = clampStart(startOffset, endOffset, minOffset, maxOffset)
                        if (startOffset >= playerPosition) {
                            playerPosition = startOffset
                        }
                        notifyTrimmerChanged(true)
                    }

                    SELECT_RIGHT -> {
                        // The same for the right edge, pulling the cursor back when the edge moves
                        // left of it.
                        endOffset += event.x - lastTouchX
                        endOffset = clampEnd(startOffset, endOffset, minOffset, maxOffset)
                        if (endOffset <= playerPosition) {
                            playerPosition = endOffset
                        }
                        notifyTrimmerChanged(true)
                    }

                    SELECT_CURSOR -> {
                        //change stored offset
                        playerPosition = min(
                            max(event.x - playerBaseX, startOffset),
                            endOffset
                        )
                    }

                    else -> {}
                }

                invalidate()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                when (mode) {
                    SELECT_LEFT -> {
                        // The cursor is reported first, because a pointer drag may have moved it;
                        // then the final range and the end callback follow.
                        notifyCursorPosition()
                        notifyTrimmerChanged(true)
                        onTrimmerChangeListener?.onLeftTrimEnd()
                    }

                    SELECT_RIGHT -> {
                        notifyCursorPosition()
                        notifyTrimmerChanged(true)
                        onTrimmerChangeListener?.onRightTrimEnd()
                    }

                    SELECT_CURSOR -> {
                        notifyCursorPosition()
                        onTrimmerCursorChangeListener?.onCursorDragEnd()
                    }

                    else -> {}
                }

                //reset mode
                mode = NONE
                invalidate()
            }
            else -> {}
        }
        lastTouchX = event.x
        return true
    }


    /**
     * Ratios are scaled by the track width without clamping, and listeners get fromUser false.
     * With a 440 px track, 0.25..0.75 gives offsets 110..330.
     */
    fun setTrimPositionsRatio(progressRange: Range<Float>) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            startOffset = progressRange.lower * playerTrackWidth
            endOffset = progressRange.upper * playerTrackWidth

            notifyTrimmerChanged(false)
            invalidate()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    startOffset = progressRange.lower * playerTrackWidth
                    endOffset = progressRange.upper * playerTrackWidth

                    notifyTrimmerChanged(false)
                    invalidate()
                }
            })
        }
    }

    /**
     * Ignored while any drag is in progress, so playback updates do not move the cursor under the
     * user's finger.
     */
    fun setPlayerPosition(playerPositionRatio: Float) {
        if (mode == NONE) {
            playerPosition = playerPositionRatio * playerTrackWidth
            invalidate()
        }
    }

    val playerPositionProgress: Float get() = playerPosition / contentAreaWidth * 100
    val rangePositionsProgress: Range<Float>
        get() = Range(startOffset / contentAreaWidth * 100, endOffset / contentAreaWidth * 100)

    /**
     * Range changes are reported in percent of the content width, with start and end callbacks
     * around each pointer drag.
     */
    interface TrimChangeListener {
        fun onRangeChanged(range: Range<Float>, fromUser: Boolean)
        fun onRightTrimStart()
        fun onLeftTrimEnd()
        fun onLeftTrimStart()
        fun onRightTrimEnd()
    }

    /**
     * onCursorPositionUpdated fires on every draw, while onCursorPositionChanged fires when a
     * gesture ends.
     */
    interface TrimCursorListener {
        fun onCursorDragStart()
        fun onCursorPositionChanged(position: Float)
        fun onCursorPositionUpdated(position: Float)
        fun onCursorDragEnd()
    }

}
