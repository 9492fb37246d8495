/*
 * Draws a row of video thumbnails that scrolls with the callback's position and is clipped to a
 * rounded rectangle over the image area. onSizeChanged derives a 16:9 thumb width from the view
 * height and reports it through the callback. setThumbsMeta then fills one shared placeholder per
 * image, keys each segment's scale to that segment's last thumb, and computes the total image
 * width. setIndexedThumbBitmap replaces single slots as frames arrive. onDraw lays thumbs left to
 * right and shrinks scaled ones, pulling later thumbs left by the width they lose.
 */
package com.fenriro.android.sdk.ve.timeline.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View

import androidx.core.view.ViewCompat

import com.fenriro.sdk.ve.player.Thumbnails

import kotlin.math.roundToInt

import unnamed.R
import unnamed.ThumbRequest

/**
 * View of video thumbnails in timeline clipped to the area of the images.
 */
class TimelineVideoView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    /**
     * Set in onSizeChanged and 0 until the first size change; setThumbsMeta relies on it being
     * set.
     */
    private var thumbWidth = 0
    /**
     * Sum of all thumb widths after scaling; onDraw uses it as the clip width and imageAreaRange
     * exposes it.
     */
    private var imageAreaWidth = 0

    /**
     * Height of the thumbnails.
     */
    private val imageHeight: Int

    /**
     * List of bitmaps used as thumbnails.
     * Every slot initially holds the same placeholder bitmap.
     */
    private val thumbBitmaps = mutableListOf<Bitmap>()
    private val thumbPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val thumbRect = Rect()
    /**
     * Keyed by thumb index; indexes with no entry draw at scale 1.0.
     */
    private var thumbScales = SparseArray<Double>()
    private val cornerRadius: Float
    private val clipPath = Path()

    var actionCallback: VideoViewCallback? = null

    init {
        val array = context.obtainStyledAttributes(attr, R.styleable.TimelineEffectEditorView)
        imageHeight = array.getDimensionPixelSize(
            R.styleable.TimelineEffectEditorView_imageHeight,
            context.resources.getDimensionPixelSize(R.dimen.timeline_thumbs_height)
        )
        cornerRadius = array.getDimension(R.styleable.TimelineEffectEditorView_cornerRadius, 0f)
        array.recycle()

        // Forwards the view's clicks to actionCallback.onClick.
        setOnClickListener { actionCallback?.onClick() }
    }

    val imageAreaRange: Int get() = imageAreaWidth

    override fun onDraw(canvas: Canvas) {
        val xPosition = actionCallback?.currentPosition ?: 0
        // The callback's getStartPosition value is the x where the strip begins, before the
        // scroll is subtracted.
        val startPosition = actionCallback?.getStartPosition() ?: 0

        clipPath.reset()
        clipPath.addRoundRect(
            startPosition.toFloat() - xPosition,
            0f,
            startPosition.toFloat() - xPosition + imageAreaWidth,
            imageHeight.toFloat(),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
        canvas.clipPath(clipPath)

        // Example with thumbWidth 100 and thumb 1 at scale 0.5: thumb 1 is 50 wide, drawOffset
        // becomes 50, and thumb 2 starts 150 past the strip start, right after it.
        var drawOffset = 0
        thumbBitmaps.forEachIndexed { index, bitmap ->
            val left = -xPosition + thumbWidth * index - drawOffset + startPosition
            val scaledWidth = (thumbWidth * (thumbScales.get(index) ?: 1.0)).roundToInt()
            // accumulating width lost by scaled images on the left
            drawOffset += thumbWidth - scaledWidth
            val right = scaledWidth + left

            // Thumbs wholly outside the view are skipped.
            if (right > 0 && left < width) { // drawing thumbnails only inside component's bounds
                thumbRect.set(left, 0, right, imageHeight)
                canvas.drawBitmap(bitmap, null, thumbRect, thumbPaint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // 16:9 aspect ratio of a thumbnail
        thumbWidth = (h / 1.7777778f).roundToInt()
        // Example: width 1000 and thumbWidth 90 give 11 thumbs per screen.
        var imagesCountPerScreen = if (thumbWidth > 0) w / thumbWidth else 0
        if ((imagesCountPerScreen + 1) * thumbWidth < w) imagesCountPerScreen++
        actionCallback?.onThumbParamsChanged(ThumbParams(thumbWidth, imageHeight, imagesCountPerScreen))
    }

    /**
     * Putting part of frame to the bitmap representing specific frame.
     * The frame is cropped to its center when it is wider than a thumb.
     */
    fun setIndexedThumbBitmap(indexedImage: ThumbRequest<Bitmap>) {
        // Before setThumbsMeta has filled the slots, an arriving frame is dropped.
        if (thumbBitmaps.isEmpty()) return
        val bitmap: Bitmap = indexedImage.value
        // Source width with the thumb's aspect at the frame's height. Example: a 1920x1080 frame
        // with imageHeight 160 and thumbWidth 90 gives 608, cropped from x = 656.
        val imageWidth = (bitmap.height / imageHeight.toFloat() * thumbWidth).roundToInt()
        if (bitmap.width > imageWidth) {
            val bmp = Bitmap.createBitmap(
                bitmap,
                (bitmap.width - imageWidth) / 2,
                0,
                imageWidth,
                bitmap.height
            )
            // Scaled to the view's own size; onDraw scales it again into thumbRect.
            thumbBitmaps[indexedImage.index] = Bitmap.createScaledBitmap(bmp, width, height, true)
            bmp.recycle()
        } else {
            thumbBitmaps[indexedImage.index] = Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
        // The frame passed in is recycled, so the caller must not use it afterwards.
        bitmap.recycle()
        invalidate()
    }

    fun setThumbsMeta(meta: Thumbnails.Meta) {
        // Runs now only when layout is settled; otherwise it waits for the next layout so that
        // thumbWidth is known.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            thumbBitmaps.clear()
            // One bitmap is shared by every slot as a placeholder until real frames replace it.
            val bitmap = Bitmap.createBitmap(
                thumbWidth,
                imageHeight,
                Bitmap.Config.ARGB_8888
            )
            for (i in 0 until meta.thumbCount) {
                thumbBitmaps.add(bitmap)
            }
            // Example: segments of 3 and 2 images put scales at indexes 2 and 4.
            thumbScales.clear()
            var offset = 0
            meta.groups.forEach {
                offset += it.thumbCount
                thumbScales.put(offset - 1, it.scale)
            }

            // Example: 5 images, thumbWidth 90, segment scales 1.0 and 0.5 give 450 - 45 = 405.
            imageAreaWidth =
                meta.thumbCount * thumbWidth - (meta.groups.sumOf { 1.0 - it.scale } * thumbWidth).roundToInt()

            actionCallback?.onThumbsUpdated()
            invalidate()
        } else {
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
                    // The listener removes itself so the deferred setup runs once.
                    v.removeOnLayoutChangeListener(this)
                    thumbBitmaps.clear()
                    val bitmap = Bitmap.createBitmap(
                        thumbWidth,
                        imageHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    for (i in 0 until meta.thumbCount) {
                        thumbBitmaps.add(bitmap)
                    }
                    thumbScales.clear()
                    var offset = 0
                    meta.groups.forEach {
                        offset += it.thumbCount
                        thumbScales.put(offset - 1, it.scale)
                    }

                    imageAreaWidth =
                        meta.thumbCount * thumbWidth - (meta.groups.sumOf { 1.0 - it.scale } * thumbWidth).roundToInt()

                    actionCallback?.onThumbsUpdated()
                    invalidate()
                }
            })
        }
    }

    /**
     * @param imageWidth width of one thumbnail frame.
     * @param imagesCountPerScreen count of frames per full-screen width of `this` view without
     * remaining width of image partially cropped.
     */
    data class ThumbParams(val imageWidth: Int, val imageHeight: Int, val imagesCountPerScreen: Int)

    /**
     * Callback for obtaining current scrolling position
     */
    interface VideoViewCallback {
        val currentPosition: Int
        fun getStartPosition(): Int
        fun onThumbsUpdated()
        fun onClick()
        fun onThumbParamsChanged(params: ThumbParams)
    }
}
