/*
 * The saved videos of the downloads screen, a grid of thumbnails with their view counts. A tap
 * plays the video (PlayDownloadedVideoActivity with its path); a long press marks or unmarks it
 * for deletion and tells the OnVideoSelectListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.DownloadVideoModel;
import com.cylelix.shortvideoapp.ui.activity.PlayDownloadedVideoActivity;

import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {

    public interface OnVideoSelectListener {
        void onSelectionChanged(DownloadVideoModel video);
    }

    private final Activity activity;
    /**
     * Held by reference; the selected flag lives on each model through setSelected, so it survives
     * scrolling and rebinding.
     */
    private final List<DownloadVideoModel> videos;
    private final OnVideoSelectListener listener;

    public DownloadsAdapter(Activity activity, List<DownloadVideoModel> videos, OnVideoSelectListener listener) {
        this.activity = activity;
        this.videos = videos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadVideoModel video = videos.get(position);
        holder.viewCount.setText(video.getVideoViewCount());
        // Sets the opacity for both states because recycled holders keep the last value; marked
        // rows show at half opacity.
        holder.itemView.setAlpha(video.isSelected() ? 0.5f : 1f);
        // Glide ties the request to the activity's lifecycle and replaces any earlier load into
        // this recycled ImageView.
        Glide.with(activity).load(video.getBackGroundImage()).into(holder.thumbnail);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at tap time rather than the bound one, which can be stale after
            // items move or are removed.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            Intent intent = new Intent(activity, PlayDownloadedVideoActivity.class);
            // The player receives only the file path, under the key "video_path".
            intent.putExtra("video_path", videos.get(pos).getVideoPath());
            activity.startActivity(intent);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return false;
            DownloadVideoModel selected = videos.get(pos);
            // Flips the mark, for example unselected becomes selected, and notifyItemChanged
            // rebinds the row so its alpha drops from 1 to 0.5.
            selected.setSelected(!selected.isSelected());
            notifyItemChanged(pos);
            // The listener is called after the flip, so isSelected on the model it receives gives
            // the new state.
            if (listener != null) listener.onSelectionChanged(selected);
            // Consuming the long press keeps the click listener from also starting playback.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // No null check here, unlike the device list, so videos must not be null.
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView viewCount;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivBackgroundItemVideoProfile);
            viewCount = itemView.findViewById(R.id.tvWatchCountItemVideoProfile);
        }
    }
}
