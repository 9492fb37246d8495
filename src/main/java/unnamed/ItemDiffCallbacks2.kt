/*
 * DiffUtil callback where items match only as the same instance and contents compare with equals.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

object ItemDiffCallbacks2 {
    val callback = object : DiffUtil.ItemCallback<EditorItem>() {
        override fun areItemsTheSame(oldItem: EditorItem, newItem: EditorItem): Boolean = oldItem === newItem

        override fun areContentsTheSame(oldItem: EditorItem, newItem: EditorItem): Boolean = oldItem == newItem
    }
}
