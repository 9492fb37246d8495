/*
 * Shows a vertical, one-item-per-page video feed that starts from a content id passed in the
 * launch intent. onCreate resets the paging state and calls fetchFeed, which picks an endpoint and
 * hands it to requestFeed. requestFeed posts a JSON body and routes the reply through
 * parseFeedResponse and addFeedItem, which either build the adapter (feedType "new") or refresh it
 * (feedType "old"). The scroll listener watches the first visible position to mark items watched,
 * to request the next page near the end of the list, and to show a message at the last item. The
 * player, adapter, offset and result code are static, so every lifecycle exit calls setPlayWhenReady(false) and
 * release() on the shared player.
 */
package com.cylelix.shortvideoapp.ui.activity;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.service.VideoPreLoadingService;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ScreenUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HeaderUtils;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import unnamed.VideoFeedAdapter;

/**
 * Activity that owns the feed list, its scroll paging and the no-data and no-internet panels, and
 * reports lastResultCode back to its caller when the back button is pressed.
 */
public class SingleVideoActivity extends LocaleActivity implements View.OnClickListener {

    /**
     * Measured once in initScreenMetrics and then passed to each new VideoFeedAdapter in
     * setupAdapter.
     */
    private static int screenHeight, screenWidth;

    /**
     * Static, so it outlives this instance; setupAdapter replaces it on every "new" load, and the
     * "old" path and onActivityResult assume it has already been built.
     */
    public static VideoFeedAdapter feedAdapter;
    public static float density, yDpi, densityDpi;
    /**
     * Returned through setResult in onBackPressed. It becomes 101 after an edit result arrives and
     * goes back to 100 in onDestroy, because as a static field it would otherwise carry over to
     * the next instance.
     */
    public static int lastResultCode = 100;

    /**
     * Shared player that every stop path calls with setPlayWhenReady(false) and then release(); all of these calls
     * check for null first.
     */
    public static SimpleExoPlayer videoPlayer;
    private static RequestQueue requestQueue;
    private RecyclerView feedRecycler;
    private LinearLayoutManager layoutManager;
    private SnapHelper snapHelper;
    private LinearLayout layoutLoading;
    private TextView textNoFeed, tvOops;
    private ImageView noInternetIcon, backButton;
    private ProgressBar uploadProgress;
    private LinearLayout layoutUploading;
    private int currentPosition = 0;
    private LinearLayout layoutNoInternet, layoutForYou;
    private TextView textFollowing, textForYou;

    private int idleCount = 0;
    /**
     * "new" makes addFeedItem build a fresh adapter, while "old" makes it only refresh the
     * existing one. The scroll listener switches it to "old" when it asks for the next page.
     */
    private String feedType = "new";
    /**
     * Static paging index sent as the feed index in every request. It is reset to 0 on each fresh
     * load and grows by 20 on each load-more.
     */
    public static int feedOffset = 0;

    /**
     * resultCount is the length of the last "data" array; the load-more request is only sent while
     * it is at least 20.
     */
    private static int lastPosition, resultCount;
    /**
     * Content id sent to the server: "0" when starting fresh, the launch extra on first open, or
     * the id of the last loaded item when paging.
     */
    private String contentId = "0";
    private int scrollCount;
    /**
     * Video URLs kept in the same order as feedList; they are shared with the adapter, the
     * prefetch task and the preload service.
     */
    private ArrayList<String> videoUrls = new ArrayList<>();
    private String selectedTab = "for_you";

    int startPosition = 0;


    private List<FeedNewsBeen> feedList = new ArrayList<>();

    /**
     * Guards against overlapping requests. It is set before each request and cleared by both
     * callbacks and by the offline branch of fetchFeed.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews has to run before fetchFeed, because the loading and no-internet panels it
        // finds are touched on both the online and offline paths.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_video_feed);

        // Without this extra, contentId stays "0", the same value the retry button and the tab
        // clicks reset it to.
        if (getIntent().hasExtra("Key_contentid")) {

            contentId = getIntent().getExtras().getString("Key_contentid");

        }

        // Initialised here because requestFeed and fetchFeed read the user id, token and base URL
        // through UserPrefs.getInstance().
        UserPrefs.init(getApplicationContext());

        initScreenMetrics();
        initViews();

        feedType = "new";
        feedOffset = 0;


        // Online: reset all paging state and start the first request. Offline: skip the request
        // entirely and show the no-internet panel.
        if (NetworkUtils.isOnline(getApplicationContext())) {

            selectedTab = "for_you";

            currentPosition = 0;
            feedList = null;
            feedList = new ArrayList<>();
            feedType = "new";
            isLoading = true;
            lastPosition = 0;

            try {

                // A player left over from an earlier screen is stopped before the new feed loads;
                // any failure is only logged, so loading still goes ahead.
                if (videoPlayer != null) {
                    videoPlayer.setPlayWhenReady(false);
                    videoPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            fetchFeed("first");

        } else {

            showNoInternetState();
        }

    }

    /**
     * Sends one feed request to the given URL. On success the reply goes to parseFeedResponse; on
     * failure the loading panel is hidden, a toast is shown and showErrorState runs. Exceptions
     * while building the request are only logged, which leaves isLoading unchanged.
     */
    private void requestFeed(String url) {
        try {

            // Body fields: user id, device id, the feed index as a string (for example "20" after
            // one load-more), the access token, and contentId.
            JSONObject obj = new JSONObject();
            obj.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            obj.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            obj.put(CylelixAppConstants.feedIndexKey, feedOffset + "");
            obj.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            obj.put(CylelixAppConstants.contentUniqueIdKey, contentId);

            // Set here as well as by the callers, so the scroll listener will not queue a second
            // page while this one is in flight.
            isLoading = true;

            // Built with method code 1, the URL, the JSON body, a success callback and an error
            // callback. The anonymous subclass below supplies the headers.
            Request<JSONObject> jsObjRequest = new JsonObjectRequest(1, url, obj, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(@NonNull JSONObject response) {

                    try {

                        isLoading = false;


                        // MyApplication.deepLinkContentId is cleared before parsing on every successful
                        // reply.
                        MyApplication.deepLinkContentId = "";

                        parseFeedResponse(response.toString());


                    } catch (Exception rex) {
                        rex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    error.printStackTrace();

                    isLoading = false;

                    layoutLoading.setVisibility(View.GONE);
                    ToastHelper.showDefaultToast(getApplicationContext());
                    showErrorState(getString(R.string.there_was_an_error));

                }
            }) {
                // Headers sent with each request: content type, a method entry and the
                // authorization value from HeaderUtils.
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<>();
                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthHeader());

                    return headers;

                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return super.getParams();
                }
            };

            // Applies a DefaultRetryPolicy built from 20000, 1 and 1.0F to the request before it is queued.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

            // Adding request to request queue
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the application's image pipeline config, so the prefetch task reads the same
     * proxied address the player will use.
     */
    public String getProxyUrl(String url) {
        return MyApplication.getImagePipelineConfig(SingleVideoActivity.this).getProxyUrl(url, true);
    }

    /**
     * Background task started after a fresh load that reads one video through its proxy URL. It
     * tries the URLs in list order and stops at the first one that opens.
     */
    public class PrefetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // An empty list falls straight through and returns "".
            if (videoUrls != null && videoUrls.size() > 0) {

                int i = 0;
                // Example: if URL 0 throws an IOException and URL 1 opens, URL 1 is read to the
                // end and the task returns null without touching URL 2.
                while (i < videoUrls.size()) {
                    try {

                        String url = getProxyUrl(videoUrls.get(i));
                        URL file = new URL(url);
                        InputStream is = FirebasePerfUrlConnection.openStream(file);
                        try {
                            byte[] buffer = new byte[512];

                            // discard the data read, only the first reachable url is read through
                            while (is.read(buffer) != -1) {
                            }
                        } finally {
                            is.close();
                        }
                        // Only reached after a full read, so null means one URL was read
                        // completely.
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        i++;
                    }
                }
            }
            // Reached when the list is empty or every URL failed to open or read.
            return "";
        }
    }

    /**
     * Stores the screen size and density values in static fields; the width and height are later
     * passed to the adapter.
     */
    private void initScreenMetrics() {

        screenHeight = ScreenUtils.getScreenHeight(SingleVideoActivity.this);
        screenWidth = ScreenUtils.getScreenWidth(SingleVideoActivity.this);

        density = ScreenUtils.getDensity(SingleVideoActivity.this);
        densityDpi = ScreenUtils.getDensityDpi(SingleVideoActivity.this);
        yDpi = ScreenUtils.getYDpi(SingleVideoActivity.this);
        String displayInfo = ScreenUtils.getDisplayInfo(SingleVideoActivity.this);
        float xDpi = ScreenUtils.getXDpi(SingleVideoActivity.this);

        String body = "width- " + screenWidth + ", height " + screenHeight + ", mDensity " + density + ", " +
                "XDPI " + xDpi + ", mYDPI " + yDpi + ", mDensityDPI " + densityDpi + ", mYDPI2 " + displayInfo;
    }


    /**
     * Looks up every view, sets the starting visibility (loading shown, list and error panels
     * hidden) and attaches the retry and scroll listeners that drive paging.
     */
    private void initViews() {

        backButton = findViewById(R.id.iv_video_back_click);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        feedRecycler = findViewById(R.id.recyclerview_1);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        // PagerSnapHelper snaps the list to one item per fling, so the first visible position is
        // the item on screen.
        snapHelper = new PagerSnapHelper();
        feedRecycler.setLayoutManager(layoutManager);

        feedRecycler.setVisibility(View.GONE);

        snapHelper.attachToRecyclerView(feedRecycler);

        // Keeps up to 4 off-screen item views alive so they are not rebound when the user scrolls
        // back a little.
        feedRecycler.setItemViewCacheSize(4);

        layoutLoading = findViewById(R.id.layout_loading);
        layoutLoading.setVisibility(View.VISIBLE);
        layoutNoInternet = findViewById(R.id.layout_no_internet);
        layoutNoInternet.setVisibility(View.GONE);
        textNoFeed = findViewById(R.id.text_nofeed);
        noInternetIcon = findViewById(R.id.iv_no_internet);
        noInternetIcon.setVisibility(View.GONE);

        textFollowing = findViewById(R.id.text_following);
        textFollowing.setOnClickListener(this);
        textForYou = findViewById(R.id.text_for_you);
        textForYou.setOnClickListener(this);
        layoutForYou = findViewById(R.id.layout_for_you);
        layoutForYou.setVisibility(View.GONE);

        tvOops = findViewById(R.id.tv_oops);
        tvOops.setVisibility(View.GONE);

        uploadProgress = findViewById(R.id.video_upload_progress);
        // mutate() gives this bar its own drawable state, so the white tint does not spread to
        // other views that share the same drawable resource.
        Drawable progressDrawable = uploadProgress.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        uploadProgress.setProgressDrawable(progressDrawable);
        layoutUploading = findViewById(R.id.layout_video_uploading);
        layoutUploading.setVisibility(View.GONE);

        updateTabStyles();

        // Retry clears all paging state and sends the content id "0". A request is only made while
        // the "for_you" tab is selected.
        Button button = findViewById(R.id.btn_retry);
        button.setText(Messages.Refresh);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                lastPosition = 0;
                currentPosition = 0;
                feedType = "new";
                feedOffset = 0;
                isLoading = true;
                contentId = "0";

                if (selectedTab.equalsIgnoreCase("for_you")) {

                    fetchFeed("first");
                }
            }
        });

        ImageView imageViewPreview = findViewById(R.id.GifImageView);

        Glide.with(SingleVideoActivity.this)
                .load(R.drawable.video_loading)
                .into(imageViewPreview);


        // The scroll listener drives paging. Idle events record the settled position, and scroll
        // deltas trigger load-more or mark items as watched.
        feedRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only settled scrolls count, so currentPosition is read after the snap helper has
                // finished moving the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {

                        scrollCount = scrollCount + 1;

                        currentPosition = layoutManager.findFirstVisibleItemPosition();

                        idleCount = idleCount + 1;

                        if (feedList != null && feedList.size() > 1) {
                            if (lastPosition != currentPosition) {
                            }
                        }


                        // While paging from a real content id, settling on the last item with no
                        // request in flight shows a dialog saying no more videos were found.
                        if (feedType.equals("old")) {
                            if (!contentId.equalsIgnoreCase("0")) {
                                if (currentPosition == (feedList.size() - 1)) {
                                    if (!isLoading) {
                                        AlertDialogHelper.showMessageDialog(SingleVideoActivity.this, "Sorry, No more videos found");
                                    }
                                }
                            }
                        }


                        // Stored in a static field, so it is shared with the scroll callback below
                        // and reset by every fresh load.
                        lastPosition = currentPosition;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int pastVisiblesItems;
                // A positive dy moves the list toward later positions, which is where the
                // load-more check is done.
                if (dy > 0) {
// Scrolling up
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();


                    if (feedList != null && feedList.size() > 0) {

                        if (pastVisiblesItems >= 0) {

                            if (feedList != null) {
                                feedList.size();

                            }
                        }


                        // Fires at exactly five items before the end. Example: with 20 items,
                        // reaching position 15 while idle sets feedOffset 0→20, feedType "old",
                        // and contentId to the id of item 19.
                        if (pastVisiblesItems == feedList.size() - 5) {
                            if (!isLoading) {
                                feedOffset += 20;
                                isLoading = true;
                                feedType = "old";
                                contentId = feedList.get(feedList.size() - 1).getContentID();

                                // A page shorter than 20 is taken as the last page, so the request
                                // is skipped and the offset and loading flag set above are put
                                // back.
                                if (resultCount >= 20) {

                                    if (selectedTab.equalsIgnoreCase("for_you")) {

                                        fetchFeed("notfirst");
                                    }
                                } else {
                                    feedOffset -= 20;
                                    isLoading = false;
                                }

                            }
                        }

                    }
                } else {
                    // dy of 0 returns here, before lastPosition is updated.
                    if (dy >= 0) {
                        return;
                    }
// Scrolling down
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if (feedList != null && feedList.size() > 0) {
                        if (pastVisiblesItems >= 0) {
                            // Scrolling back toward earlier positions marks the item now at the
                            // top as watched.
                            feedList.get(pastVisiblesItems).setWatched(true);
                        }
                    }
                }

                lastPosition = pastVisiblesItems;
            }
        });
    }

    /**
     * Highlights "for you" (semibold font, 18dip, white) and dims "following" (regular font,
     * 16dip, grey). The Following branch of onClick applies the reverse styling.
     */
    private void updateTabStyles() {

        Typeface semiboldTypeface = ResourcesCompat.getFont(getApplicationContext(), R.font.poppins_semibold);
        textForYou.setTypeface(semiboldTypeface);
        textForYou.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textForYou.setTextColor(getApplicationContext().getResources().getColor(R.color.white));

        Typeface regularTypeface = ResourcesCompat.getFont(getApplicationContext(), R.font.poppins_regular);
        textFollowing.setTypeface(regularTypeface);
        textFollowing.setTextColor(getApplicationContext().getResources().getColor(R.color.btn_bg_grey_light));
        textFollowing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

    }

    /**
     * Checks the reply envelope. If status is "success" and a non-empty "data" array is present,
     * it goes to addFeedItem. Any other parsed reply shows the empty state, and a blank or "null"
     * reply or a parse error only shows a toast.
     */
    private void parseFeedResponse(String response) {

        try {

            layoutLoading.setVisibility(View.GONE);

            // The literal "null" is checked along with empty text, because that text is what
            // JSONObject would reject.
            if (!TextUtils.isEmpty(response) && !response.equals("null")) {
                JSONObject jsonObject = new JSONObject(response);
                // getString("status") throws if the key is missing; that exception is caught below
                // and shows the error toast.
                if (jsonObject.getString("status").equals("success") && jsonObject.has("data")
                        && !TextUtils.isEmpty(jsonObject.opt("data").toString()) && !jsonObject.opt("data").toString().equals("null")) {
                    JSONArray videoJson = jsonObject.optJSONArray("data");

                    if (videoJson != null) {
                        addFeedItem(videoJson);
                        return;
                    }
                }
                // Reached when status is not "success", when "data" is missing or empty, or when
                // "data" is not an array.
                showEmptyState();
            } else {
                ToastHelper.showToast(getApplicationContext(), "There was an error, please try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();

            ToastHelper.showToast(getApplicationContext(), "There was an error, please try again later");
        }
    }

    /**
     * Builds one FeedNewsBeen per element of the array, records each video URL, and then either
     * creates the adapter or refreshes it, depending on feedType.
     */
    private void addFeedItem(JSONArray jsonArray) {

        try {

            // Recorded before parsing, so the load-more check in onScrolled sees the server's page
            // size even if building the item fails.
            resultCount = jsonArray.length();

            // An empty array adds nothing; the size check below then shows the empty state when
            // the list has no items.
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject feedObject = jsonArray.getJSONObject(j);

                FeedNewsBeen item = new FeedNewsBeen(feedObject.getString("title"), feedObject.getString("hash_tags"), feedObject.getString("sound_name"), feedObject.getString("sound_id"), feedObject.getString("original_sound_id"), feedObject.getString("sound_type"), feedObject.getString("posted_by"), feedObject.getBoolean("allow_comments"), true, feedObject.getInt("likes_count"), feedObject.getString("views_count"), feedObject.getInt("shares_count"), feedObject.getInt("comments_count"), feedObject.getString("user_pic"), feedObject.getString("video_file"), feedObject.getString("content_unique_id"), feedObject.getString("dynamic_link"), feedObject.getString("language"), feedObject.getString("categories"), feedObject.getBoolean("is_liked"), feedObject.getBoolean("is_following"), feedObject.getString("creator_id"), feedObject.getString("thumb_image"), false, false, feedObject.getString("dynamic_link"), feedObject.getString(
                        "video_file"), false, feedObject.getBoolean("user_verified"), feedObject.getBoolean("allow_video"));

                item.setSoundPostedBy(feedObject.getString("sound_posted_by"));

                // Added before the item itself, so a missing key in the constructor above stops both
                // lists from growing.
                videoUrls.add(feedObject.getString("video_file"));


                feedList.add(item);
            }

            if (feedList != null && feedList.size() > 0) {

                // A fresh load also starts the prefetch task while online, then builds a new
                // adapter over the shared lists.
                if (feedType.equalsIgnoreCase("new")) {

                    if (NetworkUtils.isOnline(getApplicationContext())) {
                        new PrefetchTask().execute();
                    }

                    setupAdapter(feedList, videoUrls);
                } else if (feedType.equalsIgnoreCase("old")) {

                    // Paging reuses the existing adapter and jumps back to the position that was
                    // showing, so the refresh does not move the user.
                    feedAdapter.notifyDataSetChanged();
                    feedRecycler.scrollToPosition(currentPosition);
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
     * Shows the list, creates and attaches a new adapter over the given lists, scrolls to
     * startPosition on fresh loads and starts the preload service.
     */
    private void setupAdapter(List<FeedNewsBeen> items, ArrayList<String> urls) {

        feedRecycler.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.GONE);

        // Passes this activity twice, once as the context argument and once as the last argument.
        // The adapter keeps the same list objects, so later additions show up after
        // notifyDataSetChanged.
        feedAdapter = new VideoFeedAdapter(items, SingleVideoActivity.this, screenWidth, screenHeight, urls, SingleVideoActivity.this);
        feedRecycler.setAdapter(feedAdapter);

        if (feedType.equalsIgnoreCase("new")) {
            feedRecycler.scrollToPosition(startPosition);
        }

        // Started after the adapter is set, with the same URL list.
        startPreloadService();

        feedAdapter.setClickListener(new VideoFeedAdapter.OnVideoClickListener() {
            @Override
            public void onItemClick(int newPosition, View view) {

            }
        });
    }

    /**
     * When items are already loaded, an error only hides the loading panel and keeps the list on
     * screen. With nothing loaded, the panel shows the message without the "oops" text or icon.
     */
    private void showErrorState(String message) {


        if (feedList != null && feedList.size() > 0) {

            layoutNoInternet.setVisibility(View.GONE);
            feedRecycler.setVisibility(View.VISIBLE);
            layoutLoading.setVisibility(View.GONE);

        } else {

            layoutNoInternet.setVisibility(View.VISIBLE);
            feedRecycler.setVisibility(View.GONE);
            layoutLoading.setVisibility(View.GONE);
            textNoFeed.setText(message);
            tvOops.setVisibility(View.GONE);
            noInternetIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Full-screen offline panel with the retry text, the "oops" label and the icon all shown; the
     * list and loader are hidden.
     */
    private void showNoInternetState() {
        layoutNoInternet.setVisibility(View.VISIBLE);
        feedRecycler.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
        textNoFeed.setText(Messages.NoInternetRetry);
        tvOops.setVisibility(View.VISIBLE);
        tvOops.setText(Messages.NoInternet);
        noInternetIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Same branching as showErrorState, but uses the no-data message when nothing has been loaded.
     */
    private void showEmptyState() {


        if (feedList != null && feedList.size() > 0) {

            layoutNoInternet.setVisibility(View.GONE);
            feedRecycler.setVisibility(View.VISIBLE);
            layoutLoading.setVisibility(View.GONE);

        } else {

            layoutNoInternet.setVisibility(View.VISIBLE);
            feedRecycler.setVisibility(View.GONE);
            layoutLoading.setVisibility(View.GONE);
            textNoFeed.setText(Messages.NoData);
            tvOops.setVisibility(View.GONE);
            noInternetIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the current URL list to VideoPreLoadingService under the "URL" extra.
     */
    private void startPreloadService() {
        Intent serviceIntent = new Intent(getApplicationContext(), VideoPreLoadingService.class);
        serviceIntent.putStringArrayListExtra("URL", videoUrls);

        startService(serviceIntent);


    }

    /**
     * Entry point for every load. Online: show the loader (only when the list is empty), choose
     * the endpoint and send the request. Offline: clear isLoading and either keep the list or show
     * the no-internet panel.
     */
    public void fetchFeed(String loaderAction) {

        if (NetworkUtils.isOnline(getApplicationContext())) {

            // The loader only covers the screen on an empty list, so the list stays on screen
            // while a later page loads.
            if (feedList == null || feedList.size() <= 0) {
                layoutLoading.setVisibility(View.VISIBLE);
                feedRecycler.setVisibility(View.GONE);
            }


            String baseUrl = UserPrefs.getInstance().getPrimaryValue();
            String url;
            // Example: a stored base URL "B" gives "B" + "v1/" + the path constant. An empty one
            // falls back to the full constant URL.
            if (!TextUtils.isEmpty(baseUrl)) {
                url = baseUrl + "v1/" + CylelixAppConstants.getFeedByContentIdPath;
            } else {
                url = CylelixAppConstants.getFeedByContentIdV1Url;
            }

            requestFeed(url);

        } else {

            // Cleared because no request is made, which lets the scroll listener try again once
            // the connection returns.
            isLoading = false;

            if (feedList != null && feedList.size() > 0) {

                // Offline with items loaded, the offset is set to the list size instead of the
                // previous offset plus 20.
                feedOffset = feedList.size();
            } else {

                showNoInternetState();
                ToastHelper.showAltToast(getApplicationContext());
            }
        }

    }

    /**
     * Applies an edited title from the child screen to the loaded item and marks the result as
     * 101, so it is passed on to this screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when both the request code and the result code are 101. A null intent or an
        // out-of-range position throws inside the try and is only logged.
        if (requestCode == 101 && resultCode == 101) {

            try {

                lastResultCode = 101;

                String resultTitle = data.getStringExtra("KEY_TITLE");
                // Defaults to position 0 when the extra is missing.
                int resultPosition = data.getIntExtra("KEY_POSITION", 0);

                feedList.get(resultPosition).setTitle(resultTitle);

                feedAdapter.notifyDataSetChanged();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the shared player, returns lastResultCode with an empty intent, then finishes.
     */
    @Override
    public void onBackPressed() {

        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.release();
        }

        Intent resultIntent = new Intent();

        // setResult must come before finish so the caller receives the code.
        setResult(lastResultCode, resultIntent);
        finish();

        super.onBackPressed();
    }

    /**
     * Tab clicks: each tab stops the player, clears the list and offset, restyles the tabs and
     * resets paging. Only "for you" then calls fetchFeed; "following" makes no request here.
     * Clicks on any other view return early.
     */
    @Override
    public void onClick(View view) {

        if (view == textForYou) {

            selectedTab = "for_you";


            try {
                if (videoPlayer != null) {
                    videoPlayer.setPlayWhenReady(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new list replaces the old one, but the adapter still holds the previous list until
            // the next "new" load builds a fresh adapter.
            feedList = null;
            feedList = new ArrayList<>();
            feedOffset = 0;

            updateTabStyles();


            lastPosition = 0;
            currentPosition = 0;
            feedType = "new";
            contentId = "0";

            fetchFeed("first");


        } else if (view == textFollowing) {
            // Resets the same state as the "for you" branch and applies the reverse styling
            // inline.
            selectedTab = "following";


            try {
                if (videoPlayer != null) {
                    videoPlayer.setPlayWhenReady(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            feedList = null;
            feedList = new ArrayList<>();
            feedOffset = 0;


            // Mirrors updateTabStyles with the roles swapped: "following" becomes semibold, 18dip
            // and white.
            Typeface semiboldTypeface = ResourcesCompat.getFont(getApplicationContext(), R.font.poppins_semibold);
            textFollowing.setTypeface(semiboldTypeface);
            textFollowing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textFollowing.setTextColor(getApplicationContext().getResources().getColor(R.color.white));

            Typeface regularTypeface = ResourcesCompat.getFont(getApplicationContext(), R.font.poppins_regular);
            textForYou.setTypeface(regularTypeface);
            textForYou.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textForYou.setTextColor(getApplicationContext().getResources().getColor(R.color.btn_bg_grey_light));

            lastPosition = 0;
            currentPosition = 0;
            feedType = "new";
            contentId = "0";
        } else {
            return;
        }

        // Reached by both tabs, but not by the early return for other views.
        layoutForYou.setVisibility(View.GONE);

    }

    /**
     * Stops the shared player and resets the static result code so the next instance starts from
     * 100.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.release();
        }

        lastResultCode = 100;
    }

    /**
     * Shows a toast and then stops the shared player; any exception is logged, so the pause itself
     * always completes.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            ToastHelper.showToast(getApplicationContext(), "hhhiiii pause");
            if (videoPlayer != null) {
                videoPlayer.setPlayWhenReady(false);
                videoPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Repeats the onPause stop sequence with its own toast, so the player is also stopped when the
     * activity is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            ToastHelper.showToast(getApplicationContext(), "hhhiiii stop");
            if (videoPlayer != null) {
                videoPlayer.setPlayWhenReady(false);
                videoPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
