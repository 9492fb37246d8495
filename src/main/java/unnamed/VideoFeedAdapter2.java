/*
 * A grid of video thumbnails (R.layout.item_video) for the explore screens. The grid number given
 * at construction says which callback a tap goes to: 1, 2 and 3 are the three grids of the top
 * results, any other number the plain item click of a single grid.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;

import java.util.ArrayList;

public class VideoFeedAdapter2 extends RecyclerView.Adapter<VideoFeedAdapter2.ViewHolder> {

    /**
     * Every callback has an empty default body, so a host overrides only the ones it needs; this
     * adapter itself calls onItemClick, onItemLongClick and the three onVideos callbacks, never
     * onItemShare or onItemDownload.
     */
    public interface GridItemListener {
        default void onItemClick(FeedNewsBeen been, int position) {}

        default void onItemLongClick(FeedNewsBeen been, int position) {}

        default void onItemShare(FeedNewsBeen been, int position) {}

        default void onItemDownload(FeedNewsBeen been, int position) {}

        default void onVideosOneClick(FeedNewsBeen been, int position) {}

        default void onVideosTwoClick(FeedNewsBeen been, int position) {}

        default void onVideosThreeClick(FeedNewsBeen been, int position) {}
    }

    private final Context context;
    /**
     * Held by reference and swapped by updateItems, so a change the caller makes to the list shows
     * up here as well.
     */
    private ArrayList<FeedNewsBeen> items;
    private final GridItemListener listener;
    private final int grid;

    public VideoFeedAdapter2(Context context, ArrayList<FeedNewsBeen> items, GridItemListener listener, int grid) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.grid = grid;
    }

    /**
     * Only the reference changes and no notify call is made here, so the rows on screen and
     * getItemCount move to the new list only when the caller notifies the adapter.
     */
    public void updateItems(ArrayList<FeedNewsBeen> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FeedNewsBeen feed = items.get(position);
        holder.viewCountText.setText(feed.getViewsCount());
        Glide.with(context).load(feed.getThumbImage()).into(holder.thumbnail);
        // The position is read again at tap time rather than taken from the bind, so after inserts
        // or removals the tap reports the item now in that row; NO_POSITION, for a holder being
        // taken out, ignores the tap.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || listener == null) return;
            FeedNewsBeen been = items.get(pos);
            // For example, a tap on row 4 in an adapter built with grid 2 calls
            // onVideosTwoClick(items.get(4), 4), while grid 0 or 5 calls onItemClick.
            if (grid == 1) listener.onVideosOneClick(been, pos);
            else if (grid == 2) listener.onVideosTwoClick(been, pos);
            else if (grid == 3) listener.onVideosThreeClick(been, pos);
            else listener.onItemClick(been, pos);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // Returning false when nothing handles the press leaves it unconsumed; true consumes
            // it.
            if (pos == RecyclerView.NO_POSITION || listener == null) return false;
            listener.onItemLongClick(items.get(pos), pos);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // The list passed in must not be null, because the count is read straight from it.
        return items.size();
    }

    /**
     * Both views are looked up once when the holder is made, so each bind only sets text and loads
     * an image.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView viewCountText;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivBackgroundItemVideoProfile);
            viewCountText = itemView.findViewById(R.id.tvWatchCountItemVideoProfile);
        }
    }
}
