/*
 * Tells ListAdapter which Effect rows are the same entry and whether their contents changed.
 */
package com.fenriro.sdk.veui.ui

import androidx.recyclerview.widget.DiffUtil
import unnamed.Effect

/**
 * [EffectDiff] implements one of the optimization mechanisms used in a [ListAdapter] / [RecyclerView] to calculate differences between items lists.
 */
internal object EffectDiff {
    val callback = object : DiffUtil.ItemCallback<Effect>() {
        // Two effects are one item only when path and title both match, so a renamed effect counts
        // as a removal plus an insertion.
        override fun areItemsTheSame(oldItem: Effect, newItem: Effect) =
            oldItem.path == newItem.path && oldItem.title == newItem.title

        override fun areContentsTheSame(oldItem: Effect, newItem: Effect) =
            oldItem == newItem
    }
}
