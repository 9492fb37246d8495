/*
 * Shows a list of activity entries for one kind of activity (followers, likes, comments or
 * mentions), which is fixed when the adapter is built. Each row is bound with a coloured HTML line
 * and either a follow button or a video thumbnail. Taps open a profile or a video feed. A follow
 * tap goes through a connectivity check, then a JSON POST, then a response handler that updates
 * the shared item list in place and redraws every row. UserPrefs is initialised in the constructor
 * because binding and the request both read its singleton.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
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
import com.cylelix.shortvideoapp.ui.activity.UserProfileActivity;
import com.cylelix.shortvideoapp.ui.activity.VideosFeedActivity;
import com.cylelix.shortvideoapp.utils.CircleImageView;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActivityAdapter2 extends RecyclerView.Adapter<ActivityAdapter2.ActivityViewHolder> {
    private List<ActivityModel> allActivities;
    /**
     * Compared case-insensitively against "followers", "likes", "comments" and "mentions". Any
     * other value leaves the text empty and keeps whatever visibilities the recycled row had
     * before.
     */
    private String activityType = "";
    private Activity activity;

    public ActivityAdapter2(List<ActivityModel> allActivities, Activity activity, String activyType) {
        this.allActivities = allActivities;
        this.activity = activity;
        // Must run before any bind or request, since both call UserPrefs.getInstance().
        UserPrefs.init(activity);
        this.activityType = activyType;

    }

    @Override
    public int getItemCount() {
        // The list must be non-null; the adapter reads and mutates this same list rather than a
        // copy of its own.
        return allActivities.size();
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, final int position) {

        // Captured as final so the click listeners below act on the item bound at this moment.
        final ActivityModel item = allActivities.get(position);

        Glide.with(activity).load(item.getmUserImagUrl())
                .placeholder(R.drawable.user_image).into(holder.avatarView);

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userID = item.getUserID();
                // Ignores the tap when the id is empty or is the text "null" in any case, so no
                // profile screen opens without a real id.
                if (!TextUtils.isEmpty(userID) && !userID.equalsIgnoreCase("null")) {

                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    intent.putExtra(ApiConstants.profileIdKey, userID);
                    activity.startActivity(intent);
                    logProfileVisit(userID);
                }

            }
        });


        holder.followButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the flag at click time and requests the opposite state. For example, true
                // sends followed=false (unfollow), and false sends followed=true (follow).
                boolean isFollowing = allActivities.get(position).isFollowing();

                if (isFollowing) {
                    followOrUnfollow(position, false);
                } else {
                    followOrUnfollow(position, true);
                }

            }
        });


        String holderText = "";
        // Every branch sets the visibility of both the thumbnail and the button, because
        // ViewHolders are recycled and would otherwise keep another row's layout.
        if (activityType.equalsIgnoreCase("followers")) {
            holder.thumbnailView.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.VISIBLE);
            if (!item.isFollowing()) {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followButton.setBackgroundResource(R.drawable.btn_primary);
                holder.followButton.setText("Follow");
                holder.followButton.setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followButton.setBackgroundResource(R.drawable.btn_bg_white_border_grey);
                holder.followButton.setText("Following");
                holder.followButton.setTextColor(activity.getResources().getColor(R.color.textcolor_gray));
            }


            // Builds the line as HTML font spans: username in black, the message in grey, the time
            // in light grey. Html.fromHtml renders it below.
            holderText = "<font color=#000000>" + item.getUsername() + "  " + "</font>" + " <font color=#909090>" + "started following you." + "  " + "</font><font color=#AAAAAA>  " + item.getActivityTime() + "</font>";
        } else if (activityType.equalsIgnoreCase("likes")) {

            holderText = "<font color=#000000>" + item.getUsername() + "  " + "</font>"
                    + " <font color=#909090>" + " liked your video." + "</font>" + "<font color=#AAAAAA>" + "  " + item.getActivityTime() + "</font>";
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);

            Glide.with(activity).load(item.getVideoThumbnailUrl()).into(holder.thumbnailView);

        } else if (activityType.equalsIgnoreCase("comments")) {
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);

            Glide.with(activity).load(item.getVideoThumbnailUrl()).into(holder.thumbnailView);

            // The comment text is placed inside the grey span, between "commented:" and the time.
            holderText = "<font color=#000000>" + item.getUsername() + "  " + "</font>"
                    + " <font color=#909090>" + "commented:" + "  " + item.getComment() + "</font><font color=#AAAAAA>" + "  " + item.getActivityTime() + "</font>";
        } else if (activityType.equalsIgnoreCase("mentions")) {

            holderText = "<font color=#000000>" + item.getUsername() + "  " + "</font>"
                    + " <font color=#909090>" + "mentioned you in a video:" + "  " + "</font><font color=#AAAAAA>" + "  " + item.getActivityTime() + "</font>";
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);

            Glide.with(activity).load(item.getVideoThumbnailUrl()).into(holder.thumbnailView);
        }
        // If no type matched, holderText is still "" and the row shows no text.
        holder.usernameText.setText(Html.fromHtml(holderText));

        holder.usernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userID = item.getUserID();
                if (!TextUtils.isEmpty(userID) && !userID.equalsIgnoreCase("null")) {
                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    intent.putExtra(ApiConstants.profileIdKey, userID);
                    activity.startActivity(intent);
                    logProfileVisit(userID);
                }

            }
        });

        // Set for every type, but in the followers list the thumbnail is GONE and so cannot be
        // tapped.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, VideosFeedActivity.class);
                // The video feed screen receives the content id under the "Key_contentid" extra.
                intent.putExtra("Key_contentid", item.getContentUniqueID());
                activity.startActivity(intent);

            }

        });

    }


    @NonNull
    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_all_activities, viewGroup, false);
        return new ActivityViewHolder(view, viewType);

    }

    public class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView usernameText;
        ImageView thumbnailView;
        CircleImageView avatarView;
        public TextView followButton;


        /**
         * ViewType is not used; the row layout is the same for every item.
         */
        public ActivityViewHolder(View itemView, int ViewType) {
            super(itemView);

            usernameText = (TextView) itemView.findViewById(R.id.tv_username_activity);
            TextView descText = (TextView) itemView.findViewById(R.id.tv_msg_activity);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_circuler_user);
            followButton = (TextView) itemView.findViewById(R.id.tv_activity_following);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
        }
    }


    /**
     * Logs a profile visit when a profile is opened from a row. The last argument tags which list
     * produced the event; an unknown type logs nothing.
     */
    private void logProfileVisit(String profileUserId) {
        String source;
        if (activityType.equalsIgnoreCase("followers")) {
            source = "ActivityFollowers";
        } else if (activityType.equalsIgnoreCase("likes")) {
            source = "ActivityLikes";
        } else if (activityType.equalsIgnoreCase("comments")) {
            source = "ActivityComments";
        } else if (activityType.equalsIgnoreCase("mentions")) {
            source = "ActivityMentions";
        } else {
            return;
        }
        EventLogger.userProfileVisit(activity, UserPrefs.getInstance().getUserId(), profileUserId, source);
    }

    /**
     * When offline, only a toast is shown; no request is sent and the item's state is left
     * unchanged.
     */
    private void followOrUnfollow(final int position, final boolean followStatus) {
        if (NetworkUtils.isOnline(activity)) {
            sendFollowRequest(position, followStatus);
        } else {
            ToastHelper.showAltToast(activity);
        }
    }


    /**
     * Builds the follow request from the stored user's id, access token, name and device id. The
     * target is the creator id of the item at position. Content, language and categories are sent
     * as empty strings.
     */
    private void sendFollowRequest(final int position, final boolean followStatus) {
        try {
            String userId = UserPrefs.getInstance().getUserId();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiConstants.userIdKey, userId);
            jsonObject.put(ApiConstants.deviceIdKey, DeviceUtils.getDeviceId(activity));
            jsonObject.put(ApiConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            jsonObject.put(ApiConstants.creatorIdKey, allActivities.get(position).getUserID());
            jsonObject.put(ApiConstants.contentUniqueIdKey, "");
            jsonObject.put(ApiConstants.followedKey, followStatus);

            jsonObject.put(ApiConstants.languageParamKey, "");
            jsonObject.put(ApiConstants.categoriesKey, "");
            jsonObject.put(ApiConstants.userNameKey, UserPrefs.getInstance().getUsername());
            jsonObject.put(ApiConstants.fullNameKey, UserPrefs.getInstance().getFullName());

            // method 1 is a POST request
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, ApiConstants.followUserUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                // Parsing happens in handleFollowResponse; anything it throws is
                                // only printed, so the row keeps its old state.
                                handleFollowResponse(response.toString(), position, followStatus);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError VolleyError) {
                    VolleyError.printStackTrace();
                    ToastHelper.showAltToast(activity);
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A new header map is built each time Volley asks for headers, including a
                    // fresh authorization header.
                    Map<String, String> headers = new HashMap<>();
                    headers.put(ApiConstants.contentTypeHeader, ApiConstants.jsonContentType);
                    headers.put(ApiConstants.methodKey, ApiConstants.postMethod);
                    headers.put(ApiConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                    return headers;
                }
            };

            // The call returns at once. The listeners run later with the position captured here,
            // not the one current at response time.
            RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjectRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Applies followStatus to the item only when the JSON has "status" equal to exactly "success"
     * (case-sensitive). For example, {"status":"success"} with followStatus true marks the item as
     * following, and the rebind shows the grey "Following" button. Any other status, a missing key
     * or an empty string shows the default toast.
     */
    public void handleFollowResponse(String response, int position, boolean followStatus) {

        try {

            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonRootObject = new JSONObject(response);
                if (jsonRootObject.has("status")) {
                    String status = jsonRootObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        allActivities.get(position).setFollowing(followStatus);
                        // Redraws every row, not just the changed one, so the button picks up its
                        // new text and colours.
                        notifyDataSetChanged();
                    } else {
                        ToastHelper.showDefaultToast(activity);
                    }
                } else {
                    ToastHelper.showDefaultToast(activity);
                }
            } else {
                ToastHelper.showDefaultToast(activity);
            }

        } catch (Exception ex) {
            // Malformed JSON lands here: the error is printed and the default toast is shown.
            ex.printStackTrace();
            ToastHelper.showDefaultToast(activity);
        }
    }

}
