/*
 * The suggestions under the caption while publishing: friends to mention (full name over user
 * name) and hashtags (name over their posts count), one CommonItemBeen a row with its name and
 * type texts. A tap reports the row's position and view to the ItemClickListener.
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
import com.cylelix.shortvideoapp.model.CommonItemBeen;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position, View v);
    }

    private final ArrayList<CommonItemBeen> items;
    private final Context context;
    private ItemClickListener listener;

    public FriendsAdapter(ArrayList<CommonItemBeen> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CommonItemBeen item = items.get(position);
        holder.name.setText(item.getItemName());
        holder.type.setText(item.getItemType());
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) listener.onItemClick(pos, v);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, type;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_suggestion_name);
            type = itemView.findViewById(R.id.tv_suggestion_type);
        }
    }
}
