/*
 * Lists the share targets of a share sheet (WhatsApp, CopyLink, Other, ...), one row each with the
 * target's name. A tap reports the row's position, which indexes the list the adapter was built
 * from, and the tapped view to the listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.TopicsBeen;

import java.util.List;

/**
 * Only each TopicsBeen's getTopicName is bound. What a tap does is left entirely to the listener,
 * which gets the position and must look the target up in the list it passed in.
 */
public class ShareAppsAdapter extends RecyclerView.Adapter<ShareAppsAdapter.ShareAppViewHolder> {

    private final List<TopicsBeen> targets;
    /**
     * Null until setOnItemClickListener is called, so taps before then are dropped.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public ShareAppsAdapter(List<TopicsBeen> targets) {
        this.targets = targets;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ShareAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated from the parent's context, because the adapter keeps no context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_share_app, parent, false);
        return new ShareAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShareAppViewHolder holder, int position) {
        holder.nameView.setText(targets.get(position).getTopicName());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return targets == null ? 0 : targets.size();
    }

    class ShareAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;

        ShareAppViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_share_app_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap needs both a listener and a valid position. NO_POSITION occurs while a row is
            // being removed or before layout.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(getAdapterPosition(), view);
            }
        }
    }
}
