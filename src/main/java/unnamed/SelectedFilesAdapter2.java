/*
 * Shows a horizontally bound list of selected media files as thumbnail cards, supporting removal,
 * clicks and drag reordering. Each view holder loads its thumbnail with Glide and sends close and
 * card clicks to a SelectionListener. A long press on a card hands the holder to a
 * SegmentActionListener to start a drag. Drag callbacks then arrive through ItemTouchListener:
 * selection highlights the card, moves reorder the backing list, and clearing restores the
 * background. The adapter keeps the caller's list reference, so reordering here changes the
 * caller's list too.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.jalsacamera.SegmentActionListener;
import com.cylelix.shortvideoapp.model.UploadFilesModel;

import java.util.ArrayList;
import java.util.Collections;

public class SelectedFilesAdapter2 extends RecyclerView.Adapter<SelectedFilesAdapter2.SelectedFileViewHolder> implements ItemMoveCallback.ItemTouchListener{

    protected SelectedFilesAdapter2.SelectionListener listener;
    /**
     * Same list object passed to the constructor; swaps in onItemMove act on it directly.
     */
    ArrayList<UploadFilesModel> items;
    Context context;
    private final SegmentActionListener longClickHandler;


    public SelectedFilesAdapter2(Context context, ArrayList<UploadFilesModel> items, SelectionListener listener, SegmentActionListener longClickHandler) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.longClickHandler = longClickHandler;
    }

    public interface SelectionListener {
        void onItemClicked(UploadFilesModel item, int position);
        void onItemRemoved(UploadFilesModel item, int adapterPosition);
        void onDataChanged();
    }

    @Override
    public void onItemClear(SelectedFileViewHolder holder) {
        // Removes the highlight set by onItemSelected once the drag or swipe ends.
        holder.frameLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Adjacent swaps shift the moved item one step at a time, keeping the others in order;
        // moving from 1 to 4 in A,B,C,D,E gives A,C,D,E,B.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }

        // The view is told about a single move after the list is updated, then the listener learns
        // the order changed.
        this.notifyItemMoved(fromPosition, toPosition);
        this.listener.onDataChanged();
    }

    @Override
    public void onItemSelected(SelectedFileViewHolder holder) {

        // Highlights the card while it is being dragged.
        holder.frameLayout.setBackgroundColor(context.getResources().getColor(R.color.yellow));
    }

    public class SelectedFileViewHolder extends RecyclerView.ViewHolder {

        ImageView closeButton, backgroundImage;
        LinearLayout itemLayout;
        FrameLayout frameLayout;

        public SelectedFileViewHolder(final View parent) {
            super(parent);
            closeButton = parent.findViewById(R.id.ivCloseItemSelectedUploadFiles);
            backgroundImage = parent.findViewById(R.id.ivBackgroundItemSelectedUploadFiles);
            itemLayout = parent.findViewById(R.id.llItemSelectedUploadFile);
            frameLayout = parent.findViewById(R.id.frameLayoutItemSelectedUploadFile);
        }

        public void bind(UploadFilesModel model, int position) {
            model.getSelectionValue();
            model.getMediaType().equalsIgnoreCase("image");

            com.bumptech.glide.Glide.with(context).load(model.getMediaPath()).centerCrop().into(backgroundImage);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not taken from bind, so it stays correct
                    // after drags move the holder.
                    if(listener != null){
                        listener.onItemRemoved(model, getAdapterPosition());
                    }
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onItemClicked(model, getAdapterPosition());
                        // After the listener handles the click, every row is rebound, letting
                        // cards redraw whatever state the click changed.
                        notifyDataSetChanged();
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SelectedFilesAdapter2.SelectedFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View templateView = inflater.inflate(R.layout.item_selected_upload_files, parent, false);
        return new SelectedFilesAdapter2.SelectedFileViewHolder(templateView);
    }

    @Override
    public void onBindViewHolder(final SelectedFileViewHolder holder, int position) {

        holder.bind(items.get(position), position);

        // A fresh long-click listener is attached on each bind so it always refers to the holder
        // being bound.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickHandler.startDrag(holder);
                // Returning false leaves the long press unconsumed after the drag starts.
                return false;
            }
        });
    }

}
