/*
 * The trends of the explore tab: for each section its title, then one row a trending hashtag
 * (name, description, views) with a strip of its videos. A tap on a hashtag row asks the
 * TrendsClickListener to open more videos of that hashtag (a section model named after it).
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.ExploreModel;
import com.cylelix.shortvideoapp.model.ExploreSubSectionModel;

import java.util.ArrayList;

public class TrendsAdapter extends RecyclerView.Adapter<TrendsAdapter.ViewHolder> {

    /**
     * Heard when a hashtag row or any video in its strip is tapped. The model it gets holds only
     * that hashtag's id and title, with an empty sub-section list, so no videos reach the receiver
     * from this adapter.
     */
    public interface TrendsClickListener {
        void onMoreVideosClick(ExploreModel exploreModel);
    }

    private final Context context;
    /**
     * Not final because setItems swaps in a new list. The adapter keeps the caller's list object
     * rather than a copy of it.
     */
    private ArrayList<ExploreModel> items;
    private final TrendsClickListener listener;

    public TrendsAdapter(Context context, ArrayList<ExploreModel> items, TrendsClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Replaces the whole list and redraws every section through notifyDataSetChanged, so no
     * per-row change animations run.
     */
    public void setItems(ArrayList<ExploreModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_trends_section, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExploreModel section = items.get(position);
        holder.title.setText(section.getExploreTitle());
        // A recycled holder still holds the hashtag rows of the section it showed before. Clearing
        // them first keeps rows from piling up across binds.
        holder.hashtags.removeAllViews();
        // A section with no sub-section list shows only its title.
        if (section.getExploreSubSectionModelArrayList() == null) return;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (ExploreSubSectionModel hashtag : section.getExploreSubSectionModelArrayList()) {
            // The container is passed as parent so the row gets its layout params. attachToRoot is
            // false because addView attaches the row below.
            View row = inflater.inflate(R.layout.list_item_trend_hashtag, holder.hashtags, false);
            ((TextView) row.findViewById(R.id.tv_trend_hashtag_title)).setText(hashtag.getTitle());
            ((TextView) row.findViewById(R.id.tv_trend_hashtag_subtitle)).setText(hashtag.getSubTitle());
            ((TextView) row.findViewById(R.id.tv_trend_hashtag_count)).setText(hashtag.getHashCount());
            RecyclerView videos = row.findViewById(R.id.recycler_trend_hashtag_videos);
            // Each row builds its own horizontal layout manager, since a RecyclerView cannot share
            // one.
            videos.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // With no video list the strip keeps no adapter and stays empty.
            if (hashtag.getVideoBeanArrayList() != null) {
                // Tapping a video opens the same more-videos screen as tapping the row; the feed
                // and position given to the callback are ignored.
                videos.setAdapter(new ItemVideoAdapter(context, hashtag.getVideoBeanArrayList(), (feed, pos) -> openMore(hashtag)));
            }
            row.setOnClickListener(v -> openMore(hashtag));
            holder.hashtags.addView(row);
        }
    }

    /**
     * Without a listener a tap does nothing.
     */
    private void openMore(ExploreSubSectionModel hashtag) {
        if (listener != null) {
            listener.onMoreVideosClick(new ExploreModel(hashtag.getId(), hashtag.getTitle(), new ArrayList<>()));
        }
    }

    @Override
    public int getItemCount() {
        // Counts sections, not hashtags.
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout hashtags;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_trends_section_title);
            hashtags = itemView.findViewById(R.id.ll_trends_section_hashtags);
        }
    }
}
