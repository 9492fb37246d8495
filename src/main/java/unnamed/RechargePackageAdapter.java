/*
 * Shows the coin packages of the recharge sheet in a grid: each cell has the coins and the price
 * with its currency code. A tap hands the package and its position to the listener, which starts
 * the purchase.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.RechargeCoinsModel;

import java.util.List;

public class RechargePackageAdapter extends RecyclerView.Adapter<RechargePackageAdapter.RechargeViewHolder> {

    private final Activity activity;
    private final List<RechargeCoinsModel> packages;
    private final OnPackageClickListener listener;

    public interface OnPackageClickListener {
        void onPackageClick(RechargeCoinsModel packageItem, int itemPosition);
    }

    public RechargePackageAdapter(Activity activity, List<RechargeCoinsModel> packages, OnPackageClickListener listener) {
        this.activity = activity;
        this.packages = packages;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RechargeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_recharge_package, parent, false);
        return new RechargeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeViewHolder holder, int position) {
        RechargeCoinsModel pack = packages.get(position);
        holder.coinsView.setText(String.valueOf(pack.getCoins()));
        holder.amountView.setText(pack.getCurrencyCode() + " " + pack.getAmount());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPackageClick(pack, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return packages == null ? 0 : packages.size();
    }

    static class RechargeViewHolder extends RecyclerView.ViewHolder {
        final TextView coinsView;
        final TextView amountView;

        RechargeViewHolder(View itemView) {
            super(itemView);
            coinsView = itemView.findViewById(R.id.tv_recharge_coins);
            amountView = itemView.findViewById(R.id.tv_recharge_amount);
        }
    }
}
