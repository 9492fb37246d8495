/*
 * Draws a horizontal strip of thumbnails with a draggable pointer and reports the pointer's place
 * as a time. onSizeChanged derives the thumb width from the view height and tells the callback how
 * many slots fit. setThumbsMeta then fills the strip with shared placeholder bitmaps and per-group
 * scales, and setIndexedThumbBitmap replaces the placeholders one index at a time. Both setters
 * defer their work to a one-shot layout-change listener while the view is not laid out. Touches
 * move pointerX, which notifyPosition maps onto the meta's duration.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.createBitmap
import androidx.core.graphics.withTranslation
import androidx.core.view.ViewCompat
import com.fenriro.sdk.ve.player.Thumbnails
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import unnamed.R.dimen as DimenRes2
import unnamed.IntDefaultRes
import unnamed.R.styleable as StyleableRes
import unnamed.ThumbRequest
import unnamed.TimeUtil

/**
 * View displaying frames and a seek bar for handling
 */
class ThumbnailPickerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    /**
     * Width of one unscaled slot in pixels, set in onSizeChanged from the view height.
     */
    private var thumbWidth = 0
    private val thumbHeight: Int
    /**
     * Vertical offset that centres thumbHeight within the view height.
     */
    private var thumbTop = 0
    private var pointerHalfWidth = 0f
    /**
     * Left edge of the pointer drawable, kept within 0..maxPointerX by onTouchEvent.
     */
    private var pointerX = 0f
    private val pointerDrawable: Drawable

    private var viewWidth = 0f
    /**
     * Largest pointerX that keeps the whole pointer drawable inside the view.
     */
    private var maxPointerX = 0f
    /**
     * One bitmap per thumbnail index; setThumbsMeta sizes this list, and the bitmap setters
     * replace entries by index, so they need it sized first.
     */
    private val thumbBitmaps = mutableListOf<Bitmap>()
    private var thumbsMeta: Thumbnails.Meta? = null
    /**
     * Scale factors keyed by the last index of each meta group; an index with no entry draws at
     * full thumbWidth.
     */
    private var thumbScales: SparseArray<Double> = SparseArray()

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val srcRect = Rect()

    var actionCallback: ActionCallback? = null

    /**
     * Maps pointerX as a fraction of viewWidth onto meta.duration, e.g. pointerX 150 of 300 with
     * duration 10000 gives 5000 before TimeUtil.intMillisToSeconds; with no meta set nothing is
     * reported.
     */
    private fun notifyPosition() {
        val position = thumbsMeta?.let {
            val curPosition = (pointerX / viewWidth).toDouble() * it.duration
            TimeUtil.intMillisToSeconds(curPosition.roundToInt())
        } ?: return

        actionCallback?.onPositionChanged(position.toLong())
    }

    override fun onDraw(canvas: Canvas) {
        var offset = 0

        // Slots sit side by side; offset collects the width lost by scaled slots so later ones
        // shift left. With thumbWidth 100 and scale 0.5 at index 2, that slot spans 200..250,
        // offset becomes 50 and index 3 starts at 250.
        thumbBitmaps.forEachIndexed { index, bitmap ->
            val left = index * thumbWidth - offset
            val width = (thumbWidth * (thumbScales[index] ?: 1.0)).roundToInt()
            offset += thumbWidth - width

            val right = left + width
            // Slots lying wholly outside the view are not drawn.
            if (right > 0 && left < viewWidth) {
                // srcRect is used as the destination; with a null source rect the whole bitmap is
                // stretched into the slot.
                srcRect.set(left, thumbTop, right, thumbTop + thumbHeight)
                canvas.drawBitmap(bitmap, null, srcRect, paint)
            }
        }

        // The pointer is drawn only while enabled, the same condition under which onTouchEvent
        // moves it.
        if (isEnabled) {
            canvas.withTranslation(x = pointerX) {
                pointerDrawable.draw(this)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Thumb width is the height divided by 1.7777778, rounded; h = 180 gives 101.
        thumbWidth = (h / 1.7777778f).roundToInt()
        // A drawable with no intrinsic width (-1) is given one thumb width; its height always
        // matches the view.
        pointerDrawable.setBounds(
            0, 0,
            if (pointerDrawable.intrinsicWidth == -1) thumbWidth else pointerDrawable.intrinsicWidth,
            height
        )
        maxPointerX = w - pointerDrawable.bounds.width().toFloat()
        viewWidth = w.toFloat()
        thumbTop = (h - thumbHeight) / 2
        // Whole slots that fit, plus one for a partial remainder: w 350 with thumbWidth 101 gives
        // 3 whole slots, 303 < 350 adds one, so onCountChanged reports 4.
        val thumbCount = if (thumbWidth > 0) w / thumbWidth else 0
        val extraCount = if (thumbCount * thumbWidth < w) {
            1
        } else 0
        // Lets onTouchEvent centre the pointer under the finger.
        pointerHalfWidth = pointerDrawable.bounds.width().toFloat() / 2
        actionCallback?.onCountChanged(thumbCount + extraCount)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {

        // Returning true while disabled still consumes the gesture without moving the pointer.
        if (!isEnabled)
            return true

        // The touch x, minus left padding and half the pointer width, is clamped to
        // 0..maxPointerX.
        pointerX = min(
            max(event.x - paddingLeft - pointerHalfWidth, 0f),
            maxPointerX
        )
        notifyPosition()
        invalidate()
        return true
    }

    init {
        val array = context.obtainStyledAttributes(attr, StyleableRes.ThumbnailPickerView)
        // The XML thumbHeight falls back to the thumbnail_picker_thumb_height dimension.
        thumbHeight = array.getDimensionPixelSize(
            StyleableRes.ThumbnailPickerView_thumbHeight,
            context.resources.getDimensionPixelSize(
                DimenRes2.thumbnail_picker_thumb_height
            )
        )
        // Without a pointerDrawable attribute the default pointer drawable is loaded.
        pointerDrawable = array.getDrawable(StyleableRes.ThumbnailPickerView_pointerDrawable)
            ?: resources.getDrawable(IntDefaultRes.ic_thumbnail_picker_pointer, context.theme)
        array.recycle()
    }

    fun setIndexedThumbBitmap(indexedImage: ThumbRequest<Bitmap>) {
        // thumbWidth and the view size are valid only once laid out with no layout pending;
        // otherwise PickerBitmapListener repeats this work on the next layout.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            indexedImage.value.also { originBitmap ->
                val width = (originBitmap.height.toFloat() / thumbHeight * thumbWidth).roundToInt()
                if (originBitmap.width > width) {
                    // A wider source is cropped to a centred strip starting at (1280 - 404) / 2 =
                    // 438, then scaled to the whole view size; onDraw later draws it into its
                    // slot.
                    val startPoint = (originBitmap.width - width) / 2
                    val fitBitmap =
                        Bitmap.createBitmap(originBitmap, startPoint, 0, width, originBitmap.height)
                    thumbBitmaps[indexedImage.index] =
                        Bitmap.createScaledBitmap(fitBitmap, this.width, this.height, true)
                    fitBitmap.recycle()
                } else {
                    thumbBitmaps[indexedImage.index] =
                        Bitmap.createScaledBitmap(originBitmap, this.width, this.height, true)
                }
                // The caller's bitmap is recycled here, so it must not be used after this call.
                originBitmap.recycle()
                invalidate()
            }
        } else {
            addOnLayoutChangeListener(PickerBitmapListener(indexedImage, this))
        }
    }

    fun setThumbsMeta(meta: Thumbnails.Meta) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            thumbsMeta = meta
            thumbBitmaps.clear()
            // Every slot shares this one placeholder bitmap until setIndexedThumbBitmap replaces
            // its entry.
            val emptyBitmap = createBitmap(thumbWidth, thumbHeight)
            repeat(meta.thumbCount) {
                thumbBitmaps.add(emptyBitmap)
            }
            thumbScales.clear()
            var offset = 0
            // Each group's scale is stored under its last index: groups of 3 and 2 thumbnails put
            // scales at indexes 2 and 4.
            meta.groups.forEach {
                offset += it.thumbCount
                thumbScales.put(offset - 1, it.scale)
            }
            invalidate()
        } else {
            // The listener removes itself first, so it runs only on the next layout and then
            // performs the same setup as the branch above.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    thumbsMeta = meta
                    thumbBitmaps.clear()
                    val emptyBitmap = createBitmap(thumbWidth, thumbHeight)
                    repeat(meta.thumbCount) {
                        thumbBitmaps.add(emptyBitmap)
                    }
                    thumbScales.clear()
                    var offset = 0
                    meta.groups.forEach {
                        offset += it.thumbCount
                        thumbScales.put(offset - 1, it.scale)
                    }
                    invalidate()
                }
            })
        }
    }

    /**
     * onPositionChanged receives the value from TimeUtil.intMillisToSeconds; onCountChanged
     * receives the slot count computed in onSizeChanged.
     */
    interface ActionCallback {
        fun onPositionChanged(position: Long)
        fun onCountChanged(count: Int)
    }

    /**
     * Deferred form of setIndexedThumbBitmap: it removes itself on the next layout, then crops,
     * scales and recycles exactly as the laid-out branch does, writing into the picker's list.
     */
    private class PickerBitmapListener(
        private val request: ThumbRequest<Bitmap>,
        private val pickerView: ThumbnailPickerView
    ) : OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            view.removeOnLayoutChangeListener(this)
            request.value.also { originBitmap ->
                val width = (originBitmap.height.toFloat() / pickerView.thumbHeight *
                        pickerView.thumbWidth).roundToInt()
                if (originBitmap.width > width) {
                    val startPoint = (originBitmap.width - width) / 2
                    val fitBitmap =
                        Bitmap.createBitmap(
                            originBitmap,
                            startPoint, 0, width, originBitmap.height
                        )
                    pickerView.thumbBitmaps[request.index] =
                        Bitmap.createScaledBitmap(
                            fitBitmap,
                            pickerView.width,
                            pickerView.height,
                            true
                        )
                    fitBitmap.recycle()
                } else {
                    pickerView.thumbBitmaps[request.index] =
                        Bitmap.createScaledBitmap(
                            originBitmap,
                            pickerView.width,
                            pickerView.height,
                            true
                        )
                }
                originBitmap.recycle()
                pickerView.invalidate()
            }
        }
    }
}
