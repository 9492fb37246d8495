/*
 * Gives DiffUtil a shared rule for matching GalleryAlbum entries between two lists.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

internal object ItemDiffCallbacks3 {
    @JvmStatic
    val itemCallback: DiffUtil.ItemCallback<GalleryAlbum> = object : DiffUtil.ItemCallback<GalleryAlbum>() {
        /**
         * @param oldItem The item in the old list.
         * @param newItem The item in the new list.
         * @return True if the two items represent the same object or false if they are different.
         */
        override fun areItemsTheSame(oldItem: GalleryAlbum, newItem: GalleryAlbum): Boolean {
            // Reference identity, so an equal but newly created album counts as a different item
            // and is diffed as a removal plus an insertion.
            return oldItem === newItem
        }

        /**
         * @param oldItem The item in the old list.
         * @param newItem The item in the new list.
         * @return True if the contents of the items are the same or false if they are different.
         */
        override fun areContentsTheSame(oldItem: GalleryAlbum, newItem: GalleryAlbum): Boolean {
            // Falls back to GalleryAlbum's own equals.
            return oldItem == newItem
        }
    }
}
