/*
 * Shows a paged list of accounts fetched from the server for the signed-in user and, when one is
 * tapped, writes a chat room entry for both people to Firestore before opening RoomActivity.
 * initViews binds the views, registers a paging scroll listener and calls loadActivities, which
 * checks connectivity and lets fetchActivities queue a request whose success callback hands the
 * JSON to parseResponse. parseResponse appends rows to the shared activities list, advances
 * pageOffset and calls showActivities, which builds the adapter on the first pass and only
 * refreshes it afterwards. The flags loading, hasMorePages and firstLoad are shared between the
 * scroll listener and the callbacks. Together they keep a single request in flight and stop paging
 * once the server returns no more rows.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.Timestamp;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.ActivityModel;
import com.cylelix.shortvideoapp.model.UserModel;
import com.cylelix.shortvideoapp.ui.chat.RoomActivity;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityAdapter;
import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import unnamed.UserPrefs;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * Handles the back arrow itself through View.OnClickListener; every other interaction goes through
 * the adapter's item listener or the scroll listener.
 */
public class ChatFollowingActivity extends LocaleActivity implements View.OnClickListener {

    GridLayoutManager layoutManager;
    LinearLayout loadingLayout;
    FirebaseAuth firebaseAuth;
    FirebaseFirestore firestore;
    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    private RecyclerView recyclerView;
    private ActivityAdapter adapter;
    private ArrayList<ActivityModel> activities;
    private FirebaseUser currentUser;
    private TextView noContentText;
    private ProgressBar progressBar;
    /**
     * Number of rows received so far, sent as the start index of the next request; after 15 rows
     * have arrived the next request asks from index 15.
     */
    private int pageOffset;
    private int previousItemCount;
    /**
     * True from the moment a request is queued until either callback runs; while it is set the
     * scroll listener sends nothing, so one page is never requested twice.
     */
    private boolean loading;
    /**
     * Cleared when the server answers with an empty or missing data array; the shown code never
     * sets it back to true, so paging stops for the life of this screen.
     */
    private boolean hasMorePages;
    /**
     * True until showActivities first runs; it decides whether the adapter is created and whether
     * the loading overlay is shown, since the first page relies on the progress bar instead.
     */
    private boolean firstLoad;

    /**
     * The Firebase instances are taken at construction time, before onCreate; activities starts
     * empty so parseResponse can append to it without a null check.
     */
    public ChatFollowingActivity() {
        this.activities = new ArrayList<>();
        this.pageOffset = 0;
        this.firebaseAuth = FirebaseAuth.getInstance();
        this.currentUser = this.firebaseAuth.getCurrentUser();
        this.firestore = FirebaseFirestore.getInstance();
        this.hasMorePages = true;
        this.firstLoad = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // UserPrefs.init has to run before initViews, because initViews starts the first fetch and
        // that fetch reads the user id and access token from UserPrefs.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chat_following);
        UserPrefs.init(this.getApplicationContext());
        this.initViews();
        this.initData();
    }

    private void initData() {
    }

    /**
     * Builds a JSON body holding the user id, device id, access token, current offset, followers
     * flag and keyword, then queues the request; the result arrives later through the two
     * callbacks below.
     */
    private void fetchActivities(String uri) {
        try {
            JSONObject params = new JSONObject();
            params.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            params.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            params.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            // The start index equals the number of rows already held, so each request continues
            // where the list ended.
            params.put(AppConstants.startIndexKey, this.pageOffset);
            params.put(AppConstants.isFollowersKey, true);
            params.put(AppConstants.keywordKey, "");

            JsonObjectRequest request = new JsonObjectRequest(1, AppConstants.searchFollowersUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        // loading is cleared before parsing, so a later scroll can request the
                        // next page whatever the parse result turns out to be.
                        ChatFollowingActivity.this.loading = false;
                        ChatFollowingActivity.this.loadingLayout.setVisibility(View.GONE);
                        ChatFollowingActivity.this.parseResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    ToastHelper.showDefaultToast(ChatFollowingActivity.this.getApplicationContext());
                    // Resetting loading on failure lets the next scroll state change try the same
                    // offset again, because pageOffset was not advanced.
                    ChatFollowingActivity.this.loading = false;
                    ChatFollowingActivity.this.loadingLayout.setVisibility(View.GONE);
                    ChatFollowingActivity.this.progressBar.setVisibility(View.GONE);
                    if (ChatFollowingActivity.this.activities.size() <= 0) {
                        ChatFollowingActivity.this.noContentText.setVisibility(View.VISIBLE);
                        ChatFollowingActivity.this.noContentText.setText(ChatFollowingActivity.this.getString(R.string.there_was_an_error));
                        ChatFollowingActivity.this.recyclerView.setVisibility(View.GONE);
                    }
                    error.printStackTrace();
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Builds a new header map on each call, holding the content type, the method
                    // entry and an authorization value taken from HeaderUtils.
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.methodKey, AppConstants.postMethod);

                    String authHeader = HeaderUtils.getAuthHeader();
                    headers.put(AppConstants.authorizationHeader, authHeader);

                    return headers;
                }
            };
            // loading is set before the request is queued, so a scroll event arriving before the
            // response cannot queue a duplicate; the overlay appears only for later pages.
            this.loading = true;
            if (!this.firstLoad) {
                this.loadingLayout.setVisibility(View.VISIBLE);
            }

            RequestQueueHolder queue = RequestQueueHolder.getInstance(this.getApplicationContext());
            queue.add(request);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Moves the list onto the screen. The adapter wraps the same activities list that
     * parseResponse appends to, so after the first pass notifyDataSetChanged is enough to show new
     * rows; an empty list shows the chat_note text instead.
     */
    private void showActivities() {
        if (this.firstLoad) {
            // firstLoad is cleared even when the list is empty; later pages then take the else-if
            // branch, which creates the adapter if it is still null.
            this.firstLoad = false;
            if (this.activities != null && this.activities.size() > 0) {
                this.adapter = new ActivityAdapter(this.activities, this);
                this.recyclerView.setAdapter(this.adapter);
                this.noContentText.setVisibility(View.GONE);
                this.recyclerView.setVisibility(View.VISIBLE);
                this.adapter.setListener(new ActivityAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        // Uses the tapped row and the stored user to fill a UserModel and writes
                        // it under users/{me}/rooms/{them} and users/{them}/rooms/{me}, then opens
                        // the room. For me "42" and them "7", that gives documents
                        // users/42/rooms/7 and users/7/rooms/42 and room id "42_7".
                        try {

                            String urFirebaseId, urGrandCentralId, urUsername, urFullname, roomId, usFirebaseId, userPhoto, frFirebaseId;
                            frFirebaseId = UserPrefs.getInstance().getUserId();
                            urFirebaseId = UserPrefs.getInstance().getUserId();
                            urGrandCentralId = activities.get(position).getUserID();
                            urUsername = activities.get(position).getUsername();
                            urFullname = activities.get(position).getFullname();
                            roomId = urFirebaseId + "_" + urGrandCentralId;
                            usFirebaseId = activities.get(position).getmUserImagUrl();
                            userPhoto = UserPrefs.getInstance().getUserImage();


                            UserModel userModel = new UserModel();
                            userModel.setUid(frFirebaseId);
                            userModel.setReceiver_id(urGrandCentralId);
                            userModel.setReceiverUsername(urUsername);
                            userModel.setReceiverFullname(urFullname);
                            userModel.setSender_id(urFirebaseId);
                            userModel.setSenderUsername(UserPrefs.getInstance().getUsername());
                            userModel.setSenderFullname(UserPrefs.getInstance().getFullName());
                            userModel.setMessage("");
                            userModel.setMessageType("0");
                            userModel.setToken("");
                            userModel.setSenderPhoto(UserPrefs.getInstance().getUserImage());
                            userModel.setMessageSentTime(Timestamp.now());
                            userModel.setRoomID(urFirebaseId + "_" + urGrandCentralId);
                            // This call overwrites the sender photo set a few lines above, so the
                            // copy stored under the current user's rooms carries the tapped user's
                            // picture.
                            userModel.setSenderPhoto(usFirebaseId);


                            // The write result is not awaited or checked; RoomActivity starts
                            // whatever the outcome of both writes.
                            ChatFollowingActivity.this.firestore.collection("users").document(urFirebaseId).collection("rooms").document(urGrandCentralId).set(userModel);

                            // The same object is reused for the second write, so the receiver and
                            // sender-name fields are rewritten from the tapped user's side before
                            // it is stored again.
                            userModel.setSenderPhoto(UserPrefs.getInstance().getUserImage());
                            userModel.setReceiverFullname(UserPrefs.getInstance().getFullName());
                            userModel.setReceiverUsername(UserPrefs.getInstance().getUsername());
                            userModel.setReceiver_id(urFirebaseId);
                            userModel.setSenderUsername(urUsername);
                            userModel.setSenderFullname(urFullname);

                            ChatFollowingActivity.this.firestore.collection("users").document(urGrandCentralId).collection("rooms").document(urFirebaseId).set(userModel);

                            Intent intent = new Intent(ChatFollowingActivity.this, RoomActivity.class);
                            // The room id is built the same way as the roomID field, so the id in
                            // the Intent matches the stored documents.
                            intent.putExtra("INTENT_EXTRA_ROOMID", urFirebaseId + "_" + urGrandCentralId);
                            intent.putExtra("INTENT_EXTRA_RECIVERNAME", urFullname);
                            intent.putExtra("INTENT_EXTRA_ICON", activities.get(position).getmUserImagUrl());
                            startActivity(intent);

                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                });
            } else {
                // The first load came back with no rows, so the chat_note message replaces the
                // list.
                this.noContentText.setVisibility(View.VISIBLE);
                this.noContentText.setText(this.getString(R.string.chat_note));
                this.recyclerView.setVisibility(View.GONE);
            }
        } else if (this.activities != null && this.activities.size() > 0) {
            // The adapter already holds this list, so notifying it is enough to draw rows appended
            // by parseResponse.
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
                this.noContentText.setVisibility(View.GONE);
                this.recyclerView.setVisibility(View.VISIBLE);
            } else {
                // The adapter is still null when the first load was empty; it is created here with
                // the same setup as on the first pass.
                this.adapter = new ActivityAdapter(this.activities, this);
                this.recyclerView.setAdapter(this.adapter);
                this.noContentText.setVisibility(View.GONE);
                this.recyclerView.setVisibility(View.VISIBLE);
                this.adapter.setListener(new ActivityAdapter.OnItemClickListener() {


                    @Override
                    public void onItemClick(int position, View view) {
                        try {

                            String urFirebaseId, urGrandCentralId, urUsername, urFullname, roomId, usFirebaseId, userPhoto, frFirebaseId;
                            frFirebaseId = UserPrefs.getInstance().getUserId();
                            urFirebaseId = UserPrefs.getInstance().getUserId();
                            urGrandCentralId = activities.get(position).getUserID();
                            urUsername = activities.get(position).getUsername();
                            urFullname = activities.get(position).getFullname();
                            roomId = urFirebaseId + "_" + urGrandCentralId;
                            usFirebaseId = activities.get(position).getmUserImagUrl();
                            userPhoto = UserPrefs.getInstance().getUserImage();


                            UserModel userModel = new UserModel();
                            userModel.setUid(frFirebaseId);
                            userModel.setReceiver_id(urGrandCentralId);
                            userModel.setReceiverUsername(urUsername);
                            userModel.setReceiverFullname(urFullname);
                            userModel.setSender_id(urFirebaseId);
                            userModel.setSenderUsername(UserPrefs.getInstance().getUsername());
                            userModel.setSenderFullname(UserPrefs.getInstance().getFullName());
                            userModel.setMessage("");
                            userModel.setMessageType("0");
                            userModel.setToken("");
                            userModel.setSenderPhoto(UserPrefs.getInstance().getUserImage());
                            userModel.setMessageSentTime(Timestamp.now());
                            userModel.setRoomID(urFirebaseId + "_" + urGrandCentralId);
                            userModel.setSenderPhoto(usFirebaseId);


                            ChatFollowingActivity.this.firestore.collection("users").document(urFirebaseId).collection("rooms").document(urGrandCentralId).set(userModel);

                            userModel.setSenderPhoto(UserPrefs.getInstance().getUserImage());

                            ChatFollowingActivity.this.firestore.collection("users").document(urGrandCentralId).collection("rooms").document(urFirebaseId).set(userModel);

                            Intent intent = new Intent(ChatFollowingActivity.this, RoomActivity.class);
                            intent.putExtra("INTENT_EXTRA_ROOMID", urFirebaseId + "_" + urGrandCentralId);
                            intent.putExtra("INTENT_EXTRA_RECIVERNAME", urFullname);
                            intent.putExtra("INTENT_EXTRA_ICON", activities.get(position).getmUserImagUrl());
                            startActivity(intent);

                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // A later load left the list empty, so the same chat_note message is shown.
            this.noContentText.setVisibility(View.VISIBLE);
            this.noContentText.setText(this.getString(R.string.chat_note));
            this.recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Starts with only the progress bar visible, sets a one-column vertical grid, attaches the
     * paging scroll listener and sends the first request.
     */
    private void initViews() {

        this.loadingLayout = this.findViewById(R.id.llLoadingChatFollowing);
        this.backArrowLayout = this.findViewById(R.id.back_arrow_layout);
        this.backArrowLayout.setOnClickListener(this);
        this.actionBarTitle = this.findViewById(R.id.action_bar_title_2);
        this.actionBarTitle.setText(this.getResources().getString(R.string.new_messages));
        this.recyclerView = this.findViewById(R.id.recyclerView_all_activities);
        this.progressBar = this.findViewById(R.id.progressBar_common);
        this.noContentText = this.findViewById(R.id.tv_no_content_common);
        this.progressBar.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        this.noContentText.setVisibility(View.GONE);
        // Span count 1 with orientation 1, which is RecyclerView's vertical constant, not
        // reversed, so the list acts as a plain vertical list.
        this.layoutManager = new GridLayoutManager(this, 1, 1, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The paging check runs on each scroll state change, not on every scrolled pixel,
                // so it fires only a few times per gesture.
                ChatFollowingActivity.this.previousItemCount = ChatFollowingActivity.this.pageOffset;
                // Load the next page once the user nears the end of the list
                if (ChatFollowingActivity.this.hasMorePages && !ChatFollowingActivity.this.loading && ChatFollowingActivity.this.activities.size() >= 10) {
                    // Falls back to the layout manager attached to the view if the field is null.
                    if (ChatFollowingActivity.this.layoutManager == null) {
                        ChatFollowingActivity.this.layoutManager = (GridLayoutManager) ChatFollowingActivity.this.recyclerView.getLayoutManager();
                    }

                    int lastVisibleItem = ChatFollowingActivity.this.layoutManager.findLastVisibleItemPosition();
                    // The threshold is ten rows before the end: with 30 rows held, a fetch starts
                    // once the last visible position passes 20. Since at least 10 rows are
                    // required, a first page of fewer rows never triggers paging.
                    if (lastVisibleItem > ChatFollowingActivity.this.activities.size() - 10) {
                        ChatFollowingActivity.this.loadActivities(AppConstants.getUserFollowingUrl);
                    }
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // First request; firstLoad is still true, so the overlay stays hidden and the progress bar
        // shows progress.
        this.loadActivities(AppConstants.getUserFollowingUrl);
    }

    /**
     * With no network it shows a toast and a message in place of the list (8 is View.GONE).
     * loading is left unchanged, so a later scroll tries again.
     */
    public void loadActivities(String followingUrl) {
        if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            this.fetchActivities(followingUrl);
        } else {
            ToastHelper.showAltToast(this.getApplicationContext());
            this.recyclerView.setVisibility(View.GONE);
            this.noContentText.setVisibility(View.VISIBLE);
            this.noContentText.setText(this.getString(R.string.no_network_connection));
        }
    }

    /**
     * Hides the progress bar, then branches on the reply. A missing status shows an error text. A
     * success with rows appends them and advances the offset. An empty or missing data array stops
     * paging. Any other status shows the server's message in a dialog.
     */
    public void parseResponse(String response) {
        try {
            this.progressBar.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (!jsonObject.has("status")) {
                    this.noContentText.setVisibility(View.VISIBLE);
                    this.noContentText.setText(this.getString(R.string.there_was_an_error));
                    this.recyclerView.setVisibility(View.GONE);
                } else {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        if (jsonObject.optJSONArray("data") != null) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            if (jsonArray.length() != 0) {


                                // getString throws if a row lacks any of the four keys. The rows
                                // before it in this page stay appended and counted in pageOffset,
                                // and control jumps to the catch below.
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    JSONObject element = jsonArray.getJSONObject(i);
                                    ActivityModel activity = new ActivityModel();
                                    activity.setUserID(element.getString("user_id"));
                                    activity.setUsername(element.getString("user_name"));
                                    activity.setFullname(element.getString("full_name"));
                                    activity.setmUserImagUrl(element.getString("user_pic"));
                                    this.activities.add(activity);
                                    // The offset counts rows, not pages: 12 rows arriving while 10
                                    // are held make the next start index 22.
                                    ++this.pageOffset;
                                }

                                if (this.firstLoad) {
                                    jsonArray.length();
                                }
                            } else {
                                // An empty array marks the end of the data, but showActivities
                                // still runs so the first load can show its empty-state text.
                                this.hasMorePages = false;
                            }

                            this.showActivities();
                        } else {
                            this.hasMorePages = false;
                            // The message appears only when nothing is held yet, so rows already
                            // on screen stay visible.
                            if (this.activities.size() <= 0) {
                                this.noContentText.setVisibility(View.VISIBLE);
                                this.noContentText.setText(this.getString(R.string.chat_note));
                                this.recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // getString throws when the reply has no message field, which leads to the
                        // error text in the catch.
                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                    }
                }
            } else {
                this.noContentText.setVisibility(View.VISIBLE);
                this.noContentText.setText(this.getString(R.string.there_was_an_error));
                this.recyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while parsing hides the list and shows the error text, even if earlier
            // pages were already displayed.
            this.noContentText.setVisibility(View.VISIBLE);
            this.noContentText.setText(this.getString(R.string.there_was_an_error));
            this.recyclerView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if (view == this.backArrowLayout) {
            this.finish();
        }

    }
}
