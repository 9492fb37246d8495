/*
 * Gives the interest list one shared DiffUtil callback that compares items by equality.
 */
package com.fenriro.sdk.veui.ui

import androidx.recyclerview.widget.DiffUtil
import unnamed.InterestData

internal object ItemDiffUtils {
    private val CALLBACK = ItemDiffCallback()

    fun getCallback(): ItemDiffCallback = CALLBACK

    /**
     * Both checks use equals, so an item whose contents changed counts as a different item and is
     * diffed as a removal plus an insertion, not as an update.
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<InterestData>() {
        override fun areContentsTheSame(oldItem: InterestData, newItem: InterestData): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: InterestData, newItem: InterestData): Boolean {
            return oldItem == newItem
        }
    }
}
