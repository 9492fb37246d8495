/*
 * Shows a vertically paged, snap-to-item video feed with two tabs. Pages are fetched from the
 * server as JSON and rendered through FeedAdapter, and a list of suggested accounts to follow
 * appears when the following tab has no videos. onCreateView binds the views, resets the paging
 * state and requests the first page. Scrolling near the end requests the next page, using the
 * current list size as the offset, and parseFeedArray either builds a new adapter or appends to
 * the current one, depending on pageMode. The fields feedItems, pageMode, feedOffset, loadedCount,
 * lastContentId and isLoading are shared by the scroll listener, the tab handlers and the response
 * handlers, so every reset must set them together. The class also listens for upload progress
 * broadcasts, sends follow and social sign-up requests on background tasks, and compares the
 * installed version code with remote config values to prompt for an update.
 */
package unnamed;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.model.FollowersFollowingModel;
import com.cylelix.shortvideoapp.service.UploadService;
import com.cylelix.shortvideoapp.ui.activity.StageNavigator;
import com.cylelix.shortvideoapp.ui.activity.SignUpPopupActivity;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ScreenUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single cached instance is reused through newInstance. It is its own click listener for the two
 * tab labels and the follow listener for the suggestions adapter, and as a FileCallback its
 * completion hook does nothing.
 */
public class HomeFeedFragment extends Fragment implements View.OnClickListener, FileCallback, FollowersAdapter.FollowClickListener {
    private RecyclerView feedRecycler = null;
    /**
     * Static so other classes can reach the current adapter; it is replaced by a brand new adapter
     * every time a first page is parsed.
     */
    public static FeedAdapter feedAdapter = null;
    /**
     * The same list object is handed to the adapter, so appending here and then notifying the
     * adapter is how later pages appear. Tab switches and onCreateView replace it with a fresh
     * list instead of clearing it.
     */
    private List<FeedNewsBeen> feedItems=new ArrayList<>();

    /**
     * Index sent as the feed index in requestFeed. It is zero for a first page and is set to
     * feedItems.size() before a follow-up page, for example 10 after a first page of ten items.
     */
    public static int feedOffset = 0;
    /**
     * Guards against overlapping page requests. It is set before a request and cleared in both
     * Volley callbacks and at the end of handleFollowResponse.
     */
    private boolean isLoading = false;
    private int feedGeneration = 0;
    /**
     * Last first-visible position seen by the scroll listener; being static, it outlives a
     * recreation of the view.
     */
    private static int lastScrollPosition = 0;
    private int firstVisiblePosition = 0;
    private int scrollCount = 0;
    private int scrollEvents;
    private LinearLayout loadingLayout = null;
    private LinearLayout noInternetLayout = null;
    private TextView noFeedText = null;
    private TextView oopsText = null;
    private ImageView noInternetImage = null;
    private TextView followingTab = null;
    private TextView forYouTab = null;
    /**
     * 'new' means the next parsed batch builds a fresh adapter and 'old' means the batch is
     * appended to the current one; any other value makes parseFeedArray do neither.
     */
    private String pageMode = "new";
    /**
     * Content id of the last item at the time the most recent follow-up page was requested. '0'
     * means no follow-up page has been requested since the last reset, which keeps the end-of-feed
     * dialog from appearing.
     */
    private String lastContentId = "0";
    /**
     * Video file of every parsed item, in parse order, handed to the adapter together with
     * feedItems.
     */
    private ArrayList<String> videoFiles = new ArrayList<>();
    private LinearLayout forYouLayout = null;
    /**
     * Length of the most recently parsed batch. A follow-up page is requested only while it is
     * above zero, so an empty batch stops paging until a tab switch, retry or view creation resets
     * it.
     */
    private static int loadedCount = 0;
    private LinearLayoutManager layoutManager;
    private ProgressBar uploadProgress = null;
    private LinearLayout uploadLayout = null;
    private TextView uploadTitle = null;
    private ImageView uploadThumb = null;
    /**
     * Broadcast action matched by UploadProgressReceiver. It holds the value of
     * AppConstants.appPackageName, so the sender must use that same string.
     */
    public static final String uploadProgressAction = AppConstants.appPackageName;
    private UploadProgressReceiver uploadReceiver;
    private boolean receiverRegistered = false;
    private SnapHelper snapHelper;
    /**
     * Screen size and density values are static so the adapter and other classes can read them.
     * initScreenMetrics fills them once per view creation.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    public static float density = 0;
    public static float yDpi = 0;
    public static float densityDpi = 0;
    /**
     * Shared player instance. This class only pauses and resets it around tab switches, lifecycle
     * pauses and the version dialog.
     */
    public static SimpleExoPlayer player = null;
    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Backing field for newInstance; it is kept across fragment lifecycles.
     */
    public static HomeFeedFragment instance;
    /**
     * Filled from the sign-in result and sent by ShareVideoTask.
     */
    private String email = "", fullName = "";
    private String socialSource = "";
    /**
     * Token string from the installations callback in initFirebase, later sent by ShareVideoTask;
     * it stays empty until that callback succeeds.
     */
    private String fcmToken = "";
    private String firebaseUid = "";
    /**
     * Holds 'for_you' or 'following'. It picks which request a retry or follow-up page makes and
     * which empty state is shown.
     */
    private String feedType = "for_you";
    private Dialog versionDialog = null;
    private FollowersAdapter followersAdapter=null;
    private LinearLayout suggestionsLayout=null;
    private RecyclerView suggestionsRecycler=null;
    private TextView suggestionsTitle=null;
    /**
     * Suggested accounts from the last following-feed response that had no videos. The list is
     * recreated on each such response and shown by showSuggestions.
     */
    private ArrayList<FollowersFollowingModel> suggestions=new ArrayList<>();
    Runnable pendingRunnable=null;
    Handler handler;
    /**
     * Returns the single cached fragment. The title argument is stored only on the first call;
     * later calls return the existing instance without touching its arguments.
     */
    public static HomeFeedFragment newInstance(String text) {
        if(instance==null) {
            Log.e("sasak","sakmakl");
            instance = new HomeFeedFragment();
            Bundle b = new Bundle();
            b.putString("arg_title", text);
            instance.setArguments(b);
        }else {
            Log.e("12","12");
        }
        return instance;
    }

    @Override
    public void onFileCompleted(File file, String url, int count) {

    }

    /**
     * Sends the follow toggle only when online, passing the current follow flag as a string that
     * FollowRequestTask turns back into a Boolean. When offline it only shows a toast.
     */
    private void followUser(String userId, boolean isFollowing,String username) {
        if(NetworkUtils.isConnected(getContext().getApplicationContext())) {
            new FollowRequestTask().execute(AppConstants.followUserUrl, userId, String.valueOf(isFollowing),username);
        }else {
            ToastHelper.showAltToast(getContext().getApplicationContext());
        }
    }

    /**
     * Called by FollowersAdapter for a suggested account. A user who is not logged in is sent to
     * the sign-up screen instead, and no request is made.
     */
    @Override
    public void onFollowClick(FollowersFollowingModel suggestion) {
        UserPrefs.initPrefs(getActivity());
        if(UserPrefs.getInstance().isLoggedIn()){
           followUser(suggestion.getUserID(), suggestion.isFollowing(),suggestion.getUserName());
        }else {
            startActivity(new Intent(getActivity(), SignUpPopupActivity.class));
        }
    }

    /**
     * Posts a follow or unfollow of the creator in params[1] to the URL in params[0], where
     * params[2] is the follow flag and params[3] is not read. The creator id and flag are kept in
     * fields so onPostExecute can pass them on to handleFollowResponse.
     */
    private class FollowRequestTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;String creatorId,isFollowing;
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost request = new HttpPost(params[0]);
                JSONObject jsonParam = new JSONObject();
                 creatorId = params[1];
                 isFollowing=String.valueOf(params[2]);
                jsonParam.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonParam.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonParam.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                // The content id, language and categories are sent as empty strings; only the
                // user, device, token, creator and flag fields carry values in this request.
                jsonParam.put(AppConstants.contentUniqueIdKey, "");
                jsonParam.put(AppConstants.creatorIdKey, params[1]);
                jsonParam.put(AppConstants.followedKey, Boolean.valueOf(params[2]));
                jsonParam.put(AppConstants.languageParamKey, "");
                jsonParam.put(AppConstants.categoriesKey, "");
                jsonParam.put(AppConstants.userNameKey,UserPrefs.getInstance().getUsername());
                jsonParam.put(AppConstants.fullNameKey,UserPrefs.getInstance().getFullName());
                StringEntity entity = null;
                entity = new StringEntity(jsonParam.toString(), "UTF-8");
                // The authorization header comes from HeaderUtils, just as in requestFeed and
                // ShareVideoTask.
                request.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                entity.setContentType(AppConstants.jsonContentType);
                request.setEntity(entity);
                request.setHeader(AppConstants.methodKey, AppConstants.postMethod);
                // Runs the blocking HTTP call on the task's background thread. A response without
                // a body, or any exception, makes the method return null.
                HttpEntity httpEntity = FirebasePerfHttpClient.execute(HttpUtils.createClient(getContext().getApplicationContext(),params[0]), request).getEntity();
                if (httpEntity != null) {
                    InputStream inputStream = httpEntity.getContent();
                    String json = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                Log.e("followresp",result.toString());
                handleFollowResponse(result,creatorId,isFollowing);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                isLoading = false;
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Setting isLoading here also blocks feed paging until the response is handled.
            isLoading = true;
            progressDialog = ProgressDialog.show(getActivity(), "", Messages.PleaseWait);
        }
    }


    /**
     * Each time the view is created, the paging state is reset. When online, the player is also
     * stopped and the first for-you page is requested. Remote config is set up last, whatever the
     * connection state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // permitAll lifts every StrictMode thread check for the calling thread, which is the main
        // thread here, so network or disk work on it is not flagged. The SDK check is true on any
        // device that can run this code.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        if (uploadReceiver == null) {
            uploadReceiver = new UploadProgressReceiver();
        }
        // Prefs are initialised before any getInstance call in this method and in the helpers
        // called after it.
        UserPrefs.initPrefs(getActivity());
        String mUserID = UserPrefs.getInstance().getUserId();
        String interests = UserPrefs.getInstance().getInterests();
        String languages = UserPrefs.getInstance().getLanguages();
        EventLogger.setUserProperties(getActivity(), mUserID, interests, languages, "", UserPrefs.getInstance().getNotificationsEnabled(), UserPrefs.getInstance().getUsername(), UserPrefs.getInstance().getLikesNotifications(), UserPrefs.getInstance().getCommentsNotifications(), UserPrefs.getInstance().getFollowersNotifications(), UserPrefs.getInstance().getMentionsNotifications(), UserPrefs.getInstance().getInstallSource());
        configureGoogleSignIn();
        initScreenMetrics();
        // bindViews must run before requestForYouFeed or showNoInternet, because both touch the
        // loading, recycler and no-internet views it looks up.
        bindViews(view);
        initFirebase();
        pageMode = "new";
        feedOffset = 0;
        loadedCount = 0;
        if (NetworkUtils.isConnected(getActivity())) {
            feedType = "for_you";
            firstVisiblePosition = 0;
            // A fresh list rather than a clear, so an adapter left over from an earlier view keeps
            // its own list.
            feedItems = null;
            feedItems = new ArrayList<>();
            videoFiles = new ArrayList<>();
            pageMode = "new";
            isLoading = true;
            lastScrollPosition = 0;
            try {
                // Stops whatever the shared player was playing before the first page loads; errors
                // from the player are logged and ignored.
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestForYouFeed("first");
        } else {
            // When offline no request is made, and the retry button on the no-internet panel is
            // what loads the feed later.
            showNoInternet();
        }
        // Runs even when offline; checkAppVersion acts only once its fetch task succeeds.
        initRemoteConfig();
        return view;
    }

    /**
     * Forwards results from the user profile screen to the feed adapter. A FollowStatus extra
     * updates the follow state and a LikeUnLikeVideos string updates the counts. Only RESULT_OK
     * with non-null data is handled, and feedAdapter must already exist at that point.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 carries a sign-in result, which goes to handleGoogleSignIn.
        if (requestCode == 100) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignIn(task);
        }else if(requestCode==AppConstants.userProfileRequestCode){
                Log.e("reqcode","user[rofle");
                Log.e("resultcode",String.valueOf(resultCode));
                if(resultCode==Activity.RESULT_OK){
                    Log.e("reqcode2","user[rofle");
                   if(data!=null){
                       Log.e("reqcode3","user[rofle");
                       if(data.hasExtra("FollowStatus")){
                           Log.e("reqhomfragfollow",String.valueOf(data.getExtras().getBoolean("FollowStatus")));
                           feedAdapter.updateFollowState(data.getExtras().getBoolean("FollowStatus"));
                       }
                       if(data.hasExtra("LikeUnLikeVideos")){
                           Log.e("likehomefrag",data.getExtras().getString("LikeUnLikeVideos"));
                           feedAdapter.updateCounts(data.getExtras().getString("LikeUnLikeVideos"));
                       }


                   }
                }
        }
    }

    /**
     * Stores two strings from the sign-in account in email and fullName. A non-empty email other
     * than the text 'null' starts the social sign-up request; anything else, or a failed result,
     * shows an error toast.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            email = account.getEmail();
            fullName = account.getDisplayName();
            if (!TextUtils.isEmpty(email) && email != null && !email.equals("null")) {
                // pageMode is also the paging field. While it holds 'Google', parseFeedArray takes
                // neither its 'new' nor its 'old' branch until a tab switch, retry or view
                // creation resets it.
                pageMode = "Google";
                submitSocialLogin();
            } else
                ToastHelper.showToast(getActivity(), "Sorry, there was an error, please try again");
        } catch (ApiException e) {
            e.printStackTrace();
            Log.w("ProfileActivity", "signInResult:failed code=" + e.getStatusCode());
            ToastHelper.showToast(getActivity(), "Sorry, there was an error, please try again");
        }
    }


    /**
     * Finds every view and sets its starting visibility: the loader is shown, while the feed,
     * error and upload views are hidden. It also wires the retry button and the scroll listener
     * that drives paging.
     */
    private void bindViews(View view) {
        suggestionsLayout=view.findViewById(R.id.layout_suggestions);
        suggestionsTitle=view.findViewById(R.id.tvSuggestedForYouFragmentFollowing);
        suggestionsRecycler=view.findViewById(R.id.recyclerViewSuggestedFragmentFollowing);
        feedRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_1);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // PagerSnapHelper makes each fling settle on exactly one item, so the first visible
        // position is also the item on screen.
        snapHelper = new PagerSnapHelper();
        feedRecycler.setLayoutManager(layoutManager);
        feedRecycler.setVisibility(View.GONE);
        snapHelper.attachToRecyclerView(feedRecycler);
        // Keeps up to four off-screen item views cached, so nearby items are not rebound on every
        // swipe.
        feedRecycler.setItemViewCacheSize(4);
        loadingLayout = (LinearLayout) view.findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.layout_no_internet);
        noInternetLayout.setVisibility(View.GONE);
        noFeedText = (TextView) view.findViewById(R.id.text_nofeed);
        noInternetImage = (ImageView) view.findViewById(R.id.iv_no_internet);
        noInternetImage.setVisibility(View.GONE);
        followingTab = (TextView) view.findViewById(R.id.text_following);
        followingTab.setOnClickListener(this);
        forYouTab = (TextView) view.findViewById(R.id.text_for_you);
        forYouTab.setOnClickListener(this);
        forYouLayout = (LinearLayout) view.findViewById(R.id.layout_for_you);
        forYouLayout.setVisibility(View.GONE);
        oopsText = (TextView) view.findViewById(R.id.tv_oops);
        oopsText.setVisibility(View.GONE);
        uploadProgress = (ProgressBar) view.findViewById(R.id.video_upload_progress);
        // mutate gives this bar its own drawable state, so the white tint does not spread to other
        // views sharing the same drawable.
        Drawable mDrawable = uploadProgress.getProgressDrawable().mutate();
        mDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        uploadProgress.setProgressDrawable(mDrawable);
        uploadLayout = (LinearLayout) view.findViewById(R.id.layout_video_uploading);
        uploadLayout.setVisibility(View.GONE);
        uploadTitle = (TextView) view.findViewById(R.id.tv_upload_video_title);
        uploadThumb = (ImageView) view.findViewById(R.id.iv_video_upload_thumb);
        applyTabFonts();
        Button retryButton = (Button) view.findViewById(R.id.btn_retry);
        retryButton.setText(Messages.Refresh);

        // Retry resets every paging field to its first-page value and repeats the request for the
        // current tab.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastScrollPosition = 0;
                firstVisiblePosition = 0;
                pageMode = "new";
                feedOffset = 0;
                loadedCount = 0;
                isLoading = true;
                lastContentId = "0";
                if (feedType.equalsIgnoreCase("for_you")) {
                    requestForYouFeed("first");
                } else {
                    requestFollowingFeed("first");
                }
            }
        });

        ImageView gifImageView = (ImageView) view.findViewById(R.id.GifImageView);
        Glide.with(getActivity()).load(R.drawable.video_loading).into(gifImageView);
        feedRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only when scrolling stops. If follow-up paging has started and the user
                // rests on the last item with no request running, a dialog reports the end of the
                // feed, or reports no network when offline.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        scrollEvents = scrollEvents + 1;
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        scrollCount = scrollCount + 1;
                        if (pageMode.equals("old") && !lastContentId.equalsIgnoreCase("0")) {
                            // For example, with 20 items, resting on index 19 while isLoading is
                            // false and lastContentId is not '0' shows the dialog.
                            if (firstVisiblePosition == (feedItems.size() - 1)) {
                                if (!isLoading) {
                                    if (NetworkUtils.isConnected(getActivity())) {
                                        AlertDialogHelper.showMessageDialog(getActivity(), "Sorry, No more videos found");
                                    } else {
                                        AlertDialogHelper.showMessageDialog(getActivity(), getString(R.string.no_network_connection));
                                    }
                                }
                            }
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
                int lastVisiblePosition;
                // Downward swipes check for the next page and upward swipes mark the item now at
                // the top as watched. A dy of 0, as sent after a layout pass, returns without
                // updating lastScrollPosition.
                if (dy > 0) {
                    lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (feedItems != null && feedItems.size() > 0) {
                        if (lastVisiblePosition >= 0 && feedItems != null) {
                            feedItems.size();
                        }
                        // Load the next page when close to the end of the list
                        if (lastVisiblePosition >= (feedItems.size() - 3)) {
                            // Threshold example: with 10 items the request fires once position 7
                            // or later is first visible, and isLoading then blocks repeats until
                            // the response arrives.
                            if (!isLoading) {
                                isLoading = true;
                                pageMode = "old";
                                // The last item's id and the current size become the marker and
                                // offset for the next page, for example offset 10 after ten items.
                                lastContentId = feedItems.get(feedItems.size() - 1).getContentID();
                                feedOffset = feedItems.size();
                                // A loadedCount of 0 means the previous batch was empty, so no
                                // further page is requested.
                                if (loadedCount > 0) {
                                    if (feedType.equalsIgnoreCase("for_you")) {
                                        requestForYouFeed("notfirst");
                                    } else {
                                        requestFollowingFeed("notfirst");
                                    }
                                } else {
                                    isLoading = false;
                                }
                            }
                        }
                    }
                } else if (dy < 0) {
                    lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (feedItems != null && feedItems.size() > 0) {
                        if (lastVisiblePosition >= 0) {
                            // Marks the item at the top as watched; this happens only on upward
                            // scrolls.
                            feedItems.get(lastVisiblePosition).setWatched(true);
                        }
                    }
                } else {
                    return;
                }
                lastScrollPosition = lastVisiblePosition;
            }
        });
    }

    /**
     * Repeats the StrictMode relaxation once the view exists; the version check is true on every
     * supported device.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Styles the for-you label as selected (semibold, 18dp, white) and the following label as
     * unselected (regular, 16dp, grey). onClick applies the reverse styling for the following tab.
     */
    private void applyTabFonts() {
        Typeface semiboldTypeface = ResourcesCompat.getFont(getActivity(), R.font.poppins_semibold);
        forYouTab.setTypeface(semiboldTypeface);
        forYouTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        forYouTab.setTextColor(getActivity().getResources().getColor(R.color.white));
        Typeface regularTypeface = ResourcesCompat.getFont(getActivity(), R.font.poppins_regular);
        followingTab.setTypeface(regularTypeface);
        followingTab.setTextColor(getActivity().getResources().getColor(R.color.btn_bg_grey_light));
        followingTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
    }

    /**
     * Dispatches a feed response by its URL. The following URLs read data.list_feed and fall back
     * to suggestions when it is missing or empty, while every other URL reads data as an array. A
     * status other than success, missing data or an empty result shows the empty state; an empty
     * or 'null' response, or a JSON error, shows an error toast.
     */
    private void handleFeedResponse(String response, String actionUrl) {
        try {
            // The loader is hidden before parsing so it never stays up after a response, even on
            // errors.
            loadingLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(response) && !response.equals("null")) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.opt("data").toString()) && !jsonObject.opt("data").toString().equals("null")) {
                        // This branch is selected only by an exact, case-insensitive match with
                        // one of the two following-feed constants.
                        if (actionUrl.equalsIgnoreCase(AppConstants.getUserFollowingFeedUrl)||actionUrl.equalsIgnoreCase(AppConstants.getUserFollowingFeedPath)) {
                            JSONArray jsonArray =jsonObject.getJSONObject("data").optJSONArray("list_feed");
                            if (jsonArray!=null&&jsonArray.length()>0) {
                                parseFeedArray(jsonArray);
                            }else{
                                if(jsonObject.getJSONObject("data").has("list_suggestions")){
                                    // Suggestions are rebuilt from scratch for each response, and
                                    // the old adapter is dropped until showSuggestions creates a
                                    // new one.
                                    suggestions=null;
                                    suggestions=new ArrayList<FollowersFollowingModel>();
                                    followersAdapter=null;
                                    if(!jsonObject.getJSONObject("data").opt("list_suggestions").toString().equalsIgnoreCase("null")) {
                                        JSONArray suggestionsArray = jsonObject.getJSONObject("data").getJSONArray("list_suggestions");
                                        if (suggestionsArray.length() != 0) {
                                            for (int i = 0; i < suggestionsArray.length(); i++) {
                                                JSONObject jsonSuggestions = suggestionsArray.getJSONObject(i);
                                                FollowersFollowingModel followersFollowingModel = new FollowersFollowingModel(
                                                        jsonSuggestions.getString("user_id"), jsonSuggestions.getString("user_name"),
                                                        jsonSuggestions.getString("full_name"), jsonSuggestions.getString("user_pic"), false, false
                                                );
                                                suggestions.add(followersFollowingModel);
                                            }
                                            showSuggestions();
                                        } else {
                                            showEmptyState();
                                        }
                                    }else {
                                        showEmptyState();
                                    }
                                }else {
                                    showEmptyState();
                                }
                            }
                        } else {
                            // optJSONArray gives null when data is not an array, which leads to
                            // the empty state instead of an exception.
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            if (jsonArray != null) {
                                parseFeedArray(jsonArray);
                            }else {
                                showEmptyState();
                            }
                        }
                    } else {
                        showEmptyState();

                    }
                } else {
                    showEmptyState();
                }
            } else {
                ToastHelper.showToast(getActivity(), "There was an error, please try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToast(getActivity(), "There was an error, please try again later");
        }
    }

    /**
     * Handles the social sign-up reply. On success it stores a non-empty access token, stores the
     * user id and marks the user verified, then passes the data object to StageNavigator. A true
     * return from that handler ends handling; otherwise the default toast is shown, and a failure
     * status shows the server's message in a dialog.
     */
    public void handleShareResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // access_token is read from the top level beside data, not from inside it.
                        // If it is missing, getString throws and the catch shows the default
                        // toast.
                        String access_token = jsonObject.getString("access_token");
                        if (!TextUtils.isEmpty(access_token) && !access_token.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setAccessToken(access_token);
                        }
                        if (dataObject.has("user_id")) {
                            if (dataObject.optString("user_id") != null) {
                                String user_id = dataObject.getString("user_id");
                                if (!TextUtils.isEmpty(user_id) && !user_id.equalsIgnoreCase("null")) {
                                    UserPrefs.getInstance().setUserId(user_id);
                                    UserPrefs.getInstance().setVerified(true);
                                }
                            }
                        }
                        if (dataObject != null && !TextUtils.isEmpty(dataObject.toString())) {
                            if (StageNavigator.routeFromResponse(dataObject.toString(), getActivity())) {
                                return;
                            }
                        }
                        ToastHelper.showDefaultToast(getActivity());
                    } else {
                        AlertDialogHelper.showMessageDialog(getActivity(), jsonObject.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(getActivity());
                }
            } else {
                ToastHelper.showDefaultToast(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getActivity());
        }
    }

    /**
     * Success needs the status 'success' and the exact message 'Record updated successfully'; only
     * then is the follow event logged, with the flag parsed back from its string. In every case
     * isLoading is cleared at the end, which lets paging resume after FollowRequestTask set it.
     */
    public void handleFollowResponse(String response,String creatorId,String isFollowing) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null") && jsonObject.getString("message").equals("Record updated successfully")) {
                        EventLogger.userFollowed(getActivity(),UserPrefs.getInstance().getUserId(),creatorId,Boolean.valueOf(isFollowing));
                        // The suggestions list is redrawn on both outcomes so its rows reflect the
                        // adapter's current follow state.
                        if(followersAdapter!=null){
                            followersAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if(followersAdapter!=null){
                            followersAdapter.notifyDataSetChanged();
                        }
                        AlertDialogHelper.showMessageDialog(getActivity(), jsonObject.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }
        isLoading=false;
    }

    /**
     * Posts the user, device, feed index, token, pending content id and advertiser id as JSON
     * through Volley. The reply goes to handleFeedResponse along with the same URL, which decides
     * how the body is parsed.
     */
    private void requestFeed(String url) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonParam.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
            // The index is sent as a string, for example "10" for the page after ten items.
            jsonParam.put(AppConstants.feedIndexKey, "" + feedOffset);
            jsonParam.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            // The pending content id goes with every request until a successful response clears
            // it, so only the first answered request carries it.
            jsonParam.put(AppConstants.contentUniqueIdKey, MyApplication.deepLinkContentId);
            jsonParam.put(AppConstants.advertiserIdKey, UserPrefs.getInstance().getAdvertizerId());
            isLoading = true;
            final int generation = feedGeneration;
            // Method code 1 is Volley's POST.
            JsonObjectRequest request = new JsonObjectRequest(1, url, jsonParam,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            if (generation != feedGeneration) {
                                return;
                            }
                            try {
                                // isLoading is cleared before parsing, so a parse failure cannot
                                // leave paging blocked.
                                isLoading = false;
                                MyApplication.deepLinkContentId = "";
                                handleFeedResponse(response.toString(),url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            error.printStackTrace();
                            isLoading = false;
                            loadingLayout.setVisibility(View.GONE);
                            ToastHelper.showDefaultToast(getActivity());
                            showErrorMessage(getString(R.string.there_was_an_error));
                        }
                    }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.methodKey, AppConstants.postMethod);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return super.getParams();
                }
            };
            // A 20 s timeout with one retry. With Volley's default policy the 1.0 multiplier grows
            // the retry's timeout to 40 s, so a request can wait about a minute in total before
            // the error listener runs.
            int socketTimeout = 20000;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1,
                    1.0f);
            request.setRetryPolicy(policy);
            // The shared queue runs the request off the main thread and delivers both callbacks on
            // it.
            RequestQueueHolder.getQueue(getActivity()).add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over the given list, so it is called only for a first page; later pages
     * reuse it through notify calls. The item click listener does nothing.
     */
    private void setupFeedAdapter(List<FeedNewsBeen> items, ArrayList<String> videos) {
        feedRecycler.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        feedAdapter = new FeedAdapter(items, getActivity(), screenWidth, screenHeight, videos, this);
        feedRecycler.setAdapter(feedAdapter);
        feedAdapter.setItemClickListener(new FeedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
            }
        });
    }

    /**
     * Appends every object in the array to feedItems and videoFiles. Then, for pageMode 'new', it
     * builds the adapter, and for 'old' it notifies the range starting at feedOffset. A missing
     * key or a wrong type in any item stops the loop, keeps the items parsed so far and shows the
     * empty state.
     */
    private void parseFeedArray(JSONArray jsonArray) {
        try {
            // Recorded before parsing so the scroll listener can tell whether the server still
            // returned items.
            loadedCount = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // dynamic_link and video_file are each passed twice. Every key is required, since
                // getString, getInt and getBoolean throw when one is missing.
                FeedNewsBeen item = new FeedNewsBeen(jsonObject.getString("title"), jsonObject.getString("hash_tags"),
                        jsonObject.getString("sound_name"),
                        jsonObject.getString("sound_id"),jsonObject.getString("original_sound_id"),jsonObject.getString("sound_type"),
                        jsonObject.getString("posted_by"),jsonObject.getBoolean("allow_comments"),true, jsonObject.getInt("likes_count"), jsonObject.getString("views_count"), jsonObject.getInt("shares_count"),
                        jsonObject.getInt("comments_count"), jsonObject.getString("user_pic"), jsonObject.getString("video_file"),
                        jsonObject.getString("content_unique_id"), jsonObject.getString("dynamic_link"), jsonObject.getString("language"),
                        jsonObject.getString("categories"), jsonObject.getBoolean("is_liked"), jsonObject.getBoolean("is_following"),
                        jsonObject.getString("creator_id"),jsonObject.getString("thumb_image"),false,false,jsonObject.getString("dynamic_link"),jsonObject.getString("video_file"),false,jsonObject.getBoolean("user_verified"),jsonObject.getBoolean("allow_video"));
                item.setSoundPostedBy(jsonObject.getString("sound_posted_by"));
                item.setHasGiftCoins(jsonObject.getBoolean("is_send_gift_coins"));
                videoFiles.add(jsonObject.getString("video_file"));
                feedItems.add(item);
            }
            // A batch of zero items on top of existing ones still takes the pageMode branch; only
            // a list that is empty after parsing shows the empty state.
            if (feedItems != null && feedItems.size() > 0) {
                if (pageMode.equalsIgnoreCase("new")) {
                    NetworkUtils.isConnected(getActivity());
                    setupFeedAdapter(feedItems, videoFiles);
                } else if (pageMode.equalsIgnoreCase("old")) {
                    // Reports the new batch as inserted from the old size, for example from 10
                    // after ten items, and scrolls back to the position recorded when scrolling
                    // last stopped.
                    feedAdapter.notifyItemRangeInserted(feedOffset, jsonArray.length());
                    feedRecycler.scrollToPosition(firstVisiblePosition);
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
     * Builds the for-you URL from the stored base path plus 'v2/' and the path constant, or uses
     * the full constant when no base path is saved. When offline with items it only moves
     * feedOffset to the list size; when offline with no items it shows the no-internet screen. The
     * argument is not read.
     */
    public void requestForYouFeed(String param) {
        if (NetworkUtils.isConnected(getActivity())) {
            if (feedItems == null || feedItems.size() <= 0) {
                // The full-screen loader is shown only when nothing is on screen yet, so follow-up
                // pages load without it.
                loadingLayout.setVisibility(View.VISIBLE);
                feedRecycler.setVisibility(View.GONE);
            }
            String basePath = UserPrefs.getInstance().getPrimaryValue();
            String actionUrl;
            if (!TextUtils.isEmpty(basePath)) {
                actionUrl = basePath + "v2/" + AppConstants.getFeedByContentIdPath;
            } else {
                actionUrl = AppConstants.getFeedByContentIdV2Url;
            }
            requestFeed(actionUrl);
        } else {
            // Clearing isLoading lets the next downward scroll try again once the network is back.
            isLoading = false;
            if (feedItems != null && feedItems.size() > 0) {
                feedOffset = feedItems.size();
            } else {
                showNoInternet();
                ToastHelper.showAltToast(getActivity());
            }
        }
    }

    /**
     * Same flow as requestForYouFeed but with the following-feed path, and without the 'v2/'
     * segment.
     */
    public void requestFollowingFeed(String param) {
        if (NetworkUtils.isConnected(getActivity())) {
            if (feedItems == null || feedItems.size() <= 0) {
                loadingLayout.setVisibility(View.VISIBLE);
                feedRecycler.setVisibility(View.GONE);
            }
            String basePath = UserPrefs.getInstance().getPrimaryValue();
            String actionUrl;
            if (!TextUtils.isEmpty(basePath)) {
                actionUrl = basePath + AppConstants.getUserFollowingFeedPath;
            } else {
                actionUrl = AppConstants.getUserFollowingFeedUrl;
            }
            requestFeed(actionUrl);
        } else {
            isLoading = false;
            if (feedItems != null && feedItems.size() > 0) {
                feedOffset = feedItems.size();
            } else {
                showNoInternet();
                ToastHelper.showAltToast(getActivity());
            }
        }
    }

    /**
     * Switching tabs stops the player, replaces the list with a new one and resets every paging
     * field, so the next response takes the 'new' branch and builds a fresh adapter. Clicks on any
     * other view return before the tab row is shown.
     */
    @Override
    public void onClick(View view) {
        if (view == followingTab) {
            feedType = "following";
            try {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            feedItems = null;
            feedItems = new ArrayList<>();
            videoFiles = new ArrayList<>();
            feedGeneration++;
            feedOffset = 0;
            loadedCount = 0;
            Typeface semiboldTypeface = ResourcesCompat.getFont(getActivity(), R.font.poppins_semibold);
            followingTab.setTypeface(semiboldTypeface);
            followingTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            followingTab.setTextColor(getActivity().getResources().getColor(R.color.white));
            Typeface regularTypeface = ResourcesCompat.getFont(getActivity(), R.font.poppins_regular);
            forYouTab.setTypeface(regularTypeface);
            forYouTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            forYouTab.setTextColor(getActivity().getResources().getColor(R.color.btn_bg_grey_light));
            lastScrollPosition = 0;
            firstVisiblePosition = 0;
            pageMode = "new";
            lastContentId = "0";
            requestFollowingFeed("first");
        } else if (view == forYouTab) {
            // The suggestions panel is only ever shown on the following tab, so it is hidden when
            // switching to for-you.
            suggestionsLayout.setVisibility(View.GONE);
            feedType = "for_you";
            try {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            feedItems = null;
            feedItems = new ArrayList<>();
            videoFiles = new ArrayList<>();
            feedGeneration++;
            feedOffset = 0;
            loadedCount = 0;
            applyTabFonts();
            lastScrollPosition = 0;
            firstVisiblePosition = 0;
            pageMode = "new";
            lastContentId = "0";
            requestForYouFeed("first");
        } else {
            return;
        }
        // Both tabs reach this line, so the tab row becomes visible after the first switch.
        forYouLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Registers the upload receiver when the fragment resumes and it is not yet registered;
     * onDestroy is the only place it is unregistered.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!receiverRegistered) {
                registerUploadReceiver();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver from the application, matching registerUploadReceiver, and removes
     * a pending runnable if one is set. Failures are logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (uploadReceiver != null && receiverRegistered) {
                getActivity().getApplication().unregisterReceiver(uploadReceiver);
                receiverRegistered = false;
            }

            if(pendingRunnable!=null){
                handler.removeCallbacks(pendingRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing here and in onPause keeps video from playing while the fragment is off screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers on the application context with a filter priority of 1000. Any failure is logged,
     * and the receiver then stays unregistered.
     */
    private void registerUploadReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(uploadProgressAction);
            intentFilter.setPriority(1000);
            getActivity().getApplication().registerReceiver(uploadReceiver, intentFilter);
            receiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps upload broadcasts onto the banner. Progress above zero shows the banner with the
     * percentage and thumbnail. At 100 the banner is hidden once the upload is confirmed or on an
     * 'error' message; otherwise it switches to an indeterminate 'Processing...' state. Progress 0
     * hides the banner only when no upload is pending, and any exception stops the upload service
     * and hides it.
     */
    public class UploadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(uploadProgressAction)) {
                    // Missing extras default to progress 0, internet true and not uploaded.
                    int progressPercentage = intent.getIntExtra("KEY_PROGRESS", 0);
                    intent.getStringExtra("KEY_TITLE");
                    String actionType = intent.getStringExtra("KEY_SHOW_MESSAGE");
                    boolean hasInternet = intent.getBooleanExtra("KEY_HAS_INTERNET", true);
                    boolean isVideoUploaded = intent.getBooleanExtra("KEY_IS_VIDEO_UPLOADED", false);
                    if (progressPercentage > 0) {
                        uploadProgress.setIndeterminate(false);
                        uploadProgress.setProgress(progressPercentage);
                        uploadTitle.setText("Sharing to Clipzy");
                        if (MyApplication.placeholderBitmap != null) {
                            uploadThumb.setImageBitmap(MyApplication.placeholderBitmap);
                        }
                        uploadLayout.setVisibility(View.VISIBLE);
                        // For example, 100 with KEY_IS_VIDEO_UPLOADED false and no error message
                        // leaves the banner up and indeterminate until a later broadcast reports
                        // the upload as done.
                        if (progressPercentage == 100) {
                            if (isVideoUploaded) {
                                uploadProgress.setIndeterminate(false);
                                uploadProgress.setProgress(100);
                                uploadTitle.setText("Posted");
                                uploadLayout.setVisibility(View.GONE);
                            } else if (!TextUtils.isEmpty(actionType) && actionType.equalsIgnoreCase("error")) {
                                uploadTitle.setText("Upload error");
                                uploadProgress.setIndeterminate(false);
                                uploadLayout.setVisibility(View.GONE);
                            } else {
                                uploadTitle.setText("Processing...");
                                uploadProgress.setIndeterminate(true);
                            }
                        } else if (!TextUtils.isEmpty(actionType) && actionType.equalsIgnoreCase("error")) {
                            uploadTitle.setText("Upload error");
                            uploadProgress.setIndeterminate(false);
                            uploadLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Progress 0 while an upload is still pending leaves the banner as it is.
                        if (!MyApplication.isUploadPending) {
                            uploadProgress.setIndeterminate(false);
                            uploadProgress.setProgress(progressPercentage);
                            uploadTitle.setText("Posted");
                            uploadLayout.setVisibility(View.GONE);
                        }
                    }
                    if (hasInternet) {
                        "retry".equalsIgnoreCase(actionType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopUploadService();
            }
        }
    }

    /**
     * Posts a social sign-up to the URL in params[0], using the email, name, device, version,
     * language, tokens and advertiser id held in fields, and hands the reply to
     * handleShareResponse.
     */
    private class ShareVideoTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost request = new HttpPost(params[0]);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put(AppConstants.emailKey, email);
                jsonParam.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
                jsonParam.put(AppConstants.appVersionKey, DeviceUtils.getAppVersionName(getActivity()));
                jsonParam.put(AppConstants.platformKey, AppConstants.platformAndroid);
                jsonParam.put(AppConstants.firebaseTokenKey, fcmToken);
                jsonParam.put(AppConstants.firebaseUidKey, firebaseUid);
                jsonParam.put(AppConstants.appLangCodeKey, DeviceUtils.getLanguageCode());
                jsonParam.put(AppConstants.fullNameKey, fullName);
                // Any source other than facebook, including the empty default, is sent with the
                // Google label.
                if (socialSource.equalsIgnoreCase("facebook")) {
                    jsonParam.put(AppConstants.socialLoginTypeKey, AppConstants.facebookLabel);
                } else {
                    jsonParam.put(AppConstants.socialLoginTypeKey, AppConstants.googleLabel);
                }
                jsonParam.put(AppConstants.advertiserIdKey, UserPrefs.getInstance().getAdvertizerId());
                StringEntity entity = null;
                entity = new StringEntity(jsonParam.toString(), "UTF-8");
                request.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                entity.setContentType(AppConstants.jsonContentType);
                request.setEntity(entity);
                request.setHeader(AppConstants.methodKey, AppConstants.postMethod);
                HttpEntity httpEntity = FirebasePerfHttpClient.execute(HttpUtils.createClient(getActivity(),params[0]), request).getEntity();
                if (httpEntity != null) {
                    InputStream inputStream = httpEntity.getContent();
                    String json = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result takes the empty branch of handleShareResponse, which shows the
                // default toast.
                progressDialog.dismiss();
                handleShareResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showDefaultToast(getActivity());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "", Messages.PleaseWait);
        }
    }

    /**
     * Tries the store app's market scheme first; when no activity handles it, the same listing is
     * opened over https in a browser.
     */
    public void openPlayStore() {
        try {
            startActivity(buildMarketIntent("market://details"));
        } catch (ActivityNotFoundException e) {
            startActivity(buildMarketIntent("https://play.google.com/store/apps/details"));
        }
    }

    /**
     * Appends this app's package name to the given base as the id query parameter. The flags open
     * the listing as a separate document and task that is not kept in history.
     */
    private Intent buildMarketIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s",
                uri, getActivity().getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;

    }

    /**
     * Initialises prefs and builds sign-in options from the default options; nothing from this
     * setup is stored in a field.
     */
    private void configureGoogleSignIn() {
        UserPrefs.initPrefs(getActivity());
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        GoogleSignInOptions gso = builder.build();
        GoogleSignIn.getClient(getActivity(), gso);
    }

    /**
     * Starts the social sign-up task only when online; otherwise only a toast is shown.
     */
    public void submitSocialLogin() {
        if (NetworkUtils.isConnected(getActivity())) {
            new ShareVideoTask().execute(AppConstants.socialSignupUrl);
        } else {
            ToastHelper.showAltToast(getActivity());

        }
    }

    /**
     * Once the installations task succeeds, the returned token is kept in fcmToken and stored as
     * the device token with any 'InstanceID Token: ' prefix removed. The uid of the current user
     * is also stored when one exists. A failed task returns early and leaves both fields empty.
     */
    private void initFirebase() {
        try {
            firebaseAuth = FirebaseAuth.getInstance();
            FirebaseApp.initializeApp(getActivity());
            FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    String deviceToken = task.getResult().getToken();
                    fcmToken = deviceToken;
                    String msg = deviceToken.replace("InstanceID Token: ", "");
                    if (task.isSuccessful()) {
                        firebaseUser = firebaseAuth.getCurrentUser();
                        if (firebaseUser != null) {
                            firebaseUid = firebaseUser.getUid();
                            if (!TextUtils.isEmpty(firebaseUid)) {
                                UserPrefs.getInstance().setFirebaseUid(firebaseUid);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(msg) && !msg.equals("")) {
                        UserPrefs.initPrefs(getActivity());
                        UserPrefs.getInstance().setDeviceToken(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a new adapter over the suggestions, with this fragment as the follow listener. With
     * no suggestions the panel is still shown, but its title and list are hidden.
     */
    private void showSuggestions() {
        if (suggestions != null && suggestions.size() > 0) {
            followersAdapter = new FollowersAdapter(getActivity(), suggestions,this);
            suggestionsRecycler.setAdapter(followersAdapter);
            suggestionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            suggestionsTitle.setVisibility(View.VISIBLE);
            suggestionsLayout.setVisibility(View.VISIBLE);
            suggestionsRecycler.setVisibility(View.VISIBLE);
        } else {
            suggestionsLayout.setVisibility(View.VISIBLE);
            suggestionsRecycler.setVisibility(View.GONE);
            suggestionsTitle.setVisibility(View.GONE);
        }
    }
    /**
     * Items already on screen stay visible on an error; only an empty list switches to the message
     * panel, which then shows no no-internet image or title.
     */
    private void showErrorMessage(String message) {
        if (feedItems != null && feedItems.size() > 0) {
            noInternetLayout.setVisibility(View.GONE);
            feedRecycler.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            feedRecycler.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            noFeedText.setText(message);
            oopsText.setVisibility(View.GONE);
            noInternetImage.setVisibility(View.GONE);
        }
    }

    /**
     * Always replaces the feed with the no-internet panel, image and title, whatever is already
     * loaded.
     */
    private void showNoInternet() {
            noInternetLayout.setVisibility(View.VISIBLE);
            feedRecycler.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            noFeedText.setText(Messages.NoInternetRetry);
            oopsText.setVisibility(View.VISIBLE);
            oopsText.setText(Messages.NoInternet);
            noInternetImage.setVisibility(View.VISIBLE);

    }

    /**
     * Stops the upload service and hides the banner; called when a progress broadcast cannot be
     * handled.
     */
    private void stopUploadService() {
        Intent uploadServiceIntent = new Intent(getActivity(), UploadService.class);
        getActivity().stopService(uploadServiceIntent);
        uploadLayout.setVisibility(View.GONE);
    }

    /**
     * On the for-you tab, the no-data panel is shown only when the list is empty. On the following
     * tab with an empty list, the suggestions panel is shown if suggestions exist and the no-data
     * panel otherwise. A non-empty list always stays visible, with the suggestions hidden.
     */
    private void showEmptyState() {
        if (feedType.equalsIgnoreCase("for_you")) {
            if (feedItems == null || feedItems.size() <= 0) {
                suggestionsLayout.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                feedRecycler.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noFeedText.setText(Messages.NoData);
                oopsText.setVisibility(View.GONE);
                noInternetImage.setVisibility(View.GONE);
            } else {
                noInternetLayout.setVisibility(View.GONE);
                feedRecycler.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                suggestionsLayout.setVisibility(View.GONE);
            }
        } else {
            if (feedItems == null || feedItems.size() <= 0) {
                if(suggestions!=null&&suggestions.size()>0) {
                    suggestionsRecycler.setVisibility(View.VISIBLE);
                    suggestionsTitle.setVisibility(View.VISIBLE);
                    suggestionsLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                    feedRecycler.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    oopsText.setVisibility(View.GONE);
                    noInternetImage.setVisibility(View.GONE);
                }else{
                    suggestionsLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                    feedRecycler.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    noFeedText.setText(Messages.NoData);
                    oopsText.setVisibility(View.GONE);
                    noInternetImage.setVisibility(View.GONE);
                }
            } else {
                noInternetLayout.setVisibility(View.GONE);
                feedRecycler.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                suggestionsLayout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Fills the static screen fields before bindViews runs and before any adapter is built, so
     * setupFeedAdapter passes real sizes.
     */
    private void initScreenMetrics() {
        screenHeight = ScreenUtils.getScreenHeight(getActivity());
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        density = ScreenUtils.getDensity(getActivity());
        densityDpi = ScreenUtils.getDensityDpi(getActivity());
        yDpi = ScreenUtils.getYDpi(getActivity());
        String displayInfo = ScreenUtils.getDisplayInfo(getActivity());
        String resolutionString = "width- " + screenWidth + ", height " + screenHeight + ", mDensity " + density
                + ", XDPI " + ScreenUtils.getXDpi(getActivity()) + ", mYDPI " + yDpi + ", mDensityDPI " + densityDpi + ", mYDPI2 " + displayInfo;
    }

    /**
     * Creates the remote config setup and then starts the version check; any exception is logged
     * and the check is skipped.
     */
    private void initRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
            remoteConfig.setConfigSettingsAsync(builder.build());
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            checkAppVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the config task succeeds, the strings for min_version_of_app and latest_version_of_app
     * are parsed as integers. The dialog is shown if the installed code is below the minimum or
     * below the latest. For example, with minimum 10 and latest 15, codes 9 and 12 get the dialog
     * and 15 does not. A non-numeric value throws and is logged, and no dialog appears.
     */
    private void checkAppVersion() {
        try {
            remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    try {
                        if (task.isSuccessful()) {
                            task.getResult().booleanValue();
                            String minVersion = remoteConfig.getString("min_version_of_app");
                            String latestVersion = remoteConfig.getString("latest_version_of_app");
                            int versionCode = DeviceUtils.getVersionCode(getActivity());
                            if (Integer.parseInt(minVersion) > versionCode || versionCode < Integer.parseInt(latestVersion)) {
                                showVersionDialog(remoteConfig.getString("min_version_of_app"), remoteConfig.getString("latest_version_of_app"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The minimum check takes priority: below it the dialog has no cancel button and cannot
     * be dismissed, while a code that is only below the latest gets a cancellable dialog. If
     * neither holds, the dialog is built but never shown. The player is paused first so video does
     * not play behind the dialog.
     */
    private void showVersionDialog(String minVersion, String latestVersion) {
        try {
            try {
                if(player!=null){
                    player.setPlayWhenReady(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            versionDialog = new Dialog(getActivity());
            versionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            versionDialog.setContentView(R.layout.dialog_2_buttons);
            versionDialog.setCanceledOnTouchOutside(false);
            TextView descText = versionDialog.findViewById(R.id.tv_error_message);
            TextView titleText = versionDialog.findViewById(R.id.tv_error_title);
            titleText.setText(getString(R.string.label_version_install_title));
            titleText.setVisibility(View.VISIBLE);
            Button btnOk = versionDialog.findViewById(R.id.btn_ok);
            btnOk.setText(getString(R.string.update));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store listing first and then dismisses the dialog, so even the
                    // mandatory version closes only when the user heads to the store.
                    openPlayStore();
                    versionDialog.dismiss();
                }
            });
            Button btnCancel = versionDialog.findViewById(R.id.btn_cancel);
            int versionCode = DeviceUtils.getVersionCode(getActivity());
            descText.setText(getString(R.string.label_version_install_desc));
            // For example, minimum 10 with installed code 9 takes this branch.
            if (Integer.parseInt(minVersion) > versionCode) {
                // Mandatory update: the dialog cannot be dismissed
                btnCancel.setVisibility(View.GONE);
                versionDialog.setCancelable(false);
                descText.setText(getString(R.string.label_version_install_mandatory_desc));
                versionDialog.show();
            } else if (versionCode < Integer.parseInt(latestVersion)) {
                btnCancel.setVisibility(View.VISIBLE);
                versionDialog.setCancelable(true);
                descText.setText(getString(R.string.label_version_install_desc));
                versionDialog.show();
            }
            // The cancel text and listener are set after show; they still take effect because they
            // change the same button inside the visible dialog.
            btnCancel.setText(getString(R.string.label_remind_later));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    versionDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
