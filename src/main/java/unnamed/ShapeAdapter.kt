/*
 * The PiP layouts row of PipSettingsFragment: one titled icon per layout, the selected one shown
 * selected; a click hands the layout to onShapeClicked. Rows are the action_item layout, as in
 * ActionAdapter.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.widget.TitledImageView

class ShapeAdapter(
    private val onShapeClicked: (ShapeBuilder) -> Unit
) : ListAdapter<CheckableItem<ShapeBuilder>, ShapeAdapter.ShapeViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ShapeViewHolder(
        LayoutInflater.from(parent.context).inflate(Layouts.actionItem, parent, false) as TitledImageView
    )

    override fun onBindViewHolder(holder: ShapeViewHolder, position: Int) = holder.bind(getItem(position))

    inner class ShapeViewHolder(private val view: TitledImageView) : RecyclerView.ViewHolder(view) {

        fun bind(checkable: CheckableItem<ShapeBuilder>) {
            view.setImageResource(checkable.item.iconRes)
            view.setDescription(view.context.getString(checkable.item.stringRes))
            view.isSelected = checkable.isSelected
            view.setOnClickListener { onShapeClicked(checkable.item) }
        }
    }

    private companion object {
        // Layouts compare by their icon and title (CropOverlayShape.equals).
        val DIFF = object : DiffUtil.ItemCallback<CheckableItem<ShapeBuilder>>() {
            override fun areItemsTheSame(oldItem: CheckableItem<ShapeBuilder>, newItem: CheckableItem<ShapeBuilder>) =
                oldItem.item == newItem.item

            override fun areContentsTheSame(oldItem: CheckableItem<ShapeBuilder>, newItem: CheckableItem<ShapeBuilder>) =
                oldItem == newItem
        }
    }
}
