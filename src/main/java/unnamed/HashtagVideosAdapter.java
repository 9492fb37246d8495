/*
 * The videos of the hashtag that tops the explore search results, as a row of thumbnails
 * (R.layout.item_video). A tap reports the video and its position to the HashtagItemListener.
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
import com.cylelix.shortvideoapp.model.FeedNewsBeen;

import java.util.ArrayList;

/**
 * Shows one FeedNewsBeen per row, taken from whatever list items holds at the time. getItemCount
 * and every bind read that same list, so an adapter position is an index into it.
 */
public class HashtagVideosAdapter extends RecyclerView.Adapter<HashtagVideosAdapter.ViewHolder> {

    public interface HashtagItemListener {
        void onHashtagItemClick(FeedNewsBeen feedNewsBeen, int position);

        void onVideoItemClick(FeedNewsBeen feedNewsBeen, int position);
    }

    private final Activity activity;
    private ArrayList<FeedNewsBeen> items;
    private final HashtagItemListener listener;

    public HashtagVideosAdapter(Activity activity, ArrayList<FeedNewsBeen> items, HashtagItemListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Swaps the list the adapter reads from. Later calls to getItemCount and onBindViewHolder use
     * the new list.
     */
    public void updateItems(ArrayList<FeedNewsBeen> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because the RecyclerView attaches the row
        // itself.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FeedNewsBeen feed = items.get(position);
        holder.viewCountText.setText(feed.getViewsCount());
        // Glide.with(activity) ties the thumbnail request to the activity's lifecycle.
        Glide.with(activity).load(feed.getThumbImage()).into(holder.thumbnail);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not the one captured at bind time. A row
            // that has moved since it was bound therefore reports its current item. NO_POSITION,
            // which a row being removed can return, is ignored, as is a tap while no listener is
            // set.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onHashtagItemClick(items.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the thumbnail and the view-count text once per inflated row, so binds reuse them.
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
