/*
 * DiffUtil callback for the drafts list: drafts match when they are the same draft (same creation
 * time) and their contents are compared with equals.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

object DraftDiffCallback {
    fun create(): DiffUtil.ItemCallback<Draft> = object : DiffUtil.ItemCallback<Draft>() {
        override fun areItemsTheSame(oldItem: Draft, newItem: Draft): Boolean = oldItem.isSameDraft(newItem)

        override fun areContentsTheSame(oldItem: Draft, newItem: Draft): Boolean = oldItem == newItem
    }
}
