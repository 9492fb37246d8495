/*
 * Lists the report reasons of a report sheet, one row each with the reason's name. A selected
 * reason (isSelected) shows the active background and white text, the others the plain one. A tap
 * reports the row's position and view to the listener, which changes the selection and notifies.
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
import com.cylelix.shortvideoapp.model.CommonItemBeen;

import java.util.List;

/**
 * Binds each CommonItemBeen to a row whose TextView shows isSelected in three ways at once: the
 * view's selected state, the btn_active or btn_inactive background, and white or black text. The
 * adapter never changes isSelected itself. Taps go through the ViewHolder to the
 * OnItemClickListener, and a row only changes after the list's items are updated and the adapter
 * is notified. The activity's inflater builds the rows, and its resources supply the colours.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

    private final Activity activity;
    private final List<CommonItemBeen> reasons;
    /**
     * Set after construction and may stay null, in which case taps are ignored.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public ReportAdapter(Activity activity, List<CommonItemBeen> reasons) {
        this.activity = activity;
        this.reasons = reasons;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_report_reason, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        CommonItemBeen reason = reasons.get(position);
        holder.reasonView.setText(reason.getItemName());
        holder.reasonView.setSelected(reason.isSelected());
        holder.reasonView.setBackgroundResource(reason.isSelected() ? R.drawable.btn_active : R.drawable.btn_inactive);
        // The colour is resolved from the activity's resources on each bind and matches the
        // background chosen above, so a selected reason gets btn_active with white text.
        holder.reasonView.setTextColor(activity.getResources().getColor(reason.isSelected() ? R.color.white : R.color.black));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows bind.
        return reasons == null ? 0 : reasons.size();
    }

    class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView reasonView;

        ReportViewHolder(View itemView) {
            super(itemView);
            reasonView = itemView.findViewById(R.id.tv_report_reason);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, not bind time, so a row that has moved reports
            // where it is now. NO_POSITION, seen while a row is being removed or before layout,
            // drops the tap.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(getAdapterPosition(), view);
            }
        }
    }
}
