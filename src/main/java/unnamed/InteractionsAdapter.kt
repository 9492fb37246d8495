/*
 * Shows a fixed list of interaction types as square image cells and reports the tapped item
 * through the constructor callback.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import unnamed.R.layout as LayoutRes2

class InteractionsAdapter(
    private val itemSize: Int,
    private val interactionsList: List<InteractionType>,
    private val onItemClickListener: (InteractionType) -> Unit
) : RecyclerView.Adapter<InteractionsAdapter.InteractionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InteractionViewHolder {
        // The layout params are replaced with itemSize by itemSize, which overrides the size
        // declared in the inflated layout.
        return parent.context.getLayoutInflater().inflate(LayoutRes2.item_interaction, parent, false)
            .apply { layoutParams = ViewGroup.LayoutParams(itemSize, itemSize) }
            .let { InteractionViewHolder(it) }
    }

    override fun onBindViewHolder(holder: InteractionViewHolder, position: Int) {
        holder.bind(interactionsList[position])
    }

    override fun getItemCount(): Int = interactionsList.size

    inner class InteractionViewHolder(itemView: View) : BaseViewHolder<InteractionType>(itemView) {

        override fun bind(data: InteractionType) {
            // The cast requires the item layout's root to be an AppCompatImageView; any other root
            // throws ClassCastException here.
            val imageView = itemView as AppCompatImageView

            val context = imageView.context
            imageView.setImageResource(data.resolveThemeAttrId(context))
            // The listener is reset on every bind, so a recycled view reports the item it
            // currently shows.
            imageView.setOnClickListener { onItemClickListener.invoke(data) }
        }
    }
}
