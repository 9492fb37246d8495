/*
 * Diff rules of the quiz answer list: rows are the same when their ids match, and their contents
 * when text, blank state and flag match. Written for the build from its caller (AnswerListAdapter).
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

internal object AnswerItemDiffCallback {

    fun create(): DiffUtil.ItemCallback<AnswerItem> = object : DiffUtil.ItemCallback<AnswerItem>() {
        override fun areItemsTheSame(oldItem: AnswerItem, newItem: AnswerItem): Boolean =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: AnswerItem, newItem: AnswerItem): Boolean =
            oldItem.getText() == newItem.getText() &&
                oldItem.isBlank() == newItem.isBlank() &&
                oldItem.isFlagged() == newItem.isFlagged()
    }
}
