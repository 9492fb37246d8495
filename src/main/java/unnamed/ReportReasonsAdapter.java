/*
 * The reasons of the report-user sheet: one row a reason, of which one at a time is chosen. A tap
 * marks that row (and unmarks the others) and hands its reason to the listener.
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

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.ReportReasons;

import java.util.List;

/**
 * Each bind shows the reason text and the check icon. An unselected icon is INVISIBLE rather than
 * GONE, so its space stays reserved. The click handler set in onBindViewHolder rewrites isSelected
 * across the whole list, so at most one reason is selected after any tap. It then redraws every
 * row and reports the tapped ReportReasons to the listener.
 */
public class ReportReasonsAdapter extends RecyclerView.Adapter<ReportReasonsAdapter.ViewHolder> {

    public interface OnReasonSelectedListener {
        void onReasonSelected(ReportReasons reason);
    }

    private final Activity activity;
    private final List<ReportReasons> reasons;
    private final OnReasonSelectedListener listener;

    public ReportReasonsAdapter(Activity activity, List<ReportReasons> reasons, OnReasonSelectedListener listener) {
        this.activity = activity;
        this.reasons = reasons;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_report_user_reason, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReportReasons item = reasons.get(position);
        holder.reasonText.setText(item.getReason());
        holder.checkIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // A new handler replaces the old one on every bind, and it reads the adapter position only
        // when tapped.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // Only pos stays marked: with rows A, B and C and a tap on C, A and B turn false and C
            // turns true, whatever was selected before.
            for (int i = 0; i < reasons.size(); i++) {
                reasons.get(i).setSelected(i == pos);
            }
            // Every row is rebound, since the previously checked row is not tracked and could be
            // anywhere in the list.
            notifyDataSetChanged();
            // The listener is called after the list is updated, so it sees the chosen reason
            // already marked selected.
            if (listener != null) listener.onReasonSelected(reasons.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView reasonText;
        final ImageView checkIcon;

        ViewHolder(View itemView) {
            super(itemView);
            reasonText = itemView.findViewById(R.id.tv_report_user_reason);
            checkIcon = itemView.findViewById(R.id.iv_report_reason_selected);
        }
    }
}
