/*
 * The account updates of the activity inbox: one row an update with its message and date.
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
import com.cylelix.shortvideoapp.model.CylelixUpdatesModel;

import java.util.List;

/**
 * RecyclerView adapter for the activity inbox that reuses the list_item_suggestion row layout: the
 * name view shows an update's message and the type view shows its date. Rows are inflated from the
 * Activity. The list is kept by reference, so the caller must notify the adapter after changing
 * it.
 */
public class CylelixUpdatesAdapter extends RecyclerView.Adapter<CylelixUpdatesAdapter.ViewHolder> {

    private final List<CylelixUpdatesModel> updates;
    private final Activity activity;

    public CylelixUpdatesAdapter(List<CylelixUpdatesModel> updates, Activity activity) {
        this.updates = updates;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CylelixUpdatesModel update = updates.get(position);
        holder.message.setText(update.getActivityMessage());
        holder.date.setText(update.getActivityDate());
    }

    @Override
    public int getItemCount() {
        return updates.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView message, date;

        ViewHolder(View itemView) {
            super(itemView);
            // The suggestion layout's ids are reused here: tv_suggestion_name holds the message
            // and tv_suggestion_type holds the date.
            message = itemView.findViewById(R.id.tv_suggestion_name);
            date = itemView.findViewById(R.id.tv_suggestion_type);
        }
    }
}
