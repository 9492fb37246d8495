/*
 * The suggestions under the explore search box: one row a result with its picture and title. A
 * tap hands the result to the SearchResultListener.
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
import com.cylelix.shortvideoapp.model.ExploreSearchModel;

import java.util.ArrayList;

/**
 * Binds each ExploreSearchModel to a row showing its title and its picture. Glide loads the
 * picture and shows user_image until the load completes. The list is held by reference, so the
 * caller changes it and then notifies the adapter. Taps go straight to the SearchResultListener;
 * the adapter neither filters nor changes the list.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ViewHolder> {

    public interface SearchResultListener {
        void onSearchItemClick(ExploreSearchModel searchModel);
    }

    private final Context context;
    private final ArrayList<ExploreSearchModel> results;
    private final SearchResultListener listener;

    public SearchResultsAdapter(Context context, ArrayList<ExploreSearchModel> results, SearchResultListener listener) {
        this.context = context;
        this.results = results;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_explore_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExploreSearchModel result = results.get(position);
        holder.title.setText(result.getTitleOne());
        // When Glide loads into a reused ImageView, it replaces that view's earlier request, so a
        // recycled row does not end up with an older picture.
        Glide.with(context).load(result.getPic()).placeholder(R.drawable.user_image).into(holder.picture);
        // The handler is set again on every bind and reads the position only when tapped. A row
        // without a position, or a tap with no listener, is dropped.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) listener.onSearchItemClick(results.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.iv_explore_search_result_pic);
            title = itemView.findViewById(R.id.tv_explore_search_result_title);
        }
    }
}
