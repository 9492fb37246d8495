/*
 * Shows the signed-in user's activity feed. It binds the screen's views, checks connectivity,
 * posts the user's identity to the activities URL with Volley, and fills four sections (likes,
 * comments, mentions, followers) plus an account-updates line from the JSON reply. onCreateView
 * wires these steps in a fixed order. loadActivities sends the request only when a network is
 * available, fetchActivities sends it and switches between the loading, not-logged-in and content
 * layouts, and handleActivitiesResponse turns the reply into ActivityModel lists and adapters. The
 * view fields bound in initViews are shared by every later step, and onClick sends taps to other
 * screens.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.ActivityModel;
import com.cylelix.shortvideoapp.ui.activity.AllActivitiesActivity;
import com.cylelix.shortvideoapp.ui.activity.AllCylelixUpdatesActivity;
import com.cylelix.shortvideoapp.ui.activity.DirectMessagesActivity;
import com.cylelix.shortvideoapp.ui.activity.SignUpPopupActivity;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ScreenUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own header and link views, and as the ActivityAdapter
 * listener handed to the likes adapter.
 */
public class ActivityFragment extends Fragment implements View.OnClickListener, ActivityAdapter.ActivityListener {

    private RelativeLayout backArrowLayout, rightEndLayout, notLoggedInLayout, loadingLayout;
    private TextView actionBarTitle, signUpText, accountUpdatesText;
    private ImageView rightEndIcon;
    private NestedScrollView activityEmptyScroll;
    private RelativeLayout noLikesLayout, noCommentsLayout, noMentionsLayout, noFollowersLayout, accountUpdatesLayout;
    private RecyclerView likesRecycler, commentsRecycler, mentionsRecycler, followersRecycler;
    /**
     * Holds only the likes adapter; the comments, mentions and followers sections build local
     * adapters instead.
     */
    private ActivityAdapter adapter;
    private TextView likesAllText, commentsAllText, mentionsAllText, followersAllText, updatesAllText;

    /**
     * Each list is replaced with a new one whenever the matching array arrives, so items never
     * accumulate across responses.
     */
    private ArrayList<ActivityModel> likesList = new ArrayList<>();
    private ArrayList<ActivityModel> commentsList = new ArrayList<>();
    private ArrayList<ActivityModel> followersList = new ArrayList<>();
    private ArrayList<ActivityModel> mentionsList = new ArrayList<>();

    /**
     * Order matters here: preferences are initialised before any getInstance call, and views are
     * bound before the request starts, because the Volley callbacks and the response parser write
     * to those view fields.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messages, container, false);

        UserPrefs.init(getActivity());
        UserPrefs.getInstance().isLoggedIn();

        initViews(rootView);

        setupServices();

        loadActivities();

        return rootView;
    }

    /**
     * Sends one POST carrying user id, device id, access token and username, then shows only the
     * loading layout until a callback settles the screen. The success and error paths end the same
     * way: loading is hidden, then either the not-logged-in layout or the content scroll is shown,
     * depending on the current login state.
     */
    private void fetchActivities() {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonBody.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
            jsonBody.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            jsonBody.put(AppConstants.userNameKey, UserPrefs.getInstance().getUsername());

            System.out.println("jsonBody -- " + jsonBody.toString());

            // Method code 1 is Volley's POST, and jsonBody is sent as the JSON request payload.
            JsonObjectRequest activitiesRequest = new JsonObjectRequest(1, AppConstants.getUserActivitiesUrl, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                // handleActivitiesResponse catches its own exceptions, so the
                                // visibility updates below still run after a malformed reply.
                                handleActivitiesResponse(response.toString());

                                loadingLayout.setVisibility(View.GONE);

                                if (UserPrefs.getInstance().isLoggedIn()) {
                                    notLoggedInLayout.setVisibility(View.GONE);
                                    activityEmptyScroll.setVisibility(View.VISIBLE);
                                } else {
                                    notLoggedInLayout.setVisibility(View.VISIBLE);
                                    activityEmptyScroll.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (UserPrefs.getInstance().isLoggedIn()) {
                                    notLoggedInLayout.setVisibility(View.GONE);
                                    activityEmptyScroll.setVisibility(View.VISIBLE);
                                } else {
                                    notLoggedInLayout.setVisibility(View.VISIBLE);
                                    activityEmptyScroll.setVisibility(View.GONE);
                                }
                            }
                        }


                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // On a network or server error the user gets the default toast, and the screen
                    // falls back to the same login-dependent layout as after a successful reply;
                    // the request is not retried.
                    ToastHelper.showDefaultToast(getActivity());
                    error.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                    if (UserPrefs.getInstance().isLoggedIn()) {
                        notLoggedInLayout.setVisibility(View.GONE);
                        activityEmptyScroll.setVisibility(View.VISIBLE);
                    } else {
                        notLoggedInLayout.setVisibility(View.VISIBLE);
                        activityEmptyScroll.setVisibility(View.GONE);
                    }
                }
            }) {
                // Overrides Volley's headers so every attempt carries the JSON content type, a
                // method header and the authorization value from HeaderUtils.
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.methodKey, AppConstants.postMethod);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }
            };

            // Each call builds a new request queue from the activity context and enqueues the
            // request on it.
            Volley.newRequestQueue(getActivity()).add(activitiesRequest);

            // These lines run right after enqueueing and before any reply. Volley posts its
            // callbacks to the main thread, which is busy running this method, so the loading
            // layout always appears first and a callback replaces it later.
            loadingLayout.setVisibility(View.VISIBLE);
            activityEmptyScroll.setVisibility(View.GONE);
            notLoggedInLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates window, toolbar and status bar setup to ScreenUtils, each against the host
     * activity.
     */
    private void setupServices() {
        ScreenUtils.setupWindow(getActivity());
        ScreenUtils.setupToolbar(getActivity());
        ScreenUtils.setupStatusBar(getActivity());
    }

    /**
     * Binds every view field used later and registers this fragment as the click listener for the
     * header icon, the sign-up text, four "all" links and the account-updates row. Each id must
     * exist in fragment_messages, since most lookups are used at once.
     */
    private void initViews(View rootView) {
        backArrowLayout = rootView.findViewById(R.id.back_arrow_layout);
        // The back arrow stays hidden, and the title is fixed to the activity string resource.
        backArrowLayout.setVisibility(View.GONE);

        actionBarTitle = rootView.findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.activity));

        rightEndIcon = rootView.findViewById(R.id.iv_icon_right_end);
        rightEndIcon.setBackground(getResources().getDrawable(R.drawable.ic_go_to_chat));

        rightEndLayout = rootView.findViewById(R.id.layout_right_end);
        // The right-end icon is the chat shortcut; its layout is made visible and routed through
        // onClick.
        rightEndLayout.setVisibility(View.VISIBLE);
        rightEndLayout.setOnClickListener(this);

        notLoggedInLayout = rootView.findViewById(R.id.layout_not_logged_in);
        activityEmptyScroll = rootView.findViewById(R.id.scrollview_activity_empty);
        loadingLayout = rootView.findViewById(R.id.layout_loading);

        signUpText = rootView.findViewById(R.id.tv_signup);
        signUpText.setOnClickListener(this);

        noLikesLayout = rootView.findViewById(R.id.layout_on_no_likes);
        noCommentsLayout = rootView.findViewById(R.id.layout_on_no_comments);
        noMentionsLayout = rootView.findViewById(R.id.layout_on_no_mentions);
        noFollowersLayout = rootView.findViewById(R.id.layout_on_no_followers);

        likesRecycler = rootView.findViewById(R.id.recycler_view_likes);
        commentsRecycler = rootView.findViewById(R.id.recycler_view_comments);
        mentionsRecycler = rootView.findViewById(R.id.recycler_view_mentions);
        followersRecycler = rootView.findViewById(R.id.recycler_view_followers);

        // Recycler View Layout for Likes
        GridLayoutManager mManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        // Each recycler needs its own layout manager, because a RecyclerView rejects a manager
        // already attached to another one. A span count of 1 with vertical orientation makes each
        // one a single-column list.
        likesRecycler.setLayoutManager(mManager);

        // Recycler View Layout for Comments
        GridLayoutManager commentsManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        commentsRecycler.setLayoutManager(commentsManager);

        // Recycler View Layout for Mentions
        GridLayoutManager mentionsManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        mentionsRecycler.setLayoutManager(mentionsManager);

        // Recycler View Layout for Followers
        GridLayoutManager followersManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        followersRecycler.setLayoutManager(followersManager);

        accountUpdatesText = rootView.findViewById(R.id.tv_account_updates);
        likesAllText = rootView.findViewById(R.id.tv_activity_likes_all);
        commentsAllText = rootView.findViewById(R.id.tv_activity_comments_all);
        mentionsAllText = rootView.findViewById(R.id.tv_activity_mentions_all);
        followersAllText = rootView.findViewById(R.id.tv_activity_followers_all);
        updatesAllText = rootView.findViewById(R.id.tv_activity_updates_all);

        // The updates "all" link is hidden and gets no listener. The other four "all" links keep
        // the visibility the layout declares and are only ever switched on, by the response
        // parser.
        updatesAllText.setVisibility(View.GONE);
        likesAllText.setOnClickListener(this);
        commentsAllText.setOnClickListener(this);
        mentionsAllText.setOnClickListener(this);
        followersAllText.setOnClickListener(this);

        accountUpdatesLayout = rootView.findViewById(R.id.layout_account_updates);
        accountUpdatesLayout.setOnClickListener(this);
    }

    /**
     * Requests activities only when NetworkUtils reports a connection. Otherwise it shows the
     * alternate toast and sends nothing, leaving the layouts as inflated.
     */
    public void loadActivities() {
        boolean connected = NetworkUtils.isNetworkAvailable(getActivity());
        if (connected)
            fetchActivities();
        else ToastHelper.showAltToast(getActivity());
    }

    /**
     * Parses the reply top-down. A missing status key gives the default toast, a status other than
     * "success" shows the server's message in a dialog, and otherwise the data object feeds the
     * account-updates line and the four sections. A section whose array key is absent is left
     * untouched. Any exception, such as a list item lacking one of the read keys, stops the
     * remaining sections and shows the default toast.
     */
    public void handleActivitiesResponse(String activityResponse) {
        try {
            if (TextUtils.isEmpty(activityResponse) || activityResponse.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(getActivity());
            } else {
                JSONObject obj = new JSONObject(activityResponse);
                if (obj.has("status")) {
                    String status = obj.getString("status");
                    // Only the exact lowercase "success" passes; "Success" or an empty status
                    // takes the dialog branch.
                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null"))
                       AlertDialogHelper.showMessageDialog(getActivity(), obj.getString("message"));
                    else {
                        // getJSONObject throws if data is missing or is not an object, which ends
                        // parsing through the outer catch.
                        JSONObject dataObj  = obj.getJSONObject("data");

                        // Wrapped separately so that a missing last_login, or any other error
                        // here, is logged without skipping the list sections below.
                        try {
                            if (dataObj.optJSONObject("cylelix_live") != null) {
                                JSONObject updateObj = dataObj.getJSONObject("cylelix_live");
                                String lastLogin = updateObj.getString("last_login");
                                String accountUpdateString = "Account updates: " + lastLogin;
                                accountUpdatesText.setText(accountUpdateString);

                                // The plain-text label set just above is replaced at once by this
                                // HTML version, which draws the label in black and the last_login
                                // value in grey.
                                String htmlString = "<font color=#000000>Account updates:  </font> <font color=#909090>" + lastLogin + "</font>";
                                accountUpdatesText.setText(Html.fromHtml(htmlString));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // optJSONArray returns null when the key is absent or holds a non-array,
                        // so such replies leave this section's views unchanged.
                        if (dataObj.optJSONArray("list_likes") != null) {
                        JSONArray jsonArrayLikes = dataObj.getJSONArray("list_likes");

                        likesList = null;
                            likesList = new ArrayList<>();

                        // Every item must have all the read keys. getString throws on a missing
                        // one, and that aborts the whole parse, not just this item.
                        for (int i = 0; i < jsonArrayLikes.length(); i++) {
                            JSONObject jsonObject = jsonArrayLikes.getJSONObject(i);
                            ActivityModel model = new ActivityModel();
                            model.setUserID(jsonObject.getString("user_id"));
                            model.setmUserImagUrl(jsonObject.getString(""));
                            model.setActivityTime(jsonObject.getString("date_since"));
                            model.setContentUniqueID(jsonObject.getString("content_unique_id"));
                            model.setFullname(jsonObject.getString("full_name"));
                            model.setUsername(jsonObject.getString("user_name"));
                            model.setVideoThumbnailUrl(jsonObject.getString("thumb_image"));

                            likesList.add(model);
                        }

                        // An empty array shows the no-likes layout and hides the recycler. A
                        // nonempty one gets an adapter that receives this fragment as its
                        // listener. Example: 1 like shows only the recycler, while 2 or more also
                        // reveal the "all" link.
                        if (likesList != null && likesList.size() > 0) {
                            adapter = new ActivityAdapter(getActivity(), likesList, ActivityFragment.this);
                            likesRecycler.setAdapter(adapter);
                            noLikesLayout.setVisibility(View.GONE);
                            likesRecycler.setVisibility(View.VISIBLE);

                            if (likesList.size() >= 2)
                                likesAllText.setVisibility(View.VISIBLE);
                        } else {
                            noLikesLayout.setVisibility(View.VISIBLE);
                            likesRecycler.setVisibility(View.GONE);
                            }
                        }

                        // Comments read the same keys as likes plus comment, and use the
                        // list-and-context adapter constructor.
                        if (dataObj.optJSONArray("list_comments") != null) {
                            JSONArray jsonArrayComments = dataObj.getJSONArray("list_comments");

                            commentsList = null;
                            commentsList = new ArrayList<>();

                            for (int i = 0; i < jsonArrayComments.length(); i++) {
                                JSONObject jsonObject = jsonArrayComments.getJSONObject(i);
                                ActivityModel model = new ActivityModel();

                                model.setUserID(jsonObject.getString("user_id"));
                                model.setmUserImagUrl(jsonObject.getString(""));
                                model.setActivityTime(jsonObject.getString("date_since"));
                                model.setContentUniqueID(jsonObject.getString("content_unique_id"));
                                model.setFullname(jsonObject.getString("full_name"));
                                model.setUsername(jsonObject.getString("user_name"));
                                model.setVideoThumbnailUrl(jsonObject.getString("thumb_image"));
                                model.setComment(jsonObject.getString("comment"));

                                commentsList.add(model);
                            }

                            if (commentsList != null && commentsList.size() > 0) {
                                ActivityAdapter adapter = new ActivityAdapter(commentsList, getActivity());
                                adapter.setListener(new ActivityAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int pos, View view) {

                                    }
                                });
                                commentsRecycler.setAdapter(adapter);

                                noCommentsLayout.setVisibility(View.GONE);
                                commentsRecycler.setVisibility(View.VISIBLE);

                                if (commentsList.size() >= 2)
                                    commentsAllText.setVisibility(View.VISIBLE);
                            } else {
                                noCommentsLayout.setVisibility(View.VISIBLE);
                                commentsRecycler.setVisibility(View.GONE);
                            }
                        }

                        // Mentions read the same keys as likes but are shown through the
                        // list-and-context adapter with no listener.
                        if (dataObj.optJSONArray("list_mentions") != null) {
                            JSONArray jsonArrayMentions = dataObj.getJSONArray("list_mentions");

                            mentionsList = null;
                            mentionsList = new ArrayList<>();

                            for (int i = 0; i < jsonArrayMentions.length(); i++) {
                                JSONObject jsonObject = jsonArrayMentions.getJSONObject(i);
                                ActivityModel model = new ActivityModel();

                                model.setUserID(jsonObject.getString("user_id"));
                                model.setmUserImagUrl(jsonObject.getString(""));
                                model.setActivityTime(jsonObject.getString("date_since"));
                                model.setContentUniqueID(jsonObject.getString("content_unique_id"));
                                model.setFullname(jsonObject.getString("full_name"));
                                model.setUsername(jsonObject.getString("user_name"));
                                model.setVideoThumbnailUrl(jsonObject.getString("thumb_image"));

                                mentionsList.add(model);
                            }

                            if (mentionsList != null && mentionsList.size() > 0) {
                                ActivityAdapter adapter = new ActivityAdapter(mentionsList, getActivity());
                                mentionsRecycler.setAdapter(adapter);
                                noMentionsLayout.setVisibility(View.GONE);
                                mentionsRecycler.setVisibility(View.VISIBLE);

                                if (mentionsList.size() >= 2)
                                    mentionsAllText.setVisibility(View.VISIBLE);
                            } else {
                                noMentionsLayout.setVisibility(View.VISIBLE);
                                mentionsRecycler.setVisibility(View.GONE);
                            }
                        }

                        // Followers also read is_following with getBoolean, which throws unless
                        // the value is a boolean or a true/false string. They are shown through
                        // ActivityFollowersAdapter.
                        if (dataObj.optJSONArray("list_followers") != null) {
                            JSONArray jsonArrayLikes = dataObj.getJSONArray("list_followers");
                            System.out.println("jsonArrayLikes -- " + jsonArrayLikes);

                            followersList = null;
                            followersList = new ArrayList<>();

                            for (int i = 0; i < jsonArrayLikes.length(); i++) {
                                JSONObject jsonObject = jsonArrayLikes.getJSONObject(i);
                                ActivityModel model = new ActivityModel();
                                model.setUserID(jsonObject.getString("user_id"));
                                model.setmUserImagUrl(jsonObject.getString(""));
                                model.setActivityTime(jsonObject.getString("date_since"));
                                model.setContentUniqueID(jsonObject.getString("content_unique_id"));
                                model.setFullname(jsonObject.getString("full_name"));
                                model.setUsername(jsonObject.getString("user_name"));
                                model.setVideoThumbnailUrl(jsonObject.getString("thumb_image"));
                                model.setFollowing(jsonObject.getBoolean("is_following"));

                                followersList.add(model);
                            }

                            if (followersList != null && followersList.size() > 0) {
                                ActivityFollowersAdapter adapter = new ActivityFollowersAdapter(followersList, getActivity());
                                followersRecycler.setAdapter(adapter);

                                noFollowersLayout.setVisibility(View.GONE);
                                followersRecycler.setVisibility(View.VISIBLE);

                                // Same threshold as the other sections: the "all" link appears
                                // only from two followers upward.
                                if (followersList.size() >= 2)
                                    followersAllText.setVisibility(View.VISIBLE);
                            } else {
                                noFollowersLayout.setVisibility(View.VISIBLE);
                                followersRecycler.setVisibility(View.GONE);
                            }
                        }

                    }
                } else ToastHelper.showDefaultToast(getActivity());

            }

        } catch (Exception e) {
            // Any failure in parsing or view updates ends here with a logged trace and the default
            // toast. Sections already filled before the failure keep their new contents.
            e.printStackTrace();
            ToastHelper.showDefaultToast(getActivity());
        }
    }


    @Override
    public void onActivitySelected(ActivityModel course) {

    }

    /**
     * Routes taps by comparing view identity against the stored fields, so only views bound in
     * initViews match.
     */
    @Override
    public void onClick(View view) {
        if (view == rightEndLayout) {
            Intent i = null;
            // Chat shortcut: logged-in users go to direct messages, and everyone else goes to the
            // sign-up popup.
            if (UserPrefs.getInstance().isLoggedIn())
                i = new Intent(getActivity(), DirectMessagesActivity.class);
            else
                i = new Intent(getActivity(), SignUpPopupActivity.class);

            startActivity(i);

        } else if (view == signUpText) {
            Intent i = new Intent(getActivity(), SignUpPopupActivity.class);
            startActivity(i);

        } else if (view == likesAllText) {
            Intent i = new Intent(getActivity(), AllActivitiesActivity.class);
            // Each "all" link opens the same AllActivitiesActivity and differs only in the
            // KEY_TYPE extra: likes, comments, mentions or followers.
            i.putExtra("KEY_TYPE", "likes");
            startActivity(i);
        } else if (view == commentsAllText) {
            Intent i = new Intent(getActivity(), AllActivitiesActivity.class);
            i.putExtra("KEY_TYPE", "comments");
            startActivity(i);
        } else if (view == mentionsAllText) {
            Intent i = new Intent(getActivity(), AllActivitiesActivity.class);
            i.putExtra("KEY_TYPE", "mentions");
            startActivity(i);
        } else if (view == followersAllText) {
            Intent i = new Intent(getActivity(), AllActivitiesActivity.class);
            i.putExtra("KEY_TYPE", "followers");
            startActivity(i);
        } else if (view == accountUpdatesLayout) {
            // The account-updates row opens its own screen with no extras.
            Intent i = new Intent(getActivity(), AllCylelixUpdatesActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();

    }
}
