/*
 * Draws an image clipped to a rounded rectangle and puts a state-driven border drawable on top of
 * it. init reads the corner radius and border from XML attributes. onSizeChanged rebuilds the clip
 * path and sizes the border to the view. Setting drawBorder moves the border drawable into or out
 * of the activated state.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import unnamed.R.styleable as Styleable
import unnamed.getDrawableOrNull

class BorderedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    var drawBorder: Boolean = false
        set(value) {
            field = value

            // The activated state picks the drawable's activated item, and an empty state array
            // falls back to its default item.
            val states = if (value) {
                intArrayOf(android.R.attr.state_activated)
            } else {
                IntArray(0)
            }

            borderDrawable.state = states

            invalidate()
        }

    var cornerRadius: Float = 0f
        set(radius) {
            // The clip path picks up this radius only when onSizeChanged rebuilds it.
            field = radius

            invalidate()
        }

    private val borderPath = Path()

    private var borderDrawable: StateListDrawable = StateListDrawable()

    init {
        val array = context.obtainStyledAttributes(attrs, Styleable.BorderedImageView)

        cornerRadius = array.getDimension(Styleable.BorderedImageView_cornerRadius, 0f)
        val borderId = array.getResourceId(Styleable.BorderedImageView_borderDrawable, 0)

        setBorderDrawable(borderId)

        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // Clipping before drawing cuts both the image and the border to the rounded shape.
        canvas.clipPath(borderPath)
        super.onDraw(canvas)
        borderDrawable.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        borderPath.reset()

        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        borderPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)

        borderDrawable.setBounds(0, 0, w, h)
    }

    fun setBorderDrawable(@DrawableRes resId: Int) {
        // A resource that doesn't resolve to a StateListDrawable is replaced by an empty one,
        // which draws nothing.
        borderDrawable = context.getDrawableOrNull(resId) as? StateListDrawable ?: StateListDrawable()

        requestLayout()
    }
}
