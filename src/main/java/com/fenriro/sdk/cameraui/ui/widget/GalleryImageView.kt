/*
 * Image view that can be locked by the contentDescriptionLocked XML attribute to a fixed gallery
 * description. When locked, every later call that would change the image, background or
 * description is ignored, so the view keeps whatever it got during construction. The XML src and
 * background are applied by the superclass constructor while the flag is still false, so they
 * still take effect.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import com.fenriro.sdk.cameraui.R

class GalleryImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Read only once, in init; nothing changes it afterward.
     */
    private var contentDescriptionLocked: Boolean = false

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.GalleryImageView)

        contentDescriptionLocked =
            array.getBoolean(R.styleable.GalleryImageView_contentDescriptionLocked, false)

        if (contentDescriptionLocked) {
            contentDescription = context.getString(R.string.gallery_description)
        }

        array.recycle()
    }

    /**
     * Only the resource form of background changes is blocked; other background setters are not
     * overridden.
     */
    override fun setBackgroundResource(resid: Int) {
        if (!contentDescriptionLocked) {
            super.setBackgroundResource(resid)
        }
    }

    /**
     * Takes a string resource id; in the locked state the gallery description stays.
     */
    fun setDescription(@StringRes descResId: Int) {
        if (!contentDescriptionLocked) {
            contentDescription = context.getString(descResId)
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        if (!contentDescriptionLocked) {
            super.setImageBitmap(bm)
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        if (!contentDescriptionLocked) {
            super.setImageDrawable(drawable)
        }
    }

    override fun setImageResource(resId: Int) {
        if (!contentDescriptionLocked) {
            super.setImageResource(resId)
        }
    }
}
