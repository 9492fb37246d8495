/*
 * Diff callback for CheckableArEffect lists, where items match when their effect id and name are
 * equal and contents are compared with equals on the whole item.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

object DiffCallbacks {
    val itemCallback = object : DiffUtil.ItemCallback<CheckableArEffect>() {
        override fun areItemsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect): Boolean {
            return with(oldItem.effect) {
                id == newItem.effect.id && name == newItem.effect.name
            }
        }

        override fun areContentsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect): Boolean {
            return oldItem == newItem
        }
    }
}
