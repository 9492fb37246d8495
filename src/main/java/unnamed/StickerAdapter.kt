/*
 * Shows stickers in a RecyclerView, with loaded stickers as square images and loading ones as
 * placeholders. Binding resets an image to a placeholder and then loads the preview, and the view
 * gets its drawable and sticker tags only when the load callback fires. A click reads those tags
 * back and, when both are present, passes the GIF bytes, the sticker and the width-to-height ratio
 * to the callback.
 */
package unnamed

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.nio.ByteBuffer
import unnamed.R.id as IdRes2
import unnamed.R.layout as LayoutRes2

internal class StickerAdapter(
    private val imageLoader: ImageLoader,
    private val onStickerClickCallback: (
        previewGif: ByteBuffer,
        sticker: Sticker,
        ratio: Double,
    ) -> Unit,
) : ListAdapter<EditorItem, BaseViewHolder<*>>(ItemDiffCallbacks2.callback) {

    /**
     * Width and height applied to each sticker view.
     */
    var stickerSize: Int = 0

    private fun onItemClick(view: View) {
        // Returns silently until the preview has loaded and the tags are set.
        val previewDrawable = view.getTag(IdRes2.tag_sticker_drawable) as? GifDrawable ?: return
        val sticker = view.getTag(IdRes2.tag_sticker) as? Sticker ?: return
        // Multiplying by 1.0 forces floating-point division, so 300 by 200 gives 1.5 rather than
        // 1.
        val ratio = 1.0 * previewDrawable.intrinsicWidth / previewDrawable.intrinsicHeight
        val previewGif = previewDrawable.buffer
        onStickerClickCallback(previewGif, sticker, ratio)
    }

    private val clickListener = View.OnClickListener { view ->
        onItemClick(view)
    }

    override fun getItemViewType(position: Int): Int {
        val sticker = currentList[position]
        // View type 1 means a loaded sticker and 3 a placeholder, and onCreateViewHolder must use
        // the same codes.
        return when (sticker) {
            is EditorItem.StickerItem -> 1
            is EditorItem.Loading -> 3
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // Placeholder holders need no binding, so only image holders are handled.
        when (holder) {
            is StickerImageViewHolder -> (currentList[position] as EditorItem.StickerItem).let { holder.bind(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> =
        when (viewType) {
            1 -> parent.context.getLayoutInflater().inflate(LayoutRes2.item_sticker, parent, false).run {
                // stickerSize must be set before holders are created, because at its default of 0
                // the items get zero width and height.
                layoutParams = ViewGroup.LayoutParams(stickerSize, stickerSize)
                StickerImageViewHolder(this as ImageView)
            }
            3 -> {
                val view = parent.context.getLayoutInflater().inflate(LayoutRes2.item_sticker_placeholder, parent, false)
                StickerPlaceholderViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type of sticker view holder")
        }

    inner class StickerImageViewHolder(view: View) : BaseViewHolder<EditorItem.StickerItem>(view) {

        override fun bind(data: EditorItem.StickerItem) {
            val imageView = itemView as ImageView
            // Clearing the tags first stops a recycled view from reporting its previous sticker
            // while the new preview loads.
            imageView.setTag(IdRes2.tag_sticker_drawable, null)
            imageView.setTag(IdRes2.tag_sticker, null)
            imageView.setImageResource(IntDefaultRes.ic_sticker_placeholder)
            val uri = Uri.parse(data.sticker.previewUrl)
            imageLoader.loadGif(imageView, uri) { drawable ->
                imageView.setTag(IdRes2.tag_sticker_drawable, drawable)
                imageView.setTag(IdRes2.tag_sticker, data.sticker)
            }
            imageView.setOnClickListener(clickListener)
        }
    }

    class StickerPlaceholderViewHolder(view: View) : BaseViewHolder<Void>(view) {
        override fun bind(data: Void) = Unit
    }

}
