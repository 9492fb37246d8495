/*
 * Gives a window a transparent background and removes its title bar.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window

fun Window.makeTransparent() {
    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // Android requires requestFeature before any content is added to the window, or it throws.
    requestFeature(Window.FEATURE_NO_TITLE)
}
