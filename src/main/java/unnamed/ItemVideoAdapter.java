/*
 * Feeds a RecyclerView with FeedNewsBeen items, inflating R.layout.item_video for each row and
 * filling it in the view holder's bind. A bound row shows the view count and a thumbnail loaded
 * through Glide. A tap on the row's total layout reports the item and its bound position to the
 * OnVideoClickListener given at construction. setItems only swaps the list reference, so the
 * caller has to notify the adapter for the change to show.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;

import java.util.ArrayList;

public class ItemVideoAdapter extends RecyclerView.Adapter<ItemVideoAdapter.ItemVideoViewHolder> {

    Context context;
    protected OnVideoClickListener listener;
    ArrayList<FeedNewsBeen> items;

    public ItemVideoAdapter(Context con, ArrayList<FeedNewsBeen> items, final ItemVideoAdapter.OnVideoClickListener listener) {
        this.items = items;
        this.context = con;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ItemVideoViewHolder holder, final int position) {
        final FeedNewsBeen feed = items.get(position);

        // The position is passed on so the click callback can report the index the row was bound
        // at.
        holder.bind(feed, position);
    }

    @Override
    public ItemVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        return new ItemVideoViewHolder(view);
    }

    public void setItems(ArrayList<FeedNewsBeen> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemVideoViewHolder extends RecyclerView.ViewHolder {

        TextView viewCountText;
        ImageView backgroundImage, playIcon;
        LinearLayout totalLayout;

        public ItemVideoViewHolder(final View itemView) {
            super(itemView);
            viewCountText = itemView.findViewById(R.id.tvWatchCountItemVideoProfile);
            backgroundImage = itemView.findViewById(R.id.ivBackgroundItemVideoProfile);
            playIcon = itemView.findViewById(R.id.ivPlayItemVideoProfile);
            totalLayout = itemView.findViewById(R.id.llTotalLayoutItemVideo);
        }

        public void bind(final FeedNewsBeen feed, final int position) {
            viewCountText.setText(feed.getViewsCount());

            // A count of exactly "0" hides both the count text and the play icon, while any other
            // string, for example "12", shows both. Both visibilities are set on every bind, so a
            // recycled row never keeps the previous item's state.
            viewCountText.setVisibility((feed.getViewsCount().equalsIgnoreCase("0") ? View.GONE : View.VISIBLE));
            playIcon.setVisibility((feed.getViewsCount().equalsIgnoreCase("0") ? View.GONE : View.VISIBLE));

            // Glide is tied to the adapter's Context, and the thumbnail from getThumbImage is
            // loaded into backgroundImage.
            com.bumptech.glide.Glide.with(context)
                    .load(feed.getThumbImage())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).centerCrop().into(backgroundImage);


            // A new listener replaces the previous one on every bind, so the captured feed and
            // position always match the shown item. With a null listener, taps do nothing.
            totalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onVideoClick(feed, position);
                    }
                }
            });
        }

    }

    public interface OnVideoClickListener {
        void onVideoClick(FeedNewsBeen feed, int position);
    }

}
