/*
 * Shows a list of ActionHandler items as TitledImageView tiles and reports taps through
 * onActionClicked. ListAdapter diffs each submitted list with ActionDiffCallback. Each holder
 * stores its bound item in the view tag, so the click listener, set once when the holder is
 * created, always reports the item currently bound.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.widget.TitledImageView

/**
 * Adapter for displaying available actions
 * */
class ActionAdapter(
    private val actions: ViewActions,
    private val onActionClicked: (ActionHandler) -> Unit
) : ListAdapter<ActionHandler, BaseViewHolder<out ActionHandler>>(ActionDiffCallback.create()) {

    init {
        // Stable ids come from getItemId, so RecyclerView identifies rows by each item's hashCode
        // across list updates.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<out ActionHandler>, position: Int) {
        val itemModel = getItem(position)
        (holder as BaseViewHolder<ActionHandler>).bind(itemModel)
    }

    /**
     * viewType is ignored, so every row uses the same layout, whose root must be a TitledImageView
     * for the cast in ActionViewHolder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ActionViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(
                Layouts.actionItem,
                parent,
                false
            )
    )

    override fun getItemId(position: Int) = getItem(position).hashCode().toLong()

    inner class ActionViewHolder(view: View) : BaseViewHolder<ActionHandler>(view) {
        private val actionView: TitledImageView = view as TitledImageView

        init {
            actionView.setOnClickAction(actions) {
                (it.tag as? ActionHandler)?.let { action -> onActionClicked(action) }
            }
        }

        override fun bind(data: ActionHandler) {
            actionView.setImageResource(data.imageRes)
            actionView.setDescription(actionView.context.getString(data.stringRes))
            actionView.tag = data
        }
    }
}
