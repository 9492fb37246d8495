/*
 * Lets the user view and change push-notification preferences through a screen of switches. On
 * open, loadSettings posts the user's identity to the preferences endpoint, and
 * handleSettingsResponse copies the returned flags into fields and switches. Leaving the screen by
 * the back arrow or the system back action calls saveSettings, which posts the current switch
 * states. When the server reports success, handleSaveResponse has cacheSettings store five flags
 * in UserPrefs, log them as user properties and write a user record to Firebase under users and
 * the user ID.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.User;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ApiConstants;
import com.android.volley.AuthFailureError;
import unnamed.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import com.android.volley.Response;
import unnamed.UserPrefs;
import com.android.volley.VolleyError;

public class ManageNotificationsActivity extends BaseActivity implements View.OnClickListener, Serializable {

    private RelativeLayout backArrowLayout;
    private TextView titleView;
    /**
     * Hold the last flags read from the server. Only handleSettingsResponse writes them, and
     * saving reads the switches, not these fields.
     */
    private boolean enablePushNotifications;
    private boolean notifyLikes;
    private boolean notifyComments;
    private boolean notifyFollowers;
    private boolean notifyMentions;
    private boolean notifyDirectMessages;
    private boolean notifyVideoUpdates;
    private boolean notifyVideoSuggestions;
    /**
     * Never assigned in this class, so both stay false.
     */
    private boolean liveStreamsEnabled;
    private boolean recommendedBroadcastsEnabled;
    private SwitchCompat pushNotifSwitch;
    private SwitchCompat likesSwitch;
    private SwitchCompat commentsSwitch;
    private SwitchCompat followersSwitch;
    private SwitchCompat mentionsSwitch;
    private SwitchCompat directMessagesSwitch;
    private SwitchCompat videoUpdatesSwitch;
    private SwitchCompat videoSuggestionsSwitch;
    private SwitchCompat liveStreamsSwitch;
    private SwitchCompat recommendedBroadcastsSwitch;
    private boolean settingsLoaded;

    /**
     * saveSettings runs after super.onBackPressed() but reads the switches before this method
     * returns, so the request body reflects what the user left on screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveSettings();
        finish();
    }

    @Override
    public void onClick(View view) {

        if (view == backArrowLayout) {

            // Routing the back arrow through onBackPressed makes both ways of leaving save the
            // settings.
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_notifications);

        initViews();
        loadSettings();
    }

    /**
     * Reads every switch state synchronously into the body, so the values sent are those at the
     * moment of the call. The live-stream and recommended-broadcast switches are not part of the
     * body. The reply goes to handleSaveResponse.
     */
    private void sendSettingsUpdate() {
        try {

            JSONObject jsonObject = new JSONObject();

            // The same three identity fields as the fetch request identify whose preferences are
            // being replaced.
            jsonObject.put(ApiConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonObject.put(ApiConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(ApiConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            jsonObject.put(ApiConstants.enablePushNotificationsKey, pushNotifSwitch.isChecked());
            jsonObject.put(ApiConstants.notifyLikesKey, likesSwitch.isChecked());
            jsonObject.put(ApiConstants.notifyCommentsKey, commentsSwitch.isChecked());
            jsonObject.put(ApiConstants.notifyFollowersKey, followersSwitch.isChecked());
            jsonObject.put(ApiConstants.notifyMentionsKey, mentionsSwitch.isChecked());
            jsonObject.put(ApiConstants.notifyDirectMessagesKey, directMessagesSwitch.isChecked());
            jsonObject.put(ApiConstants.notifyVideosFollowedKey, videoUpdatesSwitch.isChecked());
            jsonObject.put(ApiConstants.notifyVideosSuggestionsKey, videoSuggestionsSwitch.isChecked());

            // Method 1 is POST
            JsonObjectRequest jsonRequest = new JsonObjectRequest(1, ApiConstants.updateNotificationsUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {

                                handleSaveResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // A failed save is only logged, and UserPrefs and Firebase keep their previous
                    // values because cacheSettings runs only after a success status.
                    error.printStackTrace();

                }
            }) {
                // Same header set as the preferences fetch: JSON content type, a method header and
                // the current authorization value.
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(ApiConstants.contentTypeHeader, ApiConstants.jsonContentType);
                    params.put(ApiConstants.methodKey, ApiConstants.postMethod);
                    params.put(ApiConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return params;
                }
            };
            RequestQueueHolder.getRequestQueue(this).add(jsonRequest);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void fetchSettings() {

        try {

            String userID = UserPrefs.getInstance().getUserId();

            JSONObject jsonObject = new JSONObject();

            jsonObject.put(ApiConstants.userIdKey, userID);
            jsonObject.put(ApiConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(ApiConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

            // Method 1 is POST
            JsonObjectRequest jsonRequest = new JsonObjectRequest(1, ApiConstants.getNotificationPreferencesUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {

                                handleSettingsResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // Only logged, so the switches keep whatever state the layout gave them, and
                    // a later save sends nothing.
                    error.printStackTrace();

                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(ApiConstants.contentTypeHeader, ApiConstants.jsonContentType);
                    params.put(ApiConstants.methodKey, ApiConstants.postMethod);
                    params.put(ApiConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return params;
                }
            };
            RequestQueueHolder.getRequestQueue(this).add(jsonRequest);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Writes a User record at users/user ID in the Firebase Realtime Database, replacing what is
     * stored there. The write is skipped when the user ID or the device token is empty. The
     * notification flags come from UserPrefs, so cacheSettings must store them before calling
     * this.
     */
    private void saveUserToDatabase(String deviceToken) {

        if (UserPrefs.getInstance().getUserId().length() != 0
                && deviceToken.length() != 0) {

            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

            User user = new User(UserPrefs.getInstance().getUserId(),
                    DeviceUtils.getDeviceId(ManageNotificationsActivity.this), deviceToken, UserPrefs.getInstance().getEmail(),
                    UserPrefs.getInstance().getMobile(), "Android", UserPrefs.getInstance().getLikesNotifications(),
                    UserPrefs.getInstance().getCommentsNotifications(), UserPrefs.getInstance().getFollowersNotifications(),
                    UserPrefs.getInstance().getMentionsNotifications(), UserPrefs.getInstance().getNotificationsEnabled(),
                    UserPrefs.getInstance().getUsername());

            reference.child("users").child(UserPrefs.getInstance().getUserId()).setValue(user);
        }
    }

    private void initViews() {

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_bar_title_2);
        titleView.setText(getResources().getString(R.string.notifications));

        pushNotifSwitch = (SwitchCompat) findViewById(R.id.push_notif_switch);
        likesSwitch = (SwitchCompat) findViewById(R.id.push_likes_switch);
        commentsSwitch = (SwitchCompat) findViewById(R.id.push_comments_switch);
        followersSwitch = (SwitchCompat) findViewById(R.id.push_followers_switch);
        mentionsSwitch = (SwitchCompat) findViewById(R.id.push_mentions_switch);
        directMessagesSwitch = (SwitchCompat) findViewById(R.id.push_direct_messages_switch);
        videoUpdatesSwitch = (SwitchCompat) findViewById(R.id.push_video_updates_switch);
        videoSuggestionsSwitch = (SwitchCompat) findViewById(R.id.push_video_suggestions_switch);
        liveStreamsSwitch = (SwitchCompat) findViewById(R.id.push_live_streams_switch);
        recommendedBroadcastsSwitch = (SwitchCompat) findViewById(R.id.push_recommended_broadcasts_switch);

    }

    /**
     * Order matters here. The enabled flag is stored first because EventLogger.setUserProperties
     * reads it back from UserPrefs. The four per-type flags are passed to the logger directly and
     * stored afterwards. saveUserToDatabase comes last because it reads all five from UserPrefs.
     * Any exception, including one from the Firebase step, is caught and only logged.
     */
    private void cacheSettings(String notifEnabled, String likesEnabled, String commentsEnabled, String followersEnabled, String mentionsEnabled) {

        try {
            // Makes sure UserPrefs is initialised before the getInstance calls that follow.
            UserPrefs.initialize(this);
            UserPrefs.getInstance().setNotificationsEnabled(notifEnabled.toLowerCase());
            EventLogger.setUserProperties(this, UserPrefs.getInstance().getUserId(),
                    UserPrefs.getInstance().getInterests(),
                    UserPrefs.getInstance().getLanguages(),
                    "",
                    UserPrefs.getInstance().getNotificationsEnabled(),
                    UserPrefs.getInstance().getUsername(),
                    likesEnabled,
                    commentsEnabled,
                    followersEnabled,
                    mentionsEnabled,
                    UserPrefs.getInstance().getInstallSource());

            // Callers pass String.valueOf(boolean), so the values are already true or false and
            // toLowerCase leaves them unchanged.
            UserPrefs.getInstance().setLikesNotifications(likesEnabled.toLowerCase());
            UserPrefs.getInstance().setCommentsNotifications(commentsEnabled.toLowerCase());
            UserPrefs.getInstance().setFollowersNotifications(followersEnabled.toLowerCase());
            UserPrefs.getInstance().setMentionsNotifications(mentionsEnabled.toLowerCase());
            saveUserToDatabase(UserPrefs.getInstance().getDeviceToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadSettings() {

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            fetchSettings();

        } else {

            // Offline, no request is made and the switches stay at their layout defaults.
            ToastHelper.showAltToast(getApplicationContext());
        }

    }

    public void saveSettings() {

        if (!settingsLoaded) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            sendSettingsUpdate();

        } else {

            // Offline, the change is neither sent nor cached locally. Only the toast appears, and
            // the activity still finishes.
            ToastHelper.showAltToast(getApplicationContext());
        }

    }

    /**
     * Caches values from the switches, not from the response, so the server only has to confirm
     * success. A non-success status ends silently, while a missing status or malformed body shows
     * the default toast.
     */
    public void handleSaveResponse(String response) {

        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {


                JSONObject mainObject = new JSONObject(response);
                if (mainObject.has("status")) {

                    String statusString = mainObject.getString("status");

                    if (!TextUtils.isEmpty(statusString) && statusString.equals("success") && !statusString.equals("null")) {

                        cacheSettings(String.valueOf(pushNotifSwitch.isChecked()),
                                String.valueOf(likesSwitch.isChecked()),
                                String.valueOf(commentsSwitch.isChecked()),
                                String.valueOf(followersSwitch.isChecked()),
                                String.valueOf(mentionsSwitch.isChecked()));

                    }

                } else {

                    ToastHelper.showDefaultToast(getApplicationContext());
                }

            } else {

                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());

        }

    }

    /**
     * All eight getBoolean calls run before any switch is touched, so a missing or non-boolean key
     * throws into the catch and leaves the switches unchanged, with no toast. For example, data
     * {enable_push_notifications: true, notify_likes: false, ...} turns the push switch on and the
     * likes switch off, then caches true and false for those two.
     */
    public void handleSettingsResponse(String response) {

        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {


                JSONObject mainObject = new JSONObject(response);
                if (mainObject.has("status")) {

                    String statusString = mainObject.getString("status");

                    // A non-success status, or a body without a status, is ignored here without
                    // any toast.
                    if (!TextUtils.isEmpty(statusString) && statusString.equals("success") && !statusString.equals("null")) {

                        JSONObject jsonObject = mainObject.getJSONObject("data");

                        enablePushNotifications = jsonObject.getBoolean("enable_push_notifications");
                        notifyLikes = jsonObject.getBoolean("notify_likes");
                        notifyComments = jsonObject.getBoolean("notify_comments");
                        notifyFollowers = jsonObject.getBoolean("notify_followers");
                        notifyMentions = jsonObject.getBoolean("notify_mentions");
                        notifyDirectMessages = jsonObject.getBoolean("notify_direct_messages");
                        // The server keys notify_videos_followed and notify_videos_suggestions
                        // feed the video-updates and video-suggestions switches.
                        notifyVideoUpdates = jsonObject.getBoolean("notify_videos_followed");
                        notifyVideoSuggestions = jsonObject.getBoolean("notify_videos_suggestions");

                        pushNotifSwitch.setChecked(enablePushNotifications);
                        likesSwitch.setChecked(notifyLikes);
                        commentsSwitch.setChecked(notifyComments);
                        followersSwitch.setChecked(notifyFollowers);
                        mentionsSwitch.setChecked(notifyMentions);
                        directMessagesSwitch.setChecked(notifyDirectMessages);
                        videoUpdatesSwitch.setChecked(notifyVideoUpdates);
                        videoSuggestionsSwitch.setChecked(notifyVideoSuggestions);

                        // These two values are not sent by the server and keep their defaults
                        liveStreamsSwitch.setChecked(liveStreamsEnabled);
                        recommendedBroadcastsSwitch.setChecked(recommendedBroadcastsEnabled);
                        settingsLoaded = true;

                        // The loaded values are cached too, so UserPrefs, analytics and Firebase
                        // match the server even if the user changes nothing.
                        cacheSettings(String.valueOf(enablePushNotifications),
                                String.valueOf(notifyLikes),
                                String.valueOf(notifyComments),
                                String.valueOf(notifyFollowers),
                                String.valueOf(notifyMentions));

                    }


                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
