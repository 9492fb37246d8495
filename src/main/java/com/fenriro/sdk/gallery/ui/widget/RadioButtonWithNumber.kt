/*
 * Radio button of the gallery grid that shows, on top of its checked mark, the serial number of
 * the item in the selection ("" shows no number). The caller sets serialNumber and invalidates.
 */
package com.fenriro.sdk.gallery.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

class RadioButtonWithNumber @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyle) {

    var serialNumber: String = ""

    private val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (serialNumber.isEmpty()) return
        // Drawn centred in the view, in the text colour and size of the button.
        numberPaint.color = currentTextColor
        numberPaint.textSize = textSize
        val baseline = height / 2f - (numberPaint.descent() + numberPaint.ascent()) / 2f
        canvas.drawText(serialNumber, width / 2f, baseline, numberPaint)
    }
}
