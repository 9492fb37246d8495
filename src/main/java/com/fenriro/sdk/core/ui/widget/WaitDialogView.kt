/*
 * An overlay that inflates its layout into itself and marks itself clickable and focusable, so it
 * consumes touches instead of passing them to the views below. The blur and image keep their
 * layout visibility until showPicture sets a bitmap and makes both visible. The message text is
 * set separately, from a string resource.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ui.widget.blur.BlurView
import unnamed.R.id as ViewIds
import unnamed.getLayoutInflater

class WaitDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        context.getLayoutInflater().inflate(unnamed.R.layout.wait_dialog_view, this)
        isClickable = true
        isFocusable = true
    }

    private fun showBlurAndImage() {
        findViewById<BlurView>(ViewIds.waitDialogBlurView).isVisible = true
        findViewById<AppCompatImageView>(ViewIds.waitDialogImageView).isVisible = true
    }

    /**
     * The bitmap is set first, and only then are the blur and image shown together.
     */
    fun showPicture(picture: Bitmap) {
        findViewById<AppCompatImageView>(ViewIds.waitDialogImageView).setImageBitmap(picture)
        showBlurAndImage()
    }

    fun setText(@StringRes textResId: Int) {
        findViewById<TextView>(ViewIds.waitDialogTextView).setText(textResId)
    }
}
