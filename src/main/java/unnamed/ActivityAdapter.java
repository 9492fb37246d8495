/*
 * The rows of the activity inbox (likes, comments, mentions on the activity tab) and of the chat
 * picker's list: each row shows the user's picture, user name and what happened, with the video's
 * thumbnail. A tap on a row goes to the listener the screen set.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.ActivityModel;
import com.cylelix.shortvideoapp.utils.CircleImageView;

import java.util.List;

/**
 * Serves two screens through two constructors: one takes an ActivityListener, the other leaves it
 * null and relies on setListener for an OnItemClickListener.
 */
public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {

    public interface ActivityListener {
        void onActivitySelected(ActivityModel model);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private final Activity activity;
    private final List<ActivityModel> items;
    /**
     * Not final, and both may stay null; a tap calls whichever of the two is set.
     */
    private ActivityListener activityListener;
    private OnItemClickListener listener;

    public ActivityAdapter(Activity activity, List<ActivityModel> items, ActivityListener activityListener) {
        this.activity = activity;
        this.items = items;
        this.activityListener = activityListener;
    }

    /**
     * Arguments come in the reverse order of the other constructor, and activityListener stays
     * null here.
     */
    public ActivityAdapter(List<ActivityModel> items, Activity activity) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The click lambda reads this field at tap time, so rows bound before this call also report to
     * the new listener.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_all_activities, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ActivityModel item = items.get(position);
        holder.usernameText.setText(item.getUsername());
        // Picks the first non-empty of comment, message and full name, with TextUtils.isEmpty
        // treating null as empty: a comment of "" and a message of "liked your video" shows the
        // message; if both are empty the full name shows, even when it is empty too.
        String text = !TextUtils.isEmpty(item.getComment()) ? item.getComment()
                : !TextUtils.isEmpty(item.getMessage()) ? item.getMessage() : item.getFullname();
        holder.messageText.setText(text);
        // Hidden on every bind, so a recycled row never keeps a visible follow label.
        holder.followText.setVisibility(View.GONE);
        Glide.with(activity).load(item.getmUserImagUrl()).placeholder(R.drawable.user_image).into(holder.avatarView);
        Glide.with(activity).load(item.getVideoThumbnailUrl()).into(holder.thumbnailView);
        holder.itemView.setOnClickListener(v -> {
            // The position is taken at tap time, not at bind; NO_POSITION, for a row no longer in
            // the data, drops the tap.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // The position listener runs first, then the activity listener gets the item at that
            // same position.
            if (listener != null) listener.onItemClick(pos, v);
            if (activityListener != null) activityListener.onActivitySelected(items.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView usernameText, messageText, followText;
        final ImageView thumbnailView;
        final CircleImageView avatarView;

        ViewHolder(View itemView) {
            super(itemView);
            usernameText = itemView.findViewById(R.id.tv_username_activity);
            messageText = itemView.findViewById(R.id.tv_msg_activity);
            thumbnailView = itemView.findViewById(R.id.iv_video_thumb);
            avatarView = itemView.findViewById(R.id.iv_circuler_user);
            followText = itemView.findViewById(R.id.tv_activity_following);
        }
    }
}
