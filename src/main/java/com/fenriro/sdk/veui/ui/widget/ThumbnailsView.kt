/*
 * Draws a row of thumbnails that exactly fills the view width, clipped to a rounded rectangle.
 * setThumbsMeta computes a slot width so that full slots and group-scaled slots together span the
 * width, then fills the list with placeholders and per-group scales. setIndexedThumbBitmap
 * replaces entries with centre-cropped thumbnails. Both defer to a one-shot layout-change listener
 * while the view is not laid out, and onSizeChanged rebuilds the clip path that onDraw applies.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.media.ThumbnailUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import androidx.core.graphics.createBitmap
import androidx.core.view.ViewCompat
import com.fenriro.sdk.ve.player.Thumbnails
import kotlin.math.roundToInt
import unnamed.ThumbRequest

/**
 * View displaying thumbnails and achieving rounded rectangle via clip-path
 */
class ThumbnailsView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    /**
     * Slot size in pixels; both values stay 1 until setThumbsMeta sets them from the view size.
     */
    private var thumbWidth = 1
    private var thumbHeight = 1
    private val srcRect = Rect()
    private val thumbBitmaps = mutableListOf<Bitmap>()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Scale factors keyed by the last index of each meta group; an index with no entry draws at
     * full thumbWidth.
     */
    private val thumbScales = SparseArray<Double>()
    private var clipPath = Path()

    var cornerRadius = 0f
        set(value) {
            field = value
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

    override fun onDraw(canvas: Canvas) {
        // Clipping first keeps every thumbnail inside the rounded rectangle.
        canvas.clipPath(clipPath)
        var offset = 0

        // Same placement as the picker: offset collects width lost by scaled slots, shifting later
        // slots left; slots here span the full thumbHeight from the top.
        thumbBitmaps.forEachIndexed { index, bitmap ->
            val left = index * thumbWidth - offset
            val width = (thumbWidth * (thumbScales[index] ?: 1.0)).roundToInt()
            offset += thumbWidth - width

            val right = left + width
            if (right > 0 && left < getWidth()) {
                srcRect.set(left, 0, right, thumbHeight)
                canvas.drawBitmap(bitmap, null, srcRect, paint)
            }
        }
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The clip path follows each new size.
        updateClipPath()
    }

    fun setIndexedThumbBitmap(indexedImage: ThumbRequest<Bitmap>) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // ThumbnailUtils.extractThumbnail centre-crops and scales the bitmap to one slot; the
            // index must already exist in the list sized by setThumbsMeta.
            thumbBitmaps[indexedImage.index] = ThumbnailUtils.extractThumbnail(
                indexedImage.value,
                thumbWidth, thumbHeight
            )
            invalidate()
        } else {
            addOnLayoutChangeListener(ThumbsBitmapListener(indexedImage, this))
        }
    }

    fun setThumbsMeta(meta: Thumbnails.Meta) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // Calculate scaled image size
            var scalesSum = 0.0
            meta.groups.forEach { scalesSum += it.scale }
            // div measures the row in full-slot units, counting the last slot of each group at its
            // scale: 10 thumbnails in two groups with scales 0.5 and 0.3 give 10 - 2 + 0.8 = 8.8,
            // so a 440-pixel view gets thumbWidth 50.
            val div = meta.thumbCount - meta.groups.size + scalesSum
            thumbHeight = height
            thumbWidth = (this.width / div).roundToInt()
            thumbBitmaps.clear()
            // All slots share this placeholder until setIndexedThumbBitmap replaces their entries.
            val emptyBitmap = createBitmap(thumbWidth, thumbHeight)
            repeat(meta.thumbCount) {
                thumbBitmaps.add(emptyBitmap)
            }

            thumbScales.clear()
            var offset = 0
            // Groups of 3 and 2 thumbnails store their scales at indexes 2 and 4.
            meta.groups.forEach {
                offset += it.thumbCount
                thumbScales.put(offset - 1, it.scale)
            }
            invalidate()
        } else {
            addOnLayoutChangeListener(ThumbsMetaListener(meta, this))
        }
    }

    /**
     * Runs once on the next layout, removing itself first, then stores the centre-cropped
     * thumbnail as setIndexedThumbBitmap does when laid out.
     */
    private class ThumbsBitmapListener(
        private val request: ThumbRequest<Bitmap>,
        private val thumbsView: ThumbnailsView
    ) : OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
            oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            view.removeOnLayoutChangeListener(this)
            thumbsView.thumbBitmaps[request.index] = ThumbnailUtils.extractThumbnail(
                request.value,
                thumbsView.thumbWidth,
                thumbsView.thumbHeight
            )
            thumbsView.invalidate()
        }
    }

    /**
     * Runs once on the next layout, removing itself first, then repeats the slot sizing,
     * placeholder fill and scale setup of setThumbsMeta.
     */
    private class ThumbsMetaListener(
        private val meta: Thumbnails.Meta,
        private val thumbsView: ThumbnailsView
    ) : OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
            oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            view.removeOnLayoutChangeListener(this)
            // Calculate scaled image size
            var scalesSum = 0.0
            meta.groups.forEach { scalesSum += it.scale }
            val div = meta.thumbCount - meta.groups.size + scalesSum
            thumbsView.thumbHeight = thumbsView.height
            thumbsView.thumbWidth = (thumbsView.width / div).roundToInt()
            thumbsView.thumbBitmaps.clear()
            val emptyBitmap = createBitmap(thumbsView.thumbWidth, thumbsView.thumbHeight)
            repeat(meta.thumbCount) {
                thumbsView.thumbBitmaps.add(emptyBitmap)
            }

            thumbsView.thumbScales.clear()
            var offset = 0
            meta.groups.forEach {
                offset += it.thumbCount
                thumbsView.thumbScales.put(offset - 1, it.scale)
            }
            thumbsView.invalidate()
        }
    }
}
