/*
 * The host of the selected clips' list: a long press on a clip asks it to start dragging that row.
 */
package com.cylelix.shortvideoapp.jalsacamera;

import androidx.recyclerview.widget.RecyclerView;

public interface SegmentActionListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
