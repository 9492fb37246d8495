/*
 * Paints an oval fill sized to the whole view and overlays a theme-supplied state drawable that
 * follows the activated flag.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import unnamed.R.attr as AttrIds
import unnamed.getThemeResourceId

class GradientColorView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : View(context, attr, defStyle) {
    @ColorInt
    var color: Int = 0
        set(value) {
            field = value
            backgroundDrawable.setColor(value)
        }

    /**
     * Both this setter and color write to the same drawable, so whichever ran last decides whether
     * the oval is a gradient or a solid fill.
     */
    var colors: IntArray = intArrayOf(0xffffffff.toInt())
        set(value) {
            field = value
            backgroundDrawable.colors = value
        }

    private val backgroundDrawable: GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
    }

    /**
     * This is null when the theme attribute resolves to anything other than a StateListDrawable;
     * drawing, bounds and state changes then skip the overlay.
     */
    private val stateDrawable: StateListDrawable? =
        context.getDrawable(context.getThemeResourceId(AttrIds.colorStateDrawable)) as? StateListDrawable

    override fun onDraw(canvas: Canvas) {
        backgroundDrawable.draw(canvas)
        stateDrawable?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bounds must track the view size, because the drawables paint only inside their bounds.
        backgroundDrawable.setBounds(0, 0, w, h)
        stateDrawable?.setBounds(0, 0, w, h)
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        stateDrawable?.state = if (activated) intArrayOf(android.R.attr.state_activated)
        else intArrayOf()
        invalidate()
    }
}
