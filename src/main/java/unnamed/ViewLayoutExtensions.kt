/*
 * View sizing helpers used by the sticker sheet: the bottom inset (for example the software
 * keyboard) becomes the view's bottom padding, and a fixed height goes into its layout params.
 */
package unnamed

import android.view.View
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding

fun View.applyBottomInset(bottomInset: Int) {
    updatePadding(bottom = bottomInset)
}

fun View.setHeight(height: Int) {
    updateLayoutParams { this.height = height }
}
