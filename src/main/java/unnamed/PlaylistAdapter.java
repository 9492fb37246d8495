/*
 * The sound playlists (the sound picker's playlist row and the playlists screen): icon and title a
 * row, in the genres' row layout. A tap hands the playlist to the screen's listener.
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
import com.cylelix.shortvideoapp.model.PlaylistModel;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    public interface OnPlaylistClickListener {
        void onPlaylistClick(PlaylistModel playlistModel);
    }

    public interface PlaylistClickListener {
        void onPlaylistSelected(PlaylistModel playlistModel);
    }

    private final Activity activity;
    private final List<PlaylistModel> playlists;
    private OnPlaylistClickListener clickListener;
    private PlaylistClickListener selectListener;

    public PlaylistAdapter(Activity activity, List<PlaylistModel> playlists, OnPlaylistClickListener listener) {
        this.activity = activity;
        this.playlists = playlists;
        this.clickListener = listener;
    }

    public PlaylistAdapter(Activity activity, List<PlaylistModel> playlists, PlaylistClickListener listener) {
        this.activity = activity;
        this.playlists = playlists;
        this.selectListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_genres_add_sound, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlaylistModel playlist = playlists.get(position);
        holder.title.setText(playlist.getTitle());
        Glide.with(activity).load(playlist.getIcon()).into(holder.icon);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            if (clickListener != null) clickListener.onPlaylistClick(playlists.get(pos));
            if (selectListener != null) selectListener.onPlaylistSelected(playlists.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvGenresTitleListItemGenresAddSound);
            icon = itemView.findViewById(R.id.ivGenresPicListItemGenresAddSound);
        }
    }
}
