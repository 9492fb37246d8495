/*
 * Drag handling of the trimmer's clip cells. While isEnabled, a long press picks a clip cell up
 * (the add cell stays put): moving it over another clip cell swaps the two through the adapter,
 * and letting it go over the delete area removes it, unless it is the only clip. The listener hears
 * when a cell is picked up, let go and dropped for removal.
 */
package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class TrimmerTouchCallback(
    private val adapter: ItemMoveListener,
    private val listener: TouchCallbackListener,
) : ItemTouchHelper.Callback() {

    var isEnabled: Boolean = false

    override fun isLongPressDragEnabled() = isEnabled

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (viewHolder !is SelectableHolder) return 0
        val dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        if (target !is SelectableHolder) return false
        adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder is SelectableHolder) {
            viewHolder.setSelectedState(true)
            listener.onDragStarted()
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // The drop place is read before the base class resets the cell's translation.
        val dropped = viewHolder.itemView.getOffsetViewBounds()
        super.clearView(recyclerView, viewHolder)
        if (viewHolder !is SelectableHolder) return
        viewHolder.setSelectedState(false)
        listener.onReleased()
        if (viewHolder.hasMultipleChecked() && listener.isInDeletableArea(dropped)) {
            listener.onSwiped(viewHolder)
        }
    }
}
