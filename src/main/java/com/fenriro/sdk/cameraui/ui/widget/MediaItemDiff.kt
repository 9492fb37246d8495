/*
 * Tells ListAdapter how to match and compare MediaItem entries when a new list is submitted.
 */
package com.fenriro.sdk.cameraui.ui.widget

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.cameraui.ui.widget.GalleryResource as MediaItem

val mediaItemDiffCallback = object : DiffUtil.ItemCallback<MediaItem>() {
    override fun areItemsTheSame(
        oldItem: MediaItem,
        newItem: MediaItem
    ): Boolean {
        // Identity is the display name alone, so two files with the same name count as the same
        // row.
        return oldItem.content.displayName == newItem.content.displayName
    }

    override fun areContentsTheSame(
        oldItem: MediaItem,
        newItem: MediaItem
    ): Boolean {
        return oldItem == newItem
    }
}
