/*
 * PopupCreator builds the hint popup that QuizView shows above its first answer. It is used as the
 * lazy initializer for QuizView's popup. The content is inflated, given a fixed width and measured
 * right away, so its height is known before the popup is first shown.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View.MeasureSpec
import android.view.WindowManager
import android.widget.PopupWindow
import com.fenriro.sdk.veui.R
import unnamed.getLayoutInflater

internal class PopupCreator(
    private val context: Context,
    private val view: QuizView,
) : () -> PopupWindow {
    override fun invoke(): PopupWindow = PopupWindow(context).also { popupWindow ->
        popupWindow.contentView = context.getLayoutInflater().inflate(
            R.layout.veui_quiz_tracking_dropdown_layout,
            null,
            false
        )
        popupWindow.width = view.resources.getDimensionPixelSize(R.dimen.veui_dropdown_tracking_width)
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        // An exact width and an unspecified height fill in contentView.measuredHeight, which
        // showAnswersPopup needs to work out its y offset.
        popupWindow.contentView.measure(
            MeasureSpec.makeMeasureSpec(popupWindow.width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        popupWindow.animationStyle = R.style.veui_Popup_Dropdown
        // The popup gets a transparent background.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
