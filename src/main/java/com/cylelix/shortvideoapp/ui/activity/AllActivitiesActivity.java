/*
 * Shows one of four per-user activity lists (likes, comments, mentions or followers) in a
 * single-column RecyclerView, chosen by the KEY_TYPE intent extra. onCreate reads the type, then
 * initViews picks the endpoint and title and calls fetchActivities, which either queues a JSON
 * POST on the shared request queue or shows the offline message. The response listener passes the
 * raw reply text to parseFollowersResponse or parseActivitiesResponse. Each parser rebuilds the
 * activities list, creates a fresh adapter and switches between the list, the empty-state text and
 * a message dialog. The activityType field drives every step, so it must be set before initViews
 * runs.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.ActivityModel;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityAdapter2;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.HeaderUtils;
import unnamed.CylelixAppConstants;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import unnamed.UserPrefs;

public class AllActivitiesActivity extends LocaleActivity implements View.OnClickListener {

    private RelativeLayout backArrowLayout;
    private TextView titleView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView noContentView;

    private ActivityAdapter2 adapter;
    /**
     * Replaced wholesale by each successful parse and never appended to, so the screen shows only
     * the latest reply.
     */
    private ArrayList<ActivityModel> activities = new ArrayList<>();

    /**
     * Sent as the start index in every request; nothing shown changes it, so each request asks
     * from index 0.
     */
    private int pageNumber = 0;
    /**
     * Compared case-insensitively to pick the endpoint, the title, extra request fields and the
     * parser. Stays empty when there is no KEY_TYPE extra, and then no request is made.
     */
    private String activityType = "";


    /**
     * Builds the POST body from the stored user id, device id, access token and start index, then
     * queues it. The reply is parsed later on the response listener, not in this call. A failure
     * while building the body is only printed, which leaves the progress bar showing.
     */
    private void requestActivities(String url) {
        try {
            JSONObject object = new JSONObject();
            object.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            object.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            object.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            object.put(CylelixAppConstants.startIndexKey, pageNumber);
            // Followers are fetched by profile, so the caller's own user id is also sent as the
            // profile id.
            if (activityType.equalsIgnoreCase("followers")) {
                object.put(CylelixAppConstants.profileIdKey, UserPrefs.getInstance().getUserId());
            }
            // Mentions are matched by user name, so the stored username is added for this type
            // only.
            if (activityType.equalsIgnoreCase("mentions")) {
                object.put(CylelixAppConstants.userNameKey, UserPrefs.getInstance().getUsername());
            }

            JsonObjectRequest request = new JsonObjectRequest(
                    1,
                    url,
                    object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                // A followers reply nests its list under data.list_followers,
                                // while the other types return data as an array, so the parser is
                                // chosen by type.
                                if (activityType.equalsIgnoreCase("followers")) {
                                    parseFollowersResponse(response.toString());
                                } else {
                                    parseActivitiesResponse(response.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            // A network or server error shows the generic toast, hides the progress
                            // bar and shows the empty-state text instead of the list.
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            noContentView.setVisibility(View.VISIBLE);
                            noContentView.setText("No data found");
                            ToastHelper.showDefaultToast(getApplicationContext());
                            error.printStackTrace();

                        }
                    }
            ) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headerMap.put(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                    headerMap.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorizationValue());
                    return headerMap;
                }
            };
            // Enqueued on the app-wide queue held by RequestQueueHolder, so this call returns at
            // once.
            RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleView = findViewById(R.id.action_bar_title_2);

        recyclerView = findViewById(R.id.recyclerView_all_activities);
        progressBar = findViewById(R.id.progressBar_common);
        noContentView = findViewById(R.id.tv_no_content_common);

        // Starting state until a reply is parsed: the spinner is visible and both the list and the
        // empty-state text are hidden.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noContentView.setVisibility(View.GONE);



        // One span in vertical orientation makes the grid a plain single-column list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this,
                1,
                GridLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(mLayoutManager);


        // Only the four known types start a request. An empty or unknown type leaves the spinner
        // showing and sets no title.
        if(!TextUtils.isEmpty(activityType)){

            if (activityType.equalsIgnoreCase("likes")) {

                fetchActivities(CylelixAppConstants.getUserLikesUrl);
                titleView.setText(getResources().getString(R.string.likes));

            }
            else if (activityType.equalsIgnoreCase("comments")) {

                fetchActivities(CylelixAppConstants.getUserCommentsUrl);
                titleView.setText(getResources().getString(R.string.comments));

            }
            else if (activityType.equalsIgnoreCase("mentions")) {

                fetchActivities(CylelixAppConstants.getUserMentionsUrl);
                titleView.setText(getResources().getString(R.string.mentions));

            }
            else if (activityType.equalsIgnoreCase("followers")) {

                titleView.setText(getResources().getString(R.string.followers));
                fetchActivities(CylelixAppConstants.getUserFollowersUrl);

            }
        }
    }


    /**
     * This method fetches activities
     */
    public void fetchActivities(String url) {

        // When offline, no request is made: the list is hidden and the empty-state view shows the
        // no-network text instead.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            requestActivities(url);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
            recyclerView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentView.setText(getString(R.string.no_network_connection));
        }
    }

    /**
     * This method parses the followers response
     */
    public void parseFollowersResponse(String response) {

        try {
            // Hidden first, so every outcome below, including a parse exception, clears the
            // spinner.
            progressBar.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {

                JSONObject jsonObject = new JSONObject(response);

                // A reply without a status key skips this block and falls through to the generic
                // toast.
                if (jsonObject.has("status")) {

                    String status = jsonObject.getString("status");

                    // Only the exact lower-case string success counts. Any other status shows the
                    // server's message in a dialog, and a missing message key throws into the
                    // catch, which shows the generic toast.
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        // If data is missing or is not an object, nothing is displayed, but the
                        // method still returns without a toast.
                        if (jsonObject.optJSONObject("data") != null) {

                            JSONArray activitiesArray = jsonObject.getJSONObject("data").getJSONArray("list_followers");

                            // A new list is started for each reply. If an element lacks any key
                            // read below, or is_following is not a boolean, the read throws and
                            // the catch shows the generic toast instead of the list.
                            activities = null;
                            activities = new ArrayList<>();

                            for (int i = 0; i < activitiesArray.length(); i++) {

                                JSONObject activityObject = activitiesArray.getJSONObject(i);

                                ActivityModel activityModel = new ActivityModel();

                                activityModel.setUserID(activityObject.getString("user_id"));
                                activityModel.setmUserImagUrl(activityObject.getString("user_pic"));
                                activityModel.setActivityTime(activityObject.getString("date_since"));
                                // Follower rows carry no content, thumbnail or comment, so those
                                // fields are set to empty strings instead of being read.
                                activityModel.setContentUniqueID("");
                                activityModel.setFullname(activityObject.getString("full_name"));
                                activityModel.setUsername(activityObject.getString("user_name"));
                                activityModel.setVideoThumbnailUrl("");
                                activityModel.setFollowing(activityObject.getBoolean("is_following"));
                                activityModel.setComment("");

                                activities.add(activityModel);
                            }


                            // An empty list_followers array gives size 0, so the screen shows No
                            // data found instead of the list.
                            if (activities != null && activities.size() > 0) {

                                // A new adapter is made for each reply and is given activityType
                                // along with the rows.
                                adapter = new ActivityAdapter2(activities, AllActivitiesActivity.this, activityType);
                                recyclerView.setAdapter(adapter);

                                noContentView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } else {
                                noContentView.setVisibility(View.VISIBLE);
                                noContentView.setText("No data found");
                                recyclerView.setVisibility(View.GONE);

                            }
                        }
                    } else {

                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                    }
                    // Every reply that has a status key ends here, so the generic toast below
                    // covers only empty text or a missing status.
                    return;
                }
            }

            ToastHelper.showDefaultToast(this);

        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(this);
        }
    }

    /**
     * This method parses the activities response
     */
    public void parseActivitiesResponse(String response) {

        try {
            progressBar.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {

                    String status = jsonObject.getString("status");

                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        // Here data must be a JSON array. A data object, as in a followers reply,
                        // is ignored, and no toast is shown.
                        if (jsonObject.optJSONArray("data") != null) {

                            JSONArray activitiesArray = jsonObject.getJSONArray("data");

                            activities = null;
                            activities = new ArrayList<>();

                            for (int i = 0; i < activitiesArray.length(); i++) {

                                JSONObject activityObject = activitiesArray.getJSONObject(i);

                                ActivityModel activityModel = new ActivityModel();

                                activityModel.setUserID(activityObject.getString("user_id"));
                                activityModel.setmUserImagUrl(activityObject.getString("user_pic"));
                                activityModel.setActivityTime(activityObject.getString("date_since"));
                                // Unlike follower rows, every element here must also carry
                                // content_unique_id, thumb_image and comment. A missing key
                                // throws, and the catch shows the generic toast.
                                activityModel.setContentUniqueID(activityObject.getString("content_unique_id"));
                                activityModel.setFullname(activityObject.getString("full_name"));
                                activityModel.setUsername(activityObject.getString("user_name"));
                                activityModel.setVideoThumbnailUrl(activityObject.getString("thumb_image"));
                                activityModel.setFollowing(activityObject.getBoolean("is_following"));
                                activityModel.setComment(activityObject.getString("comment"));

                                activities.add(activityModel);
                            }


                            // For example, a data array of two elements yields two rows and shows
                            // the list; an empty array shows No data found.
                            if (activities != null && activities.size() > 0) {

                                adapter = new ActivityAdapter2(activities, AllActivitiesActivity.this, activityType);
                                recyclerView.setAdapter(adapter);

                                noContentView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } else {
                                noContentView.setVisibility(View.VISIBLE);
                                noContentView.setText("No data found");
                                recyclerView.setVisibility(View.GONE);

                            }
                        }
                    } else {

                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                    }
                    return;
                }
            }

            ToastHelper.showDefaultToast(this);

        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(this);
        }
    }

    @Override
    public void onClick(View v) {

        // Compared by reference with the stored back-arrow view, the only view this activity
        // registers for clicks.
        if (v == backArrowLayout) {

            finish();

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_activities);

        // Initialized before initViews, because the request body reads the user id, token and
        // username through UserPrefs.getInstance.
        UserPrefs.initialize(getApplicationContext());

        // Read before initViews, which picks the endpoint and title from activityType.
        if (getIntent().hasExtra("KEY_TYPE")) {
            activityType = getIntent().getExtras().getString("KEY_TYPE");
        }

        initViews();
    }


}
