/*
 * Draws a horizontally scrollable strip of video thumbnails with two draggable trim handles,
 * shaded areas outside the selection and a playhead, and converts their pixel positions into video
 * times. onSizeChanged lays out the strip in pixels, and setParams then maps durations onto that
 * layout, so setParams relies on a size already having been measured. Touches and fling animation
 * move the handles, the playhead or the scroll offset, and every change reaches the ActionCallback
 * through notifyPositionChanged. Thumbnails start as shared placeholder bitmaps that
 * setIndexedThumbBitmap replaces one at a time, and dispatchDraw paints all layers over the child
 * views.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.Range
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Scroller

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.updateLayoutParams

import com.fenriro.sdk.core.Rotation

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

import unnamed.R.color as ColorResources
import unnamed.R.dimen as DimenRes
import unnamed.IntDefaultRes
import unnamed.R.styleable as StyleableRes
import unnamed.ThumbRequest
import unnamed.TimeUtil
import unnamed.TrimmerParams

/**
 * FrameLayout so that an optional animation view can be added as a child. dispatchDraw paints the
 * trimmer on top of that child.
 */
@SuppressLint("ClickableViewAccessibility")
class TrimmerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * @param imageWidth width of the thumbnail images
     * @param imageHeight height of the thumbnail images
     * @param imagesCountPerScreen count of images that are visible on screen
     * */
    data class ThumbParams(
        val imageWidth: Int,
        val imageHeight: Int,
        val imagesCountPerScreen: Int
    )

    /**
     * Receives layout results and trim positions. onThumbParamsChanged is called on every size
     * change, and onPositionChanged is called for every touch, fling step and release.
     */
    interface ActionCallback {
        /**
         * Sent from onSizeChanged so the caller can request thumbnails of the matching size and
         * count.
         */
        fun onThumbParamsChanged(thumbParams: ThumbParams)
        /**
         * The range and position come from notifyPositionChanged. byUser is true while a finger or
         * fling is moving and false on release or when a fling ends.
         */
        fun onPositionChanged(
            range: Range<Long>,
            videoPositionMs: Long,
            byUser: Boolean
        )
    }

    private val defaultColor: Int
    private val alternateColor: Int
    private val handleColor: Int

    /**
     * Minimum gap kept on each side of the strip, together with pointerWidth, when onSizeChanged
     * works out how many thumbnails fit.
     */
    private val horizontalPadding: Int
    private val pointerWidth: Int
    /**
     * Vertical position of the thumbnail band. The shades, handles, selector and playhead are all
     * placed relative to it.
     */
    private val topOffset: Float
    private val imageHeight: Int
    private val pointerHeight: Int
    private val lineWidth: Int

    private val rightPointer: Drawable
    private val leftPointer: Drawable
    private val selectorDrawable: StateListDrawable

    /**
     * Bitmap filtering smooths the scaling that drawThumbs applies.
     */
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val outlinePaint = Paint().apply { color = Color.WHITE }
    private val linePaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(DimenRes.trimmer_playhead_stroke_width)
        strokeCap = Paint.Cap.ROUND
    }
    private val shadePaint = Paint().apply {
        style = Paint.Style.FILL
        // Semi-transparent black drawn over the thumbnails outside the selection.
        color = Color.argb(180, 0, 0, 0)
    }
    private val handlePaint = Paint().apply {
        style = Paint.Style.FILL
        // Half of this stroke width is added above and below the pointer and selector bounds.
        strokeWidth = resources.getDimension(DimenRes.trimmer_handle_stroke_width)
        color = Color.argb(255, 0, 0, 0)
    }

    /**
     * Reused for every thumbnail in drawThumbs so drawing allocates no Rect.
     */
    private val drawRect = Rect()
    private val scroller = Scroller(context)
    private val gestureDetector: GestureDetector
    /**
     * Indexed by thumbnail position. setupImages fills it with placeholders, and
     * setIndexedThumbBitmap overwrites single entries.
     */
    private val thumbnails = mutableListOf<Bitmap>()
    /**
     * Size of a thumbnail before rotation. drawThumbs divides by it when scaling the canvas.
     */
    private val imageRect = RectF()
    var thumbsRotation: Rotation = Rotation.ROTATION_0
        set(value) {
            field = value
            updateImageRect(value)
            invalidate()
        }
    /**
     * X of the previous touch event. ACTION_MOVE measures its drag distance from this value, so
     * every event updates it.
     */
    private var lastTouchX: Float = 0f

    private var animationView: View? = null
    var actionCallback: ActionCallback? = null

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    /**
     * Number of whole thumbnails in the visible strip, worked out in onSizeChanged.
     */
    private var imagesPerScreen: Int = 0
    private var imageWidth: Int = 0

    /**
     * Left edge of the visible strip in view pixels. With endX and stripWidth it centres the strip
     * in the view.
     */
    private var startOffset: Int = 0
    private var endX: Int = 0
    private var stripWidth: Int = 0

    // scroll
    private var scrollX: Int = 0
    /**
     * Pixel width of all thumbnails, where the last one is only partly wide. It stands for
     * videoDuration.
     */
    private var totalWidth: Int = 0
    /**
     * Largest scrollX, so that the end of the row lines up with the end of the strip.
     */
    private var scrollLimit: Int = 0
    /**
     * False while a fling runs. dispatchDraw uses it to send a single final notification when the
     * fling stops.
     */
    private var scrollFinished = true

    // original sizes and positions in screen scale in px
    private var contentLeft: Int = 0
    private var contentRight: Int = 0
    private var contentWidth: Int = 0

    /**
     * Handle and playhead positions in pixels, measured from contentLeft. They range from 0 to
     * contentWidth.
     */
    private var leftHandle: Int = 0
    private var rightHandle: Int = 0
    private var playhead: Int = 0

    /**
     * Edges of the range the playhead moves in. playheadRange is its width and scales positions in
     * setPlayerPosition.
     */
    private var lineStart: Int = 0
    private var lineEnd: Int = 0
    private var playheadRange: Int = 0

    /**
     * Hit areas relative to a handle's x. The left pointer sits to the left of its handle, and the
     * right pointer to the right. Created in onSizeChanged, so they exist only after the first
     * layout.
     */
    private lateinit var leftPointerRect: Rect
    private lateinit var rightPointerRect: Rect
    /**
     * Playhead hit area, pointerWidth wide and centred on the playhead x.
     */
    private lateinit var lineRect: Rect

    /**
     * 0 means no gesture. 1 drags the left handle, 2 the right handle, 3 the playhead, and 4
     * scrolls the strip.
     */
    private var touchMode = 0

    private var params: TrimmerParams? = null
    /**
     * Limits on the handle gap in pixels. onSizeChanged sets defaults, and setParams replaces them
     * with values derived from durations.
     */
    private var minSelectionLength: Int = 0
    private var maxSelectionLength: Int = 0
    /**
     * Durations in the same units as the TrimmerParams fields they come from. videoDuration stays
     * 0 until setParams, and while it is 0 both drawing and touch handling are skipped.
     */
    private var videoDuration: Long = 0
    private var trimDuration: Long = 0
    /**
     * Fraction of imageWidth that the last thumbnail takes. It shortens both the last drawn image
     * and totalWidth.
     */
    private var timeScale: Double = 0.0

    init {
        // Each attribute is read from the XML attributes, falling back to a library resource when
        // it is absent.
        val typedAttributes = context.obtainStyledAttributes(attr, StyleableRes.TrimmerView)
        defaultColor = typedAttributes.getColor(
            StyleableRes.TrimmerView_defaultColor,
            ContextCompat.getColor(
                context,
                ColorResources.trimmer_default_color
            )
        )
        alternateColor = typedAttributes.getColor(
            StyleableRes.TrimmerView_alternateColor,
            ContextCompat.getColor(
                context,
                ColorResources.trimmer_alternate_color
            )
        )
        handleColor = typedAttributes.getColor(
            StyleableRes.TrimmerView_handleColor,
            ContextCompat.getColor(
                context,
                ColorResources.trimmer_handle_color
            )
        )
        horizontalPadding = typedAttributes.getDimensionPixelSize(
            StyleableRes.TrimmerView_horizontalPadding,
            context.resources.getDimensionPixelSize(DimenRes.trimmer_horizontal_padding)
        )
        pointerWidth = typedAttributes.getDimensionPixelSize(
            StyleableRes.TrimmerView_pointerWidth,
            context.resources.getDimensionPixelSize(DimenRes.trimmer_pointer_width)
        )
        topOffset = typedAttributes.getDimension(
            StyleableRes.TrimmerView_topOffset,
            context.resources.getDimension(DimenRes.trimmer_top_offset)
        )
        imageHeight = typedAttributes.getDimensionPixelSize(
            StyleableRes.TrimmerView_imageHeight,
            context.resources.getDimensionPixelSize(DimenRes.trimmer_image_height)
        )
        pointerHeight = typedAttributes.getDimensionPixelSize(
            StyleableRes.TrimmerView_pointerHeight,
            context.resources.getDimensionPixelSize(DimenRes.trimmer_pointer_height)
        )
        lineWidth = typedAttributes.getDimensionPixelSize(
            StyleableRes.TrimmerView_lineWidth,
            context.resources.getDimensionPixelSize(DimenRes.trimmer_line_width)
        )
        rightPointer = typedAttributes.getDrawable(StyleableRes.TrimmerView_rightPointer)
            ?: typedAttributes.resources.getDrawable(IntDefaultRes.bg_trimmer_right_pointer, null)
        leftPointer = typedAttributes.getDrawable(StyleableRes.TrimmerView_leftPointer)
            ?: typedAttributes.resources.getDrawable(IntDefaultRes.bg_trimmer_left_pointer, null)
        linePaint.color = typedAttributes.getColor(
            StyleableRes.TrimmerView_playheadColor,
            ContextCompat.getColor(context, ColorResources.trimmer_playhead_color)
        )
        // A selector that is not a StateListDrawable is replaced by an empty one, so
        // setTrimmerState can always set its state.
        selectorDrawable = typedAttributes.getDrawable(StyleableRes.TrimmerView_selector)
            as? StateListDrawable ?: StateListDrawable()
        // Recycled only after every attribute has been read. The TypedArray must not be used after
        // this call.
        typedAttributes.recycle()
        // Only flings are handled here. The scroller animates scrollX, and dispatchDraw reads it
        // on each redraw.
        gestureDetector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onFling(
                    e1: MotionEvent,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    // The velocity is negated because a swipe to the left must increase scrollX. X
                    // is clamped between 0 and scrollLimit.
                    scroller.fling(
                        scrollX,
                        0,
                        -velocityX.roundToInt(),
                        0,
                        0,
                        scrollLimit,
                        0,
                        10
                    )
                    // Makes dispatchDraw send one final non-dragging notification once the fling
                    // settles.
                    scrollFinished = false
                    invalidate()
                    return true
                }
            })
    }

    private fun clearThumbs() {
        thumbnails.clear()
        invalidate()
    }

    /**
     * Tests x against the rect moved right by offset. The edges count as inside. For example, rect
     * -24..0 with offset 135 accepts x from 111 to 135.
     */
    private fun containsX(rect: Rect, x: Int, offset: Int): Boolean =
        x >= rect.left + offset && x <= rect.right + offset

    private fun drawFlippedSelector(canvas: Canvas) {
        canvas.apply {
            save()
            // Mirrors the canvas vertically around the view centre, so the same selector drawable
            // also appears upside down at the opposite edge.
            scale(1f, -1f, width / 2f, height / 2f)
            selectorDrawable.draw(this)
            restore()
        }
    }

    private fun drawLeftShade(canvas: Canvas) {
        // left shade
        val l = max(startOffset - scrollX, 0)
        val r = startOffset + leftHandle
        canvas.drawRect(
            l.toFloat(),
            topOffset,
            r.toFloat(),
            topOffset + imageHeight + 1,
            shadePaint
        )
    }

    /**
     * Drawing is translated so the pointer bounds and guideline can use coordinates relative to
     * the handle. save and restore keep the translation from reaching later layers.
     */
    private fun drawLeftHandle(canvas: Canvas) {
        canvas.apply {
            save()
            // left handle
            translate(
                (contentLeft + leftHandle).toFloat(),
                topOffset
            )
            // left pointer
            leftPointer.setBounds(
                leftPointerRect.left,
                leftPointerRect.top - (handlePaint.strokeWidth / 2).toInt(),
                leftPointerRect.right,
                leftPointerRect.bottom + (handlePaint.strokeWidth / 2).toInt()
            )
            leftPointer.draw(this)

            // left | guideline
            drawLine(
                -pointerWidth / 2f,
                (viewHeight / 2 - lineWidth / 2) - topOffset,
                -pointerWidth / 2f,
                (viewHeight / 2 + lineWidth / 2) - topOffset,
                handlePaint
            )
            restore()
        }
    }

    /**
     * Centres a pointerHeight-long line on the thumbnail band. For example, topOffset 10,
     * pointerHeight 140 and imageHeight 120 give a line from y 0 to y 140.
     */
    private fun drawPlayhead(canvas: Canvas) {
        // playhead
        canvas.drawLine(
            (lineStart + playhead).toFloat(),
            topOffset - (pointerHeight - imageHeight) / 2,
            (lineStart + playhead).toFloat(),
            topOffset - (pointerHeight - imageHeight) / 2 + pointerHeight,
            linePaint
        )
    }

    private fun drawRightShade(canvas: Canvas) {
        // right shade
        val l = startOffset - scrollX + thumbnails.size * imageWidth
        val r = min(max(l, startOffset + stripWidth), viewWidth)
        canvas.drawRect(
            (contentLeft + rightHandle).toFloat(),
            topOffset,
            r.toFloat(),
            topOffset + imageHeight + 1,
            shadePaint
        )
    }

    /**
     * Mirrors drawLeftHandle, with the pointer placed to the right of the handle x and the
     * guideline pointerWidth / 2 to the right.
     */
    private fun drawRightHandle(canvas: Canvas) {
        canvas.apply {
            save()
            // right handle
            translate(
                (contentLeft + rightHandle).toFloat(),
                topOffset
            )

            // right pointer
            rightPointer.setBounds(
                rightPointerRect.left,
                rightPointerRect.top - (handlePaint.strokeWidth / 2).toInt(),
                rightPointerRect.right,
                rightPointerRect.bottom + (handlePaint.strokeWidth / 2).toInt()
            )
            rightPointer.draw(this)
            // right | guideline
            drawLine(
                pointerWidth / 2f,
                (viewHeight / 2 - lineWidth / 2) - topOffset,
                pointerWidth / 2f,
                (viewHeight / 2 + lineWidth / 2) - topOffset,
                handlePaint
            )
            restore()
        }
    }

    /**
     * Each thumbnail i sits at startOffset - scrollX + i * imageWidth, and only those overlapping
     * the view are drawn. The last one is timeScale wide. For example, imageWidth 101 and
     * timeScale 0.5 give 51 px.
     */
    private fun drawThumbs(canvas: Canvas) {
        if (thumbnails.isNotEmpty()) {
            for (i in thumbnails.indices) {
                val tl = startOffset - scrollX + imageWidth * i
                val tr = tl + if (i == thumbnails.lastIndex) {
                    (timeScale * imageWidth).roundToInt()
                } else {
                    imageWidth
                }
                if (tr > 0 && tl < viewWidth) {
                    // Uses the indexed operator on Rect, which sets left, top, right and bottom in
                    // that order.
                    drawRect[tl, topOffset.roundToInt(), tr] = topOffset.roundToInt() + imageHeight
                    val checkpoint = canvas.save()
                    try {
                        // Rotates and scales around the thumbnail centre. The canvas state is
                        // restored in finally, so the next thumbnail starts from the unchanged
                        // matrix.
                        canvas.rotate(
                            thumbsRotation.angle.toFloat(),
                            drawRect.centerX().toFloat(),
                            drawRect.centerY().toFloat()
                        )
                        canvas.scale(
                            drawRect.width() / imageRect.width(),
                            imageRect.height() / drawRect.height(),
                            drawRect.centerX().toFloat(),
                            drawRect.centerY().toFloat()
                        )
                        canvas.drawBitmap(thumbnails[i], null, drawRect, bitmapPaint)
                    } finally {
                        canvas.restoreToCount(checkpoint)
                    }
                }
            }
        }
    }

    /**
     * Spans the two handles horizontally and starts at the same height as the expanded pointer
     * bounds. Its height is the drawable's own intrinsic height.
     */
    private fun drawSelector(canvas: Canvas) {
        // draw selector
        val top = topOffset.roundToInt() + rightPointerRect.top - (handlePaint.strokeWidth / 2).toInt()
        selectorDrawable.setBounds(
            contentLeft + leftHandle,
            top,
            contentLeft + rightHandle,
            top + selectorDrawable.intrinsicHeight
        )
        selectorDrawable.draw(canvas)
    }

    /**
     * Converts pixels into time. scrollX gives the start of the visible window, and handle and
     * playhead positions give offsets within trimDuration. For example, scrollX 505 of totalWidth
     * 2020 with videoDuration 20,000,000 gives 5,000,000. A leftHandle of 101 of contentWidth 1010
     * with trimDuration 10,000,000 adds 1,000,000.
     */
    private fun notifyPositionChanged(isDragging: Boolean, notify: Boolean = true) {
        val videoPosMicros = (scrollX.toDouble() / totalWidth * videoDuration).roundToLong()
        val trimmedMinMicros = (leftHandle.toDouble() / contentWidth * trimDuration).roundToLong()
        val trimmedMaxMicros = (rightHandle.toDouble() / contentWidth * trimDuration).roundToLong()
        // The reported playhead is kept between the two handle times even if the pixel playhead
        // lies outside them.
        val trimmedPlayhead =
            min(max((playhead.toDouble() / contentWidth * trimDuration).roundToLong(), trimmedMinMicros), trimmedMaxMicros)
        // The window start is added to each offset before the result is passed through
        // TimeUtil.microsToMillis.
        val minMs = TimeUtil.microsToMillis(trimmedMinMicros + videoPosMicros)
        val maxMs = TimeUtil.microsToMillis(trimmedMaxMicros + videoPosMicros)
        if (notify) {
            actionCallback?.onPositionChanged(
                Range(minMs.toLong(), maxMs.toLong()),
                TimeUtil.microsToMillis(videoPosMicros + trimmedPlayhead).toLong(),
                isDragging
            )
        }
    }

    /**
     * The contentRight argument is the current right handle. For example, with right 800,
     * minLength 252 and maxLength 1010, a left of -5 becomes 0 and a left of 600 becomes 548.
     */
    private fun clampLeftHandle(
        left: Int,
        contentRight: Int,
        minLength: Int,
        maxLength: Int
    ): Int = when {
        left < 0 -> {
            0
        }
        /* handle carries to left when trying to jump over maxLength */
        left < contentRight - maxLength -> contentRight - maxLength
        /* handle carries to right when handles sizes less or equals to minLength */
        left > contentRight - minLength -> contentRight - minLength
        else -> left
    }

    /**
     * Branches are checked in order. For example, with left 100 and minLength 252, a right of 300
     * becomes 352. With maxLength 1010 and contentWidth 1010, a right of 1050 becomes 1010.
     */
    private fun clampRightHandle(
        leftHandleVal: Int,
        rightHandleVal: Int,
        minLength: Int,
        maxLength: Int
    ): Int = when {
        /* handle carries to right when handles sizes less or equals to minLength */
        rightHandleVal < leftHandleVal + minLength -> leftHandleVal + minLength
        /* handle carries to left when trying to jump over maxLength */
        rightHandleVal > leftHandleVal + maxLength -> leftHandleVal + maxLength
        rightHandleVal > contentWidth -> contentWidth
        else -> rightHandleVal
    }

    /**
     * For 90 and 270 degrees, width and height swap, so the scale in drawThumbs matches the
     * rotated image.
     */
    private fun updateImageRect(rotation: Rotation) {
        imageRect.set(
            0f, 0f,
            if (rotation.angle % 180 == 0) {
                imageWidth.toFloat()
            } else {
                imageHeight.toFloat()
            },
            if (rotation.angle % 180 == 0) {
                imageHeight.toFloat()
            } else {
                imageWidth.toFloat()
            }
        )
    }

    /**
     * Every placeholder is the same bitmap object. Entries are independent only after
     * setIndexedThumbBitmap replaces them.
     */
    private fun setupImages(size: Int) {
        val bitmapStub = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
        repeat(size) {
            thumbnails.add(bitmapStub)
        }
    }

    /**
     * Draw order sets the layering. Thumbnails go first, shades over them, then handles and
     * selectors, and the playhead on top.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (videoDuration == 0L) return
        // While a fling is animating, each redraw copies the scroller position into scrollX and
        // reports it as a drag.
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.currX
            notifyPositionChanged(true)
            invalidate()
        } else if (!scrollFinished) {
            scrollFinished = true
            notifyPositionChanged(false)
        }

        drawThumbs(canvas)
        drawLeftShade(canvas)
        drawRightShade(canvas)
        drawLeftHandle(canvas)
        drawRightHandle(canvas)
        drawSelector(canvas)
        drawFlippedSelector(canvas)
        drawPlayhead(canvas)
    }

    /**
     * Works out all pixel geometry and resets the handles to cover the whole strip. Any selection
     * set earlier by setParams is lost when the size changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewHeight = h
        viewWidth = w
        // Width is derived from view height. For example, a height of 180 gives 180 / 1.7777778 =
        // 101.25, which rounds to 101.
        imageWidth = (viewHeight / 1.7777778f).roundToInt()
        updateImageRect(thumbsRotation)
        // minimal count of thumbnail images for whole trimmer width
        imagesPerScreen = (w - (horizontalPadding + pointerWidth) * 2) / imageWidth
        // if thumbs per screen not fully covers wide, add one more
        if ((imagesPerScreen + 1) * imageWidth < w) imagesPerScreen += 1

        // Continuing the example, stripWidth is 1010 and startOffset is (1080 - 1010) / 2 = 35.
        stripWidth = imagesPerScreen * imageWidth
        startOffset = (w - stripWidth) / 2
        endX = startOffset + stripWidth
        leftPointerRect = Rect(
            -pointerWidth, 0, 0,
            imageHeight
        )
        rightPointerRect = Rect(
            0, 0, pointerWidth,
            imageHeight
        )
        lineRect = Rect(
            -pointerWidth / 2, 0, pointerWidth / 2,
            imageHeight
        )

        contentLeft = startOffset
        contentRight = endX
        contentWidth = contentRight - contentLeft
        maxSelectionLength = contentWidth
        leftHandle = 0
        rightHandle = contentWidth

        playhead = leftHandle
        lineStart = contentLeft
        lineEnd = contentRight
        playheadRange = lineEnd - lineStart
        // The default minimum gap is a quarter of the strip, for example 252 px of 1010, until
        // setParams replaces it.
        minSelectionLength = contentWidth / 4
        actionCallback?.onThumbParamsChanged(ThumbParams(imageWidth, imageHeight, imagesPerScreen))
        // Keeps the animation child the size of the thumbnail strip.
        animationView?.apply {
            updateLayoutParams<FrameLayout.LayoutParams> {
                width = stripWidth
                height = imageHeight
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false before any params are set leaves touches to other views.
        if (videoDuration == 0L) return false

        event?.apply {
            // The detector sees every event first, so a fling can start the scroller in addition
            // to the handling below.
            gestureDetector.onTouchEvent(this)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (touchMode == 0) {
                        val eventX = getX(0).roundToInt()
                        // The playhead is tested first, so it wins when it overlaps a handle's
                        // pointer. A touch on a handle also snaps the playhead to that handle.
                        if (containsX(lineRect, eventX, lineStart + playhead)) {
                            touchMode = 3
                        } else if (containsX(leftPointerRect, eventX, contentLeft + leftHandle)) {
                            touchMode = 1
                            playhead = leftHandle
                        } else if (containsX(rightPointerRect, eventX, contentLeft + rightHandle)) {
                            touchMode = 2
                            playhead = rightHandle
                        } else {
                            // A touch on none of the targets scrolls the strip.
                            touchMode = 4
                        }
                        notifyPositionChanged(true)
                        invalidate()
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    when (touchMode) {
                        1 -> {
                            // The finger's movement since the previous event is added, then
                            // clamped against the other handle and the length limits.
                            leftHandle += (event.x - lastTouchX).roundToInt()
                            leftHandle = clampLeftHandle(leftHandle, rightHandle, minSelectionLength, maxSelectionLength)

                            playhead = leftHandle
                            notifyPositionChanged(true)
                            invalidate()
                        }

                        2 -> {
                            rightHandle += (event.x - lastTouchX).roundToInt()
                            rightHandle = clampRightHandle(leftHandle, rightHandle, minSelectionLength, maxSelectionLength)
                            playhead = rightHandle
                            notifyPositionChanged(true)
                            invalidate()
                        }

                        // playhead is inside range
                        3 -> {
                            val dx = (event.x - lastTouchX).roundToInt()
                            playhead += dx
                            playhead = max(playhead, leftHandle)
                            playhead = min(playhead, rightHandle)
                            notifyPositionChanged(true)
                            invalidate()
                        }

                        4 -> {
                            val dx = (event.x - lastTouchX).roundToInt()
                            // A finger moving right lowers scrollX. The result stays between 0 and
                            // scrollLimit.
                            scrollX = min(max(scrollX - dx, 0), scrollLimit)
                            notifyPositionChanged(true)
                            invalidate()
                        }
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Ends the gesture, so the next ACTION_DOWN picks a new mode, and reports the
                    // final position with byUser false.
                    touchMode = 0
                    notifyPositionChanged(false)
                    invalidate()
                }
            }

            lastTouchX = event.x
        }

        return true
    }

    /**
     * The default state clears the selector's drawable state, and the alternate state sets it to
     * activated. Both pointers are tinted with the chosen color.
     */
    fun setTrimmerState(isDefaultState: Boolean) {
        val color = if (isDefaultState) defaultColor else alternateColor
        outlinePaint.color = color
        selectorDrawable.state =
            if (isDefaultState) IntArray(0) else intArrayOf(android.R.attr.state_activated)
        handlePaint.color = handleColor
        DrawableCompat.setTint(leftPointer, color)
        DrawableCompat.setTint(rightPointer, color)
        invalidate()
    }

    /**
     * Requires onSizeChanged to have run, because contentWidth, imageWidth and stripWidth scale
     * every result here.
     */
    fun setParams(newParams: TrimmerParams) {
        videoDuration = newParams.totalVideoDurationMicroSec
        trimDuration = newParams.durationScreenScaleMicroSec
        timeScale = newParams.lastImageReminderPart

        val newUri = newParams.videoFileUri
        val oldUri = params?.videoFileUri
        // A new video URI shows the animation view and drops the old thumbnails before
        // placeholders are added.
        if (newUri != oldUri) {
            animationView?.visibility = View.VISIBLE
            clearThumbs()
        }
        params = newParams
        if (thumbnails.size != newParams.totalThumbsCount) {
            clearThumbs()
            setupImages(newParams.totalThumbsCount)
        }

        // region proportionally min and max in px
        minSelectionLength =
            (contentWidth.toDouble() * newParams.minItemDurationMicroSec / newParams.durationScreenScaleMicroSec).roundToInt()
        maxSelectionLength =
            (contentWidth.toDouble() * TimeUtil.millisToMicros(newParams.availableDurationMs) / newParams.durationScreenScaleMicroSec).roundToInt()

        // scroll
        val lastImageReminderValue = ((1.0 - timeScale) * imageWidth).roundToInt()
        totalWidth = newParams.totalThumbsCount * imageWidth - lastImageReminderValue
        scrollLimit = totalWidth - stripWidth
        val availableEnd: Long = newParams.videoPositionRange.upper
        // Scrolls so the visible window ends at the range's upper bound, never before the video
        // start, and never past scrollLimit.
        val scrollXMicroSec = max(TimeUtil.millisToMicros(availableEnd) - trimDuration, 0L)
        scrollX = (scrollXMicroSec.toDouble() / videoDuration * totalWidth).roundToInt()
        scrollX = min(scrollX, scrollLimit)

        // left handle
        val availableStartMs = newParams.videoPositionRange.lower
        // Left handle time is measured from the window start and clamped at 0 before being scaled
        // to pixels.
        val relativeLeft = max(TimeUtil.millisToMicros(availableStartMs) - scrollXMicroSec, 0L)
        leftHandle = (relativeLeft.toDouble() / trimDuration * contentWidth).roundToInt()

        // right handle
        val relativeRight =
            (max(TimeUtil.millisToMicros(availableEnd) - scrollXMicroSec, 0L).toDouble() / trimDuration * contentWidth).roundToInt()
        // The right handle is capped at the strip's right edge.
        rightHandle = min(relativeRight, contentWidth)

        // position
        playhead = leftHandle
        invalidate()
    }

    fun setThumbAnimationView(animationView: View) {
        this.animationView = animationView
        addView(animationView)
    }

    /**
     * Receives one thumbnail. Both the passed bitmap and any intermediate crop are recycled here,
     * so the caller must not use the bitmap afterwards.
     */
    fun setIndexedThumbBitmap(indexedImage: ThumbRequest<Bitmap>) {
        // The animation view is hidden when the last index arrives.
        if (indexedImage.index == thumbnails.lastIndex) {
            animationView?.visibility = View.GONE
        }
        val origin = indexedImage.value
        // This is the source width that matches the thumbnail's aspect ratio. For example, a
        // 1280x720 source with a 101x120 thumbnail gives 606, so a 606-wide centre crop starting
        // at x 337 is taken before scaling.
        val lastWidth =
            ((origin.height.toFloat() / imageHeight) * imageWidth).roundToInt()
        if (origin.width > lastWidth) {
            val bitmapOfOriginRatio = Bitmap
                .createBitmap(
                    origin,
                    (origin.width - lastWidth) / 2, 0,
                    lastWidth, origin.height
                )
            thumbnails[indexedImage.index] =
                Bitmap.createScaledBitmap(bitmapOfOriginRatio, imageWidth, imageHeight, true)
            bitmapOfOriginRatio.recycle()
        } else {
            thumbnails[indexedImage.index] =
                Bitmap.createScaledBitmap(origin, imageWidth, imageHeight, true)
        }
        if (thumbnails[indexedImage.index] !== origin) origin.recycle()
        invalidate()
    }

    /**
     * Ignored until setParams has run. The position minus the window start, as a share of
     * trimDuration, is scaled across playheadRange. It is not clamped to the handles.
     */
    fun setPlayerPosition(positionMs: Long) {
        params ?: return
        val scrollXMicroSec = (scrollX.toDouble() / totalWidth * videoDuration).roundToLong()
        val activationPosSinceStartOfLimit =
            TimeUtil.millisToMicros(positionMs) - scrollXMicroSec
        playhead =
            ((activationPosSinceStartOfLimit.toDouble() / trimDuration) * playheadRange).roundToInt()
        invalidate()
    }
}
