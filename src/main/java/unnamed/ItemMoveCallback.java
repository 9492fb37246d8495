/*
 * Lets the selected clips be reordered by dragging: the drag itself is started by the host
 * (ItemTouchHelper.startDrag on a long press), a move swaps the rows through the adapter, and the
 * dragged row is marked while it is held and unmarked when it is let go.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    public interface ItemTouchListener {
        void onItemMove(int fromPosition, int toPosition);

        void onItemSelected(SelectedFilesAdapter2.SelectedFileViewHolder holder);

        void onItemClear(SelectedFilesAdapter2.SelectedFileViewHolder holder);
    }

    private final ItemTouchListener adapter;

    public ItemMoveCallback(ItemTouchListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof SelectedFilesAdapter2.SelectedFileViewHolder) {
            adapter.onItemSelected((SelectedFilesAdapter2.SelectedFileViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof SelectedFilesAdapter2.SelectedFileViewHolder) {
            adapter.onItemClear((SelectedFilesAdapter2.SelectedFileViewHolder) viewHolder);
        }
    }
}
