/*
 * Lists the app's languages, one row each with the language's two names; the selected row shows
 * the active background. A tap selects that row alone and hands its model to the listener.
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
import com.cylelix.shortvideoapp.model.AppLanguageModel;

import java.util.List;

/**
 * Selection lives in the models' own flags inside the list passed in, so the caller's list shows
 * the current choice after a tap.
 */
public class AppLanguageAdapter extends RecyclerView.Adapter<AppLanguageAdapter.LanguageViewHolder> {

    private final Activity activity;
    private final List<AppLanguageModel> languages;
    private final OnLanguageClickListener listener;

    public interface OnLanguageClickListener {
        void onLanguageSelected(AppLanguageModel model);
    }

    public AppLanguageAdapter(Activity activity, List<AppLanguageModel> languages, OnLanguageClickListener listener) {
        this.activity = activity;
        this.languages = languages;
        this.listener = listener;
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false since the RecyclerView adds the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_app_language, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        AppLanguageModel language = languages.get(position);
        holder.nameView.setText(language.getLanguageOne());
        holder.localNameView.setText(language.getLanguageTwo());
        // Set on every bind from the flag, so a recycled row drops the background of the language
        // it showed before.
        holder.itemView.setBackgroundResource(language.isSelected() ? R.drawable.btn_active : R.drawable.bg_btn_bg_light_grey);
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return languages == null ? 0 : languages.size();
    }

    /**
     * Inner rather than static, so it can reach the adapter's list, listener and
     * notifyDataSetChanged.
     */
    class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final TextView localNameView;

        LanguageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_language_one);
            localNameView = itemView.findViewById(R.id.tv_language_two);
            // Set once per row at creation; the row's position is read on each tap instead of
            // being captured.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is no longer in the data; the tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Clears every other flag so exactly one row is selected: with four rows and row 1
            // selected, a tap on row 3 leaves rows 0, 1 and 2 false and row 3 true.
            for (int i = 0; i < languages.size(); i++) {
                languages.get(i).setSelected(i == position);
            }
            // The whole list is rebound, since the row that lost its selection may be anywhere.
            notifyDataSetChanged();
            // The listener gets the model after the flags change, so its isSelected is already
            // true.
            if (listener != null) {
                listener.onLanguageSelected(languages.get(position));
            }
        }
    }
}
