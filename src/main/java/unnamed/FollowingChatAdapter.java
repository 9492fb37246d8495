/*
 * Shows a list of UserModel entries in a RecyclerView, one row per entry with a circular picture,
 * a full name and a username. onCreateViewHolder inflates the row layout and builds a holder that
 * registers itself as the click handler for the whole row; onBindViewHolder then fills that holder
 * from the list entry at its position. Taps go to one listener kept in a static field, so
 * setItemClickListener must be called before any row is tapped, and the last listener set serves
 * every instance of this adapter.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.UserModel;
import com.cylelix.shortvideoapp.utils.CircleImageView;

import java.util.List;

public class FollowingChatAdapter extends RecyclerView.Adapter<FollowingChatAdapter.UserViewHolder>{

    private List<UserModel> items;
    private static ItemClickListener clickListener;
    private Activity activity;

    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView fullNameText, usernameText;
        CircleImageView pictureView;

        public UserViewHolder(View itemView, int vtype) {

            super(itemView);
            fullNameText = itemView.findViewById(R.id.tv_fullname);
            usernameText = itemView.findViewById(R.id.tv_username);
            pictureView = itemView.findViewById(R.id.iv_user_pic);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Passes the holder's position at the moment of the tap, together with the tapped row
            // view, so the listener can index the adapter's list with it.
            clickListener.onItemClick(getPosition(), view);
        }
    }

    public FollowingChatAdapter(List<UserModel> items, Activity activity) {
        this.items = items;
        this.activity = activity;
        UserPrefs.initialize(activity);
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int listPosition) {
        UserModel item = items.get(listPosition);

        // Glide loads the picture asynchronously into the circular view and shows the user_image
        // drawable until the load finishes.
        Glide.with(activity)
                .load(item.getSenderPhoto())
                .placeholder(R.drawable.user_image)
                .into(holder.pictureView);


        holder.fullNameText.setText(item.getReceiverFullname());
        holder.usernameText.setText(item.getReceiverUsername());
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layoutId = R.layout.list_item_chat_following;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row root's layout params are resolved against it.
        View view = inflater.inflate(layoutId, viewGroup, false);
        return new UserViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // The count reads the list passed to the constructor, which is kept by reference, so
        // changes to that list show up after a notify call.
        return items.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position, View v);
    }
}
