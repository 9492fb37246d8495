/*
 * Lists hashtag search results: each row shows the tag's title and its views count. A tap on a
 * row reports the row's model to the ItemClickListener given at construction and opens the tag's
 * videos.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.HashtagsExploreSearchModel;
import com.cylelix.shortvideoapp.ui.activity.MoreVideosActivity;

import java.util.ArrayList;

/**
 * Keeps the caller's list itself and reads it on every bind and count. Each row shows one
 * HashtagsExploreSearchModel at the matching index.
 */
public class HashtagsAdapter extends RecyclerView.Adapter<HashtagsAdapter.HashtagViewHolder> {

    private final Context context;
    private final ArrayList<HashtagsExploreSearchModel> hashtags;
    private final ItemClickListener listener;

    public interface ItemClickListener {
        /**
         * Despite the name view, the argument is the tapped row's model.
         */
        void onItemClick(HashtagsExploreSearchModel view);
    }

    public HashtagsAdapter(Context context, ArrayList<HashtagsExploreSearchModel> hashtags, ItemClickListener listener) {
        this.context = context;
        this.hashtags = hashtags;
        this.listener = listener;
    }

    @NonNull
    @Override
    public HashtagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_explore_search_hashtag, parent, false);
        return new HashtagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HashtagViewHolder holder, int position) {
        // The click handler captures this final model. Every bind installs a new handler, so a
        // recycled holder stops reporting the item it showed before.
        final HashtagsExploreSearchModel hashtag = hashtags.get(position);
        holder.titleText.setText(hashtag.getTitle());
        holder.viewsText.setText(hashtag.getHashtagViewsCount());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional. When one is set, it runs before the activity is
                // started. MoreVideosActivity opens either way.
                if (listener != null) {
                    listener.onItemClick(hashtag);
                }
                Intent intent = new Intent(context, MoreVideosActivity.class);
                // The tag's id goes under CylelixAppConstants.moreVideosIdKey, the key under which
                // the opened activity gets it.
                intent.putExtra(CylelixAppConstants.moreVideosIdKey, hashtag.getHashtagID());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }

    /**
     * Finds the title and views text views once per inflated row.
     */
    static class HashtagViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView viewsText;

        HashtagViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTitleListItemExploreSearchHashtag);
            viewsText = itemView.findViewById(R.id.tvViewsListItemExploreSearchHashtag);
        }
    }
}
