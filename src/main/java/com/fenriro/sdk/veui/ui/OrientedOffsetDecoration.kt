/*
 * Adds spacing to RecyclerView items according to the list's orientation.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds offsets around item in RecyclerView depending on the RecyclerView orientation
 */
internal class OrientedOffsetDecoration(
    private val offset: Offset,
    private val orientation: Int = RecyclerView.HORIZONTAL
) : RecyclerView.ItemDecoration() {

    /**
     * In a horizontal list only the first item gets a left offset, so neighbours are separated by
     * the right offset alone. For example, with left 8 and right 4, the first item gets 8 on the
     * left and every gap between items is 4. A vertical list does the same with top and bottom. An
     * adapter position of NO_POSITION is not treated as the first item.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        when (orientation) {
            RecyclerView.HORIZONTAL -> {
                if (position == 0) {
                    outRect.left = offset.left
                }
                outRect.top = offset.top
            }
            RecyclerView.VERTICAL -> {
                if (position == 0) {
                    outRect.top = offset.top
                }
                outRect.left = offset.left
            }
            else -> {
                // outRect is returned as it was passed in, so items get no offset at all.
                Log.w("OffsetDecoration", "Unknown orientation = $orientation")
                return
            }
        }
        outRect.right = offset.right
        outRect.bottom = offset.bottom
    }
}
