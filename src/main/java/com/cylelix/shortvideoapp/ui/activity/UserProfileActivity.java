/*
 * Displays another user's profile, pages through that user's own and liked videos, and lets the
 * signed-in user follow, restrict, block, report or share the account. onCreate reads the target
 * from the intent, either as a creator id or as a mention username. fetchProfile then requests the
 * header, and parseProfileUpdate fills it and calls loadMoreVideos. That reply goes to
 * parseFullProfile: the first page builds both lists and the two-tab pager, and later pages,
 * requested when the NestedScrollView reaches its bottom, append to them. Follow, restrict, block
 * and report each flip their flag before an AsyncTask posts it, and the matching handle*Response
 * method keeps the flip or reverts it according to the server's reply. creatorId, username,
 * searchType and videoOffset are static and so are shared by every instance of this screen.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.model.ReportReasons;
import com.cylelix.shortvideoapp.model.TopicsBeen;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.CircleRectView;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ShareHtmlBuilder;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import unnamed.HttpUtils;
import unnamed.HeaderUtils;
import unnamed.ShareAppsAdapter;
import unnamed.AllVideosFragment2;
import unnamed.RequestQueueHolder;
import unnamed.AppConstants;
import unnamed.Messages;
import unnamed.FavouriteVideosFragment;
import unnamed.ReportReasonsAdapter;

public class UserProfileActivity extends LocaleActivity implements View.OnClickListener {

    /**
     * Static, so the value outlives this instance. Requests identify the profile by it whenever it
     * is non-empty and not the text "null"; otherwise they fall back to username. It is
     * set from the launching intent's KEY_CREATOR_ID, cleared without one, and then taken from
     * the profile reply's user_id.
     */
    public static String creatorId = "";
    /**
     * Compared case-insensitively with SEARCH_BY_NAME in fetchProfile and loadMoreVideos to pick
     * the by-name endpoint. onBackPressed clears it to an empty string, and readIntentExtras sets
     * it only when the intent has no creator id.
     */
    public static String searchType = "";
    /**
     * Mention username with every "@" removed. It is sent only when creatorId is empty or "null",
     * and loadOrRedirect compares it with the signed-in user's name.
     */
    public static String username = "";
    private TextView actionBarTitle;
    private RelativeLayout backArrowLayout;
    private LinearLayout followLayout, instagramLayout, moreLayout,
            emailLayout, youtubeLayout, descriptionLayout, totalLayout, llProfileEmailMeta;
    private ImageView optionsMenuIcon, officialBadge;
    private LinearLayout followersLayout, followingLayout;
    private ProgressBar progressBar;
    private TextView followersValue, followingValue, likesValue, profileName, professionView,
            descriptionView, youtubeView, profileMetaPipe, followButtonText, youtubePipeView;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private NestedScrollView scrollView;
    private CircleRectView profileImage;
    /**
     * isFollowing is flipped before FollowTask runs, and handleFollowResponse flips it back when
     * the server does not confirm. followChanged becomes true once a change is confirmed, or once
     * a child screen reports FollowStatus; onBackPressed then returns the state to the caller.
     */
    private boolean isFollowing, followChanged = false;
    private BottomSheetDialog optionsSheet;
    private Dialog restrictDialog, unrestrictedDialog, blockDialog, blockedDialog, userNotExistDialog;
    /**
     * These are the sizes of the last page received for each list, not running totals. The scroll
     * listener asks for another page only while at least one of them is above zero.
     */
    private int videoCount = 0, likedVideoCount = 0;
    /**
     * Backing lists for the two pager tabs. The first page replaces them with new lists and later
     * pages append to them. After each change the tab fragments are handed these same list objects
     * again.
     */
    private ArrayList<FeedNewsBeen> videos = new ArrayList<>(), likedVideos = new ArrayList<>();
    /**
     * Static paging offset sent with every profile and video request. onCreate sets it to zero. It
     * advances by 15 after the first page and after each later page that is not empty in both
     * lists, e.g. 0, then 15, then 30.
     */
    public static int videoOffset;
    /**
     * Set only when the profile's email is non-empty and not "null". The email row's click handler
     * checks the same two conditions again before calling sendEmail.
     */
    private String email = "";
    private boolean isVerified = false;
    /**
     * isRestricted, isBlocked and isReported start from the server flags in the profile reply. The
     * user's actions toggle them before each request is sent, and the handle*Response methods
     * toggle them back when a reply is rejected.
     */
    private boolean isRestricted = false;
    /**
     * restrictTargetId, blockTargetId and reportTargetId are copied from creatorId in
     * readIntentExtras, and again from the profile reply's user_id in parseProfileUpdate.
     */
    private String restrictTargetId = "";
    private boolean isBlocked = false;
    private String blockTargetId = "";
    private boolean isReported = false;
    private String reportTargetId = "";
    /**
     * Holds the reason chosen in the report sheet. ReportTask sends it, and handleReportResponse
     * logs it once the report is accepted.
     */
    private String reportReason = "";
    private BottomSheetDialog restrictInfoSheet, reportSheet;
    private String profilePicUrl = "";
    /**
     * Created on the thread that constructs the activity. It is used only to dismiss the
     * confirmation dialogs 3000 ms after they are shown.
     */
    private Handler handler = new Handler();
    /**
     * Numeric copy of the follower label. Each confirmed follow change, or each FollowStatus
     * result from a child screen, moves it and the label together by one, so no refetch is needed.
     */
    private int followerCount = 0;
    /**
     * True until parseFullProfile accepts its first page. While true, parseProfileUpdate fills the
     * header, fetchVideos shows the central progress bar, and parseFullProfile builds the pager
     * instead of appending.
     */
    private boolean firstLoad = true;
    /**
     * Set false when a later page comes back with both lists empty, which stops scroll-triggered
     * paging for the rest of this instance.
     */
    private boolean hasMoreVideos = true;
    /**
     * Keeps the scroll listener from starting a second page request while one is pending.
     * fetchVideos sets it, and either parser clears it, as does the error listener in
     * fetchVideos.
     */
    private boolean loading = false;
    /**
     * Default share URL. The profile reply replaces it with user_share_link, and the share sheet
     * always sends the current value.
     */
    private String shareLink = "http://profiles.example/profile/45662566";
    /**
     * shareTarget records the lowercase app key last passed to shareToApp. shareText supplies the
     * email subject and the leading text of other shares. instaLink is filled only from a
     * non-empty, non-"null" insta_link.
     */
    private String shareTarget = "", shareText = "Check out Vidora user", instaLink = "";
    /**
     * Text taken from a child screen's LikeUnLikeVideos extra. It is held until onBackPressed
     * returns it to this screen's caller, and is then cleared.
     */
    private String likeUnlikeResult = "";
    /**
     * This instance's copies of the shared static target and paging values, saved in onPause and
     * put back in onResume.
     */
    private String ownCreatorId = "", ownSearchType = "", ownUsername = "";
    private int ownVideoOffset = 0;
    private boolean ownStateSaved = false;
    LinearLayout loadingLayout;
    ProfilePagerAdapter pagerAdapter;
    /**
     * Tab fragments keyed by pager position, written by ProfilePagerAdapter.createFragment and
     * once by parseFullProfile. getFragment returns null for a position with no entry.
     */
    SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    /**
     * Posts the already-toggled isRestricted for restrictTargetId on a RestrictTask. Without a
     * network, only the no-internet toast is shown.
     */
    private void requestRestrict() {
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isNetWorkAvailable) {
            new RestrictTask().execute(AppConstants.URL_RESTRICT_USER);
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
        }
    }

    /**
     * Requests one page of videos for the current videoOffset from url and hands the reply to
     * parseFullProfile. On the first load the scroll view and loading row are hidden behind the
     * central progress bar. On later loads only the loading row is shown below the existing
     * content.
     */
    private void fetchVideos(String url) {
        try {
            // Set before the request is built, so a scroll event arriving meanwhile cannot start a
            // second page.
            loading = true;
            loadingLayout.setVisibility(View.VISIBLE);
            // The loading row is first made visible and then hidden again here, so on the first
            // load only the progress bar shows.
            if (firstLoad) {
                progressBar.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            // Every request carries the signed-in user's id, device id and session id, followed by
            // the profile key and the offset.
            JSONObject params = new JSONObject();
            params.put(AppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
            params.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            params.put(AppConstants.KEY_SESSION_ID, UserPrefs.getInstance().getSessionId());
            // The creator id takes priority. An empty value or the literal text "null" makes the
            // request identify the profile by username instead.
            if (!TextUtils.isEmpty(creatorId) && !creatorId.equalsIgnoreCase("null")) {
                params.put(AppConstants.KEY_OFFSET, videoOffset);
                params.put(AppConstants.KEY_CREATOR_ID, creatorId);
            } else {
                params.put(AppConstants.KEY_OFFSET, videoOffset);
                params.put(AppConstants.KEY_USER_NAME, username);
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(1, url, params, new Response.Listener<JSONObject>() {

                // The reply object is turned back into a string so parseFullProfile can parse it
                // the same way as text. That parser also clears the loading flag and shows the
                // scroll view.
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        Log.e("UserProfileResp", response.toString());
                        progressBar.setVisibility(View.GONE);
                        String result = response.toString();
                        parseFullProfile(result);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    final NetworkResponse response = error.networkResponse;
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                    loadingLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    // A server error that carries a response also has its body decoded, using the
                    // charset named in the response headers, falling back to utf-8.
                    if (error instanceof ServerError && response != null) {
                        try {
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            loadingLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            String jsonError = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            // Couldn't properly decode data to string
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    String accessToken = HeaderUtils.getJwtToken();
                    headers.put(AppConstants.HEADER_AUTHORIZATION, accessToken);
                    return headers;
                }
            };
            // Adds the request to the queue held by RequestQueueHolder. The two listeners above
            // receive its outcome.
            RequestQueueHolder.getRequestQueue(UserProfileActivity.this).add(jsObjRequest);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the profile header for creatorId, or for username when there is no usable creator
     * id, and passes the reply to parseProfileUpdate. It sends the same identifying fields and
     * offset as fetchVideos.
     */
    private void fetchProfile() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            JSONObject params = new JSONObject();
            params.put(AppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
            params.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            params.put(AppConstants.KEY_SESSION_ID, UserPrefs.getInstance().getSessionId());
            if (!TextUtils.isEmpty(creatorId) && !creatorId.equalsIgnoreCase("null")) {
                params.put(AppConstants.KEY_OFFSET, videoOffset);
                params.put(AppConstants.KEY_CREATOR_ID, creatorId);
            } else {
                params.put(AppConstants.KEY_OFFSET, videoOffset);
                params.put(AppConstants.KEY_USER_NAME, username);
            }
            String url = AppConstants.URL_USER_PROFILE;

            // The match is case-insensitive, so any casing of SEARCH_BY_NAME selects the by-name
            // endpoint for the header request.
            if (!TextUtils.isEmpty(searchType) && searchType.equalsIgnoreCase("SEARCH_BY_NAME"))
                url = AppConstants.URL_USER_PROFILE_BY_NAME;

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(1, url, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        // The progress bar stays visible while the reply is parsed. On the first
                        // load, parseProfileUpdate calls fetchVideos, and the video reply is what
                        // hides the bar.
                        progressBar.setVisibility(View.VISIBLE);
                        String result = response.toString();
                        parseProfileUpdate(result);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    final NetworkResponse response = error.networkResponse;
                    // Only a server error with a response hides the progress bar here. Any other
                    // failure leaves it as it was.
                    if (error instanceof ServerError && response != null) {
                        try {
                            progressBar.setVisibility(View.GONE);
                            String jsonError = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            // Couldn't properly decode data to string
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Same header pair as the video request: JSON content type plus the token from
                    // HeaderUtils.
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    headers.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getJwtToken());
                    return headers;
                }
            };
            RequestQueueHolder.getRequestQueue(UserProfileActivity.this).add(jsObjRequest);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restyles the follow button from isFollowing alone. Every path that flips or restores the
     * flag calls this afterwards so the button matches the flag.
     */
    private void setFollowButtonState() {
        if (isFollowing) {
            followButtonText.setText(getResources().getString(R.string.following));
            followButtonText.setTextColor(getResources().getColor(R.color.heading_color_dark));
            followLayout.setBackground(getResources().getDrawable(R.drawable.btn_following_user_profile));
        } else {
            followButtonText.setText(getResources().getString(R.string.follow));
            followButtonText.setTextColor(getResources().getColor(R.color.white));
            followLayout.setBackground(getResources().getDrawable(R.drawable.btn_active));
        }
    }

    /**
     * Binds the top bar. The title and the official badge start hidden: readIntentExtras or the
     * profile reply reveal the title, and the badge appears only for a verified user.
     */
    private void initActionBar() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        actionBarTitle = findViewById(R.id.actionBarTitleProfileActivity);
        optionsMenuIcon = findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsMenuIcon.setOnClickListener(this);
        officialBadge = findViewById(R.id.ivOfficialAccountProfileActivity);
        officialBadge.setVisibility(View.GONE);
        actionBarTitle.setVisibility(View.GONE);
    }

    /**
     * Binds the header views and registers this activity as the click listener for the rows that
     * onClick handles. It also installs the scroll listener that drives paging.
     */
    private void initViews() {
        followersLayout = findViewById(R.id.llFollowersActivityProfile);
        followingLayout = findViewById(R.id.llFollowingActivityProfile);
        followersLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        followersValue = findViewById(R.id.tvFollowersValueActivityProfile);
        followingValue = findViewById(R.id.tvFollowingValueActivityProfile);
        likesValue = findViewById(R.id.tvLikesValueActivityProfile);
        profileName = findViewById(R.id.tvProfileNameActivityProfile);
        professionView = findViewById(R.id.tvUserProfessionActivityProfile);
        descriptionView = findViewById(R.id.tvProfileDescriptionActivityProfile);
        youtubeView = findViewById(R.id.tvProfileYoutubeActivityProfile);
        followLayout = findViewById(R.id.llProfileActionFollowActivityProfile);
        instagramLayout = findViewById(R.id.llProfileActionInstagramActivityProfile);
        moreLayout = findViewById(R.id.llProfileActionMoreActivityProfile);
        followButtonText = findViewById(R.id.tvProfileActionFollowActivityProfile);
        profileMetaPipe = findViewById(R.id.tvProfileMetaPipeActivityProfile);
        // The profession view is shown through profileName, so the pipe separator is hidden from
        // the start. The parsers only ever hide it, never show it.
        profileMetaPipe.setVisibility(View.GONE);
        youtubePipeView = findViewById(R.id.tvProfileYoutubePipeActivityProfile);
        emailLayout = findViewById(R.id.llProfileEmailActivityProfile);
        youtubeLayout = findViewById(R.id.llProfileYoutubeActivityProfile);
        descriptionLayout = findViewById(R.id.llProfileDescriptionActivityProfile);
        llProfileEmailMeta = findViewById(R.id.llProfileEmailMetaActivityProfile);
        profileImage = findViewById(R.id.iv_profile_image);
        emailLayout.setOnClickListener(this);
        youtubeLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        totalLayout = findViewById(R.id.llTotalLayoutActivityProfile);
        // INVISIBLE rather than GONE keeps the header's space in the layout until a profile reply
        // makes it visible.
        totalLayout.setVisibility(View.INVISIBLE);
        loadingLayout = findViewById(R.id.llLoadingActivityProfile);
        progressBar = findViewById(R.id.progressBar_common);
        // Hidden at start; fetchProfile shows it as soon as the first request goes out.
        progressBar.setVisibility(View.GONE);
        scrollView = findViewById(R.id.nestedScrollViewUserProfile);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child holds the content. The bottom is reached when scrollY is at least
                // its height minus the viewport height, e.g. content of 3000 px in a 1200 px
                // viewport triggers at scrollY 1800 or more.
                View view = v.getChildAt(v.getChildCount() - 1);
                // Load the next page once the bottom of the content is reached while scrolling down
                if (view != null && scrollY >= (view.getMeasuredHeight() - v.getMeasuredHeight())) {
                    // Only a downward scroll can start a page, and only when no request is pending
                    // and no empty page has ended paging.
                    if (scrollY > oldScrollY && hasMoreVideos && !loading) {
                        // If the last page held no videos in either list, nothing is requested.
                        // This also covers a first page that was empty in both lists, a case that
                        // leaves hasMoreVideos true.
                        if (videoCount > 0 || likedVideoCount > 0)
                            loadMoreVideos();
                    }
                }
            }
        });
    }


    /**
     * Attaches the two-tab pager and links the tab strip to it. In the listener passed to
     * tabLayout.addOnTabSelectedListener, onTabReselected does nothing. onTabSelected passes the active drawables to
     * tab.setIcon and onTabUnselected the inactive ones, choosing by tab.getPosition() and, for values other than
     * 0, by whether likedVideos is empty. The TabLayoutMediator strategy supplies the starting
     * drawables.
     */
    private void setupViewPager() {
        Log.e("setviewpager", "here");
        viewPager = (ViewPager2) findViewById(R.id.pagerActivityProfile);
        // Called only from the first accepted page in parseFullProfile, after videos and
        // likedVideos are filled. createFragment reads those lists when the pager first builds
        // each tab.
        pagerAdapter = new ProfilePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tabLayoutActivityProfile);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0)
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_all_active));
                else {
                    // The second tab's drawable reflects likedVideos at the moment of the
                    // callback, so it follows whatever liked pages have loaded so far.
                    if (likedVideos.size() != 0)
                        tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_favorite_active));
                    else
                        tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_no_favorites_active));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0)
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_all_inactive));
                else {
                    if (likedVideos.size() != 0)
                        tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_favorite_inactive));
                    else
                        tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_no_favorites_inactive));
                }
            }
        });

        // onConfigureTab gives position 0 the all-active drawable and the other tab the
        // favourite-inactive drawable, whether or not likedVideos is empty.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int pos) {
                if (pos == 0)
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_all_active));
                else
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_favorite_inactive));
            }
        }).attach();
    }

    /**
     * Sends url as plain text to one fixed app package chosen by the lowercase app key, logging
     * the share first. Only the email branch also adds shareText as the subject. Any other key
     * leaves the package unset, so the intent is an implicit share.
     */
    private void shareToApp(String url, String app) {
        Intent shareApp = new Intent(Intent.ACTION_SEND);
        shareApp.setType("text/plain");
        // Each recognised key logs its own channel name with the viewer's id and creatorId before
        // the package is set.
        if (app.equalsIgnoreCase("whatsapp")) {
            EventLogger.userProfileShared(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), creatorId, "Whatsapp");
            shareApp.setPackage("com.whatsapp");
        } else if (app.equalsIgnoreCase("facebook")) {
            EventLogger.userProfileShared(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), creatorId, "Facebook");
            shareApp.setPackage("com.facebook.katana");
        } else if (app.equalsIgnoreCase("instagram")) {
            EventLogger.userProfileShared(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), creatorId, "Instagram");
            shareApp.setPackage("com.instagram.android");
        } else if (app.equalsIgnoreCase("email")) {
            EventLogger.userProfileShared(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), creatorId, "Gmail");
            shareApp.putExtra(Intent.EXTRA_SUBJECT, shareText);
            shareApp.setPackage("com.google.android.gm");
        }
        shareApp.putExtra(Intent.EXTRA_TEXT, url);
        // If the chosen package cannot handle the intent, startActivity throws. The exception
        // surfaces in the share sheet's click handler, which catches and prints it.
        startActivity(shareApp);
    }

    /**
     * Confirmation dialog for blocking. Confirming flips isBlocked and then calls requestBlock, so
     * BlockTask posts the new state and handleBlockResponse reverts it if the server rejects it.
     */
    private void showBlockDialog() {
        try {
            blockDialog = new Dialog(UserProfileActivity.this, R.style.DialogRoundCorners);
            blockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            blockDialog.setContentView(R.layout.dialog_block_account_user_profile);
            TextView blockButton = (TextView) blockDialog.findViewById(R.id.tvBlockBlockDialogUserProfile);
            TextView cancelButton = (TextView) blockDialog.findViewById(R.id.tvCancelBlockDialogUserProfile);
            // The label follows isBlocked, although the options sheet opens this dialog only while
            // the account is not blocked.
            blockButton.setText(isBlocked ? getResources().getString(R.string.unblock) : getResources().getString(R.string.tv_block));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockDialog.dismiss();
                }
            });
            blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flip must come before requestBlock, because BlockTask reads isBlocked
                    // when its background work runs.
                    isBlocked = !isBlocked;
                    blockDialog.dismiss();
                    requestBlock();
                }
            });
            blockDialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after a confirmed block. It cancels optionsSheet first, which requires that the
     * options sheet was built earlier; that is always the case here, since blocking starts from
     * it. The dialog then closes itself after 3000 ms.
     */
    private void showBlockedDialog() {
        optionsSheet.cancel();
        try {
            blockedDialog = new Dialog(UserProfileActivity.this, R.style.DialogRoundCorners);
            blockedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            blockedDialog.setContentView(R.layout.dialog_blocked_user_profile);
            // This local shadows the profileName field, so the header name is reached through
            // this. to build the dialog title.
            TextView profileName = (TextView) blockedDialog.findViewById(R.id.tvTitleBlockedDialogUserProfile);
            profileName.setText(this.profileName.getText().toString() + " " + getResources().getString(R.string.blocked));
            blockedDialog.show();
            // The delayed dismiss reads blockedDialog when it runs, so it acts on whichever dialog
            // the field holds at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    blockedDialog.dismiss();
                }
            }, 3000);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new options sheet each time it is opened, with labels taken from the current
     * restrict, block and report flags. Restrict, block and report require a signed-in user whose
     * id is neither empty nor "0"; otherwise the sign-up popup opens instead.
     */
    private void showOptionsSheet() {
        try {
            // The sheet view is inflated without a parent, because
            // BottomSheetDialog.setContentView places it.
            View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_user_profile, null);
            optionsSheet = new BottomSheetDialog(UserProfileActivity.this, R.style.CustomBottomSheetDialogTheme);
            optionsSheet.setContentView(sheetView);
            optionsSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView restrict = sheetView.findViewById(R.id.tvRestrictUserProfile);
            TextView block = sheetView.findViewById(R.id.tvBlockUserProfile);
            TextView report = sheetView.findViewById(R.id.tvReportUserProfile);
            TextView share = sheetView.findViewById(R.id.tvShareUserProfile);
            TextView cancel = sheetView.findViewById(R.id.tvCancelUserProfile);

            block.setText(isBlocked ? getResources().getString(R.string.unblock) : getResources().getString(R.string.tv_block));
            restrict.setText(isRestricted ? getResources().getString(R.string.unrestrict) : getResources().getString(R.string.restrict));
            report.setText(isReported ? getResources().getString(R.string.reported) : getResources().getString(R.string.report));
            restrict.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsSheet.cancel();
                    boolean isUserLogin = UserPrefs.getInstance().isUserLoggedIn();
                    String userID = UserPrefs.getInstance().getUserId();
                    // This login test repeats in each action below: logged in, with a non-empty id
                    // that is not "0".
                    if (isUserLogin && !TextUtils.isEmpty(userID) && !userID.equals("0")) {
                        // Flipped before sending so RestrictTask posts the new state.
                        // handleRestrictResponse flips it back when the reply is rejected.
                        isRestricted = !isRestricted;
                        requestRestrict();
                    } else {
                        Intent i = new Intent(UserProfileActivity.this, SignUpPopupActivity.class);
                        startActivity(i);
                    }
                }
            });
            block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsSheet.cancel();
                    boolean isUserLogin = UserPrefs.getInstance().isUserLoggedIn();
                    String userID = UserPrefs.getInstance().getUserId();
                    if (isUserLogin && !TextUtils.isEmpty(userID) && !userID.equals("0")) {
                        // Unblocking needs no confirmation and is sent at once. Blocking goes
                        // through showBlockDialog, which flips the flag only after the user
                        // confirms.
                        if (isBlocked) {
                            isBlocked = !isBlocked;
                            requestBlock();
                        } else {
                            showBlockDialog();
                        }
                    } else {
                        Intent i = new Intent(UserProfileActivity.this, SignUpPopupActivity.class);
                        startActivity(i);
                    }
                }
            });
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsSheet.cancel();
                    boolean isUserLogin = UserPrefs.getInstance().isUserLoggedIn();
                    String userID = UserPrefs.getInstance().getUserId();
                    if (isUserLogin && !TextUtils.isEmpty(userID) && !userID.equals("0")) {
                        // An account already flagged as reported, whether by the profile reply or
                        // by an earlier submit, is not reported again; a toast is shown instead.
                        if (!isReported) {
                            showReportSheet();
                        } else {
                            Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.account_reported_already), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent i = new Intent(UserProfileActivity.this, SignUpPopupActivity.class);
                        startActivity(i);
                    }
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsSheet.cancel();
                    showShareSheet(1);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsSheet.cancel();
                }
            });
            // The sheet is shown only after every listener is attached. Any failure while building
            // it is printed and no sheet appears.
            optionsSheet.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the supported share targets that are installed, in the order the package manager
     * returns them, and always appends CopyLink and Other. A click dismisses the sheet and routes
     * the current shareLink by the clicked item's display name.
     */
    private void showShareSheet(int pos) {
        try {
            View shareSheetView = getLayoutInflater().inflate(R.layout.dialog_share_video_bottom_sheet, null);
            BottomSheetDialog shareSheet = new BottomSheetDialog(this);
            shareSheet.setContentView(shareSheetView);
            shareSheet.show();

            RecyclerView shareItemList = shareSheetView.findViewById(R.id.iv_recyclerview_social_apps);
            shareItemList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            PackageManager pm = getPackageManager();
            // Every installed package is compared case-insensitively with five fixed package
            // names. Each match adds one item whose display name the click handler matches again.
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            ArrayList<TopicsBeen> topics = new ArrayList<>();
            for (ApplicationInfo packageInfo : packages) {
                TopicsBeen item = new TopicsBeen();
                if (packageInfo.packageName.equalsIgnoreCase("com.whatsapp")) {

                    item.setTopicName("WhatsApp");
                    topics.add(item);

                } else if (packageInfo.packageName.equalsIgnoreCase("com.facebook.katana")) {

                    item.setTopicName("Facebook");
                    topics.add(item);
                } else if (packageInfo.packageName.equalsIgnoreCase("com.instagram.android")) {
                    item.setTopicName("Instagram");
                    topics.add(item);
                } else if (packageInfo.packageName.equalsIgnoreCase("com.twitter.android")) {
                    item.setTopicName("Twitter");
                    topics.add(item);
                } else if (packageInfo.packageName.equalsIgnoreCase("com.google.android.gm")) {
                    item.setTopicName("Email");
                    topics.add(item);
                }
            }
            // CopyLink and Other are added whatever is installed, so the sheet always has at least
            // two items.
            TopicsBeen item = new TopicsBeen();
            item.setTopicName("CopyLink");
            topics.add(item);

            item = new TopicsBeen();
            item.setTopicName("Other");
            topics.add(item);

            ShareAppsAdapter mAdapter = new ShareAppsAdapter(topics);
            shareItemList.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new ShareAppsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    try {
                        shareSheet.dismiss();
                        // shareLink is read at click time, so a link that arrived with the profile
                        // reply is used even if the sheet was opened earlier.
                        String link = shareLink;
                        // Routing compares the display name case-insensitively, and the names must
                        // match those added above. For example, the item named "Email" maps to
                        // shareToApp with the key "email".
                        String clickedName = topics.get(position).getTopicName();
                        if (!TextUtils.isEmpty(clickedName) && clickedName.equalsIgnoreCase("whatsapp")) {
                            shareTarget = "whatsapp";
                            shareToApp(link, shareTarget);
                        } else if (!TextUtils.isEmpty(clickedName) && clickedName.equalsIgnoreCase("twitter")) {
                            shareTarget = "twitter";
                            shareViaTwitter(link);
                        } else if (!TextUtils.isEmpty(clickedName) && clickedName.equalsIgnoreCase("SMS")) {
                            shareViaSms(link);
                        } else if (!TextUtils.isEmpty(clickedName) && clickedName.equalsIgnoreCase("facebook")) {
                            shareTarget = "facebook";
                            shareToApp(link, shareTarget);
                        } else if (!TextUtils.isEmpty(clickedName) && clickedName.equalsIgnoreCase("instagram")) {
                            shareTarget = "instagram";
                            shareToApp(link, shareTarget);
                        } else if (!TextUtils.isEmpty(clickedName) && clickedName.equalsIgnoreCase("other")) {
                            shareViaOther(link);
                        } else if (!TextUtils.isEmpty(clickedName) && clickedName.equalsIgnoreCase("Email")) {
                            shareTarget = "email";
                            shareToApp(link, shareTarget);
                        } else if (!TextUtils.isEmpty(clickedName) && clickedName.equalsIgnoreCase("copylink")) {
                            copyLink(link);
                        }

                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }

                }
            });

            TextView cancelBtn = shareSheetView.findViewById(R.id.tv_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSheet.cancel();
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the reasons from MyApplication.reportReasons as a selectable list. Submitting sends
     * requestReport only after a reason has been chosen; without one, a toast keeps the sheet
     * open.
     */
    private void showReportSheet() {
        try {
            // Cleared so that a reason chosen in an earlier sheet is never reused.
            reportReason = "";
            // A one-element array, because the anonymous callbacks cannot assign a local variable:
            // the selection callback writes reason[0] and the submit handler reads it.
            final String[] reason = {""};
            View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_report_user_profile, null);
            reportSheet = new BottomSheetDialog(UserProfileActivity.this, R.style.CustomBottomSheetDialogTheme);
            reportSheet.setContentView(sheetView);
            reportSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView question = sheetView.findViewById(R.id.tvQuestionBottomSheetReportUserProfile);
            question.setText(getResources().getString(R.string.tv_why_are_you_reporting) + " " + profileName.getText().toString() + "?");
            TextView question2 = sheetView.findViewById(R.id.tvQuestion2BottomSheetReportUserProfile);
            question2.setText(getResources().getString(R.string.tv_help_us_understand_the_problem_what_issue_with) + " " + profileName.getText().toString() + " " + getResources().getString(R.string.tv_are_you_reporting) + "?");

            RecyclerView reasonList = sheetView.findViewById(R.id.recyclerViewReportUserReasons);
            reasonList.setLayoutManager(new LinearLayoutManager(this));
            ArrayList<ReportReasons> list = new ArrayList<>();
            JSONArray reasons = MyApplication.reportUserTypes;
            // Each entry of the shared JSONArray becomes an unselected ReportReasons. A non-string
            // entry is still read through getString, and a failure ends in the catch with no sheet
            // shown.
            for (int i = 0; i < reasons.length(); i++) {
                list.add(new ReportReasons(reasons.getString(i), false));
            }
            reasonList.setAdapter(new ReportReasonsAdapter(UserProfileActivity.this, list, new ReportReasonsAdapter.OnReasonSelectedListener() {
                @Override
                public void onReasonSelected(ReportReasons rr) {
                    reason[0] = rr.getReason();
                }
            }));

            ImageView close = sheetView.findViewById(R.id.ivCloseBottomSheetReportUserProfile);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportSheet.cancel();
                }
            });

            LinearLayout submit = sheetView.findViewById(R.id.llSubmitReportBottomSheetReportUserProfile);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportReason = reason[0];
                    // An empty reason shows the toast and leaves the sheet open. A chosen reason
                    // closes the sheet and sends the report with isReported already true.
                    if (reportReason.length() != 0) {
                        isReported = true;
                        reportSheet.cancel();
                        requestReport();
                    } else {
                        Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.please_select_a_valid_reason), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            reportSheet.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the unrestricted-dialog layout and the unrestrictedDialog field, but with the
     * reported title, and closes it after 3000 ms.
     */
    private void showReportedDialog() {
        try {
            unrestrictedDialog = new Dialog(UserProfileActivity.this, R.style.DialogRoundCorners);
            unrestrictedDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            unrestrictedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            unrestrictedDialog.setContentView(R.layout.dialog_account_unrestricted);
            TextView title = unrestrictedDialog.findViewById(R.id.tvTitleDialogAccountUnrestricted);
            title.setText(getResources().getString(R.string.tv_account_reported));
            unrestrictedDialog.show();
            // The delayed dismiss reads unrestrictedDialog when it runs. Because three methods
            // write that field, the dismiss acts on whichever of their dialogs was stored last.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unrestrictedDialog.dismiss();
                }
            }, 3000);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains restriction, with a title built from the header name and the profile picture that
     * Glide loads from profilePicUrl. That URL stays empty until a profile reply has set it.
     */
    private void showRestrictInfoSheet() {
        try {
            View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_restrict_learn_more_user_profile, null);
            restrictInfoSheet = new BottomSheetDialog(UserProfileActivity.this, R.style.CustomBottomSheetDialogTheme);
            restrictInfoSheet.setContentView(sheetView);
            restrictInfoSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView restrictedDialogFullTitle = (TextView) sheetView.findViewById(R.id.tvTitleRestrictedDialogFullUserProfile);
            restrictedDialogFullTitle.setText(getResources().getString(R.string.tv_are_you_having_problem_with) + " " + profileName.getText().toString() + "?");
            ImageView image = (ImageView) sheetView.findViewById(R.id.ivProfilePicRestrictedDialogFull);
            Glide.with(getApplicationContext()).load(profilePicUrl).into(image);
            ImageView closeButton = (ImageView) sheetView.findViewById(R.id.ivCloseRestrictedDialogFull);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restrictInfoSheet.cancel();
                }
            });
            restrictInfoSheet.show();

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms a successful restrict. It cancels optionsSheet, which exists because restricting is
     * started from it. The learn-more button swaps this dialog for showRestrictInfoSheet.
     */
    private void showRestrictDialog() {
        optionsSheet.cancel();
        try {
            restrictDialog = new Dialog(UserProfileActivity.this, R.style.DialogRoundCorners);
            restrictDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            restrictDialog.setContentView(R.layout.dialog_restrict_user_profile);
            TextView title = (TextView) restrictDialog.findViewById(R.id.tvTitleRestrictDialogUserProfile);
            title.setText(profileName.getText().toString() + " " + getResources().getString(R.string.restricted));
            TextView content = (TextView) restrictDialog.findViewById(R.id.tvContentRestrictDialogUserProfile);
            content.setText(getResources().getString(R.string.tv_only_you) + " " + profileName.getText().toString() + " " + getResources().getString(R.string.tv_can_see_etc));
            TextView dismissButton = (TextView) restrictDialog.findViewById(R.id.tvDismissRestrictDialogUserProfile);
            TextView learnMoreButton = (TextView) restrictDialog.findViewById(R.id.tvLearnMoreRestrictDialogUserProfile);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restrictDialog.dismiss();
                }
            });
            learnMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restrictDialog.dismiss();
                    showRestrictInfoSheet();
                }
            });
            restrictDialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reused dialog as the reported and unrestricted confirmations, this time with the
     * unblocked title and the 3000 ms auto-dismiss.
     */
    private void showUnblockedDialog() {
        try {
            unrestrictedDialog = new Dialog(UserProfileActivity.this, R.style.DialogRoundCorners);
            unrestrictedDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            unrestrictedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            unrestrictedDialog.setContentView(R.layout.dialog_account_unrestricted);
            TextView title = unrestrictedDialog.findViewById(R.id.tvTitleDialogAccountUnrestricted);
            title.setText(getResources().getString(R.string.tv_account_unblocked));
            unrestrictedDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unrestrictedDialog.dismiss();
                }
            }, 3000);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when an unrestrict is accepted. It uses the same layout and field as the unblocked and
     * reported confirmations.
     */
    private void showUnrestrictedDialog() {
        try {
            unrestrictedDialog = new Dialog(UserProfileActivity.this, R.style.DialogRoundCorners);
            unrestrictedDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            unrestrictedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            unrestrictedDialog.setContentView(R.layout.dialog_account_unrestricted);
            TextView title = unrestrictedDialog.findViewById(R.id.tvTitleDialogAccountUnrestricted);
            title.setText(getResources().getString(R.string.tv_account_unrestricted));
            unrestrictedDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unrestrictedDialog.dismiss();
                }
            }, 3000);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the server says the user does not exist. Touches outside do not close it, and its
     * button both dismisses it and finishes the activity.
     */
    private void showUserNotExistDialog() {
        try {
            userNotExistDialog = new Dialog(UserProfileActivity.this, R.style.DialogRoundCorners);
            userNotExistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            userNotExistDialog.setContentView(R.layout.dialog_user_does_not_exist);
            userNotExistDialog.setCanceledOnTouchOutside(false);
            TextView okButton = (TextView) userNotExistDialog.findViewById(R.id.tvDismissDialogUserDoesNotExist);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userNotExistDialog.dismiss();
                    finish();
                }
            });
            userNotExistDialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the confirmed isFollowing onto every loaded item by this creator in both lists and
     * hands the lists back to the tab fragments. Each tab's fragment is taken from the fragments map and is
     * updated only when the map has an entry for it.
     */
    private void updateListsFollowing() {
        for (int i = 0; i < videos.size(); i++) {
            videos.get(i).setFollowing(isFollowing);
        }
        AllVideosFragment2 fragment1 = (AllVideosFragment2) fragments.get(0);
        if (fragment1 != null) {
            fragment1.setVideoList(videos);
        }

        for (int i = 0; i < likedVideos.size(); i++) {
            if (likedVideos.get(i).getCreatorID().equalsIgnoreCase(creatorId)) {
                likedVideos.get(i).setFollowing(isFollowing);
            }
        }
        FavouriteVideosFragment fragment = (FavouriteVideosFragment) fragments.get(1);
        if (fragment != null) {
            fragment.setVideos(likedVideos);
        }
    }

    /**
     * Reads the target profile from the launching intent. A creator id also becomes the target of
     * restrict, block and report. Without one, creatorId is cleared and the mention search type
     * and the username are read instead, with "@" removed. A KEY_USERNAME extra shows that name in the bar before any
     * request is made, which requires initActionBar to have run first.
     */
    private void readIntentExtras() {
        try {
            if (getIntent().hasExtra("KEY_USERNAME")) {
                String profileNameText = getIntent().getExtras().getString("KEY_USERNAME");
                actionBarTitle.setText(profileNameText);
                actionBarTitle.setVisibility(View.VISIBLE);
            }
            if (getIntent().hasExtra(AppConstants.KEY_CREATOR_ID)) {
                creatorId = getIntent().getStringExtra(AppConstants.KEY_CREATOR_ID);
                restrictTargetId = creatorId;
                blockTargetId = creatorId;
                reportTargetId = creatorId;
            } else {
                creatorId = "";
                // Without a creator id, the extras must carry the mention username. If it is
                // absent, replace throws, the exception is caught here, and username keeps its
                // previous static value.
                searchType = getIntent().getExtras().getString("KEY_MENTION_SEARCH_TYPE");
                username = getIntent().getExtras().getString(AppConstants.KEY_MENTION_USER_NAME).replace("@", "");
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the next page from the videos endpoint, or from the by-name endpoint when searchType
     * is SEARCH_BY_NAME, provided a network is available.
     */
    private void loadMoreVideos() {
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isNetWorkAvailable) {
            String url = AppConstants.URL_USER_PROFILE_VIDEOS;
            if (!TextUtils.isEmpty(searchType) && searchType.equalsIgnoreCase("SEARCH_BY_NAME"))
                url = AppConstants.URL_USER_PROFILE_BY_NAME;
            fetchVideos(url);
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
        }
    }

    /**
     * Posts the already-flipped isFollowing through FollowTask. Without a network, only the
     * no-internet toast is shown.
     */
    private void requestFollow() {
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isNetWorkAvailable) {
            new FollowTask().execute(AppConstants.URL_FOLLOW_USER);
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
        }
    }

    /**
     * Posts isBlocked through BlockTask. Both callers flip the flag before calling this.
     */
    private void requestBlock() {
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isNetWorkAvailable) {
            new BlockTask().execute(AppConstants.URL_BLOCK_USER);
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
        }
    }

    /**
     * Posts the report through ReportTask. isReported and reportReason were set by the report
     * sheet's submit handler.
     */
    private void requestReport() {
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isNetWorkAvailable) {
            new ReportTask().execute(AppConstants.URL_REPORT_USER);
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
        }
    }

    /**
     * Opens url with ACTION_VIEW only when resolveActivity finds a handler. Otherwise nothing
     * happens and no message is shown.
     */
    public void openUrl(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Handles the header reply from fetchProfile. On a success status with non-null data, and
     * while firstLoad is true, it fills the name, links, bio, counts, follow state, picture, share
     * link and moderation flags, then requests the first video page. A non-success status shows
     * the server's message, with a dedicated dialog for a missing user. Any exception shows the
     * default toast. The three trailing lines run after every outcome.
     */
    public void parseProfileUpdate(final String feedsJson) {
        try {
            if (!TextUtils.isEmpty(feedsJson) && !feedsJson.equalsIgnoreCase(null)) {
                JSONObject json = new JSONObject(feedsJson);
                if (json.has("status")) {
                    String status = json.getString("status");
                    // The status must be exactly "success"; any other value, including a
                    // differently cased one, goes to the message branch.
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        // A JSON null under data reads back as the text "null" through getString,
                        // which is how a missing profile body is detected.
                        if (!String.valueOf(json.getString("data")).equalsIgnoreCase("null")) {
                            JSONObject jsObj = json.getJSONObject("data");

                            // Only the first reply fills the header. parseFullProfile clears
                            // firstLoad after its first page, so later replies here only reach the
                            // trailing visibility lines.
                            if (firstLoad) {
                                String profession = "";
                                // Every field below is read with getString or getBoolean, so a
                                // missing key throws into the catch and leaves the rest of the
                                // header unfilled.
                                String fullName = jsObj.getString("full_name");
                                // An empty profession, or the text "null", counts as none and
                                // hides the profession and pipe views.
                                if (jsObj.getString("profession").length() != 0 && !jsObj.getString("profession").equalsIgnoreCase("null"))
                                    profession = jsObj.getString("profession");
                                else {
                                    profileMetaPipe.setVisibility(View.GONE);
                                    professionView.setVisibility(View.GONE);
                                }
                                // With a profession, the name reads "A | B" for full_name "A" and
                                // profession "B". Without one, only a full name that is not blank,
                                // " " or "null" is shown; otherwise the text is left unchanged.
                                if (!TextUtils.isEmpty(profession) && !profession.equals(" "))
                                    profileName.setText(fullName + " | " + profession);
                                else if (!TextUtils.isEmpty(fullName) && !fullName.equals(" ") && !fullName.equalsIgnoreCase("null"))
                                    profileName.setText(fullName);
                                // profile_link fills the youtube row. When it is missing, the row
                                // and its pipe are hidden, and onClick re-checks the displayed
                                // text before opening it.
                                if (jsObj.getString("profile_link").length() != 0 && !jsObj.getString("profile_link").equalsIgnoreCase("null"))
                                    youtubeView.setText(jsObj.getString("profile_link"));
                                else {
                                    youtubeLayout.setVisibility(View.GONE);
                                    youtubePipeView.setVisibility(View.GONE);
                                }
                                // The instagram row is shown only for a real link, which is kept
                                // in instaLink for onClick.
                                if (jsObj.getString("insta_link").length() != 0 && !jsObj.getString("insta_link").equalsIgnoreCase("null")) {
                                    instaLink = jsObj.getString("insta_link");
                                    instagramLayout.setVisibility(View.VISIBLE);
                                } else
                                    instagramLayout.setVisibility(View.GONE);
                                // An about text that is missing or "null" hides both the text and
                                // its surrounding layout.
                                if (jsObj.getString("about").length() != 0 && !jsObj.getString("about").equalsIgnoreCase("null")) {
                                    descriptionView.setText(jsObj.getString("about"));
                                    descriptionView.setVisibility(View.VISIBLE);
                                } else {
                                    descriptionView.setVisibility(View.GONE);
                                    descriptionLayout.setVisibility(View.GONE);
                                }

                                String followers = jsObj.getString("user_followers");
                                followersValue.setText(followers);
                                // Integer.valueOf throws for a count that is not numeric. The
                                // catch then shows the default toast, and everything after this
                                // point stays unfilled.
                                followerCount = Integer.valueOf(followers);

                                followingValue.setText(jsObj.getString("user_following"));
                                if (jsObj.getString("email").length() != 0 && !jsObj.getString("email").equalsIgnoreCase("null"))
                                    email = jsObj.getString("email");
                                else
                                    emailLayout.setVisibility(View.GONE);
                                // The email meta row is hidden when either the email or the
                                // profile link is missing, so it shows only when both exist.
                                if (jsObj.getString("email").length() == 0 || jsObj.getString("email").equalsIgnoreCase("null") || jsObj.getString("profile_link").length() == 0 || jsObj.getString("profile_link").equalsIgnoreCase("null"))
                                    llProfileEmailMeta.setVisibility(View.GONE);

                                // The button is restyled right after the flag is read, so the
                                // first paint matches the server state.
                                isFollowing = jsObj.getBoolean("is_following");
                                setFollowButtonState();

                                likesValue.setText(jsObj.getString("user_likes"));
                                // Kept for the restrict info sheet, which loads the same picture
                                // later.
                                profilePicUrl = jsObj.getString("user_pic");
                                Glide.with(getApplicationContext()).load(jsObj.getString("user_pic")).into(profileImage);
                                // From here on, every share uses the server's share link instead
                                // of the default.
                                shareLink = jsObj.getString("user_share_link");
                                // These three flags decide the options sheet labels and which
                                // request each action sends.
                                isBlocked = jsObj.getBoolean("is_blocked");
                                isRestricted = jsObj.getBoolean("is_retsricted");
                                isReported = jsObj.getBoolean("is_reported");
                                creatorId = jsObj.getString("user_id");
                                restrictTargetId = creatorId;
                                blockTargetId = creatorId;
                                reportTargetId = creatorId;
                                totalLayout.setVisibility(View.VISIBLE);
                                actionBarTitle.setVisibility(View.VISIBLE);

                                // Starts a new list and requests the first page. firstLoad is
                                // still true, so fetchVideos shows the central progress bar and
                                // parseFullProfile refills the header from its own reply.
                                videos = new ArrayList<>();
                                loadMoreVideos();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The message text is checked for the substring "User doesn't exist". A
                        // match shows the dialog that finishes the activity; any other message
                        // appears in a plain alert.
                        if (json.getString("message").contains("User doesn't exist"))
                            showUserNotExistDialog();
                        else
                            AlertDialogHelper.showMessageDialog(UserProfileActivity.this, json.getString("message"));
                    }
                } else
                    ToastHelper.showDefaultToast(getApplicationContext());
            } else
                ToastHelper.showDefaultToast(getApplicationContext());
        } catch (final Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
        // Runs after every branch, including errors, so the loading row is hidden, loading is
        // cleared and the content is shown even when nothing was filled.
        loadingLayout.setVisibility(View.GONE);
        loading = false;
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a page from fetchVideos. The first accepted page clears firstLoad, refills the
     * header, rebuilds both lists, advances videoOffset by 15 and creates the pager. Later pages
     * append to the lists and refresh the tab fragments, and a page that is empty in both lists
     * ends paging. The error branches and trailing lines behave as in parseProfileUpdate.
     */
    public void parseFullProfile(final String jsonFeeds) {
        try {
            if (!TextUtils.isEmpty(jsonFeeds) && !jsonFeeds.equalsIgnoreCase(null)) {
                JSONObject json = new JSONObject(jsonFeeds);
                if (json.has("status")) {
                    String status = json.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        if (!String.valueOf(json.getString("data")).equalsIgnoreCase("null")) {
                            JSONObject jsObj = json.getJSONObject("data");
                            if (firstLoad) {
                                // Cleared first, so every later reply takes the append branch,
                                // even if this one fails part-way and ends in the catch.
                                firstLoad = false;
                                JSONArray videosJson;
                                JSONArray likesJson;
                                String profession = "";
                                String fullName = jsObj.getString("full_name");
                                if (jsObj.getString("profession").length() != 0 && !jsObj.getString("profession").equalsIgnoreCase("null"))
                                    profession = jsObj.getString("profession");
                                else {
                                    profileMetaPipe.setVisibility(View.GONE);
                                    professionView.setVisibility(View.GONE);
                                }
                                if (!TextUtils.isEmpty(profession) && !profession.equals(" "))
                                    profileName.setText(fullName + " | " + profession);
                                else if (!TextUtils.isEmpty(fullName) && !fullName.equals(" ") && !fullName.equalsIgnoreCase("null"))
                                    profileName.setText(fullName);
                                // Unlike parseProfileUpdate, this also sets the bar title from
                                // user_name.
                                actionBarTitle.setText(jsObj.getString("user_name"));
                                if (jsObj.getString("profile_link").length() != 0 && !jsObj.getString("profile_link").equalsIgnoreCase("null"))
                                    youtubeView.setText(jsObj.getString("profile_link"));
                                else {
                                    youtubeLayout.setVisibility(View.GONE);
                                    youtubePipeView.setVisibility(View.GONE);
                                }
                                if (jsObj.getString("insta_link").length() != 0 && !jsObj.getString("insta_link").equalsIgnoreCase("null")) {
                                    instaLink = jsObj.getString("insta_link");
                                    instagramLayout.setVisibility(View.VISIBLE);
                                } else
                                    instagramLayout.setVisibility(View.GONE);
                                if (jsObj.getString("about").length() != 0 && !jsObj.getString("about").equalsIgnoreCase("null")) {
                                    descriptionView.setText(jsObj.getString("about"));
                                    descriptionView.setVisibility(View.VISIBLE);
                                } else {
                                    descriptionView.setVisibility(View.GONE);
                                    descriptionLayout.setVisibility(View.GONE);
                                }

                                String followers = jsObj.getString("user_followers");
                                followersValue.setText(followers);
                                followerCount = Integer.valueOf(followers);

                                followingValue.setText(jsObj.getString("user_following"));
                                if (jsObj.getString("email").length() != 0 && !jsObj.getString("email").equalsIgnoreCase("null"))
                                    email = jsObj.getString("email");
                                else
                                    emailLayout.setVisibility(View.GONE);
                                if (jsObj.getString("email").length() == 0 || jsObj.getString("email").equalsIgnoreCase("null") || jsObj.getString("profile_link").length() == 0 || jsObj.getString("profile_link").equalsIgnoreCase("null"))
                                    llProfileEmailMeta.setVisibility(View.GONE);

                                isFollowing = jsObj.getBoolean("is_following");
                                setFollowButtonState();

                                likesValue.setText(jsObj.getString("user_likes"));
                                profilePicUrl = jsObj.getString("user_pic");
                                Glide.with(getApplicationContext()).load(jsObj.getString("user_pic")).into(profileImage);
                                shareLink = jsObj.getString("user_share_link");
                                isBlocked = jsObj.getBoolean("is_blocked");
                                isRestricted = jsObj.getBoolean("is_retsricted");
                                isReported = jsObj.getBoolean("is_reported");

                                videos = new ArrayList<>();
                                videosJson = jsObj.getJSONArray("list_videos");
                                // The count of this page only, which the scroll listener reads to
                                // decide whether paging continues.
                                videoCount = videosJson.length();
                                FeedNewsBeen been;
                                for (int i = 0; i < videosJson.length(); i++) {
                                    JSONObject feed = videosJson.getJSONObject(i);
                                    // The argument order must match the FeedNewsBeen constructor
                                    // exactly. The same mapping is repeated for liked videos and
                                    // for later pages, so a change to one copy needs all four. Any
                                    // missing key throws and drops the whole page into the catch.
                                    been = new FeedNewsBeen(feed.getString("title"),
                                            feed.getString("hash_tags"),
                                            feed.getString("sound_name"),
                                            feed.getString("sound_id"),
                                            feed.getString("original_sound_id"),
                                            feed.getString("sound_type"),
                                            feed.getString("posted_by"),
                                            feed.getBoolean("allow_comments"),
                                            true,
                                            feed.getInt("likes_count"),
                                            feed.getString("views_count"),
                                            feed.getInt("shares_count"),
                                            feed.getInt("comments_count"),
                                            feed.getString("user_pic"),
                                            feed.getString("video_file"),
                                            feed.getString("content_unique_id"),
                                            feed.getString("dynamic_link"),
                                            feed.getString("language"),
                                            feed.getString("categories"),
                                            feed.getBoolean("is_liked"),
                                            feed.getBoolean("is_following"),
                                            feed.getString("creator_id"),
                                            feed.getString("thumb_image"), false, false,
                                            feed.getString("dynamic_link"), feed.getString("video_file"), false,
                                            feed.getBoolean("user_verified"),
                                            feed.getBoolean("allow_video"));
                                    videos.add(been);
                                }
                                // Liked videos come from list_liked_videos in the same reply and
                                // are paged with the same offset as the user's own videos.
                                likedVideos = new ArrayList<>();
                                likesJson = jsObj.getJSONArray("list_liked_videos");
                                likedVideoCount = likesJson.length();
                                for (int i = 0; i < likesJson.length(); i++) {
                                    JSONObject feed = likesJson.getJSONObject(i);
                                    been = new FeedNewsBeen(feed.getString("title"),
                                            feed.getString("hash_tags"),
                                            feed.getString("sound_name"),
                                            feed.getString("sound_id"),
                                            feed.getString("original_sound_id"),
                                            feed.getString("sound_type"),
                                            feed.getString("posted_by"),
                                            feed.getBoolean("allow_comments"),
                                            true,
                                            feed.getInt("likes_count"),
                                            feed.getString("views_count"),
                                            feed.getInt("shares_count"),
                                            feed.getInt("comments_count"),
                                            feed.getString("user_pic"),
                                            feed.getString("video_file"),
                                            feed.getString("content_unique_id"),
                                            feed.getString("dynamic_link"),
                                            feed.getString("language"),
                                            feed.getString("categories"),
                                            feed.getBoolean("is_liked"),
                                            feed.getBoolean("is_following"),
                                            feed.getString("creator_id"),
                                            feed.getString("thumb_image"), false, false,
                                            feed.getString("dynamic_link"), feed.getString("video_file"), false,
                                            feed.getBoolean("user_verified"),
                                            feed.getBoolean("allow_video"));
                                    likedVideos.add(been);
                                }
                                // The offset moves by a fixed 15 whatever arrived. For example, a
                                // first page with 9 videos and 15 liked videos still moves the
                                // next request to offset 15.
                                videoOffset += 15;
                                Log.e("setttt111111", "viewpager");
                                // The pager is created only here, so createFragment receives the
                                // filled lists. The first page is the only caller.
                                setupViewPager();
                                totalLayout.setVisibility(View.VISIBLE);
                                actionBarTitle.setVisibility(View.VISIBLE);
                                // Verification comes from the profile's user_verified and controls
                                // only the official badge.
                                isVerified = jsObj.getBoolean("user_verified");
                                if (isVerified) {
                                    Log.e("Twooo", "here");
                                }
                                officialBadge.setVisibility(isVerified ? View.VISIBLE : View.GONE);
                            } else {
                                Log.e("setttt22222", "viewpager");
                                // Later pages append the reply's lists to the existing ones. Each
                                // tab is refreshed only when its own list grew in this page.
                                JSONObject jObj = json.getJSONObject("data");
                                JSONArray videosJson = jObj.getJSONArray("list_videos");
                                JSONArray likesJson = jObj.getJSONArray("list_liked_videos");
                                videoCount = videosJson.length();
                                likedVideoCount = likesJson.length();
                                // Both lists empty ends paging for good. If only one is empty, the
                                // offset still advances, so both lists move forward together.
                                if (videosJson.length() == 0 && likesJson.length() == 0)
                                    hasMoreVideos = false;
                                else {
                                    if (videosJson.length() != 0) {
                                        FeedNewsBeen been;
                                        for (int i = 0; i < videosJson.length(); i++) {
                                            JSONObject feed = videosJson.getJSONObject(i);
                                            been = new FeedNewsBeen(feed.getString("title"),
                                                    feed.getString("hash_tags"),
                                                    feed.getString("sound_name"),
                                                    feed.getString("sound_id"),
                                                    feed.getString("original_sound_id"),
                                                    feed.getString("sound_type"),
                                                    feed.getString("posted_by"),
                                                    feed.getBoolean("allow_comments"),
                                                    true,
                                                    feed.getInt("likes_count"),
                                                    feed.getString("views_count"),
                                                    feed.getInt("shares_count"),
                                                    feed.getInt("comments_count"),
                                                    feed.getString("user_pic"),
                                                    feed.getString("video_file"),
                                                    feed.getString("content_unique_id"),
                                                    feed.getString("dynamic_link"),
                                                    feed.getString("language"),
                                                    feed.getString("categories"),
                                                    feed.getBoolean("is_liked"),
                                                    feed.getBoolean("is_following"),
                                                    feed.getString("creator_id"),
                                                    feed.getString("thumb_image"), false, false,
                                                    feed.getString("dynamic_link"), feed.getString("video_file"), false,
                                                    feed.getBoolean("user_verified"),
                                                    feed.getBoolean("allow_video"));
                                            videos.add(been);
                                        }
                                        // The first tab is taken from the fragments map, which
                                        // createFragment fills once the pager has built position 0
                                        // after setupViewPager.
                                        AllVideosFragment2 fragment1 = (AllVideosFragment2) pagerAdapter.getFragment(0);
                                        fragment1.setVideoList(videos);
                                    }
                                    if (likesJson.length() != 0) {
                                        FeedNewsBeen been;
                                        for (int i = 0; i < likesJson.length(); i++) {
                                            JSONObject feed = likesJson.getJSONObject(i);
                                            been = new FeedNewsBeen(feed.getString("title"),
                                                    feed.getString("hash_tags"),
                                                    feed.getString("sound_name"),
                                                    feed.getString("sound_id"),
                                                    feed.getString("original_sound_id"),
                                                    feed.getString("sound_type"),
                                                    feed.getString("posted_by"),
                                                    feed.getBoolean("allow_comments"),
                                                    true,
                                                    feed.getInt("likes_count"),
                                                    feed.getString("views_count"),
                                                    feed.getInt("shares_count"),
                                                    feed.getInt("comments_count"),
                                                    feed.getString("user_pic"),
                                                    feed.getString("video_file"),
                                                    feed.getString("content_unique_id"),
                                                    feed.getString("dynamic_link"),
                                                    feed.getString("language"),
                                                    feed.getString("categories"),
                                                    feed.getBoolean("is_liked"),
                                                    feed.getBoolean("is_following"),
                                                    feed.getString("creator_id"),
                                                    feed.getString("thumb_image"), false, false,
                                                    feed.getString("dynamic_link"), feed.getString("video_file"), false,
                                                    feed.getBoolean("user_verified"),
                                                    feed.getBoolean("allow_video"));
                                            likedVideos.add(been);
                                        }
                                        // The liked tab may not exist yet if the pager has not
                                        // built it. Its instance is then stored in the map for
                                        // getFragment. When the pager later builds the tab,
                                        // createFragment creates another instance from the current
                                        // likedVideos and replaces this entry.
                                        FavouriteVideosFragment fragment = (FavouriteVideosFragment) pagerAdapter.getFragment(1);
                                        if (fragment != null) {
                                            Log.e("creating", "23");
                                            fragment.setVideos(likedVideos);
                                        } else {
                                            Log.e("creating", "24");
                                            FavouriteVideosFragment fragmentLikes = FavouriteVideosFragment.newInstance(likedVideos, creatorId);
                                            fragments.put(1, fragmentLikes);
                                        }
                                    }
                                    // Advances the offset for the next page only when at least one
                                    // list was non-empty.
                                    videoOffset += 15;
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (json.getString("message").contains("User doesn't exist"))
                            showUserNotExistDialog();
                        else
                            AlertDialogHelper.showMessageDialog(UserProfileActivity.this, json.getString("message"));
                    }
                } else
                    ToastHelper.showDefaultToast(getApplicationContext());
            } else
                ToastHelper.showDefaultToast(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
        // As in parseProfileUpdate, these lines run after every outcome and re-enable scroll
        // paging.
        loadingLayout.setVisibility(View.GONE);
        loading = false;
        scrollView.setVisibility(View.VISIBLE);

    }

    /**
     * Confirms or reverts the follow toggle. Only a success status with the exact message "Record
     * updated successfully" keeps the new state; it then logs it, moves the follower label by one
     * and updates both video lists. Any other parsed reply flips isFollowing back and shows the
     * server's message. An empty or unparsable reply only shows the default toast.
     */
    public void handleFollowResponse(final String result) {
        try {
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    String status = json.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        String msg = json.getString("message");
                        // The exact message text marks success. A success status with any other
                        // message is handled like a failure.
                        if (msg.equals("Record updated successfully")) {
                            EventLogger.userFollowed(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), creatorId, isFollowing);
                            if (isFollowing) {
                                // The label and followerCount move together, e.g. 120 becomes 121
                                // on follow and 119 on unfollow.
                                followersValue.setText(String.valueOf(followerCount + 1));
                                followerCount += 1;
                            } else {
                                followersValue.setText(String.valueOf(followerCount - 1));
                                followerCount -= 1;
                            }
                            setFollowButtonState();
                            // Marks the change so that onBackPressed returns FollowStatus to the
                            // caller.
                            followChanged = true;
                            // Runs after the button update so the tab fragments receive the
                            // confirmed state.
                            updateListsFollowing();
                        } else {
                            // Undoes the flip from onClick, so the flag matches the server again
                            // before the button is restyled.
                            isFollowing = !isFollowing;
                            setFollowButtonState();
                            AlertDialogHelper.showMessageDialog(UserProfileActivity.this, json.getString("message"));
                        }
                    } else {
                        isFollowing = !isFollowing;
                        setFollowButtonState();
                        AlertDialogHelper.showMessageDialog(UserProfileActivity.this, json.getString("message"));
                    }
                } else
                    ToastHelper.showDefaultToast(getApplicationContext());
            } else
                ToastHelper.showDefaultToast(getApplicationContext());
        } catch (final Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Confirms or reverts the restrict toggle in the same way as handleFollowResponse. On success
     * it logs the direction and shows either the restricted dialog or the unrestricted
     * confirmation.
     */
    public void handleRestrictResponse(final String result) {
        try {
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    String status = json.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        String msg = json.getString("message");
                        if (msg.equals("Record updated successfully")) {
                            // isRestricted already holds the requested state, so true means a
                            // restrict was accepted and false means an unrestrict.
                            if (isRestricted) {
                                EventLogger.userRestricted(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), restrictTargetId, true);
                                showRestrictDialog();
                            }
                            else {
                                EventLogger.userRestricted(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), restrictTargetId, false);
                                showUnrestrictedDialog();
                            }
                        } else {
                            // Reverts the flip made in the options sheet, so the next sheet shows
                            // the label for the server's actual state.
                            isRestricted = !isRestricted;
                            AlertDialogHelper.showMessageDialog(UserProfileActivity.this, json.getString("message"));
                        }
                    } else {
                        isRestricted = !isRestricted;
                        AlertDialogHelper.showMessageDialog(UserProfileActivity.this, json.getString("message"));
                    }
                } else
                    ToastHelper.showDefaultToast(getApplicationContext());
            } else
                ToastHelper.showDefaultToast(getApplicationContext());
        } catch (final Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Confirms or reverts the block toggle. On success it logs the direction and shows the blocked
     * dialog or the unblocked confirmation.
     */
    public void handleBlockResponse(final String result) {
        try {
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    String status = json.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        String msg = json.getString("message");
                        if (msg.equals("Record updated successfully")) {
                            // The blocked dialog cancels optionsSheet, which exists because both
                            // the block and unblock paths start from it.
                            if (isBlocked) {
                                EventLogger.userBlocked(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), blockTargetId, true);
                                showBlockedDialog();
                            } else {
                                EventLogger.userBlocked(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), blockTargetId, false);
                                showUnblockedDialog();
                            }
                        } else {
                            // Reverts the flip made by the block dialog or the options sheet,
                            // because the server did not confirm it.
                            isBlocked = !isBlocked;
                            AlertDialogHelper.showMessageDialog(UserProfileActivity.this, json.getString("message"));
                        }
                    } else {
                        isBlocked = !isBlocked;
                        AlertDialogHelper.showMessageDialog(UserProfileActivity.this, json.getString("message"));
                    }
                } else
                    ToastHelper.showDefaultToast(getApplicationContext());
            } else
                ToastHelper.showDefaultToast(getApplicationContext());
        } catch (final Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Confirms or reverts a report. Reports are always sent with isReported true, so every
     * accepted reply logs the reason and shows the reported confirmation.
     */
    public void handleReportResponse(final String result) {
        try {
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    String status = json.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        String msg = json.getString("message");
                        if (msg.equals("Record updated successfully")) {
                            if (isReported) {
                                EventLogger.userReported(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), reportTargetId, true, reportReason);
                                showReportedDialog();
                            }
                        } else {
                            // Reverting lets the user open the report sheet again instead of
                            // seeing the already-reported toast.
                            isReported = !isReported;
                            AlertDialogHelper.showMessageDialog(UserProfileActivity.this, json.getString("message"));
                        }
                    } else {
                        isReported = !isReported;
                        AlertDialogHelper.showMessageDialog(UserProfileActivity.this, json.getString("message"));
                    }
                } else
                    ToastHelper.showDefaultToast(getApplicationContext());
            } else
                ToastHelper.showDefaultToast(getApplicationContext());
        } catch (final Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Opens url with ACTION_VIEW in one fixed messaging package, adding shareText as extra text.
     * FLAG_ACTIVITY_NEW_TASK starts that app in a new task.
     */
    public void shareViaSms(String url) {
        Uri uri = Uri.parse(url);
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
        openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openUrlIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        openUrlIntent.setPackage("com.google.android.apps.messaging");
        EventLogger.userProfileShared(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), creatorId, "SMS");
        startActivity(openUrlIntent);
    }

    /**
     * Sends a plain-text share with no package set. The second EXTRA_TEXT, built from the HTML
     * that ShareHelper renders from shareText and url, replaces the first because both use the
     * same key.
     */
    public void shareViaOther(String url) {
        String msgBody = shareText;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, msgBody);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "From Vidora App");
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ShareHtmlBuilder.buildHtmlBody(shareText, url)).toString());
        EventLogger.userProfileShared(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), creatorId, "Other");
        startActivity(intent);
    }

    /**
     * Opens a compose page whose query carries url and a fixed text, restricted to one package. If
     * that app cannot handle it, startActivity throws into the share sheet's catch.
     */
    public void shareViaTwitter(String url) {
        Uri uri = Uri.parse("https://twitter.com/intent/tweet?url=" + url + "&text=Check out Vidora");
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
        openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openUrlIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        openUrlIntent.setPackage("com.twitter.android");
        EventLogger.userProfileShared(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), creatorId, "Twitter");
        startActivity(openUrlIntent);
    }

    /**
     * Handles results for the video-details and profile-videos request codes. For video details, a
     * FollowStatus extra replaces isFollowing and moves the follower count by one, and a
     * LikeUnLikeVideos extra is kept for onBackPressed. In both cases the result is forwarded to
     * every attached fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUEST_CODE_VIDEO_DETAILS) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("FollowStatus")) {
                        // The count moves in the direction of the returned status, e.g. 40 becomes
                        // 41 when FollowStatus is true and 39 when it is false.
                        isFollowing = data.getExtras().getBoolean("FollowStatus");
                        if (isFollowing) {
                            followersValue.setText(String.valueOf(followerCount + 1));
                            followerCount += 1;
                        } else {
                            followersValue.setText(String.valueOf(followerCount - 1));
                            followerCount -= 1;
                        }
                        setFollowButtonState();
                        followChanged = true;
                    }
                    if (data.hasExtra("LikeUnLikeVideos"))
                        likeUnlikeResult = data.getExtras().getString("LikeUnLikeVideos");

                    // Forwarded by hand to every fragment in the support manager, which includes
                    // the pager's tabs, so they can update their own lists.
                    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } else if (requestCode == AppConstants.REQUEST_CODE_PROFILE_VIDEOS) {
            if (resultCode == RESULT_OK) {
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Clears the static searchType. When the follow state changed or a like result is pending, it
     * returns them to the caller as RESULT_OK extras before finishing.
     */
    @Override
    public void onBackPressed() {
        searchType = "";
        // Without either change, no result is set, so the caller receives whatever default result
        // the platform reports.
        if (followChanged || likeUnlikeResult.length() > 0) {
            Intent data = new Intent();
            if (followChanged)
                data.putExtra("FollowStatus", isFollowing);
            if (likeUnlikeResult.length() > 0) {
                data.putExtra("LikeUnLikeVideos", likeUnlikeResult);
                likeUnlikeResult = "";
            }
            setResult(RESULT_OK, data);
        }
        finish();
        super.onBackPressed();
    }


    /**
     * Dispatches clicks for every view registered with this listener in initViews and
     * initActionBar. Any exception inside a branch is printed and otherwise ignored.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.back_arrow_layout:
                    onBackPressed();
                    break;
                case R.id.ivOptionsMenuProfileActivity:
                    showOptionsSheet();
                    break;
                // Opens the follower list with tab 0, or the following list with tab 1 below, for
                // creatorId, passing the bar title as the display name.
                case R.id.llFollowersActivityProfile:
                    Intent i = new Intent(UserProfileActivity.this, FollowersFollowingActivity.class);
                    i.putExtra("KEY_CREATOR_ID", creatorId);
                    i.putExtra("KEY_CREATOR_NAME", actionBarTitle.getText());
                    i.putExtra("KEY_TAB", 0);
                    startActivity(i);
                    break;
                case R.id.llFollowingActivityProfile:
                    i = new Intent(UserProfileActivity.this, FollowersFollowingActivity.class);
                    i.putExtra("KEY_CREATOR_ID", creatorId);
                    i.putExtra("KEY_CREATOR_NAME", actionBarTitle.getText());
                    i.putExtra("KEY_TAB", 1);
                    startActivity(i);
                    break;
                case R.id.llProfileActionFollowActivityProfile:
                    boolean isUserLogin = UserPrefs.getInstance().isUserLoggedIn();
                    String userID = UserPrefs.getInstance().getUserId();
                    // Following requires a signed-in user whose id is neither empty nor "0". The
                    // flag flips before FollowTask reads it.
                    if (isUserLogin && !TextUtils.isEmpty(userID) && !userID.equals("0")) {
                        isFollowing = !isFollowing;
                        requestFollow();
                    } else {
                        i = new Intent(UserProfileActivity.this, SignUpPopupActivity.class);
                        startActivity(i);
                    }
                    break;
                case R.id.llProfileActionInstagramActivityProfile:
                    // A missing or malformed instaLink makes startActivity throw, which shows the
                    // invalid-link toast instead.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(instaLink));
                        startActivity(browserIntent);
                    } catch (Exception ex) {
                        try {
                            ex.printStackTrace();
                            ToastHelper.showToast(getApplicationContext(), getString(R.string.invalid_insta_link));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.llProfileYoutubeActivityProfile:
                    // Checks the displayed link text rather than a field, so it opens whatever
                    // profile_link the header showed.
                    if (youtubeView.getText().toString().length() != 0 && !youtubeView.getText().toString().equalsIgnoreCase("null")) {
                        openUrl(youtubeView.getText().toString());
                    } else {
                        Toast toast = Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.no_user_social_link), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case R.id.llProfileEmailActivityProfile:
                    // Uses the email field, which is filled only for a real address, and passes it
                    // to sendEmail as a one-element array.
                    if (email.length() != 0 && !email.equalsIgnoreCase("null")) {
                        String[] emails = {email};
                        sendEmail(emails);
                    } else {
                        Toast toast = Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.no_user_email), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters. UserPrefs must be set up before any request reads it. videoOffset, being
     * static, is reset so paging restarts at 0. Views are bound before readIntentExtras writes the
     * title, and loading starts only after the target is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        UserPrefs.init(UserProfileActivity.this);
        videoOffset = 0;
        initViews();
        initActionBar();
        readIntentExtras();
        loadOrRedirect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ownCreatorId = creatorId;
        ownSearchType = searchType;
        ownUsername = username;
        ownVideoOffset = videoOffset;
        ownStateSaved = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ownStateSaved) {
            creatorId = ownCreatorId;
            searchType = ownSearchType;
            username = ownUsername;
            videoOffset = ownVideoOffset;
        }
    }

    /**
     * When the target is the signed-in user, it selects the account tab on HomeActivity's static
     * bottom navigation and closes this screen instead of loading. That requires bottomNavView to
     * be set. Without a network, only a toast is shown.
     */
    public void loadOrRedirect() {
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isNetWorkAvailable) {
            // Opening one's own profile switches to the account tab instead
            if ((!TextUtils.isEmpty(creatorId) && !creatorId.equalsIgnoreCase("null")) ? creatorId.equalsIgnoreCase(UserPrefs.getInstance().getUserId()) : username.equalsIgnoreCase(UserPrefs.getInstance().getUserName())) {
                HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_account);
                finish();
            } else {
                fetchProfile();
            }
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
        }
    }

    public void sendEmail(String[] emails) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Puts url on the clipboard as plain text with an empty label, confirms with a toast, and logs
     * the share as copied.
     */
    public void copyLink(String url) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", url);
        clipboard.setPrimaryClip(clip);
        ToastHelper.showToast(UserProfileActivity.this, "Share url has been copied");
        EventLogger.userProfileShared(UserProfileActivity.this, UserPrefs.getInstance().getUserId(), creatorId, "Copied");
    }

    /**
     * Posts the follow change on a background thread while a modal progress dialog is shown.
     * doInBackground reads isFollowing and creatorId when it runs, so the toggle must come before
     * execute. It returns the raw body, or null on any failure, and onPostExecute passes that to
     * handleFollowResponse on the main thread.
     */
    private class FollowTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(UserProfileActivity.this, "", Messages.LOADING);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(AppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
                jsonObj.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObj.put(AppConstants.KEY_SESSION_ID, UserPrefs.getInstance().getSessionId());
                // The content id and the two follow-source fields are sent as empty strings for a
                // follow made from this screen.
                jsonObj.put(AppConstants.KEY_CONTENT_ID, "");
                jsonObj.put(AppConstants.KEY_FOLLOW_USER_ID, creatorId);
                jsonObj.put(AppConstants.KEY_IS_FOLLOWING, isFollowing);
                jsonObj.put(AppConstants.KEY_FOLLOW_SOURCE, "");
                jsonObj.put(AppConstants.KEY_FOLLOW_SOURCE_ID, "");
                jsonObj.put(AppConstants.KEY_USER_NAME, UserPrefs.getInstance().getUserName());
                jsonObj.put(AppConstants.KEY_FULL_NAME, UserPrefs.getInstance().getFullName());
                StringEntity se = new StringEntity(jsonObj.toString(), "UTF-8");
                String accessToken = HeaderUtils.getJwtToken();
                httpPost.setHeader(AppConstants.HEADER_AUTHORIZATION, accessToken);
                se.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(se);
                httpPost.setHeader(AppConstants.HEADER_ACCEPT, AppConstants.ACCEPT_JSON);
                // Executed through FirebasePerfHttpClient, wrapping the client that HttpUtils
                // supplies for this url.
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), params[0]), httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    InputStream inputStream = httpEntity.getContent();
                    // The body is read fully into a string and the stream is then closed. A reply
                    // without an entity falls through to return null.
                    String response = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                // Dismissed before parsing, so the dialog closes even when the handler throws. The
                // catch dismisses again and shows the default toast.
                progressDialog.dismiss();
                handleFollowResponse(result);

            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * Same flow as FollowTask, for the restrict flag. It posts restrictTargetId and isRestricted
     * as they are when the background work runs, and passes the body or null to
     * handleRestrictResponse.
     */
    private class RestrictTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(UserProfileActivity.this, "", Messages.LOADING);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(AppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
                jsonObj.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObj.put(AppConstants.KEY_SESSION_ID, UserPrefs.getInstance().getSessionId());
                // The target id is set in readIntentExtras, only when the intent carried a creator
                // id.
                jsonObj.put(AppConstants.KEY_RESTRICT_USER_ID, restrictTargetId);
                jsonObj.put(AppConstants.KEY_IS_RESTRICTED, isRestricted);
                StringEntity se = new StringEntity(jsonObj.toString(), "UTF-8");
                String accessToken = HeaderUtils.getJwtToken();
                httpPost.setHeader(AppConstants.HEADER_AUTHORIZATION, accessToken);
                se.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(se);
                httpPost.setHeader(AppConstants.HEADER_ACCEPT, AppConstants.ACCEPT_JSON);
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), params[0]), httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    InputStream inputStream = httpEntity.getContent();
                    String response = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                handleRestrictResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * Same flow as FollowTask, for the block flag. It posts blockTargetId and isBlocked and hands
     * the reply to handleBlockResponse.
     */
    private class BlockTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(UserProfileActivity.this, "", Messages.LOADING);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(AppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
                jsonObj.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObj.put(AppConstants.KEY_SESSION_ID, UserPrefs.getInstance().getSessionId());
                jsonObj.put(AppConstants.KEY_BLOCK_USER_ID, blockTargetId);
                jsonObj.put(AppConstants.KEY_IS_BLOCKED, isBlocked);
                StringEntity se = new StringEntity(jsonObj.toString(), "UTF-8");
                String accessToken = HeaderUtils.getJwtToken();
                httpPost.setHeader(AppConstants.HEADER_AUTHORIZATION, accessToken);
                se.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(se);
                httpPost.setHeader(AppConstants.HEADER_ACCEPT, AppConstants.ACCEPT_JSON);
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), params[0]), httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    InputStream inputStream = httpEntity.getContent();
                    String response = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                handleBlockResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * Same flow as FollowTask for a report. It also sends reportReason, which the report sheet set
     * to a non-empty value before this task was started.
     */
    private class ReportTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(UserProfileActivity.this, "", Messages.LOADING);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(AppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
                jsonObj.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObj.put(AppConstants.KEY_SESSION_ID, UserPrefs.getInstance().getSessionId());
                jsonObj.put(AppConstants.KEY_REPORT_USER_ID, reportTargetId);
                jsonObj.put(AppConstants.KEY_REPORT_REASON, reportReason);
                // Always true when sent, because the submit handler sets isReported before calling
                // requestReport.
                jsonObj.put(AppConstants.KEY_IS_REPORTED, isReported);
                StringEntity se = new StringEntity(jsonObj.toString(), "UTF-8");
                String accessToken = HeaderUtils.getJwtToken();
                httpPost.setHeader(AppConstants.HEADER_AUTHORIZATION, accessToken);
                se.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(se);
                httpPost.setHeader(AppConstants.HEADER_ACCEPT, AppConstants.ACCEPT_JSON);
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), params[0]), httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    InputStream inputStream = httpEntity.getContent();
                    String response = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                handleReportResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * Supplies the two profile tabs to the ViewPager2. createFragment builds position 0 from
     * videos and any other position from likedVideos, passing the list objects current at that
     * moment. It records each instance in the activity's fragments map so parseFullProfile can
     * reach it through getFragment, and updateListsFollowing through the map.
     */
    public class ProfilePagerAdapter extends FragmentStateAdapter {

        public ProfilePagerAdapter(@NonNull FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                Log.e("creating", "0");
                // Each call creates a new instance and overwrites the map entry, so getFragment
                // always returns the most recent one.
                Fragment fragment = AllVideosFragment2.newInstance(videos, creatorId);
                fragments.put(position, fragment);
                return fragment;
            } else {
                Log.e("creating", "1");
                Fragment fragment = FavouriteVideosFragment.newInstance(likedVideos, creatorId);
                fragments.put(position, fragment);
                return fragment;
            }
        }

        /**
         * Returns the entry stored in the map, or null when neither createFragment nor
         * parseFullProfile has stored one for this position.
         */
        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            // Fixed at two: position 0 holds the user's videos and the other position the liked
            // videos.
            return 2;
        }
    }
}
