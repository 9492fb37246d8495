/*
 * Shows gallery albums in a RecyclerView. ListAdapter diffs each submitted list with albumDiff,
 * and onCreateViewHolder inflates the album row. Each AlbumViewHolder binds the title, item count
 * and thumbnail, and forwards row clicks to the constructor callback.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

internal class AlbumListAdapter(
    private val imageLoader: ImageLoader,
    private val onAlbumClickedCallback: (album: GalleryAlbum) -> Unit
) : ListAdapter<GalleryAlbum, AlbumListAdapter.AlbumViewHolder>(ItemDiffCallbacks3.itemCallback) {

    init {
        // With stable ids off, rows are not tracked by getItemId, so item identity rests on the
        // diff callback.
        setHasStableIds(false)
    }

    inner class AlbumViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val containerView: View
            get() = itemView

        fun bind(album: GalleryAlbum) {
            // An empty title falls back to the localized untitled string, and a non-empty one is
            // shown as is.
            val albumTitle = album.title.ifEmpty {
                containerView.context.getString(R.string.gallery_album_untitled)
            }
            containerView.findViewById<TextView>(R.id.albumItemTitleView).text = albumTitle
            containerView.findViewById<TextView>(R.id.albumItemCountView).text = album.formatAlbumId

            // The listener is replaced on every bind, so a recycled row reports the album it now
            // shows rather than an earlier one.
            containerView.setOnClickListener {
                handleAlbumClick(album, it)
            }

            imageLoader.loadImage(
                containerView.findViewById<ImageView>(R.id.albumItemThumbnailView),
                album.thumbnailFileUri,
                placeholderResId = R.drawable.gallery_album_icon
            )
        }

        private fun handleAlbumClick(album: GalleryAlbum, view: View) {
            onAlbumClickedCallback(album)
        }

        /**
         * Yields itemsCount as decimal text, so 7 becomes "7".
         */
        private val GalleryAlbum.formatAlbumId
            get() = itemsCount.toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        // The parent supplies layout params, but the view is not attached because RecyclerView
        // adds it itself.
        val view = parent.context.layoutInflater.inflate(R.layout.gallery_album_item, parent, false)
        return AlbumViewHolder(view)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val album = getItem(position) ?: return
        holder.bind(album)
    }

}
