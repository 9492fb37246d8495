/*
 * Lists user search results: each row shows the user's picture, user name, full name and
 * followers count. A tap on a row reports the row's model to the UserItemListener given at
 * construction and opens the user's profile.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.UserExploreSearchModel;
import com.cylelix.shortvideoapp.ui.activity.UserProfileActivity;

import java.util.ArrayList;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UserViewHolder> {

    private final Context context;
    /**
     * Final and never replaced. Changes to this list show only after the caller notifies the
     * adapter.
     */
    private final ArrayList<UserExploreSearchModel> users;
    private final UserItemListener listener;

    public interface UserItemListener {
        void onUserClick(UserExploreSearchModel user);
    }

    public UsersAdapter(Context context, ArrayList<UserExploreSearchModel> users, UserItemListener listener) {
        this.context = context;
        this.users = users;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_explore_search_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        // Final so the anonymous click listener can capture this row's user.
        final UserExploreSearchModel user = users.get(position);
        holder.userNameText.setText(user.getUserName());
        holder.fullNameText.setText(user.getUserFullName());
        holder.followersText.setText(user.getUserFollowers());
        Glide.with(context).load(user.getUserPic()).into(holder.userImage);
        // A new listener is set on every bind, so a recycled view always acts on the user it was
        // last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the profile opens either way.
                if (listener != null) {
                    listener.onUserClick(user);
                }
                Intent intent = new Intent(context, UserProfileActivity.class);
                // The profile screen reads the user's id under AppConstants.profileIdKey.
                intent.putExtra(AppConstants.profileIdKey, user.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Its views are looked up once when the holder is created, not on every bind.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        final ImageView userImage;
        final TextView userNameText;
        final TextView fullNameText;
        final TextView followersText;

        UserViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.ivUserListItemExploreSearchUser);
            userNameText = itemView.findViewById(R.id.tvUserNameListItemExploreSearchUser);
            fullNameText = itemView.findViewById(R.id.tvFullNameListItemExploreSearchUser);
            followersText = itemView.findViewById(R.id.tvFollowersListItemExploreSearchUser);
        }
    }
}
