/*
 * The accounts among the explore search's top results: picture, user name, full name and a
 * follow button. The button flips the row's follow flag, redraws it and hands the account to the
 * AccountItemListener, which sends the new state to the server.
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
import com.cylelix.shortvideoapp.model.AccountsExploreSearchModel;

import java.util.ArrayList;

/**
 * Keeps the list it was given by reference, so flags flipped here are seen by anyone else holding
 * that list, and getItemCount follows its current size.
 */
public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.ViewHolder> {

    public interface AccountItemListener {
        void onAccountClick(AccountsExploreSearchModel accountsExploreSearchModel);
    }

    private final Activity activity;
    private final ArrayList<AccountsExploreSearchModel> accounts;
    private final AccountItemListener listener;

    /**
     * The listener may be null; a tap then only flips and redraws the row.
     */
    public AccountsAdapter(Activity activity, ArrayList<AccountsExploreSearchModel> accounts, AccountItemListener listener) {
        this.activity = activity;
        this.accounts = accounts;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_explore_account, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AccountsExploreSearchModel account = accounts.get(position);
        holder.userName.setText(account.getUserName());
        holder.fullName.setText(account.getFullName());
        // The label comes from the flag on every bind, so a flipped row shows its new label as
        // soon as it is rebound.
        holder.follow.setText(account.isFollowing() ? R.string.following : R.string.follow);
        Glide.with(activity).load(account.getUserPic()).placeholder(R.drawable.user_image).into(holder.picture);
        // A fresh click listener is set on each bind, replacing the one left from the account this
        // recycled row showed before.
        holder.follow.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, since rows can move
            // after binding; NO_POSITION means the row is no longer in the adapter's data, and the
            // tap is dropped.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            AccountsExploreSearchModel model = accounts.get(pos);
            // Flipping before notifyItemChanged makes the rebind show the new state, and the
            // listener receives the model already flipped: an account with isFollowing false ends
            // at true, shows the following label and is passed on with true.
            model.setFollowing(!model.isFollowing());
            notifyItemChanged(pos);
            if (listener != null) listener.onAccountClick(model);
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /**
     * Looks up the four views once per inflated row, so each bind reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView userName, fullName, follow;

        ViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.iv_explore_account_pic);
            userName = itemView.findViewById(R.id.tv_explore_account_user_name);
            fullName = itemView.findViewById(R.id.tv_explore_account_full_name);
            follow = itemView.findViewById(R.id.tv_explore_account_follow);
        }
    }
}
