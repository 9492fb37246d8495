/*
 * Tells DiffUtil that MediaItem entries match by fileUri and differ in content when the uri, name
 * or sourceKind changes.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

object ItemDiffCallbacks {
    val itemCallback = object : DiffUtil.ItemCallback<MediaItem>() {
        override fun areItemsTheSame(oldItem: MediaItem, newItem: MediaItem): Boolean {
            return oldItem.fileUri == newItem.fileUri
        }

        override fun areContentsTheSame(oldItem: MediaItem, newItem: MediaItem): Boolean {
            return oldItem.fileUri == newItem.fileUri &&
                    oldItem.fileName == newItem.fileName &&
                    oldItem.sourceKind == newItem.sourceKind
        }

        // A changed sourceKind yields newItem as the payload; a change to the name alone falls to the
        // base method, which returns null.
        override fun getChangePayload(oldItem: MediaItem, newItem: MediaItem): Any? {
            return if (oldItem.sourceKind != newItem.sourceKind) {
                newItem
            } else {
                super.getChangePayload(oldItem, newItem)
            }
        }
    }
}
