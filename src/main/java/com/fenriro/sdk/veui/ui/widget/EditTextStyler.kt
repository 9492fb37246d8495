/*
 * Sets an EditText's text size, equal top and bottom padding, and compound drawable size from the
 * size tier of its text.
 */
package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText
import unnamed.SizeTier
import unnamed.setTextSizeIfDiffers

fun applyTextStyle(text: EditText, sequence: CharSequence?) = text.applyTextStyleInternal(sequence)

@Suppress("NAME_SHADOWING")
private fun EditText.applyTextStyleInternal(sequence: CharSequence?) {
    val text = this
    val sizeTier = SizeTier.fromText(sequence)
    // Without a context, both values fall back to 0.
    val textSize = context?.resources?.getDimensionPixelSize(sizeTier.textSizeResId) ?: 0
    val padding = context?.resources?.getDimensionPixelOffset(sizeTier.paddingResId) ?: 0
    text.setTextSizeIfDiffers(textSize.toFloat())
    text.setPadding(text.paddingLeft, padding, text.paddingRight, padding)

    // Bounds are set here because setCompoundDrawables uses each drawable's own bounds, in this
    // case a textSize square.
    text.compoundDrawables.map {
        it?.setBounds(0, 0, textSize, textSize); it
    }.let { (left, top, right, bottom) ->
        text.setCompoundDrawables(left, top, right, bottom)
    }
}
