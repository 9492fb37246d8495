/*
 * Shows media items as a RecyclerView list of thumbnails and passes taps to a callback.
 * ListAdapter diffs each submitted list using mediaItemDiffCallback. onCreateViewHolder inflates
 * the thumb layout. Each MediaViewHolder's bind then fills in the duration, thumbnail and
 * selection state and stores the item in the container's tag. The click listener is set once per
 * holder. It reads that tag and the holder's thumbLoaded flag, which the image loader callbacks
 * update, and either shows an error toast or hands the item on.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.core.ui.widget.ThrobberView
import unnamed.BaseViewHolder
import unnamed.DurationFormatter2
import unnamed.GlideImageLoader
import com.fenriro.sdk.cameraui.ui.widget.GalleryResource as MediaItem
import unnamed.R
import unnamed.VideoItem
import unnamed.bindClick
import unnamed.getLayoutInflater
import unnamed.showToastResource

internal class MediaListAdapter(
    private val imageLoader: GlideImageLoader?,
    private val durationFormatter: DurationFormatter2?,
    private val onSelectItemCallback: (MediaItem) -> Unit,
) : ListAdapter<MediaItem, MediaListAdapter.MediaViewHolder>(mediaItemDiffCallback) {

    inner class MediaViewHolder(view: View) :
        BaseViewHolder<MediaItem>(view) {

        /**
         * Starts true so taps work before any load finishes. bind resets it for each new item, and
         * the success and error callbacks in bind change it.
         */
        private var thumbLoaded = true

        init {
            containerView.bindClick { container ->
                val mediaItem = containerView.tag as? MediaItem ?: return@bindClick
                // A thumbnail that failed to load blocks selection, and a toast is shown instead.
                if (!thumbLoaded) {
                    container.context.showToastResource(R.string.bnb_rv_thumbnail_loading_error)
                    return@bindClick
                }
                // The callback fires unless the item is both locked and already selected, so a
                // locked item can still be picked while it is unselected.
                if (!mediaItem.isLocked || !mediaItem.isSelected) {
                    onSelectItemCallback.invoke(mediaItem)
                }
            }
        }

        override fun bind(data: MediaItem) {
            thumbLoaded = true
            val thumbView = containerView.findViewById<CheckableThumbView>(R.id.thumb_view)
            (data.content as? VideoItem)?.let {
                thumbView.findViewById<TextView>(R.id.durationView).text =
                    durationFormatter?.format(it.duration)
            }
            // The label is hidden for non-video content, and its old text is left as it was.
            thumbView.findViewById<TextView>(R.id.durationView).isVisible =
                data.content is VideoItem
            // With a null loader nothing is loaded, and these callbacks never hide the throbber.
            imageLoader?.loadThumbnail(
                imageView = thumbView.findViewById<BorderedImageView>(R.id.thumbImageView),
                uri = data.content.fileUri,
                placeholderRes = R.drawable.bg_thumb_placeholder,
                onLoadSuccess = {
                    thumbLoaded = true
                    containerView.findViewById<ThrobberView>(R.id.checkableThumbTrobber).isVisible = false
                },
                onLoadError = {
                    thumbLoaded = false
                    containerView.findViewById<ThrobberView>(R.id.checkableThumbTrobber).isVisible = false
                }
            )
            thumbView.setResource(data)
            thumbView.animateScale()
            // Set last, after the views are filled. The click listener reads this tag back, and a
            // tag that is not a MediaItem makes taps do nothing.
            containerView.tag = data
        }
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        // Reads straight from currentList, the list ListAdapter holds after its most recent diff.
        holder.bind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val inflater = parent.context.getLayoutInflater()
        val view = inflater.inflate(
            R.layout.item_media_thumb,
            parent,
            false
        )

        return MediaViewHolder(view)
    }
}

private val BaseViewHolder<*>.containerView: View
    get() = getContainerView()
