/*
 * Image view of the gallery grid that draws its image clipped to a rounded rectangle; the corner
 * radius comes from the cornerRadius XML attribute (0 draws square corners).
 */
package com.fenriro.sdk.gallery.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import unnamed.R.styleable as Styleable

class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val cornerRadius: Float

    private val clipPath = Path()

    init {
        val array = context.obtainStyledAttributes(attrs, Styleable.RoundedImageView)
        cornerRadius = array.getDimension(Styleable.RoundedImageView_cornerRadius, 0f)
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath.reset()
        clipPath.addRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
    }
}
