/*
 * Lists accounts (followers, followings or suggestions), one row each with the picture, the user
 * name, the full name and a follow button. A tap on the button flips the row's follow flag, relabels
 * the button and hands the row to the listener, which sends the new flag to the server. The button
 * is hidden for rows marked so.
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
import com.cylelix.shortvideoapp.model.FollowersFollowingModel;

import java.util.List;

public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.FollowerViewHolder> {

    private final Activity activity;
    private List<FollowersFollowingModel> accounts;
    private final FollowClickListener listener;

    public interface FollowClickListener {
        void onFollowClick(FollowersFollowingModel model);
    }

    public FollowersAdapter(Activity activity, List<FollowersFollowingModel> accounts, FollowClickListener listener) {
        this.activity = activity;
        this.accounts = accounts;
        this.listener = listener;
    }

    /** Shows this list instead of the current one. */
    public void updateList(List<FollowersFollowingModel> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FollowerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FollowerViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_follower, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FollowerViewHolder holder, int position) {
        FollowersFollowingModel account = accounts.get(position);
        holder.userNameView.setText(account.getUserName());
        holder.fullNameView.setText(account.getFullName());
        Glide.with(activity).load(account.getUserPic()).placeholder(R.drawable.user_image).into(holder.pictureView);
        holder.followButton.setVisibility(account.isHideFollowButton() ? View.GONE : View.VISIBLE);
        label(holder.followButton, account.isFollowing());
        holder.followButton.setOnClickListener(v -> {
            account.setFollowing(!account.isFollowing());
            label(holder.followButton, account.isFollowing());
            if (listener != null) {
                listener.onFollowClick(account);
            }
        });
    }

    private void label(TextView button, boolean following) {
        button.setText(following ? R.string.following : R.string.follow);
        button.setBackgroundResource(following ? R.drawable.btn_inactive : R.drawable.btn_active);
    }

    @Override
    public int getItemCount() {
        return accounts == null ? 0 : accounts.size();
    }

    static class FollowerViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureView;
        final TextView userNameView;
        final TextView fullNameView;
        final TextView followButton;

        FollowerViewHolder(View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.iv_follower_pic);
            userNameView = itemView.findViewById(R.id.tv_follower_user_name);
            fullNameView = itemView.findViewById(R.id.tv_follower_full_name);
            followButton = itemView.findViewById(R.id.tv_follower_follow);
        }
    }
}
