/*
 * Picks one of two text sizes for an EditText based on the length of its text.
 */
package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText
import unnamed.R.dimen as DimenRes2
import unnamed.setTextSizeIfDiffers

private fun EditText.applyTextSizeInternal(sequence: CharSequence?) {
    // texts of up to four characters get their own size
    val dimensRes = if (sequence != null && sequence.toString().length <= 4) {
        DimenRes2.shortTextSize
    } else DimenRes2.longTextSize
    this.setTextSizeIfDiffers((this.context?.resources?.getDimensionPixelSize(dimensRes) ?: 0).toFloat())
}

fun applyTextSize(text: EditText, sequence: CharSequence?) = text.applyTextSizeInternal(sequence)
