/*
 * Shows a list of "started following you" activity rows, each with the other user's picture, a
 * formatted message and a follow button. Tapping the picture or the name opens that user's
 * profile. Tapping the button sends a follow or unfollow request with the inverse of the row's
 * current state. The row's state changes only when the server replies with a success status, and
 * then the whole list is rebound. The adapter and its callbacks share the `activities` list, and a
 * row's index is passed along to find the model to update.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.ActivityModel;
import com.cylelix.shortvideoapp.ui.activity.UserProfileActivity;
import com.cylelix.shortvideoapp.utils.CircleImageView;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActivityFollowersAdapter  extends RecyclerView.Adapter<ActivityFollowersAdapter.FollowingViewHolder>

{
    /**
     * Backing list shared with the caller; rows are read and their following flag is changed in
     * place, never added or removed here.
     */
    private List<ActivityModel> activities;

    /**
     * Used as context for Glide, toasts, resources, the request queue and starting the profile
     * screen.
     */
    private Activity activity;
    public ActivityFollowersAdapter(List<ActivityModel> contentModels,Activity activity) {
        this.activities = contentModels;
        this.activity=activity;
        // Initialises UserPrefs before any request, because sendFollowRequest reads the user id,
        // token and names through UserPrefs.getInstance().
        UserPrefs.init(activity);
    }


    /**
     * Sends a request only when a network is available; otherwise it shows the alternate toast and
     * leaves the row unchanged.
     */
    private void toggleFollow(final int position, final boolean followed) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
         sendFollowRequest(position,followed);
        }else {
            ToastHelper.showAltToast(activity);
        }

    }

    /**
     * Builds the JSON body from the signed-in user's stored credentials and the row's creator id,
     * then queues the request. Any exception while building the body or queueing is printed and
     * swallowed, so the UI gets no feedback in that case.
     */
    private void sendFollowRequest(final int position, final boolean followed) {

        try {

        final String userId= UserPrefs.getInstance().getUserId();

        JSONObject js = new JSONObject();
        js.put(AppConstants.userIdKey,userId);
        js.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(activity));
        js.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
        // The followed target is the user shown in the row at this index.
        js.put(AppConstants.creatorIdKey,activities.get(position).getUserID());
        // These three fields are sent as empty strings for a follow made from this list.
        js.put(AppConstants.contentUniqueIdKey, "");
        js.put(AppConstants.followedKey,followed);
        js.put(AppConstants.languageParamKey,"");
        js.put(AppConstants.categoriesKey, "");
        js.put(AppConstants.userNameKey, UserPrefs.getInstance().getUsername());
        js.put(AppConstants.fullNameKey, UserPrefs.getInstance().getFullName());

        // method 1 is a POST request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.followUserUrl, js,
                new Response.Listener<JSONObject>() {
                    // The success callback passes the raw JSON text on with the same position and
                    // requested state, so the row is updated only after the server confirms.
                    @Override
                    public void onResponse(@NonNull JSONObject response) {

                        try {
                            handleFollowResponse(response.toString(),position,followed);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // On a request error, the row keeps its old state and the user sees the alternate
            // toast.
            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                error.printStackTrace();
                ToastHelper.showAltToast(activity);
            }
        }){
            // Header map sent with every attempt of this request: JSON content type, the method
            // marker and the current auth token from HeaderUtils.
            @Override
            @NonNull
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers= new HashMap<>();
                headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                headers.put(AppConstants.methodKey, AppConstants.postMethod);
                headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthToken());
                return headers;
            }
        };

        // The request runs asynchronously, so the callbacks above fire later on the queue's
        // delivery path, not inside this method.
        RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    @Override
    public void onBindViewHolder(FollowingViewHolder categoryViewHolder, final int position) {

        // The click listeners below capture this model and the bind-time position.
        final ActivityModel contentModel = activities.get(position);
        Glide.with(activity).load(contentModel.getmUserImagUrl()).placeholder(R.drawable.user_image).into(categoryViewHolder.profileImage);

        categoryViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String userId=contentModel.getUserID();
                // Guards against a missing id and against the literal text "null" that the model
                // may carry, so no profile is opened without a real id.
                if (!TextUtils.isEmpty(userId) && !userId.equalsIgnoreCase("null")) {
                    UserPrefs.init(activity);
                    // The visit is logged with the viewer's id first and the visited id second,
                    // tagged with this screen's name.
                    EventLogger.userProfileVisit(activity,UserPrefs.getInstance().getUserId(),contentModel.getUserID(),"ActivityFollowers");
                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    intent.putExtra(AppConstants.profileIdKey,userId);
                    activity.startActivity(intent);
                }

            }
        });
        categoryViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Requests the opposite of the current state. For example, a row with
                // isFollowing() true sends followed=false, and on success it is rebound as
                // "Follow".
                if (activities.get(position).isFollowing()) {
                    // user currently following the creator
                    toggleFollow(position, false );

                } else {
                    toggleFollow(position, true);
                }
            }
        });


        // Builds one HTML line: the username in black, the message in grey, then the activity time
        // in a lighter grey; Html.fromHtml turns the font tags into styled text.
        String htmlString="<font color=#000000>" + contentModel.getUsername()
                + "  </font> "+"<font color=#909090>started following you.  </font><font color=#AAAAAA>  "+contentModel.getActivityTime()+"</font>";
        // format and display strings
        categoryViewHolder.usernameView.setText(Html.fromHtml(htmlString));

        // Same profile-opening logic as the picture click, so either target leads to the same
        // screen.
        categoryViewHolder.usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String userId=contentModel.getUserID();
                if (!TextUtils.isEmpty(userId) && !userId.equalsIgnoreCase("null")) {
                    UserPrefs.init(activity);
                    EventLogger.userProfileVisit(activity,UserPrefs.getInstance().getUserId(),contentModel.getUserID(),"ActivityFollowers");
                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    intent.putExtra(AppConstants.profileIdKey,userId);
                    activity.startActivity(intent);
                }
            }
        });


        // Both branches set every button property, so a recycled holder never keeps the previous
        // row's style or text.
        if (!contentModel.isFollowing()) {
            categoryViewHolder.followButton.setVisibility(View.VISIBLE);
            categoryViewHolder.followButton.setBackgroundResource(R.drawable.btn_primary);
            categoryViewHolder.followButton.setText("Follow");
            categoryViewHolder.followButton.setTextColor(activity.getResources().getColor(R.color.white));
        } else {

            categoryViewHolder.followButton.setVisibility(View.VISIBLE);
            categoryViewHolder.followButton.setBackgroundResource(R.drawable.btn_bg_white_border_grey);
            categoryViewHolder.followButton.setText("Following");
            categoryViewHolder.followButton.setTextColor(activity.getResources().getColor(R.color.textcolor_gray));
        }


    }

    @Override
    public FollowingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_activity_following, viewGroup, false);
        return new FollowingViewHolder(view,i);
    }

    /**
     * Holds the row's views; the second constructor argument is the view type from
     * onCreateViewHolder.
     */
    public class FollowingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView usernameView;
        public TextView followButton;
        CircleImageView profileImage;

        public FollowingViewHolder(View itemView, int pos) {
            super(itemView);
            usernameView = itemView.findViewById(R.id.tv_username_activity);
            TextView messageView = itemView.findViewById(R.id.tv_msg_activity);
            profileImage = itemView.findViewById(R.id.iv_circuler_user);
            followButton = itemView.findViewById(R.id.tv_activity_following);

            // The whole row is clickable, but the handler below does nothing; row actions come
            // from the picture, name and button listeners.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

        }
    }



    /**
     * Parses the server reply and applies the requested state only when the reply has a "status"
     * field equal to "success". Every other path, whether an empty reply, a missing status,
     * another status or a parse failure, falls through to the default toast.
     */
    public void handleFollowResponse(String response, int position, boolean followed) {

        final Activity act;

        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject result = new JSONObject(response);
                if(result.has("status")) {
                    final String status = result.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        // The model is updated first so that the rebind that follows reads the new
                        // state. notifyDataSetChanged rebinds every row, not just this one.
                        activities.get(position).setFollowing(followed);
                        notifyDataSetChanged();
                        return;
                    } else {
                        act=activity;
                    }
                } else {
                    act= activity;
                }
            } else {
                act=activity;
            }
            ToastHelper.showDefaultToast(act);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(activity);
        }
    }


}
