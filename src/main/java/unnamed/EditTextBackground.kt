/*
 * Gives an answer field its paddings (horizontal and vertical from dimension resources) and
 * gravity, and builds the rounded background such fields share: a fill of the background colour
 * with an outline of the accent colour. Written for the build from its caller (PollView).
 */
package unnamed

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

fun EditText.applyPaddingsAndBackground(
    @ColorRes backgroundColorRes: Int,
    @DimenRes horizontalPaddingRes: Int,
    @ColorRes accentColorRes: Int,
    @DimenRes verticalPaddingRes: Int,
    gravity: Int
): Drawable {
    val horizontal = resources.getDimensionPixelSize(horizontalPaddingRes)
    val vertical = resources.getDimensionPixelSize(verticalPaddingRes)
    setPadding(horizontal, vertical, horizontal, vertical)
    this.gravity = gravity
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = vertical.toFloat()
        setColor(ContextCompat.getColor(context, backgroundColorRes))
        setStroke(resources.displayMetrics.density.toInt().coerceAtLeast(1), ContextCompat.getColor(context, accentColorRes))
    }
}
