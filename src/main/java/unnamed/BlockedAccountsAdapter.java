/*
 * The blocked accounts of the privacy settings: picture, user name, full name and an unblock
 * button. Unblocking sends the same block request as the profile screen with the flag off; when
 * the server accepts it the row leaves the list and the listener hears that the list changed.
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

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FollowersFollowingModel;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds each row from a caller-owned list and unblocks on a tap. The tap resolves the row's
 * current position, then unblock posts a JSON body through the shared Volley queue with a JWT
 * header. On a success status, the response handler finds the account again, removes it from the
 * list and notifies the adapter, then tells the listener. Every other outcome only shows a toast,
 * so the row stays.
 */
public class BlockedAccountsAdapter extends RecyclerView.Adapter<BlockedAccountsAdapter.ViewHolder> {

    /**
     * Called with the unblocked account after its row, if still present, has been removed.
     */
    public interface BlockedAccountListener {
        void onAccountChanged(FollowersFollowingModel model);
    }

    private final Activity activity;
    /**
     * The caller's own list, not a copy: successful unblocks remove entries from it directly, so
     * the caller sees the shorter list too.
     */
    private final List<FollowersFollowingModel> accounts;
    private final BlockedAccountListener listener;

    public BlockedAccountsAdapter(Activity activity, List<FollowersFollowingModel> accounts, BlockedAccountListener listener) {
        this.activity = activity;
        this.accounts = accounts;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_follower, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FollowersFollowingModel account = accounts.get(position);
        holder.userName.setText(account.getUserName());
        holder.fullName.setText(account.getFullName());
        // The follower row's follow button is reused as the unblock button, so its label is set on
        // every bind.
        holder.unblock.setText(R.string.unblock);
        Glide.with(activity).load(account.getUserPic()).placeholder(R.drawable.user_image).into(holder.picture);
        holder.unblock.setOnClickListener(v -> {
            // Read at click time, since earlier removals shift rows after binding; NO_POSITION
            // (for example, during a pending layout) makes the tap do nothing.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) unblock(accounts.get(pos));
        });
    }

    private void unblock(final FollowersFollowingModel account) {
        try {
            JSONObject body = new JSONObject();
            body.put(AppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
            body.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(activity.getApplicationContext()));
            body.put(AppConstants.KEY_SESSION_ID, UserPrefs.getInstance().getSessionId());
            body.put(AppConstants.KEY_BLOCK_USER_ID, account.getUserID());
            body.put(AppConstants.KEY_IS_BLOCKED, false);
            // Method 1 is Volley's POST. The body sends the same block request as the profile
            // screen, with is-blocked false.
            JsonObjectRequest request = new JsonObjectRequest(1, AppConstants.URL_BLOCK_USER, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Only a "success" status counts; anything else shows the server's
                            // message and leaves the row.
                            if ("success".equals(response.optString("status"))) {
                                // Looked up again when the response arrives because positions may
                                // have moved. Example: with [A, B, C], B is tapped at 1; if A is
                                // removed first, B is found at 0 and removed there. If B is
                                // already gone, indexOf gives -1, nothing is removed, and the
                                // listener is still told.
                                int pos = accounts.indexOf(account);
                                if (pos >= 0) {
                                    accounts.remove(pos);
                                    notifyItemRemoved(pos);
                                }
                                if (listener != null) listener.onAccountChanged(account);
                            } else {
                                ToastHelper.showToast(activity, response.optString("message"));
                            }
                        }
                    }, error -> ToastHelper.showDefaultToast(activity)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getJwtToken());
                    return headers;
                }
            };
            RequestQueueHolder.getQueue(activity).add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView userName, fullName, unblock;

        ViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.iv_follower_pic);
            userName = itemView.findViewById(R.id.tv_follower_user_name);
            fullName = itemView.findViewById(R.id.tv_follower_full_name);
            unblock = itemView.findViewById(R.id.tv_follower_follow);
        }
    }
}
