/*
 * Shows drafts in a RecyclerView, where each row loads the draft image into its thumbnail and
 * shows its title. Taps on the thumbnail or the options button report that row's draft through the
 * constructor callbacks. The view holder stores the bound draft in itemView.tag. Its click
 * listeners are set once when the holder is created and read the tag at click time, so they act on
 * whichever draft was bound last.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for displaying the list of drafts.
 */
class DraftListAdapter(
    private val imageLoader: ImageLoader,
    private val onItemClicked: (Draft) -> Unit,
    private val onOptionsClicked: (Draft) -> Unit
) : ListAdapter<Draft, BaseViewHolder<Draft>>(DraftDiffCallback.create()) {

    init {
        setHasStableIds(true)
    }

    /**
     * Stable ids are the draft timestamps, with NO_ID used when the item is null.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)?.createdAt ?: RecyclerView.NO_ID
    }

    override fun onBindViewHolder(holder: BaseViewHolder<Draft>, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Draft> {
        val view = parent.context.getLayoutInflater().inflate(R.layout.item_draft, parent, false)
        return DraftViewHolder(view)
    }

    private inner class DraftViewHolder(view: View) : BaseViewHolder<Draft>(view) {

        /**
         * Listeners are attached once per holder, and the safe cast skips clicks that arrive
         * before the first bind sets the tag.
         */
        init {
            getContainerView().findViewById<View>(R.id.draftItemThumbnailImage).setOnDebouncedClicked {
                (itemView.tag as? Draft)?.let { draft -> onItemClicked(draft) }
            }

            getContainerView().findViewById<View>(R.id.draftOptionsButton).setOnDebouncedClicked {
                (itemView.tag as? Draft)?.let { draft -> onOptionsClicked(draft) }
            }
        }

        override fun bind(data: Draft) {
            imageLoader.loadImage(
                view = getContainerView().findViewById<ImageView>(R.id.draftItemThumbnailImage),
                uri = data.preview,
                placeholderResId = R.drawable.draft_thumb_placeholder
            )

            getContainerView().findViewById<TextView>(R.id.draftTitle).text = data.name
            itemView.tag = data
        }
    }
}
