/*
 * Extension helpers for text views. The first replaces any earlier background span of type RoundedBackgroundSpan over
 * the whole text with a new one and sets a transparent shadow. The second changes the size only
 * when it differs. The third maps the view's text alignment to a Layout.Alignment.
 */
package unnamed

import android.graphics.Color
import android.text.Layout
import android.text.Spannable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.ui.widget.RoundedBackgroundSpan

internal fun EditText.applyTextShadow(
    @ColorRes color: Int, maxRadius: Float, minRadius: Float
) {
    val textColor = ContextCompat.getColor(context, color)
    val backgroundSpan = RoundedBackgroundSpan(textColor, this, maxRadius, minRadius)

    text.apply {
        // Earlier spans of type RoundedBackgroundSpan are removed first, so repeated calls never leave more than one
        // such span in place.
        getSpans(0, length, RoundedBackgroundSpan::class.java).forEach {
            removeSpan(it)
        }

        setSpan(backgroundSpan, 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    }

    // Only the shadow radius has an effect here, because the shadow colour is fully transparent.
    setShadowLayer(maxRadius, 0f, 0f, Color.TRANSPARENT)
}

internal fun TextView.setTextSizeIfDiffers(size: Float) {
    // textSize is reported in pixels, so the new size is also applied in pixels to keep the
    // comparison like for like.
    if (textSize != size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}

internal fun TextView.alignmentOf(): Layout.Alignment {
    var alignment = Layout.Alignment.ALIGN_NORMAL

    when (textAlignment) {
        View.TEXT_ALIGNMENT_TEXT_START -> {
            alignment = Layout.Alignment.ALIGN_NORMAL
        }
        View.TEXT_ALIGNMENT_TEXT_END -> {
            alignment = Layout.Alignment.ALIGN_OPPOSITE
        }
        View.TEXT_ALIGNMENT_CENTER -> {
            alignment = Layout.Alignment.ALIGN_CENTER
        }
        View.TEXT_ALIGNMENT_GRAVITY -> {
            // Only the horizontal part of gravity is compared, so a vertical component such as
            // CENTER_VERTICAL does not change the result.
            alignment = when (gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
                Gravity.START -> Layout.Alignment.ALIGN_NORMAL
                Gravity.END -> Layout.Alignment.ALIGN_OPPOSITE
                Gravity.CENTER_HORIZONTAL -> Layout.Alignment.ALIGN_CENTER
                else -> Layout.Alignment.ALIGN_NORMAL
            }
        }
    }

    return alignment
}
