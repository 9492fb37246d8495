/*
 * The folders of the gallery import's folder sheet: thumbnail, name and count a row. A tap hands
 * the folder to the FolderSelectListener.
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
import com.cylelix.shortvideoapp.model.UploadMediaFolderModel;

import java.util.List;

/**
 * Binds each folder of the caller's list to one row and forwards taps to the listener given at
 * construction; nothing here changes the list or the listener afterwards.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    public interface FolderSelectListener {
        void onFolderSelected(UploadMediaFolderModel folderModel);
    }

    private final Activity activity;
    /**
     * The caller's list itself is kept and read on each bind and tap, so whoever changes it must
     * also call the adapter's notify methods.
     */
    private final List<UploadMediaFolderModel> folders;
    /**
     * May be null, and then taps on rows do nothing.
     */
    private final FolderSelectListener listener;

    public FolderAdapter(Activity activity, List<UploadMediaFolderModel> folders, FolderSelectListener listener) {
        this.activity = activity;
        this.folders = folders;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_upload_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UploadMediaFolderModel folder = folders.get(position);
        holder.name.setText(folder.getFolderName());
        holder.count.setText(folder.getFolderCount());
        Glide.with(activity).load(folder.getFolderImage()).centerCrop().into(holder.thumbnail);
        // The listener is set anew on every bind, so a recycled row never reports the folder it
        // showed before.
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than taken from the bind, since rows can
            // move after binding; NO_POSITION means the row is being removed or not yet laid out,
            // and the tap is dropped.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) listener.onFolderSelected(folders.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Looks the row's views up once, so binding only sets their contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name, count;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_upload_folder_thumb);
            name = itemView.findViewById(R.id.tv_upload_folder_name);
            count = itemView.findViewById(R.id.tv_upload_folder_count);
        }
    }
}
