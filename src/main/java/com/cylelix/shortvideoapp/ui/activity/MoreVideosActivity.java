/*
 * Shows one hashtag's page: a header with the hashtag's name, view count, description, picture and
 * follow button, a three-column grid of its videos, a share sheet and a button that opens video
 * creation. onCreate reads the intent, binds views and calls loadVideos, which posts a JSON
 * request whose response goes to parseHashtagResponse; that fills the header, appends each item to
 * feedList, advances offset and calls refreshVideoList to build or redraw the grid. Later pages
 * are requested from the scroll listener, guarded by the shared flags isLoading, hasMorePages and
 * itemCount. A follow tap flips isFollowing, posts it through FetchVideosTask, and
 * parseFollowResponse keeps or reverts the flip.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.model.TopicsBeen;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ShareHtmlBuilder;
import com.cylelix.shortvideoapp.utils.ToastHelper;
import com.cylelix.videoeditor.FenriroSdkBootstrap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.ItemVideoAdapter;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import unnamed.HttpUtils;
import unnamed.HeaderUtils;
import unnamed.ShareAppsAdapter;
import unnamed.RequestQueueHolder;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import com.google.android.gms.tasks.Task;

public class MoreVideosActivity extends BaseActivity implements View.OnClickListener, ItemVideoAdapter.OnVideoClickListener {

    private RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    private String title = "";
    private RelativeLayout backArrowLayout, makeVideoLayout;
    private TextView actionBarTitle, titleText, subtitleText, metaText, followText;
    private LinearLayout followLayout, noRecordsLayout, totalLayout;
    LinearLayout loadingLayout;
    private ImageView officialBadge, optionsIcon, pictureView;
    private ProgressBar progressBar;
    /**
     * Holds every item from every page received so far, in arrival order; the grid adapter is
     * built on this list and the whole list is passed to the feed screen on a video tap.
     */
    private ArrayList<FeedNewsBeen> feedList = new ArrayList<>();
    private ItemVideoAdapter adapter;
    /**
     * Number of items received so far; sent as the start or feed index of each request and raised
     * by one per parsed item, so each request asks for items after the last one held.
     */
    private int offset = 0;
    /**
     * True until the first hashtag response is handled; decides whether a request shows the
     * full-screen spinner or the footer loader and whether refreshVideoList takes its first-load
     * branch.
     */
    private boolean firstLoad = true;
    /**
     * Set false once a page comes back with no items and never set back, which stops the scroll
     * listener from requesting more.
     */
    private boolean hasMorePages = true;
    /**
     * Guards against overlapping page requests: set true once a request is queued and cleared by
     * the error listener or at the end of parseHashtagResponse.
     */
    private boolean isLoading = false;
    /**
     * Follow state of this hashtag; overwritten from each hashtag response, flipped on a follow
     * tap and flipped back when the server rejects the change.
     */
    private boolean isFollowing = false;
    private String hashTagName = "";
    /**
     * Share link from the latest hashtag response; when empty the share icon stays hidden, so the
     * share sheet is only reachable with a link present.
     */
    private String dynamicLink = "";
    private String hashTag;
    private String shareTarget = "";
    private String shareText = "Check out these Cylelix Videos!";
    private String searchType = "";
    /**
     * itemCount is the size of the most recent page and feeds the scroll listener's minimum-page
     * check; lastOffset is only written.
     */
    private int itemCount, lastOffset;
    /**
     * Filled from the sign-in account in handleSignInResult.
     */
    private String userId;

    /**
     * Reads the hashtag key from the intent and decides the search mode; title starts as
     * hashTagName, which holds no response data yet, and only with a HASH_TAG_BY_TYPE extra does
     * it take the raw hashtag from the intent.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        hashTag = intent.getStringExtra(CylelixAppConstants.moreVideosIdKey);
        title = hashTagName;
        if (getIntent().hasExtra("HASH_TAG_BY_TYPE")) {
            searchType = getIntent().getExtras().getString("HASH_TAG_BY_TYPE");
            title = hashTag;
        } else {
            searchType = "";
        }
    }

    /**
     * Picks the endpoint from searchType: SEARCH_BY_NAME uses the content-by-hashtag URL, anything
     * else the hashtag-info URL. When offline it only shows a toast, so no request is queued and
     * isLoading keeps its value.
     */
    private void loadVideos(String hashTag) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            String url = "";
            if (!TextUtils.isEmpty(searchType) && searchType.equalsIgnoreCase("SEARCH_BY_NAME"))
                url = CylelixAppConstants.getContentByHashtagUrl;
            else
                url = CylelixAppConstants.getHashtagInfoUrl;
            requestVideoList(url, hashTag);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Builds the POST body with the user id, device id and access token, adds the paging fields
     * for the chosen mode and queues the request; the response and error listeners run later and
     * share the paging flags with the scroll listener.
     */
    private void requestVideoList(final String url, final String hashTag) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();

            jsonObject.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

            // Search by name sends the hashtag text without any '#' plus offset as the feed index,
            // for example "#dance" becomes "dance"; otherwise the intent value is sent as an id
            // with offset as the start index.
            if (!TextUtils.isEmpty(searchType) && searchType.equalsIgnoreCase("SEARCH_BY_NAME")) {
                jsonObject.put(CylelixAppConstants.hashTagKey, hashTag.replace("#", ""));
                jsonObject.put(CylelixAppConstants.feedIndexKey, offset);
            } else {
                jsonObject.put(CylelixAppConstants.hashTagIdKey, hashTag);
                jsonObject.put(CylelixAppConstants.startIndexParamKey, offset);
            }

            // Request method 1 is POST
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(1, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        // Hides the full-screen spinner before parsing; any exception from parsing
                        // is only printed, and parseHashtagResponse itself clears isLoading and
                        // the footer loader.
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                progressBar.setVisibility(View.GONE);
                                parseHashtagResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                // Clearing isLoading here lets the next scroll event retry the same offset, since
                // offset only moves when items are parsed.
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    error.printStackTrace();
                    isLoading = false;
                    loadingLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    if (firstLoad) {
                        refreshVideoList();
                    }
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthToken());
                    return headers;
                }
            };

            // isLoading is set right after queuing so that scroll events arriving before the
            // response do not queue a second request for the same offset.
            RequestQueueHolder.getRequestQueue(this).add(jsonObjReq);
            isLoading = true;
            loadingLayout.setVisibility(View.VISIBLE);
            // On the first load nothing is on screen yet, so the full-screen spinner replaces the
            // footer loader.
            if (firstLoad) {
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the account from a finished sign-in task and stores its getEmail() value as userId; a value
     * that is non-empty and not the text "null" ends the method quietly, anything else, or an
     * ApiException whose status code is logged, shows an error toast.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            userId = account.getEmail();
            account.getDisplayName();

            if (!TextUtils.isEmpty(userId) && userId != null && !userId.equals("null")) {
                return;
            }
            ToastHelper.showToast(this, "Sorry, there was an error, please try again");
        } catch (ApiException e) {
            e.printStackTrace();
            Log.w("ProfileActivity", "signInResult:failed code=" + e.getStatusCode());
            ToastHelper.showToast(this, "Sorry, there was an error, please try again");
        }
    }


    /**
     * Builds default sign-in options that also request the email address and obtains a sign-in
     * client for this activity.
     */
    private void configureSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignIn.getClient(this, gso);
    }


    /**
     * Order matters: UserPrefs must be initialised before any request reads the user id and token,
     * the intent must be read before bindHeaderViews sets the action bar title, and both bind
     * methods must run before loadVideos touches the spinner and loading views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_videos);
        UserPrefs.init(this);
        readIntentExtras();
        configureSignIn();
        bindHeaderViews();
        bindListViews();
        loadVideos(hashTag);
    }

    /**
     * Posts the current isFollowing value, which onClick has already flipped, to the follow URL;
     * when offline it only shows a toast.
     */
    private void submitFollowUpdate() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new FetchVideosTask().execute(CylelixAppConstants.followHashtagUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Sends the follow change for this hashtag on a background thread: onPreExecute shows a modal
     * please-wait dialog, doInBackground posts the JSON body and returns the response text or
     * null, and onPostExecute dismisses the dialog and hands the text to parseFollowResponse.
     */
    private class FetchVideosTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // strings[0] is the follow URL passed to execute; the body carries the user
                // credentials, the new follow state and the hashtag value from the intent.
                HttpPost httpPost = new HttpPost(strings[0]);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                jsonObject.put(CylelixAppConstants.isFollowingKey, isFollowing);
                jsonObject.put(CylelixAppConstants.hashTagObjectIdKey, hashTag);

                // The JSON body is encoded as UTF-8 and marked with the JSON content type before
                // being attached to the request.
                StringEntity params = new StringEntity(jsonObject.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthToken());
                params.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(params);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);

                HttpClient httpClient = HttpUtils.getHttpClient(getApplicationContext(), strings[0]);
                // The call goes through FirebasePerfHttpClient so the request is also recorded as
                // a network performance trace.
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient, httpPost);
                HttpEntity _response = response.getEntity();
                // A response with no entity, or any exception, leads to a null return, which
                // parseFollowResponse answers with the default error toast.
                if (_response != null) {
                    InputStream instream = _response.getContent();
                    String result = HttpUtils.readStream(instream);
                    instream.close();
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                // The dialog is dismissed before parsing so it closes even when parsing succeeds
                // but shows its own dialog; the catch dismisses again in case parsing throws.
                progressDialog.dismiss();
                parseFollowResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(MoreVideosActivity.this, "", Messages.PleaseWait);
        }
    }

    /**
     * Redraws the follow button from isFollowing only: following uses the dark text and outlined
     * background, not following uses white text on the active background.
     */
    private void updateFollowButton() {
        if (isFollowing) {
            followText.setText(getResources().getString(R.string.following));
            followText.setTextColor(getResources().getColor(R.color.heading_color_dark));
            followLayout.setBackground(getResources().getDrawable(R.drawable.btn_following_user_profile));
        } else {
            followText.setText(getResources().getString(R.string.follow));
            followText.setTextColor(getResources().getColor(R.color.white));
            followLayout.setBackground(getResources().getDrawable(R.drawable.btn_active));
        }
    }

    /**
     * Binds the action bar; the share icon is hidden here and shown only when a hashtag response
     * brings a dynamic link, and the spinner waits hidden until requestVideoList needs it.
     */
    private void bindHeaderViews() {
        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        actionBarTitle = (TextView) findViewById(R.id.actionBarTitleProfileActivity);
        actionBarTitle.setText(title);
        actionBarTitle.setVisibility(View.VISIBLE);

        officialBadge = (ImageView) findViewById(R.id.ivOfficialAccountProfileActivity);
        officialBadge.setVisibility(View.GONE);

        optionsIcon = (ImageView) findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_icon));
        optionsIcon.setVisibility(View.GONE);
        optionsIcon.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_common);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Binds the grid, empty-state, loading and header views and installs the listener that
     * requests further pages.
     */
    private void bindListViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewMoreVideosActivity);
        noRecordsLayout = (LinearLayout) findViewById(R.id.llNoRecordsMoreVideosActivity);
        loadingLayout = (LinearLayout) findViewById(R.id.llLoadingMoreVideosActivity);
        totalLayout = (LinearLayout) findViewById(R.id.llTotalLayoutMoreVideosActivity);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Paging is checked on scroll state changes only, not on every scrolled pixel.
                lastOffset = offset;
                if (hasMorePages) {
                    // A page shorter than 15 items is taken as the last one, so paging stops; for
                    // example a page of 12 leaves itemCount at 12 and no further request is made.
                    if (isLoading || itemCount < 15) {
                        return;
                    }
                    // layoutManager is only assigned in refreshVideoList, so until then the grid's
                    // own manager is used.
                    if (layoutManager == null)
                        layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    // Load the next page when the end of the list comes near
                    if ((layoutManager.findLastVisibleItemPosition()) > feedList.size() - 10) {
                        // With 30 items held, a last visible position of 21 is above 30 - 10 = 20,
                        // so the next page is requested from offset 30.
                        lastOffset = offset;
                        loadVideos(hashTag);
                    }
                }
            }
        });

        // The whole content area stays hidden until refreshVideoList runs after the first
        // response.
        totalLayout.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.tvTitleMoreVideosActivity);
        pictureView = (ImageView) findViewById(R.id.ivPicMoreVideosActivity);
        subtitleText = (TextView) findViewById(R.id.tvSubTitleMoreVideosActivity);
        followText = (TextView) findViewById(R.id.tvFollowMoreVideosActivity);
        metaText = (TextView) findViewById(R.id.tvMetaMoreVideosActivity);

        followLayout = (LinearLayout) findViewById(R.id.llFollowMoreVideosActivity);
        followLayout.setOnClickListener(this);

        makeVideoLayout = (RelativeLayout) findViewById(R.id.rlMakeVideoActivityMoreVideos);
        makeVideoLayout.setOnClickListener(this);
        makeVideoLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the grid or the empty state after each page. The first call creates the adapter and a
     * three-column vertical grid when items exist and reveals the make-video button and share
     * icon, or shows the empty view otherwise; later calls create the adapter only if none exists
     * yet and otherwise redraw the whole grid.
     */
    private void refreshVideoList() {
        if (firstLoad) {
            firstLoad = false;
            if (feedList != null && feedList.size() > 0) {
                adapter = new ItemVideoAdapter(this, feedList, this);
                recyclerView.setAdapter(adapter);
                layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                noRecordsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                makeVideoLayout.setVisibility(View.VISIBLE);
                optionsIcon.setVisibility(View.VISIBLE);
            } else {
                makeVideoLayout.setVisibility(View.GONE);
                optionsIcon.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (feedList != null && feedList.size() > 0) {
                if (adapter == null) {
                    adapter = new ItemVideoAdapter(this, feedList, this);
                    recyclerView.setAdapter(adapter);
                    layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                } else {
                    adapter.notifyDataSetChanged();
                }
                noRecordsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        }
        // Revealed on every call, so the header and list area appear once the first response has
        // been handled, whatever its result.
        totalLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the screen like the back arrow does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent i;
        switch (view.getId()) {
            case R.id.back_arrow_layout:
                finish();
                break;

            // Following needs a logged-in user whose id is non-empty and not "0"; anyone else is
            // sent to the sign-up popup and the follow state is left alone.
            case R.id.llFollowMoreVideosActivity:
                boolean isSignedIn = UserPrefs.getInstance().isLoggedIn();
                String id = UserPrefs.getInstance().getUserId();
                if (isSignedIn && !TextUtils.isEmpty(id) && !id.equals("0")) {
                    // The state is flipped before posting so the server receives the desired new
                    // state; parseFollowResponse flips it back if the update is not confirmed.
                    isFollowing = !isFollowing;
                    submitFollowUpdate();
                } else {
                    i = new Intent(this, SignUpPopupActivity.class);
                    startActivity(i);
                }
                break;
            // Video creation uses the same login check as following and is refused with a toast
            // while MyApplication reports an upload in progress.
            case R.id.rlMakeVideoActivityMoreVideos:
                boolean iSignedIn = UserPrefs.getInstance().isLoggedIn();
                String i1d = UserPrefs.getInstance().getUserId();

                if (iSignedIn && !TextUtils.isEmpty(i1d) && !i1d.equals("0")) {
                    if (!MyApplication.isVideoUploading) {
                        EventLogger.openCamera(this, "MoreVideos");
                        FenriroSdkBootstrap.startVideoCreation(this, null);
                    } else {
                        ToastHelper.showToast(getApplicationContext(), "A video uploading is already in progress.");
                    }
                } else {
                    i = new Intent(this, SignUpPopupActivity.class);
                    startActivity(i);
                }
                break;

            case R.id.ivOptionsMenuProfileActivity:
                showShareSheet();
                break;


        }

    }

    /**
     * Sends the text to one app by setting the intent's package from type, matched without case;
     * the email type also adds shareText as subject, and any other type leaves the package unset
     * so the system resolves the target. A missing package makes startActivity throw, which the
     * share-sheet click handler catches.
     */
    private void shareToApp(String shareData, String type) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (type.equalsIgnoreCase("whatsapp"))
            shareIntent.setPackage("com.whatsapp");
        else if (type.equalsIgnoreCase("facebook"))
            shareIntent.setPackage("com.facebook.katana");
        else if (type.equalsIgnoreCase("instagram"))
            shareIntent.setPackage("com.instagram.android");
        else if (type.equalsIgnoreCase("email")) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
            shareIntent.setPackage("com.google.android.gm");
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareData);
        startActivity(shareIntent);
    }

    /**
     * Builds a bottom sheet of share targets: installed apps whose package matches one of five
     * known names become named entries in the order the package manager returns them, then
     * CopyLink and Other are always appended.
     */
    private void showShareSheet() {

        try {

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_share_video_bottom_sheet, null);
            BottomSheetDialog dialog = new BottomSheetDialog(this);
            dialog.setContentView(dialogView);
            dialog.show();

            RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.iv_recyclerview_social_apps);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            List<TopicsBeen> shareTargets = new ArrayList<>();


            for (ApplicationInfo info : apps) {
                TopicsBeen topicsBeen = new TopicsBeen();
                String packageName = info.packageName;
                if (packageName.equalsIgnoreCase("com.whatsapp")) {
                    topicsBeen.setTopicName("WhatsApp");
                } else if (packageName.equalsIgnoreCase("com.facebook.katana")) {
                    topicsBeen.setTopicName("Facebook");
                } else if (packageName.equalsIgnoreCase("com.instagram.android")) {
                    topicsBeen.setTopicName("Instagram");
                } else if (packageName.equalsIgnoreCase("com.twitter.android")) {
                    topicsBeen.setTopicName("Twitter");
                } else if (packageName.equalsIgnoreCase("com.google.android.gm")) {
                    topicsBeen.setTopicName("Email");
                } else {
                    continue;
                }
                shareTargets.add(topicsBeen);
            }

            TopicsBeen mytopicsbeen = new TopicsBeen();
            mytopicsbeen.setTopicName("CopyLink");
            shareTargets.add(mytopicsbeen);

            TopicsBeen copytopicsbeen = new TopicsBeen();
            copytopicsbeen.setTopicName("Other");
            shareTargets.add(copytopicsbeen);

            // Click positions index shareTargets directly, so the adapter must show the entries in
            // list order.
            ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter(shareTargets);
            recyclerView.setAdapter(shareAppsAdapter);
            shareAppsAdapter.setOnItemClickListener(new ShareAppsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {

                    // The sheet closes first, then the tapped entry's name, matched without case,
                    // picks the share route; every route shares dynamicLink.
                    try {
                        dialog.dismiss();
                        String videoUrl = dynamicLink;
                        String shareTargetName = shareTargets.get(position).getTopicName();

                        if (!TextUtils.isEmpty(shareTargetName) && shareTargetName.equalsIgnoreCase("whatsapp")) {
                            shareTarget = "whatsapp";
                            shareToApp(videoUrl, shareTarget);
                        } else if (!TextUtils.isEmpty(shareTargetName) && shareTargetName.equalsIgnoreCase("twitter")) {
                            shareTarget = "twitter";
                            shareViaTwitter(videoUrl);
                        } else if (!TextUtils.isEmpty(shareTargetName) && shareTargetName.equalsIgnoreCase("SMS")) {
                            shareViaSms(videoUrl);
                        } else if (!TextUtils.isEmpty(shareTargetName) && shareTargetName.equalsIgnoreCase("facebook")) {
                            shareTarget = "facebook";
                            shareToApp(videoUrl, shareTarget);
                        } else if (!TextUtils.isEmpty(shareTargetName) && shareTargetName.equalsIgnoreCase("instagram")) {
                            shareTarget = "instagram";
                            shareToApp(videoUrl, shareTarget);
                        } else if (!TextUtils.isEmpty(shareTargetName) && shareTargetName.equalsIgnoreCase("other")) {
                            shareViaIntent(videoUrl);
                        } else if (!TextUtils.isEmpty(shareTargetName) && shareTargetName.equalsIgnoreCase("Email")) {
                            shareTarget = "email";
                            shareToApp(videoUrl, shareTarget);
                        } else if (!TextUtils.isEmpty(shareTargetName) && shareTargetName.equalsIgnoreCase("copylink")) {
                            copyShareLink(videoUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the share link on the clipboard as plain text and confirms with a toast.
     */
    public void copyShareLink(String content) {

        //Make copy to the clipboard
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", content);
        clipboard.setPrimaryClip(clip);
        ToastHelper.showToast(MoreVideosActivity.this, "Share url has been copied");
    }

    /**
     * Handles one page of hashtag data. A success status with a data object refreshes the header,
     * appends the page to feedList and refreshes the grid; success without data shows "No results
     * found"; any other status shows the server message in a dialog; an empty response or one
     * without status shows the default toast. isLoading and the footer loader are always reset at
     * the end, even after an exception.
     */
    public void parseHashtagResponse(String resultNews) {
        try {
            JSONObject jsonfeedObject;
            if (!TextUtils.isEmpty(resultNews) && !resultNews.equalsIgnoreCase(null)) {
                jsonfeedObject = new JSONObject(resultNews);
                if (jsonfeedObject.has("status")) {
                    String status = jsonfeedObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        JSONObject dataArray;
                        if (jsonfeedObject.optJSONObject("data") != null) {
                            dataArray = jsonfeedObject.getJSONObject("data");
                            // The header fields and the action bar title are rewritten from every
                            // page, not just the first.
                            titleText.setText("# " + dataArray.getString("hash_tag"));
                            hashTagName = dataArray.getString("hash_tag");
                            title = dataArray.getString("hash_tag");
                            actionBarTitle.setText(hashTagName);
                            subtitleText.setText(dataArray.getString("videos_views_count") + " views");

                            String views_count = dataArray.getString("videos_views_count");
                            String descp = dataArray.getString("description");
                            // A description that is empty or the text "null" hides the meta line;
                            // otherwise it is shown.
                            if (String.valueOf(dataArray.getString("description")).equalsIgnoreCase(
                                    "null") || dataArray.getString("description").length() == 0) {

                                descp = dataArray.getString("description");
                                metaText.setVisibility(View.GONE);
                            } else {
                                metaText.setText(dataArray.getString("description"));
                                metaText.setVisibility(View.VISIBLE);
                                descp = dataArray.getString("description");
                            }

                            String pic;
                            // The picture is loaded with Glide only when thumb is not the text
                            // "null"; the previous image stays otherwise.
                            if (!dataArray.getString("thumb").equalsIgnoreCase(
                                    "null")) {
                                Glide.with(MoreVideosActivity.this)
                                        .load(dataArray.getString("thumb")).into(pictureView);
                            }

                            pic = dataArray.getString("thumb");
                            // An empty or "null" dynamic link clears dynamicLink and hides the
                            // share icon, so sharing is only offered with a real link.
                            if (!dataArray.getString("dynamic_link").equalsIgnoreCase(
                                    "null") && dataArray.getString("dynamic_link").length() != 0) {
                                dynamicLink = dataArray.getString("dynamic_link");
                                optionsIcon.setVisibility(View.VISIBLE);
                            } else {
                                dynamicLink = "";
                                optionsIcon.setVisibility(View.GONE);
                            }

                            // The server's follow state replaces the local one on every page and
                            // the button is redrawn from it.
                            isFollowing = dataArray.getBoolean("is_following");
                            updateFollowButton();
                            JSONArray listArray = dataArray.getJSONArray("list_content");
                            // itemCount takes this page's length and stays 0 for an empty page,
                            // which together with hasMorePages stops paging.
                            itemCount = 0;

                            if (listArray.length() != 0) {
                                itemCount = listArray.length();

                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject Point = listArray.getJSONObject(i);
                                    // Every listed key must be present with the right type; a
                                    // missing key throws, the catch shows the default toast, items
                                    // already appended from this page stay in feedList and offset
                                    // but the grid is not refreshed. dynamic_link and video_file
                                    // are each passed twice.
                                    FeedNewsBeen item = new FeedNewsBeen(Point.getString("title"),
                                            Point.getString("hash_tags"), Point.getString("sound_name"),
                                            Point.getString("sound_id"), Point.getString("original_sound_id"), Point.getString("sound_type"), Point.getString("posted_by"),
                                            Point.getBoolean("allow_comments"), true, Point.getInt("likes_count"), Point.getString("views_count"), Point.getInt("shares_count"), Point.getInt("comments_count"),
                                            Point.getString("user_pic"),
                                            Point.getString("video_file"), Point.getString("content_unique_id"), Point.getString("dynamic_link"), Point.getString("language"), Point.getString("categories"),
                                            Point.getBoolean("is_liked"), Point.getBoolean("is_following"), Point.getString("creator_id"), Point.getString("thumb_image"), false, false, Point.getString("dynamic_link"), Point.getString("video_file"),
                                            false, Point.getBoolean("user_verified"), Point.getBoolean("allow_video"));

                                    feedList.add(item);
                                    // Counting per item keeps offset equal to the items held: a
                                    // first page of 20 sets it to 20, and a following page of 8
                                    // raises it to 28.
                                    offset++;

                                }

                                if (firstLoad) {
                                    if (listArray.length() > 10) {
                                    }
                                }

                            } else {
                                hasMorePages = false;
                            }

                            refreshVideoList();

                        } else {
                            ToastHelper.showToast(getApplicationContext(), "No results found");
                        }
                    } else {
                        String message = jsonfeedObject.getString("message");
                        // Message code 10008 is shown as "Invalid HashTag", 10000 as "You are
                        // unauthorized", and any other message as sent.
                        AlertDialogHelper.showMessageDialog(MoreVideosActivity.this, message.equalsIgnoreCase("10008") ? "Invalid HashTag" : message.equalsIgnoreCase("10000") ? "You are unauthorized" : message);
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
        isLoading = false;
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Parses the response from the API after a follow request.
     *
     * @param response JSON string from the server.
     */
    public void parseFollowResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        // Only a success status together with this exact message text counts as
                        // confirmed; any other message reverts the local flip and shows the
                        // message.
                        if (jsonObject.getString("message").equals("Record updated successfully")) {
                            //ANALYTICS_EVENT
                            EventLogger.hashTagFollowed(this, UserPrefs.getInstance().getUserId(), hashTag, hashTagName, isFollowing);
                            updateFollowButton();
                            if (isFollowing) {
                                // The messaging topic is named after hashTagName from the latest
                                // hashtag response, so following subscribes this device to that
                                // topic and unfollowing removes it.
                                FirebaseMessaging.getInstance().subscribeToTopic(hashTagName);
                            } else {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(hashTagName);
                            }
                            updateFollowButton();
                        } else {
                            // Reverting restores the state the server still holds, and the button
                            // is redrawn to match.
                            isFollowing = !isFollowing;
                            updateFollowButton();
                            AlertDialogHelper.showMessageDialog(MoreVideosActivity.this, jsonObject.getString("message"));
                        }
                    } else {
                        isFollowing = !isFollowing;
                        updateFollowButton();
                        AlertDialogHelper.showMessageDialog(MoreVideosActivity.this, jsonObject.getString("message"));
                    }
                } else {
                    isFollowing = !isFollowing;
                    updateFollowButton();
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {
                isFollowing = !isFollowing;
                updateFollowButton();
                ToastHelper.showDefaultToast(getApplicationContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Opens the link as view data in the messaging package with shareText as extra text, in a new
     * task.
     */
    public void shareViaSms(String videoUrl) {
        Uri videoUri = Uri.parse(videoUrl);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, videoUri);
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        smsIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        smsIntent.setPackage("com.google.android.apps.messaging");
        startActivity(smsIntent);
    }

    /**
     * Opens the full-screen feed at the tapped position with every loaded item, plus the same
     * endpoint, search mode and paging fields that requestVideoList would send next, so that
     * screen can continue loading from the current offset. Its result comes back to
     * onActivityResult under videoFeedRequestCode.
     */
    @Override
    public void onVideoClick(FeedNewsBeen feedObject, int position) {
        Intent intent = new Intent(this, VideosFeedActivity.class);
        intent.putExtra("Key_type", "MY_HASHES");
        intent.putExtra("mylist", feedList);
        intent.putExtra("Key_Position", position);
        intent.putExtra("Key_keyword", "");
        intent.putExtra("index", "");
        intent.putExtra("CameFromMoreVideos", "True");
        String url = "";
        if (!TextUtils.isEmpty(searchType) && searchType.equalsIgnoreCase("SEARCH_BY_NAME"))
            url = CylelixAppConstants.getContentByHashtagUrl;
        else
            url = CylelixAppConstants.getHashtagInfoUrl;

        if (!TextUtils.isEmpty(searchType) && searchType.equalsIgnoreCase("SEARCH_BY_NAME")) {
            intent.putExtra("Hashtag", hashTag.replace("#", ""));
            intent.putExtra("FeedIndex", offset);
        } else {
            intent.putExtra("HashtagID", hashTag);
            intent.putExtra("StartIndex", offset);
        }
        intent.putExtra("VideosURL", url);
        intent.putExtra("SearchType", searchType);
        startActivityForResult(intent, CylelixAppConstants.videoFeedRequestCode);
    }

    /**
     * Shares the video to other apps
     *
     * @param videoUrl link that is shared
     */
    public void shareViaIntent(String videoUrl) {
        // EXTRA_TEXT is put twice; the second put replaces the first, so the text sent is the HTML
        // body built from shareText and the link, converted to plain text.
        String socialAppToOpen = shareText;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, socialAppToOpen);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "From Cylelix App");
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ShareHtmlBuilder.buildHtmlBody(shareText, videoUrl)).toString());
        startActivity(sendIntent);
    }

    /**
     * Builds a tweet intent whose query holds the link as given plus fixed text, and opens it in
     * the package set on the intent, in a new task.
     */
    public void shareViaTwitter(String videoUrl) {
        String url = "https://twitter.com/intent/tweet?url=" + videoUrl + "&text=Check out Cylelix";
        Uri videoUri = Uri.parse(url);
        Intent tweetIntent = new Intent(Intent.ACTION_VIEW, videoUri);
        tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        tweetIntent.setPackage("com.twitter.android");
        startActivity(tweetIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 carries a sign-in result; the feed request code carries changes made in the
        // feed screen.
        if (requestCode == 100) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        } else if (requestCode == CylelixAppConstants.videoFeedRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Entries look like contentId=likes=liked=following=comments
                    if (data.hasExtra("LikeUnLikeVideos")) {
                        String likevideos = data.getExtras().getString("LikeUnLikeVideos");
                        // Each comma-separated entry needs all five fields with whole-number likes
                        // and comments, otherwise the indexing or parseInt throws; for example
                        // "abc=12=true=false=3" gives content abc 12 likes, liked, not following
                        // and 3 comments.
                        String[] likevideosarray = likevideos.split(",");
                        for (int i = 0; i < likevideosarray.length; i++) {
                            String contentId = likevideosarray[i].split("=")[0];
                            int likesCount = Integer.parseInt(likevideosarray[i].split("=")[1]);
                            boolean isLiked = Boolean.parseBoolean(likevideosarray[i].split("=")[2]);
                            // This local isFollowing shadows the field, so the hashtag's own
                            // follow state is not touched here.
                            boolean isFollowing = Boolean.parseBoolean(likevideosarray[i].split("=")[3]);
                            int commentsCount = Integer.parseInt(likevideosarray[i].split("=")[4]);

                            for (int k = 0; k < feedList.size(); k++) {
                                // Content ids match without case, and every item with a matching
                                // id is updated, not just the first.
                                if (feedList.get(k).getContentID().equalsIgnoreCase(contentId)) {

                                    feedList.get(k).setLikesCount(likesCount);
                                    feedList.get(k).setLiked(isLiked);
                                    feedList.get(k).setCommentsCount(commentsCount);
                                    feedList.get(k).setFollowing(isFollowing);
                                }
                            }
                        }
                    }
                    // The grid is refreshed for any OK result with data, even without like
                    // changes; the adapter exists here because the feed screen is only opened from
                    // a grid tap.
                    adapter.setItems(feedList);
                    adapter.notifyDataSetChanged();
                }

            }

        }
    }
}
