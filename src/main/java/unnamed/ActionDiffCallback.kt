/*
 * Diffs the PiP layout actions of ActionAdapter: the same action is the same row, and its content
 * is its icon and title.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

object ActionDiffCallback {

    fun create() = object : DiffUtil.ItemCallback<ActionHandler>() {
        override fun areItemsTheSame(oldItem: ActionHandler, newItem: ActionHandler) = oldItem == newItem

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: ActionHandler, newItem: ActionHandler) =
            oldItem.imageRes == newItem.imageRes && oldItem.stringRes == newItem.stringRes
    }
}
