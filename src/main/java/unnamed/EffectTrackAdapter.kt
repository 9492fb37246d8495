/*
 * Shows the voice effect presets of the equalizer dialog, one CheckableEffectView an item
 * (item_effect_track: a sized tile with its title below the preview) with the preset's preview
 * image, loaded for the item's view; a tap on an item hands that item to
 * onClick. The dialog hands it the editor's config too, of which the list reads nothing.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.widget.CheckableEffectView

class EffectTrackAdapter(
    config: CameraConfig,
    private val onClick: (CheckableEffect) -> Unit
) : ListAdapter<CheckableEffect, EffectTrackAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val view: CheckableEffectView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_effect_track, parent, false) as CheckableEffectView
        )
        holder.view.setOnClickListener {
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) onClick(getItem(position))
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.view.setEffect(item)
        item.effect.previewUri?.let { GlideImageLoader(view = holder.view).loadImage(holder.view.getEffectImage(), it) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<CheckableEffect>() {
            override fun areItemsTheSame(oldItem: CheckableEffect, newItem: CheckableEffect) =
                oldItem.effect.title == newItem.effect.title

            override fun areContentsTheSame(oldItem: CheckableEffect, newItem: CheckableEffect) =
                oldItem == newItem
        }
    }
}
