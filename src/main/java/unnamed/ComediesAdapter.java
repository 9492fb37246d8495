/*
 * Lists the new-releases entries, one row each with the cover, the title and the artist. A tap hands
 * the row's entry to the listener.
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
import com.cylelix.shortvideoapp.model.ComediesModel;

import java.util.ArrayList;

/**
 * RecyclerView adapter that shows the caller's ComediesModel list as rows of the list_item_comedy
 * layout. onBindViewHolder fills each reused holder with the item at its position: title and
 * artist as text, and the cover loaded by Glide from the image URL. A tap on the row passes that
 * item to the listener. The list is kept by reference, so the caller must notify the adapter after
 * changing it.
 */
public class ComediesAdapter extends RecyclerView.Adapter<ComediesAdapter.ComedyViewHolder> {

    private final Context context;
    private final ArrayList<ComediesModel> items;
    /**
     * The listener is called without a null check, so it must not be null or the first tap throws.
     */
    private final OnComedyClickListener listener;

    public interface OnComedyClickListener {
        void onModelClicked(ComediesModel comediesModel);
    }

    public ComediesAdapter(Context context, ArrayList<ComediesModel> items, OnComedyClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ComedyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // still supplies the layout params.
        return new ComedyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_comedy, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ComedyViewHolder holder, int position) {
        ComediesModel item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.artistView.setText(item.getArtist());
        // Starting a new load into the same ImageView replaces the earlier request, so a recycled
        // row never ends up with a previous entry's cover. The placeholder shows until the image
        // arrives.
        Glide.with(context).load(item.getImageUrl()).placeholder(R.drawable.ic_gift_placeholder).into(holder.coverView);
        // A new lambda is set on every bind, capturing the item bound just now, so a recycled row
        // reports its current entry.
        holder.itemView.setOnClickListener(v -> listener.onModelClicked(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ComedyViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView titleView;
        final TextView artistView;

        ComedyViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_comedy_cover);
            titleView = itemView.findViewById(R.id.tv_comedy_title);
            artistView = itemView.findViewById(R.id.tv_comedy_artist);
        }
    }
}
