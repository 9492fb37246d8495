/*
 * Shows a vertical video feed that snaps to one item at a time, and keeps it filled from the
 * server as the user scrolls. onCreate reads the launch intent and picks a mode. It can fetch the
 * for-you feed anchored on a content id, show a list handed over by the caller, or show such a
 * list and extend it page by page from a sound, hashtag or profile endpoint. Requests go out
 * through requestFeed or requestFeedPage. Responses pass through handleFeedResponse or
 * handlePagedResponse into parseSingleFeed or parseFeedList, which append to feedList and
 * videoUrls and then either build the adapter (sortOrder "new") or notify it (sortOrder "old").
 * The scroll listener sets the paging fields before each load, and isLoading keeps a new trigger
 * from firing while a request is pending.
 */
package com.cylelix.shortvideoapp.ui.activity;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.service.VideoPreLoadingService;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ScreenUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import com.android.volley.AuthFailureError;
import unnamed.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.Messages;
import unnamed.NetworkUtils;
import com.android.volley.Response;
import unnamed.UserPrefs;
import unnamed.VideoFeedAdapter;
import com.android.volley.VolleyError;

/**
 * Implements View.OnClickListener so the two tab views send their clicks to onClick below; the
 * back and refresh buttons use their own anonymous listeners instead.
 */
public class VideosFeedActivity extends LocaleActivity implements View.OnClickListener {
    /**
     * Offset sent as the feed index in for-you requests. It is reset to 0 on a fresh start or tab
     * switch, grows by 20 per for-you paging trigger, and is set to the list size on paged
     * scrolling or when offline with items shown. It is static, so its value outlives one
     * instance.
     */
    public static int feedOffset;
    /**
     * Screen height and width are read once in readScreenMetrics and passed to the adapter
     * constructor.
     */
    private static int screenHeight;
    private static int screenWidth;
    /**
     * First visible position recorded by the latest scroll or settle event; static like the other
     * paging counters.
     */
    private static int lastScrollPosition;
    /**
     * Length of the last parsed data array, with -1 meaning nothing has been parsed by this
     * instance yet. onCreate resets it, and otherwise only the parse methods change it. Paged
     * mode stops requesting once it is 0, and for-you mode once it is below 20.
     */
    private static int lastBatchSize = -1;
    /**
     * Public static adapter, replaced each time setupFeedAdapter runs; the "old" branches of both
     * parse methods call it directly and rely on it already existing.
     */
    public static VideoFeedAdapter feedAdapter;
    private TextView oopsText;
    public static String feedType = "";
    /**
     * Result sent back by onBackPressed for launches that are not from a profile or explore
     * screen. It is 100 by default, becomes 101 after a title edit returns, and is reset to 100 in
     * onDestroy.
     */
    public static int resultCode = 100;
    private TextView noFeedText;
    private TextView followingTab;
    private TextView forYouTab;
    /**
     * Read and cleared by onBackPressed, which returns the follow state only while this flag is
     * set.
     */
    public static boolean followChanged;
    /**
     * Seeded in onCreate from the first handed-over item and returned by onBackPressed when
     * followChanged is set.
     */
    public static boolean isFollowing;
    /**
     * Liked-video ids gathered for the caller. onBackPressed returns the value without its final
     * character and then empties it; an empty string means nothing is returned.
     */
    public static String likedVideoIds = "";
    public static float density = 0.0f;
    /**
     * Static player handle assigned outside this class's shown methods. Every exit path here calls
     * setPlayWhenReady(false) on it, some also call release(), and each call is behind a null check.
     */
    public static SimpleExoPlayer player;
    private LinearLayoutManager layoutManager;
    private SnapHelper snapHelper;
    private ImageView noInternetIcon;
    public static float yDpi;
    public static float densityDpi;
    private ImageView backButton;
    private LinearLayout forYouLayout;
    private ProgressBar uploadProgress;
    private LinearLayout uploadingLayout;
    /**
     * If any of these origin flags is set, onBackPressed returns RESULT_OK carrying the follow and
     * like changes instead of the static resultCode.
     */
    private boolean cameFromProfile;
    private boolean cameFromMoreVideos;
    private boolean cameFromExploreTopHash;
    private boolean cameFromExploreVideosOne;
    private boolean cameFromExploreVideosTwo;
    private boolean cameFromExploreVideosThree;
    private boolean cameFromExploreSearch;
    private boolean cameFromExploreFragment;
    private LinearLayout loadingLayout;
    private LinearLayout noInternetLayout;
    private RecyclerView recyclerView;
    private int idleScrollCount;
    /**
     * Items the adapter shows. The parse methods append to it together with videoUrls. onCreate
     * may replace it with the caller's list, which can be null when the extra is missing.
     */
    private List<FeedNewsBeen> feedList = new ArrayList<>();
    /**
     * Set before every request and cleared in both callbacks, or when offline; the scroll listener
     * will not start another load while it is true.
     */
    private boolean isLoading = false;
    private int firstVisiblePosition = 0;
    private int settleCount = 0;
    /**
     * "new" makes the next parse build a new adapter and jump to startPosition, while "old" makes
     * it append and notify the existing adapter.
     */
    private String sortOrder = "new";
    /**
     * Content id sent with for-you requests, where "0" means no anchor. A non-"0" value from
     * Key_contentid makes onCreate fetch that item, and the scroll listener sets it to the last
     * item's id before each paging load.
     */
    private String lastContentId = "0";
    private ArrayList<String> videoUrls = new ArrayList<>();
    /**
     * "for_you", "following", or "" for a handed-over list with a paging URL; only "for_you" lets
     * the refresh button and for-you paging send a request.
     */
    private String feedMode = "for_you";
    /**
     * Position taken from Key_Position; setupFeedAdapter scrolls there only while sortOrder is
     * "new".
     */
    int startPosition = 0;
    /**
     * Paging endpoint from the intent. When it is non-empty the scroll listener pages through
     * requestFeedPage, and the substrings it contains decide which body requestFeedPage builds and
     * which array handlePagedResponse reads.
     */
    private String videosUrl = "";
    private String soundId = "";
    private String searchType = "";
    private String hashtag = "";
    private String hashtagId = "";
    private String profileId = "";
    private String userName = "";
    private String allOrFavVideos = "";
    /**
     * Start index for paged requests; it begins at the intent value and becomes the list size
     * before every paging call after the first.
     */
    private int startIndex = 0;
    private RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
    /**
     * Posts one for-you request with the user id, device id, feedOffset, access token and
     * lastContentId. A successful response goes to handleFeedResponse. A failure hides the loader,
     * shows a toast and falls back to showEmptyState, which keeps the current list visible if it
     * has items.
     */
    private void requestFeed(final String requestString) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            // feedOffset is sent as text here, while requestFeedPage sends startIndex as a number.
            jsonObject.put(AppConstants.feedIndexKey, ""+VideosFeedActivity.feedOffset);
            jsonObject.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            jsonObject.put(AppConstants.contentUniqueIdKey, lastContentId);
            isLoading = true;
            // 1 is the POST method
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(1,
                    requestString, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject jsonObject) {
                    try {
                        // Cleared before handling so the flag is released even if parsing below
                        // throws.
                        isLoading = false;
                        Log.d("VideoFeedResp", "response: " + jsonObject);
                        handleFeedResponse(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError volleyError) {
                    volleyError.printStackTrace();
                    isLoading = false;
                    ToastHelper.showDefaultToast(getApplicationContext());
                    loadingLayout.setVisibility(View.GONE);
                    showEmptyState();
                }
            }) {
                // Supplies the content type, method and authorization headers. getParams adds
                // nothing because the payload is the JSON body.
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    params.put(AppConstants.methodKey, AppConstants.postMethod);
                    params.put(AppConstants.authorizationHeader, HeaderUtils.getAuthToken());
                    return params;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return super.getParams();
                }
            };
            // the access token is left out of the log
            JSONObject loggedRequest = new JSONObject(jsonObject.toString());
            // The key is removed from the reparsed copy, so the body that is sent still carries
            // the token.
            loggedRequest.remove(AppConstants.userAccessTokenKey);
            Log.e("VideoFeedReq", loggedRequest.toString());
            getRequestQueue().add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a body that depends on which endpoint requestString contains. Sound endpoints get
     * startIndex and soundId. Hashtag endpoints get the hashtag name with startIndex under the
     * feed index key for SEARCH_BY_NAME, or else the hashtag id with startIndex under the start
     * index key. Profile endpoints get startIndex with either the profile id or the user name. A
     * URL that matches none of these sends an empty body.
     */
    private void requestFeedPage(final String requestString) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (requestString.contains(AppConstants.getOriginalSoundUrl) ||
                    requestString.contains(AppConstants.getSoundByIdUrl)) {
                // videos of a sound
                jsonObject.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                jsonObject.put(AppConstants.startIndexParamKey, this.startIndex);
                jsonObject.put(AppConstants.soundIdParamKey, soundId);
            } else if (requestString.contains(AppConstants.getContentByHashtagUrl) ||
                    requestString.contains(AppConstants.getHashtagInfoUrl)) {
                // videos of a hashtag
                jsonObject.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                if (!TextUtils.isEmpty(searchType) &&
                        searchType.equalsIgnoreCase("SEARCH_BY_NAME")) {
                    jsonObject.put(AppConstants.hashTagKey, hashtag);
                    jsonObject.put(AppConstants.feedIndexKey, this.startIndex);
                } else {
                    jsonObject.put(AppConstants.hashTagIdKey, hashtagId);
                    jsonObject.put(AppConstants.startIndexParamKey, this.startIndex);
                }
            } else if (requestString.contains(AppConstants.getUserProfileByNameUrl) ||
                    requestString.contains(AppConstants.getUserProfileUrl)) {
                // videos of a profile
                jsonObject.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                // The literal text "null" is treated like an empty profile id, so the profile is
                // addressed by user name, matching the choice made in onCreate.
                if (!TextUtils.isEmpty(profileId) && !profileId.equalsIgnoreCase("null")) {
                    jsonObject.put(AppConstants.startIndexParamKey, this.startIndex);
                    jsonObject.put(AppConstants.profileIdKey, profileId);
                } else {
                    jsonObject.put(AppConstants.startIndexParamKey, this.startIndex);
                    jsonObject.put(AppConstants.userNameKey, userName);
                }
            }
            isLoading = true;
            // 1 is the POST method
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(1,
                    requestString, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject jsonObject) {
                    try {
                        isLoading = false;
                        Log.d("VideoFeedResp2", "response2: " + jsonObject);
                        // requestString is passed on because each endpoint puts its video array
                        // under a different key.
                        handlePagedResponse(jsonObject.toString(), requestString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError volleyError) {
                    volleyError.printStackTrace();
                    isLoading = false;
                    ToastHelper.showDefaultToast(getApplicationContext());
                    loadingLayout.setVisibility(View.GONE);
                    showEmptyState();
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    params.put(AppConstants.methodKey, AppConstants.postMethod);
                    params.put(AppConstants.authorizationHeader, HeaderUtils.getAuthToken());
                    return params;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return super.getParams();
                }
            };
            // the access token is left out of the log
            JSONObject loggedRequest = new JSONObject(jsonObject.toString());
            loggedRequest.remove(AppConstants.userAccessTokenKey);
            Log.e("VideoFeedReq2", requestString + ": " + loggedRequest.toString());
            getRequestQueue().add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always creates a new adapter over the given list and URL list instead of updating the old
     * one, so its callers use it only while sortOrder is "new". It also replaces the static
     * feedAdapter, shows the list and hides the loader.
     */
    private void setupFeedAdapter(List<FeedNewsBeen> feedList, ArrayList<String> videoUrls) {
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        feedAdapter = new VideoFeedAdapter(feedList, VideosFeedActivity.this,
                screenWidth, screenHeight, videoUrls, VideosFeedActivity.this);
        recyclerView.setAdapter(feedAdapter);
        if(sortOrder.equalsIgnoreCase("new")) {
            recyclerView.scrollToPosition(startPosition);
        }
        // Preloading starts only after the adapter is in place, and it receives every URL gathered
        // so far.
        startPreloading();
        feedAdapter.setClickListener(new VideoFeedAdapter.OnVideoClickListener() {
            @Override
            public void onItemClick(int position, View v) {

            }
        });
    }

    /**
     * Stores screen size and density values in static fields. This must run before
     * setupFeedAdapter, which passes the width and height to the adapter; onCreate calls it before
     * any adapter is built.
     */
    private void readScreenMetrics() {
        screenHeight = ScreenUtils.getScreenHeight(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        density = ScreenUtils.getDensity(this);
        densityDpi = ScreenUtils.getDensityDpi(this);
        yDpi = ScreenUtils.getYDpi(this);
        String dpiInfo = ScreenUtils.getDisplayInfo(this);
        String metrics = "width- " + screenWidth + ", height " + screenHeight
                + ", mDensity " + density + ", XDPI " + ScreenUtils.getXDpi(this)
                + ", mYDPI " + yDpi + ", mDensityDPI " + densityDpi
                + ", mYDPI2 " + dpiInfo;
    }

    /**
     * Looks up the views and sets their starting visibility: the loader is shown, while the list
     * and error views stay hidden until a load finishes. It also installs the click and scroll
     * listeners that drive paging.
     */
    private void initViews() {
        backButton = findViewById(R.id.iv_video_back_click);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview_1);
        layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL,
                false);
        // PagerSnapHelper makes every fling settle on exactly one item, so the first visible
        // position is the page being shown.
        snapHelper = new PagerSnapHelper();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.GONE);
        snapHelper.attachToRecyclerView(recyclerView);
        // Keeps up to four off-screen item views cached, so scrolling back a few items reuses them
        // without rebinding.
        recyclerView.setItemViewCacheSize(4);
        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        noInternetLayout = findViewById(R.id.layout_no_internet);
        noInternetLayout.setVisibility(View.GONE);
        noFeedText = findViewById(R.id.text_nofeed);
        noInternetIcon = findViewById(R.id.iv_no_internet);
        noInternetIcon.setVisibility(View.GONE);
        followingTab = findViewById(R.id.text_following);
        followingTab.setOnClickListener(this);
        forYouTab = findViewById(R.id.text_for_you);
        forYouTab.setOnClickListener(this);
        forYouLayout = findViewById(R.id.layout_for_you);
        forYouLayout.setVisibility(View.GONE);
        oopsText = findViewById(R.id.tv_oops);
        oopsText.setVisibility(View.GONE);
        uploadProgress = findViewById(R.id.video_upload_progress);
        // mutate() gives this bar its own copy of the drawable, so the white filter does not tint
        // other views that share the same drawable resource.
        Drawable progressDrawable = uploadProgress.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        uploadProgress.setProgressDrawable(progressDrawable);
        uploadingLayout = findViewById(R.id.layout_video_uploading);
        uploadingLayout.setVisibility(View.GONE);
        // The For You tab starts out styled as selected.
        applyTabFonts();
        Button refreshButton = findViewById(R.id.btn_retry);
        refreshButton.setText(Messages.Refresh);
        // Resets the paging fields to a fresh start and reloads only in for_you mode. In other
        // modes the fields are reset but no request is sent, and isLoading stays true.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastScrollPosition = 0;
                firstVisiblePosition = 0;
                sortOrder = "new";
                feedOffset = 0;
                isLoading = true;
                lastContentId = "0";
                if (feedMode.equalsIgnoreCase("for_you")) {
                    loadForYou("first");
                }
            }
        });
        ImageView gifImageView = (ImageView) findViewById(R.id.GifImageView);
        Glide.with(this).load(R.drawable.video_loading).into(gifImageView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Handles the settle at the end of each scroll; with the snap helper, that means
                // each page turn.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The RecyclerView has settled after scrolling
                    try {
                        idleScrollCount = idleScrollCount + 1;
                        // The first visible item after a snap is the page on screen; the call
                        // returns -1 when nothing is laid out.
                        int completelyVisiblePos = layoutManager.findFirstVisibleItemPosition();
                        firstVisiblePosition = completelyVisiblePos;
                        settleCount = settleCount + 1;
                        if (feedList != null && feedList.size() > 1) {
                            if (lastScrollPosition != (feedList.size() - 1)) {
                            }
                        }
                        // Fires when the user settles on the last item after paging has started
                        // (sortOrder "old" and an anchor id set) with no request pending. For
                        // example, with 25 items, settling on position 24 while idle shows the
                        // dialog.
                        if (sortOrder.equals("old") && !lastContentId.equalsIgnoreCase("0")
                                && firstVisiblePosition == feedList.size() - 1 && !isLoading) {
                            AlertDialogHelper.showMessageDialog(VideosFeedActivity.this, "Sorry, No more videos found");
                        }
                        lastScrollPosition = firstVisiblePosition;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = 0;
                if (dy > 0) {
                    // Scroll Down
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    Log.e("ReviewPosition000", String.valueOf(firstVisibleItemPosition));
                    Log.e("CommonFeedSize", String.valueOf(feedList.size()));
                    if (feedList != null && feedList.size() > 0) {
                        if (firstVisibleItemPosition >= 0) {
                            if (feedList != null && feedList.size() > 0) {
                            }
                        }
                        // Paged-endpoint mode triggers once the first visible item is within three
                        // of the end; with 20 items that means position 17 or later.
                        if (!TextUtils.isEmpty(videosUrl)) {
                            if (firstVisibleItemPosition >= feedList.size() - 3 && !isLoading) {
                                Log.e("testhttpsvideofeed000", "here");
                                isLoading = true;
                                sortOrder = "old";
                                feedOffset = feedList.size();
                                // Uses the last loaded item as the anchor; the list is known to be
                                // non-empty from the size check above.
                                lastContentId = feedList.get(feedList.size() - 1).getContentID();
                                // A last batch of -1 (nothing parsed yet) or a positive size
                                // allows another request. A batch of 0 sends nothing, and
                                // isLoading stays true from above, so this branch does not fire
                                // again.
                                if (lastBatchSize == -1 || lastBatchSize > 0) {
                                    Log.e("testhttpsvideofeed222", "here");
                                    // On the first paging call startIndex keeps its intent value.
                                    // After that it becomes the list size, so a list of 20 items
                                    // next requests from index 20.
                                    if (lastBatchSize != -1) {
                                        startIndex = feedList.size();
                                    }
                                    if (!TextUtils.isEmpty(videosUrl)) {
                                        loadFollowing(videosUrl);
                                    }
                                } else {
                                    Log.e("testhttpsvideofeed333", "here");
                                }
                            } else {
                                Log.e("testhttpsvideofeed444", "here");
                            }
                        } else {
                            // For-you mode fires only when the first visible item is exactly five
                            // from the end, for example position 15 of 20. Each trigger moves
                            // feedOffset on by 20 (0 to 20), and a request is sent only if the
                            // previous batch held at least 20 items; otherwise isLoading stays
                            // true.
                            if (firstVisibleItemPosition == feedList.size() - 5 && !isLoading) {
                                feedOffset = feedOffset + 20;
                                isLoading = true;
                                sortOrder = "old";
                                lastContentId = feedList.get(feedList.size() - 1).getContentID();
                                  if (lastBatchSize >= 20) {
                                    if (feedMode.equalsIgnoreCase("for_you")) {
                                        loadForYou("notfirst");
                                    }
                                }
                            }
                        }
                    }
                } else if (dy < 0) {
                    // Scroll Up
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    if (feedList != null && feedList.size() > 0) {
                        if (firstVisibleItemPosition >= 0) {
                              // The position check skips the -1 that is returned when no item is
                              // laid out.
                              feedList.get(firstVisibleItemPosition).setWatched(true);
                        }
                    }
                } else {
                    return;
                }
                lastScrollPosition = firstVisibleItemPosition;
            }
        });
    }

    /**
     * Styles For You as the selected tab (semibold, 18dp, white) and Following as unselected
     * (regular, 16dp, light grey); onClick applies the reverse inline when Following is chosen.
     */
    private void applyTabFonts() {
        Typeface semiboldTypeface = ResourcesCompat.getFont(getApplicationContext(), R.font.poppins_semibold);
        forYouTab.setTypeface(semiboldTypeface);
        forYouTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        forYouTab.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
        Typeface regularTypeface = ResourcesCompat.getFont(getApplicationContext(), R.font.poppins_regular);
        followingTab.setTypeface(regularTypeface);
        followingTab.setTextColor(getApplicationContext().getResources().getColor(R.color.btn_bg_grey_light));
        followingTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }

    /**
     * Hides the loader and then checks the response. An empty or "null" body shows an error toast.
     * A status other than "success", or a data field that is missing, empty, null or not an array,
     * falls back to showEmptyState. A data array goes to parseSingleFeed. A missing status key
     * throws in getString and also ends in the error toast.
     */
    private void handleFeedResponse(String response) {
        try {
            loadingLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(response) && !response.equals("null")) {
                JSONObject jsonObject = new JSONObject(response);
                String statusResponse = jsonObject.getString("status");
                if (statusResponse.equals("success")) {
                    if (!jsonObject.has("data") || TextUtils.isEmpty(jsonObject.opt("data").toString())) {
                        showEmptyState();
                    } else if (jsonObject.opt("data").toString().equals("null")) {
                        showEmptyState();
                    } else {
                        JSONArray jsonDataArr = jsonObject.optJSONArray("data");
                        if (jsonDataArr != null) {
                            parseSingleFeed(jsonDataArr);
                        } else {
                            showEmptyState();
                        }
                    }
                } else {
                    showEmptyState();
                }
            } else {
                ToastHelper.showToast(getApplicationContext(), "There was an error, please try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToast(getApplicationContext(), "There was an error, please try again later");
        }
    }
    /**
     * Applies the same checks as handleFeedResponse, but here data must be an object, and the
     * array key depends on the endpoint. Sounds use list_videos and hashtags use list_content.
     * Profiles use list_videos when allOrFavVideos contains "All" and list_liked_videos otherwise.
     * An unmatched URL leaves the array null and shows the empty state, while a missing key throws
     * and ends in the error toast.
     */
    private void handlePagedResponse(String response, String requestString) {
        try {
            loadingLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(response) && !response.equals("null")) {
                JSONObject jsonObject = new JSONObject(response);
                String statusResponse = jsonObject.getString("status");
                if (statusResponse.equals("success")) {
                    if (!jsonObject.has("data") || TextUtils.isEmpty(jsonObject.opt("data").toString())) {
                        showEmptyState();
                    } else if (jsonObject.opt("data").toString().equals("null")) {
                        showEmptyState();
                    } else {
                        JSONArray jsonDataArr = null;
                        if (requestString.contains(AppConstants.getOriginalSoundUrl) ||
                                requestString.contains(AppConstants.getSoundByIdUrl)) {
                            // videos of a sound
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            // getJSONObject throws if data is an array rather than an object; the
                            // outer catch then shows the error toast.
                            jsonDataArr = dataObj.getJSONArray("list_videos");
                        } else if (requestString.contains(AppConstants.getContentByHashtagUrl) ||
                                requestString.contains(AppConstants.getHashtagInfoUrl)) {
                            // videos of a hashtag
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            jsonDataArr = dataObj.getJSONArray("list_content");
                        } else if (requestString.contains(AppConstants.getUserProfileByNameUrl) ||
                                requestString.contains(AppConstants.getUserProfileUrl)) {
                            // videos of a profile
                            if (allOrFavVideos.contains("All")) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                jsonDataArr = dataObj.getJSONArray("list_videos");
                            } else {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                jsonDataArr = dataObj.getJSONArray("list_liked_videos");
                            }
                        }
                        if (jsonDataArr != null) {
                            parseFeedList(jsonDataArr);
                        } else {
                            showEmptyState();
                        }
                    }
                } else {
                    showEmptyState();
                }
            } else {
                ToastHelper.showToast(getApplicationContext(), "There was an error, please try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToast(getApplicationContext(), "There was an error, please try again later");
        }
    }

    /**
     * Sets lastBatchSize to the full array length but builds an item only from element 0. An empty
     * array throws at getJSONObject(0), and the catch sends it to showEmptyState. likes_count is
     * read as text and parsed here, and video_file is passed in three constructor positions, where
     * parseFeedList passes dynamic_link in the second of them.
     */
    private void parseSingleFeed(JSONArray jsonDataArr) {
        try {
            VideosFeedActivity.lastBatchSize = jsonDataArr.length();
            JSONObject jsonObject = jsonDataArr.getJSONObject(0);
            FeedNewsBeen feedObj = new FeedNewsBeen(jsonObject.getString("title"),
                    jsonObject.getString("hash_tags"), jsonObject.getString("sound_name"),
                    jsonObject.getString("sound_id"), jsonObject.getString("original_sound_id"),
                    jsonObject.getString("sound_type"), jsonObject.getString("posted_by"),
                    jsonObject.getBoolean("allow_comments"), true,
                    Integer.parseInt(jsonObject.getString("likes_count")),
                    jsonObject.getString("views_count"), jsonObject.getInt("shares_count"),
                    jsonObject.getInt("comments_count"), jsonObject.getString("user_pic"),
                    jsonObject.getString("video_file"), jsonObject.getString("content_unique_id"),
                    jsonObject.getString("dynamic_link"), jsonObject.getString("language"),
                    jsonObject.getString("categories"), jsonObject.getBoolean("is_liked"),
                    jsonObject.getBoolean("is_following"), jsonObject.getString("creator_id"),
                    jsonObject.getString("thumb_image"), false,
                    false, jsonObject.getString("video_file"),
                    jsonObject.getString("video_file"),
                    false, jsonObject.getBoolean("user_verified"),
                    jsonObject.getBoolean("allow_video"));
            videoUrls.add(jsonObject.getString("video_file"));
            this.feedList.add(feedObj);
            if (feedList != null && feedList.size() > 0) {
                if (sortOrder.equalsIgnoreCase("new")) {
                    setupFeedAdapter(feedList, videoUrls);
                } else if (sortOrder.equalsIgnoreCase("old")) {
                    // On a follow-up load the adapter is notified of the item appended at the
                    // end, and the view is held at the page the user was on.
                    feedAdapter.notifyItemInserted(feedList.size() - 1);
                    recyclerView.scrollToPosition(firstVisiblePosition);
                }
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Turns every array element into an item, also reading sound_posted_by and is_send_gift_coins,
     * and appends each item with its video_file. A missing or mistyped field throws and stops the
     * loop. Items parsed before that point stay in the lists, so showEmptyState then finds a
     * non-empty list.
     */
    private void parseFeedList(JSONArray jsonDataArr) {
        try {
            VideosFeedActivity.lastBatchSize = jsonDataArr.length();
            for (int i = 0; i < jsonDataArr.length(); i++) {
                JSONObject jsonObject = jsonDataArr.getJSONObject(i);
                FeedNewsBeen feedObj = new FeedNewsBeen(jsonObject.getString("title"),
                        jsonObject.getString("hash_tags"), jsonObject.getString("sound_name"),
                        jsonObject.getString("sound_id"), jsonObject.getString("original_sound_id"),
                        jsonObject.getString("sound_type"), jsonObject.getString("posted_by"),
                        jsonObject.getBoolean("allow_comments"), true,
                        jsonObject.getInt("likes_count"),
                        jsonObject.getString("views_count"), jsonObject.getInt("shares_count"),
                        jsonObject.getInt("comments_count"), jsonObject.getString("user_pic"),
                        jsonObject.getString("video_file"), jsonObject.getString("content_unique_id"),
                        jsonObject.getString("dynamic_link"), jsonObject.getString("language"),
                        jsonObject.getString("categories"), jsonObject.getBoolean("is_liked"),
                        jsonObject.getBoolean("is_following"), jsonObject.getString("creator_id"),
                        jsonObject.getString("thumb_image"), false,
                        false, jsonObject.getString("dynamic_link"),
                        jsonObject.getString("video_file"),
                        false, jsonObject.getBoolean("user_verified"),
                        jsonObject.getBoolean("allow_video"));

                feedObj.setSoundPostedBy(jsonObject.getString("sound_posted_by"));
                feedObj.setHasGiftCoins(jsonObject.getBoolean("is_send_gift_coins"));
                videoUrls.add(jsonObject.getString("video_file"));
                this.feedList.add(feedObj);
            }
            if (feedList != null && feedList.size() > 0) {
                if (sortOrder.equalsIgnoreCase("new")) {
                    NetworkUtils.isConnected(getApplicationContext());
                    setupFeedAdapter(feedList, videoUrls);
                } else if (sortOrder.equalsIgnoreCase("old")) {
                    // In "old" mode, the items just appended are reported as inserted at the end
                    // of the list. The view is then held at the page the user was on.
                    feedAdapter.notifyItemRangeInserted(feedList.size() - jsonDataArr.length(),
                            jsonDataArr.length());
                    recyclerView.scrollToPosition(firstVisiblePosition);
                }
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Hides the list whatever it holds and shows the error layout with the no-internet texts and
     * icon.
     */
    private void showNoInternet() {
        noInternetLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noFeedText.setText(Messages.NoInternetRetry);
        oopsText.setVisibility(View.VISIBLE);
        oopsText.setText(Messages.NoInternet);
        noInternetIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Shared fallback for errors and empty responses. If items are already loaded, it only hides
     * the loader and error layout, so the user keeps the current list. If none are loaded, it
     * shows the error layout with the no-data text and hides the icon and oops title that
     * showNoInternet may have shown.
     */
    private void showEmptyState() {
        if (feedList != null && feedList.size() > 0) {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            noFeedText.setText(Messages.NoData);
            oopsText.setVisibility(View.GONE);
            noInternetIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the whole current videoUrls list under the "URL" extra. setupFeedAdapter is its only
     * caller, so loads in "old" mode do not restart it.
     */
    private void startPreloading() {
         Intent i = new Intent(getApplicationContext(), VideoPreLoadingService.class);
         i.putStringArrayListExtra("URL",videoUrls);
         startService(i);
    }
    /**
     * When online, shows the loader only if the list is empty. It builds the URL from the saved
     * primary value plus "v1/" and the feed path, or uses the fixed V2 URL if none is saved, and
     * calls requestFeed. When offline, it clears isLoading. With items shown, it sets feedOffset
     * to the list size; with none, it shows the no-internet screen and a toast.
     */
    public void loadForYou(String type) {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (feedList == null || feedList.size() <= 0) {
                loadingLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            String primeValue = UserPrefs.getInstance().getPrimaryValue();
            String feedUrl = "";
            if (!TextUtils.isEmpty(primeValue)) {
                feedUrl = primeValue + "v1/" + AppConstants.getFeedByContentIdPath;
            } else {
                Log.e("callingvideofeed", "here");
                feedUrl = AppConstants.getFeedByContentIdV2Url;
            }
            requestFeed(feedUrl);
        } else {
            isLoading = false;
            if (feedList != null && feedList.size() > 0) {
                feedOffset = feedList.size();
            } else {
                showNoInternet();
                ToastHelper.showAltToast(getApplicationContext());
            }
        }
    }

    /**
     * Loads the next page from the given sound, hashtag or profile endpoint through
     * requestFeedPage; the loader and offline handling mirror loadForYou.
     */
    public void loadFollowing(String url) {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (feedList == null || feedList.size() <= 0) {
                loadingLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            Log.e("callingvideofeed2", "here");
            requestFeedPage(url);
        } else {
            isLoading = false;
            if (feedList != null && feedList.size() > 0) {
                feedOffset = feedList.size();
            } else {
                showNoInternet();
                ToastHelper.showAltToast(getApplicationContext());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 101) && (resultCode == 101)) {
            try {
                VideosFeedActivity.resultCode = 101;
                String title = data.getStringExtra("KEY_TITLE");
                int position = data.getIntExtra("KEY_POSITION", 0);
                this.feedList.get(position).setTitle(title);
                feedAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
        }
        if (cameFromProfile || cameFromMoreVideos || cameFromExploreTopHash ||
                cameFromExploreVideosOne
                || cameFromExploreVideosTwo || cameFromExploreVideosThree || cameFromExploreSearch || cameFromExploreFragment) {
            if (followChanged || likedVideoIds.length() > 0) {
                Intent returnIntent = new Intent();
                if (followChanged) {
                    returnIntent.putExtra("FollowStatus", isFollowing);
                    followChanged = false;
                }
                if (likedVideoIds.length() > 0) {
                    // Drops only the final character; for example, a value of length 6 is returned
                    // as its first 5 characters.
                    returnIntent.putExtra("LikeUnLikeVideos", likedVideoIds.substring(0, (likedVideoIds.length() - 1)));
                    likedVideoIds = "";
                }
                this.setResult(Activity.RESULT_OK, returnIntent);
            }
        } else {
            Intent returnIntent = new Intent();
            this.setResult(VideosFeedActivity.resultCode, returnIntent);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == followingTab) {
            feedMode = "following";
            try {
                if (VideosFeedActivity.player != null) {
                    VideosFeedActivity.player.setPlayWhenReady(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because the new list is empty, the next parse takes the fresh-load path and builds
            // the adapter again.
            this.feedList = null;
            this.feedList = new ArrayList<>();
            feedOffset = 0;
            Typeface semiboldTypeface = ResourcesCompat.getFont(getApplicationContext(), R.font.poppins_semibold);
            followingTab.setTypeface(semiboldTypeface);
            followingTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            followingTab.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
            Typeface regularTypeface = ResourcesCompat.getFont(getApplicationContext(), R.font.poppins_regular);
            forYouTab.setTypeface(regularTypeface);
            forYouTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            forYouTab.setTextColor(getApplicationContext().getResources().getColor(R.color.btn_bg_grey_light));
            lastScrollPosition = 0;
            firstVisiblePosition = 0;
            sortOrder = "new";
            lastContentId = "0";
        } else if (view == forYouTab) {
            feedMode = "for_you";
            try {
                if (VideosFeedActivity.player != null) {
                    VideosFeedActivity.player.setPlayWhenReady(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.feedList = null;
            this.feedList = new ArrayList<>();
            feedOffset = 0;
            applyTabFonts();
            lastScrollPosition = 0;
            firstVisiblePosition = 0;
            sortOrder = "new";
            lastContentId = "0";
            // feedList is empty here, so loadForYou shows the loader and the reply rebuilds the
            // adapter from scratch.
            loadForYou("first");
        } else {
            return;
        }
        forYouLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_feed);
         if (getIntent().hasExtra("Key_type")) {
             feedType = getIntent().getExtras().getString("Key_type");
             startPosition = getIntent().getExtras().getInt("Key_Position");
              // Unchecked cast of the serializable extra. A missing extra leaves feedList null,
              // and the checks below and in showEmptyState handle that.
              feedList = (ArrayList<FeedNewsBeen>) getIntent().getSerializableExtra("mylist");
             if (feedList != null && feedList.size() > 0) {
                 for (int i = 0; i < feedList.size(); i++) {
                     // Fills videoUrls in list order so preloading gets the handed-over items'
                     // files.
                     videoUrls.add(feedList.get(i).getVideoFile());
                 }
             }
             if (getIntent().hasExtra("CameFromProfile")) {
                 cameFromProfile = true;
             }
             if (getIntent().hasExtra("CameFromMoreVideos")) {
                 cameFromMoreVideos = true;
             }
             if (getIntent().hasExtra("CameFromExploreVideosTopHash")) {
                 cameFromExploreTopHash = true;
             }
             if (getIntent().hasExtra("CameFromExploreVideosOne")) {
                 cameFromExploreVideosOne = true;
             }
             if (getIntent().hasExtra("CameFromExploreVideosTwo")) {
                 cameFromExploreVideosTwo = true;
             }
             if (getIntent().hasExtra("CameFromExploreVideosThree")) {
                 cameFromExploreVideosThree = true;
             }
             if (getIntent().hasExtra("CameFromExploreSearchVideos")) {
                 cameFromExploreSearch = true;
             }
             if (getIntent().hasExtra("CameFromExploreFragment")) {
                 cameFromExploreFragment = true;
             }
             // CameFromMySounds is checked first, so its extras take precedence when several
             // origin extras are present.
             if (getIntent().hasExtra("CameFromMySounds")) {
                 videosUrl = getIntent().getExtras().getString("VideosURL");
                 startIndex = getIntent().getExtras().getInt("index");
                 soundId = getIntent().getExtras().getString("SoundID");
             } else if (getIntent().hasExtra("CameFromMoreVideos") ||
                     getIntent().hasExtra("CameFromExploreFragment")) {
                 videosUrl = getIntent().getExtras().getString("VideosURL");
                 searchType = getIntent().getExtras().getString("SearchType");
                 if (!TextUtils.isEmpty(searchType) &&
                         searchType.equalsIgnoreCase("SEARCH_BY_NAME")) {
                     hashtag = getIntent().getExtras().getString("Hashtag");
                     startIndex = getIntent().getExtras().getInt("FeedIndex");
                 } else {
                     hashtagId = getIntent().getExtras().getString("HashtagID");
                     startIndex = getIntent().getExtras().getInt("StartIndex");
                 }
             } else if (getIntent().hasExtra("CameFromProfile")) {
                 videosUrl = getIntent().getExtras().getString("VideosURL");
                 profileId = getIntent().getExtras().getString("ProfileID");
                 // An empty or "null" profile id means the profile is addressed by user name, the
                 // same choice requestFeedPage makes.
                 if (TextUtils.isEmpty(profileId) || profileId.equalsIgnoreCase("null")) {
                     startIndex = getIntent().getExtras().getInt("StartIndex");
                     userName = getIntent().getExtras().getString("UserName");
                 } else {
                     profileId = getIntent().getExtras().getString("ProfileID");
                     startIndex = getIntent().getExtras().getInt("StartIndex");
                 }
                 allOrFavVideos = getIntent().getExtras().getString("AllOrFavVideos");
             }
        } else if (getIntent().hasExtra("Key_contentid")) {
            lastContentId = getIntent().getExtras().getString("Key_contentid");
        }
        // Initialized before any request reads the user id or access token from UserPrefs.
        UserPrefs.initialize(getApplicationContext());
         readScreenMetrics();
        initViews();
        sortOrder = "new";
        // feedOffset and lastBatchSize are static and may still hold values from an earlier
        // instance.
        feedOffset = 0;
        lastBatchSize = -1;
        if (!TextUtils.isEmpty(lastContentId) && !lastContentId.toString().equals("0")) {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                feedMode = "for_you";
                firstVisiblePosition = 0;
                // Starting from an empty list makes the parse take the "new" path and build the
                // adapter around the fetched item.
                this.feedList = null;
                this.feedList = new ArrayList<>();
                sortOrder = "new";
                isLoading = true;
                lastScrollPosition = 0;
                try {
                    // The static player may have been set by an earlier instance, so it is stopped
                    // before the new load.
                    if (VideosFeedActivity.player != null) {
                        VideosFeedActivity.player.setPlayWhenReady(false);
                        VideosFeedActivity.player.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadForYou("first");


            } else {
                 showNoInternet();
            }
        } else {
            if (!TextUtils.isEmpty(videosUrl)) {
                // Clearing feedMode keeps the refresh button from loading the for-you feed over a
                // list from a paged endpoint.
                feedMode = "";
                if (feedList != null && feedList.size() > 0) {
                    setupFeedAdapter(feedList, videoUrls);
                    // The first handed-over item's follow state is what onBackPressed returns if a
                    // follow change is later flagged.
                    VideosFeedActivity.isFollowing = feedList.get(0).isFollowing();
                } else {
                    showEmptyState();
                }
            } else {
                if (feedList != null && feedList.size() > 0) {
                    setupFeedAdapter(feedList, videoUrls);
                    VideosFeedActivity.isFollowing = feedList.get(0).isFollowing();
                } else {
                    showEmptyState();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
        }
       VideosFeedActivity.resultCode = 100;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (VideosFeedActivity.player != null) {
                VideosFeedActivity.player.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (VideosFeedActivity.player != null) {
                VideosFeedActivity.player.setPlayWhenReady(false);
                VideosFeedActivity.player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
