/*
 * The gallery grid of the import screen: one thumbnail a picture or video, with the number it was
 * picked in while it is selected. A tap selects or deselects the file and hands it to the
 * ItemClickListener; deselectFile clears a file's mark when it is removed elsewhere.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.UploadFilesModel;

import java.util.List;

public class UploadFilesAdapter extends RecyclerView.Adapter<UploadFilesAdapter.ViewHolder> {

    /**
     * Called after the tap has already toggled the model and set its number.
     */
    public interface ItemClickListener {
        void onItemClick(UploadFilesModel model);
    }

    private final Activity activity;
    /**
     * Replaced by setFiles; selection state lives in the models themselves.
     */
    private List<UploadFilesModel> files;
    private final ItemClickListener listener;

    public UploadFilesAdapter(Activity activity, List<UploadFilesModel> files, ItemClickListener listener) {
        this.activity = activity;
        this.files = files;
        this.listener = listener;
    }

    public void setFiles(List<UploadFilesModel> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * Matches by media id, so a model from another list still finds its entry, and every entry
     * with that id is cleared. Renumbering runs before the flag is cleared. Since the file's own
     * number is not above itself, only later picks move: clearing 2 of 1,2,3 turns 3 into 2.
     */
    public void deselectFile(UploadFilesModel model) {
        for (int i = 0; i < files.size(); i++) {
            UploadFilesModel file = files.get(i);
            if (file.getMediaID().equals(model.getMediaID())) {
                if (file.isSelected()) renumberAfter(file.getSelectionValue());
                file.setSelected(false);
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UploadFilesModel file = files.get(position);
        // The pick order is shown only while the file is selected.
        holder.selection.setText(file.isSelected() ? String.valueOf(file.getSelectionValue()) : "");
        holder.itemView.setAlpha(file.isSelected() ? 0.6f : 1f);
        Glide.with(activity).load(file.getMediaPath()).centerCrop().into(holder.thumbnail);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because rows may have shifted since binding. It
            // is NO_POSITION once the row is gone.
            int pos = holder.getAdapterPosition();
            // Without a listener a tap does not even toggle the file.
            if (pos == RecyclerView.NO_POSITION || listener == null) return;
            UploadFilesModel picked = files.get(pos);
            picked.setSelected(!picked.isSelected());
            // The count already includes the file just selected, so it gets the next number. With
            // two picked before, it becomes 3. This relies on renumberAfter keeping the numbers at
            // 1..n with no gaps.
            if (picked.isSelected()) picked.setSelectionValue(selectedCount());
            else renumberAfter(picked.getSelectionValue());
            notifyItemChanged(pos);
            listener.onItemClick(picked);
        });
    }

    /**
     * Closes the gap left by a removed number. Each selected file numbered above it moves down one
     * and its row is redrawn.
     */
    private void renumberAfter(int removedValue) {
        for (int i = 0; i < files.size(); i++) {
            UploadFilesModel file = files.get(i);
            if (file.isSelected() && file.getSelectionValue() > removedValue) {
                file.setSelectionValue(file.getSelectionValue() - 1);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Walks the whole list on each selection, so the cost grows with the gallery size.
     */
    private int selectedCount() {
        int count = 0;
        for (UploadFilesModel file : files) {
            if (file.isSelected()) count++;
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView selection;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivBackgroundItemVideoProfile);
            selection = itemView.findViewById(R.id.tvWatchCountItemVideoProfile);
        }
    }
}
