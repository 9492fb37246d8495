/*
 * Shows the gift packages of the gift sheet in a grid: each cell has the package's image, name and
 * coin price. A tap hands the tapped package to the listener, which checks the balance.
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
import com.cylelix.shortvideoapp.model.GiftPackagesModel;

import java.util.List;

/**
 * Fills one grid cell per package from the list passed in, and sends the tapped package to the
 * listener.
 */
public class GiftPackageAdapter extends RecyclerView.Adapter<GiftPackageAdapter.GiftViewHolder> {

    private final Activity activity;
    /**
     * The caller's list itself is kept; after changing it, the caller must notify the adapter so
     * the cells and the packages handed to taps follow.
     */
    private final List<GiftPackagesModel> packages;
    /**
     * May be null, in which case taps are ignored.
     */
    private final OnPackageClickListener listener;

    public interface OnPackageClickListener {
        void onPackageClick(GiftPackagesModel giftPackagesModel);
    }

    public GiftPackageAdapter(Activity activity, List<GiftPackagesModel> packages, OnPackageClickListener listener) {
        this.activity = activity;
        this.packages = packages;
        this.listener = listener;
    }

    @NonNull
    @Override
    public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because the RecyclerView adds the cell to the grid itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_gift_package, parent, false);
        return new GiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftViewHolder holder, int position) {
        GiftPackagesModel pack = packages.get(position);
        holder.nameView.setText(pack.getGiftPackageName());
        holder.coinsView.setText(pack.getGiftCoins());
        // The placeholder shows until Glide has loaded the package image, and also if the load
        // fails.
        Glide.with(activity).load(pack.getGiftPackageImage()).placeholder(R.drawable.ic_gift_placeholder).into(holder.imageView);
        // The tap hands over the package read when this cell was bound, so the cell must be bound
        // again after the list changes for the tap to match what the cell shows.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPackageClick(pack);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which gives a grid with no cells instead of a crash.
        return packages == null ? 0 : packages.size();
    }

    /**
     * Holds the cell's three views, found once when the cell is created.
     */
    static class GiftViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView nameView;
        final TextView coinsView;

        GiftViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_gift_package);
            nameView = itemView.findViewById(R.id.tv_gift_package_name);
            coinsView = itemView.findViewById(R.id.tv_gift_package_coins);
        }
    }
}
