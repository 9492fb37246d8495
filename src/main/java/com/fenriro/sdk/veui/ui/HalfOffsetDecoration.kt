/*
 * Splits an offset evenly, so that two neighbouring items add up to the full gap between them.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HalfOffsetDecoration(private val offset: Offset) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // With offset 10, each side gets 5: the gap between items is 10 and each outer edge is 5.
        // Integer division makes 7 give 3 per side, a gap of 6.
        outRect.left = offset.left / 2
        outRect.top = offset.top / 2
        outRect.right = offset.right / 2
        outRect.bottom = offset.bottom / 2
    }
}
