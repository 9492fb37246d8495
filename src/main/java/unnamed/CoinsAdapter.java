/*
 * The coin transactions of the wallet's coins tab: one row a transaction with its comment and the coins moved, shown
 * with a plus when they came in and a minus when they went out.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CoinsModel;

import java.util.List;

public class CoinsAdapter extends RecyclerView.Adapter<CoinsAdapter.ViewHolder> {

    private final Context context;
    private final List<CoinsModel> items;

    public CoinsAdapter(Context context, List<CoinsModel> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CoinsModel item = items.get(position);
        holder.comment.setText(item.getComment());
        holder.coins.setText((item.isCoinsReceived() ? "+" : "-") + item.getCoinsTransacted());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView comment, coins;

        ViewHolder(View itemView) {
            super(itemView);
            comment = itemView.findViewById(R.id.tv_suggestion_name);
            coins = itemView.findViewById(R.id.tv_suggestion_type);
        }
    }
}
