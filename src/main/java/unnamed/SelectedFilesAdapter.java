/*
 * The strip of picked files on the gallery import screen: one thumbnail a pick (in the selected
 * files' row layout) with a close button that hands the file to the SelectedFilesListener to be
 * unpicked.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.UploadFilesModel;

import java.util.List;

/**
 * Each bind loads the file's media path into the thumbnail with Glide, centre-cropped to fill the
 * view. The click is set on the close icon only, so a tap elsewhere on the row does nothing here.
 * The adapter never removes a file itself: the listener gets the UploadFilesModel, and the caller
 * must update files and notify the adapter for the thumbnail to go.
 */
public class SelectedFilesAdapter extends RecyclerView.Adapter<SelectedFilesAdapter.ViewHolder> {

    public interface SelectedFilesListener {
        void onFileDeselected(UploadFilesModel file);
    }

    private final Activity activity;
    private final List<UploadFilesModel> files;
    private final SelectedFilesListener listener;

    public SelectedFilesAdapter(Activity activity, List<UploadFilesModel> files, SelectedFilesListener listener) {
        this.activity = activity;
        this.files = files;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_selected_upload_files, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(activity).load(files.get(position).getMediaPath()).centerCrop().into(holder.thumbnail);
        // The position is read at tap time. With picks A, B and C and A already removed and
        // notified, C's row reports position 1, and files.get(1) is C. NO_POSITION drops the tap.
        holder.close.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) listener.onFileDeselected(files.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        // The files list must not be null, since it is read directly.
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail, close;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivBackgroundItemSelectedUploadFiles);
            close = itemView.findViewById(R.id.ivCloseItemSelectedUploadFiles);
        }
    }
}
