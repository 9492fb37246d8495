/*
 * Drives a vertical feed of short videos in a RecyclerView. Each row that attaches to the window
 * replaces the single static player VideosFeedActivity.player and starts that row's video, while
 * binding fills in counts, caption links, follow state and tap handlers. Row actions open bottom
 * sheets for sharing, options, reporting, gifting coins and recharging. Their choices are parked
 * in adapter fields that later network callbacks and AsyncTasks read back, so the order of
 * assignments matters. Like and follow changes are appended to VideosFeedActivity.likedVideoIds as
 * comma-terminated records for the host screen.
 */
package unnamed;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.Response;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.model.GiftPackagesModel;
import com.cylelix.shortvideoapp.model.RechargeCoinsModel;
import com.cylelix.shortvideoapp.model.TopicsBeen;
import com.cylelix.shortvideoapp.ui.activity.ArticleWebViewActivity;
import com.cylelix.shortvideoapp.ui.activity.MoreVideosActivity;
import com.cylelix.shortvideoapp.ui.activity.PublishVideoActivity;
import com.cylelix.shortvideoapp.ui.activity.SignUpPopupActivity;
import com.cylelix.shortvideoapp.ui.activity.SingleVideoActivity;
import com.cylelix.shortvideoapp.ui.activity.SoundActivity;
import com.cylelix.shortvideoapp.ui.activity.UserProfileActivity;
import com.cylelix.shortvideoapp.ui.activity.VideosFeedActivity;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.CircleRectView;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ShareHtmlBuilder;
import com.cylelix.shortvideoapp.utils.ToastHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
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
 * One instance serves one feed screen. Most private fields are scratch state shared between a
 * dialog's click handler and the network or encoding callback that finishes the action. A second
 * share, report, gift or payment flow started before the first one finishes overwrites the first
 * one's values.
 */
public class VideoFeedAdapter extends RecyclerView.Adapter<VideoFeedAdapter.VideoViewHolder> {
    /**
     * Static, so every adapter instance and every VideoViewHolder reports row taps to whichever
     * listener was registered last through setClickListener.
     */
    private static OnVideoClickListener clickListener;
    /**
     * Assigned only in DownloadVideoTask.onPreExecute. The FFmpeg statistics callbacks and
     * onPostExecute read it, so it refers to the dialog of the most recent download.
     */
    private AlertDialog progressDialog;
    /**
     * Recreated on every showCoinsDialog call. onGiftResponse and onProcessPaymentResponse dismiss
     * it only when it is still showing.
     */
    private BottomSheetDialog coinsBottomSheet;
    GiftPackageAdapter giftPackagesAdapter;
    /**
     * Spendable coins taken from balance_coins in the gift-packages response. The package tap
     * handler in showGiftPackages compares it with the package price before allowing a send.
     */
    private int coinsBalance;
    /**
     * Written from the recharge-packages response together with the balance text shown in the
     * recharge sheet.
     */
    private int rechargeCoinBalance;
    /**
     * These gift-sheet views are bound afresh in showCoinsDialog and then toggled by
     * GiftPackagesTask and showGiftPackages. They stay null until that sheet has been opened once.
     */
    private RecyclerView giftRecyclerView;
    private TextView giftCoinsValueView;
    private TextView rechargeBalanceView;
    private LinearLayout rechargeButtonLayout;
    private GridLayoutManager giftLayoutManager;
    private LinearLayout coinsLoadingLayout;
    private LinearLayout coinsNoRecordsLayout;
    private LinearLayout coinsRechargeLayout;
    private Dialog insufficientBalanceDialog;
    /**
     * The recharge sheet and the views in the next fields are bound in showRechargeDialog before
     * RechargePackagesTask runs. That task needs them to switch between the loading, list and
     * empty layouts.
     */
    private BottomSheetDialog rechargeBottomSheet;
    private RecyclerView rechargeRecyclerView;
    private RechargePackageAdapter rechargeAdapter;
    private LinearLayout rechargeLoadingLayout;
    private LinearLayout rechargeNoRecordsLayout;
    private LinearLayout rechargeBalanceLayout;
    private GridLayoutManager rechargeLayoutManager;
    private Dialog sendCoinsDialog;
    /**
     * Holds the like state after a tap, not before it. The fav handler re-reads isLiked after
     * updateLikeState, and LikeVideoTask reads this field on its worker thread to choose between
     * the like and unlike flags.
     */
    private boolean videoLiked;
    private BillingClient billingClient;
    private String shareLink;
    Dialog deleteDialog;
    /**
     * Content id of the video an action targets. It is set when the options sheet, the comments
     * icon or the like button is tapped. submitReport and submitNotInterested send this field
     * rather than the id at their position, so the options sheet must have been opened for the
     * same video first.
     */
    private String contentId;
    private Cache videoCache;
    private ReportAdapter reportAdapter;
    private BottomSheetDialog reportBottomSheet;
    /**
     * Raised for every entry picked in the share sheet. While it is true,
     * DownloadVideoTask.onPostExecute launches a share intent instead of a downloaded toast, and
     * then lowers it. The options-sheet download path leaves it as it is.
     */
    private boolean shareViaApp;
    private List<FeedNewsBeen> videos = new ArrayList<>();
    /**
     * Position used by the share helpers and by DownloadVideoTask for analytics and for the local
     * share-count bump. It is set by the share sheet and by the like button.
     */
    private int selectedPosition = 0;
    /**
     * Adapter position of the row most recently attached. onViewDetachedFromWindow pauses only
     * when the detaching row matches it.
     */
    private int playingPosition = 0;
    /**
     * Index of the video the current shared player was built for. playVideo uses it to log a watch
     * event for that video before replacing the player.
     */
    private int currentVideoPosition = 0;
    /**
     * Lower-case target picked in the share sheet. DownloadVideoTask.onPostExecute maps it to a
     * package name, MIME type and analytics label.
     */
    private String shareTarget = "";
    private String shareTitle = "";
    private String reportReason = "";
    /**
     * These fields are snapshots of the chosen video. showShareDialog and the download option copy
     * them before DownloadVideoTask starts. The task reads these fields rather than its own
     * arguments, except for the name passed in params[0].
     */
    private String videoFileName = "";
    private String downloadFileName = "";
    private String dynamicLink = "";
    /**
     * Appended after a blank line to the text of every file share sent by DownloadVideoTask.
     */
    private String shareMessage = "Download Fiesta for more videos like this!";
    private String postedBy = "";
    private String videoFile = "";
    private String userPic = "";
    /**
     * Replaced by onGiftPackagesResponse and handed to a new GiftPackageAdapter each time
     * showGiftPackages runs.
     */
    ArrayList<GiftPackagesModel> giftPackages = new ArrayList<>();
    private ArrayList<RechargeCoinsModel> rechargePackages = new ArrayList<>();
    /**
     * Filled when a gift is confirmed, so that showGiftSuccessToast can name and picture the gift
     * once the server replies.
     */
    private String giftLabel = "";
    private String giftPackageImage = "";
    /**
     * Recipient details, captured from the video when the send-gift option is tapped. The send
     * dialog, the gift task and the success toast reuse them.
     */
    private String receiverId = "";
    private String receiverPic = "";
    private String receiverName = "";
    /**
     * Payment state from the init-payment response, carried through the billing flow to
     * reportPurchase and the payment analytics. onProcessPaymentResponse resets these to empty and
     * zero after a confirmed payment.
     */
    private String transactionId = "";
    private double transactionAmount = 0.0;
    private int coinsToPurchase = 0;
    /**
     * Token of the last purchase given to handlePurchase. It is sent to the server with the
     * Success status after consumption.
     */
    private String purchaseToken = "";
    /**
     * Recharge package id stored by initiatePayment before the network call, so that the cancel
     * and success analytics can include it.
     */
    private int packageId = 0;
    /**
     * Built with 8000 ms connect and read timeouts and with cross-protocol redirects allowed. The
     * media source playVideo actually prepares uses a separate cache-backed factory instead.
     */
    DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory("fiesta", null, 8000, 8000, true);
    /**
     * Receives every billing-flow result for the client built in launchPurchaseFlow. An OK code
     * with a purchase list processes each purchase in turn. A user cancel shows a toast and logs
     * the pending coins, package and amount. Any other code shows the billing debug message.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                ToastHelper.showToast(activity, "Payment cancelled");
                EventLogger.logPaymentCancelled(activity, UserPrefs.getInstance().getUserId(), "HomeFeed", coinsToPurchase,
                        packageId, transactionAmount);
            } else {
                ToastHelper.showToast(activity, billingResult.getDebugMessage());
            }
        }
    };
    /**
     * activity hosts every dialog, toast and launched screen. hostActivity is only finished, with
     * result 101, when a deletion empties the list.
     */
    private Activity activity;
    /**
     * Screen dimensions given by the caller. They set the peek height and size of the report and
     * no-comments sheets.
     */
    private int screenHeight;
    private int screenWidth;
    private Activity hostActivity;
    /**
     * User id read at construction and refreshed by the like button. The options sheet compares it
     * with the creator id to decide whether to show the owner actions.
     */
    private String userId;

    /**
     * Keeps the caller's list object itself, not a copy. Removals and flag changes made by this
     * adapter are therefore visible to whoever passed the list in.
     */
    public VideoFeedAdapter(List<FeedNewsBeen> videoList, Activity activity, int width, int height,
                            ArrayList<String> mutedVideoIndexes, Activity hostActivity) {
        new ArrayList<>();
        new ArrayList<>();
        this.videos = videoList;
        this.activity = activity;
        this.screenHeight = height;
        this.screenWidth = width;
        this.hostActivity = hostActivity;
        UserPrefs.init(activity);
        this.userId = UserPrefs.getInstance().getUserId();
    }

    private void linkifyMentionsAndHashtags(TextView textView, String inputText) {
        SpannableString spannableString = new SpannableString(inputText);
        int startIndex = -1;
        for (int i = 0; i < inputText.length(); i++) {
            if (inputText.charAt(i) != '@' && inputText.charAt(i) != '#') {
                // A space or the last character closes an open tag. At the last character i is
                // bumped by one, so that substring and the span include that character. The loop
                // then ends because i has passed the length.
                if ((inputText.charAt(i) == ' ' || i == inputText.length() - 1) && startIndex != -1) {
                    if (i == inputText.length() - 1) {
                        i++;
                    }
                    // The tag text keeps its leading marker, and the span's click handler uses
                    // that marker to choose the destination screen.
                    String tag = inputText.substring(startIndex, i);
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Intent intent;
                            String searchTypeKey;
                            // Hashtags open MoreVideosActivity and mentions open
                            // UserProfileActivity. Both receive the tag, with its marker, as the
                            // search keyword, plus SEARCH_BY_NAME under a screen-specific type
                            // key.
                            if (tag.startsWith("#")) {
                                EventLogger.logHashTagClicked(activity, tag);
                                intent = new Intent(activity, MoreVideosActivity.class);
                                intent.putExtra(AppConstants.KEY_SEARCH_KEYWORD, tag);
                                searchTypeKey = "HASH_TAG_BY_TYPE";
                            } else {
                                if (!tag.startsWith("@")) {
                                    return;
                                }
                                EventLogger.logProfileOpened(activity, UserPrefs.getInstance().getUserId(), tag, "FeedMentions");
                                intent = new Intent(activity, UserProfileActivity.class);
                                intent.putExtra(AppConstants.KEY_SEARCH_KEYWORD, tag);
                                searchTypeKey = "KEY_MENTION_SEARCH_TYPE";
                            }
                            intent.putExtra(searchTypeKey, "SEARCH_BY_NAME");
                            activity.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            tag.contains("@");
                            // Replaces the default link styling with white, subpixel text and no
                            // underline.
                            ds.setColor(Color.parseColor("#FFFFFF"));
                            ds.setSubpixelText(true);
                            ds.setUnderlineText(false);
                        }
                    }, startIndex, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startIndex = -1;
                }
            } else {
                // Marks where a tag starts. This branch also runs for the last character, so a
                // caption ending in a lone marker gets no span.
                startIndex = i;
            }
        }
        textView.setText(spannableString);
        // ClickableSpan taps are only delivered when a LinkMovementMethod is set. Without it the
        // spans would draw but not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the share sheet for one video. The file name, download name, link, poster name, file
     * URL and picture are copied into adapter fields first, because DownloadVideoTask reads them
     * from there. The list holds one entry for each of five recognised apps found installed, in
     * the order the package manager returns them, followed by CopyLink and Other, which are always
     * present.
     */
    private void showShareDialog(int position) {
        try {
            videoFileName = videos.get(position).getContentID() + ".mp4";
            // downloadFileName names the encoded output written to the public Downloads folder.
            // videoFileName, without the prefix, is what the task receives in params[0].
            downloadFileName = "Clipora_" + videos.get(position).getContentID() + ".mp4";
            dynamicLink = videos.get(position).getDynamicLink();
            postedBy = videos.get(position).getPostedBy();
            videoFile = videos.get(position).getVideoFile();
            userPic = videos.get(position).getUserPic();
            View bottomSheetView = activity.getLayoutInflater().inflate(R.layout.dialog_share_video_bottom_sheet, null);
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
            bottomSheetDialog.setContentView(bottomSheetView);
            bottomSheetDialog.show();
            RecyclerView socialRecyclerView = bottomSheetView.findViewById(R.id.iv_recyclerview_social_apps);
            socialRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // Package visibility rules on newer Android versions can hide installed apps from this
            // call. In that case only the two fixed entries remain.
            List<ApplicationInfo> packages = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            ArrayList<TopicsBeen> topicsList = new ArrayList<>();
            // Only the five known package names gain an entry; continue skips every other
            // installed app. At most five app entries therefore precede the two fixed ones.
            for (ApplicationInfo packageInfo : packages) {
                TopicsBeen topicsPkg = new TopicsBeen();
                if (packageInfo.packageName.equalsIgnoreCase("com.whatsapp")) {
                    topicsPkg.setTopicName("WhatsApp");
                } else if (packageInfo.packageName.equalsIgnoreCase("com.facebook.katana")) {
                    topicsPkg.setTopicName("Facebook");
                } else if (packageInfo.packageName.equalsIgnoreCase("com.instagram.android")) {
                    topicsPkg.setTopicName("Instagram");
                } else if (packageInfo.packageName.equalsIgnoreCase("com.twitter.android")) {
                    topicsPkg.setTopicName("Twitter");
                } else if (packageInfo.packageName.equalsIgnoreCase("com.google.android.gm")) {
                    topicsPkg.setTopicName("Email");
                } else {
                    continue;
                }
                topicsList.add(topicsPkg);
            }
            TopicsBeen copyPkg = new TopicsBeen();
            copyPkg.setTopicName("CopyLink");
            topicsList.add(copyPkg);
            TopicsBeen otherPkg = new TopicsBeen();
            otherPkg.setTopicName("Other");
            topicsList.add(otherPkg);
            ShareAppsAdapter shareTargetAdapter = new ShareAppsAdapter(topicsList);
            socialRecyclerView.setAdapter(shareTargetAdapter);
            // Dispatches on the label of the tapped entry, compared ignoring case. The four
            // file-sharing targets store shareTarget and then need a network connection, the
            // storage permission and isAllowVideo before DownloadVideoTask starts. The link-only
            // targets share at once.
            shareTargetAdapter.setOnItemClickListener(new ShareAppsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int btnPos, View view) {
                    try {
                        bottomSheetDialog.dismiss();
                        String linkUrl = videos.get(position).getDynamicLink();
                        String appName = topicsList.get(btnPos).getTopicName();
                        // Set before dispatch so that the share helpers and the download task's
                        // share step log and count against this video.
                        selectedPosition = position;
                        shareViaApp = true;
                        if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("whatsapp")) {
                            shareTarget = "whatsapp";
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                // When the permission is missing, this only asks for it with
                                // request code 1 and shows a toast. The share itself is not
                                // started from this branch.
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    Toast.makeText(activity, "Please grant Write External Storage permission to proceed", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Videos whose isAllowVideo is false are never downloaded for
                                    // sharing; the user gets a toast instead.
                                    if (videos.get(position).isAllowVideo())
                                        new DownloadVideoTask().execute(videoFileName);
                                    else
                                        Toast.makeText(activity, "Video is private and can not be shared.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastHelper.showNoInternetToast(activity);
                            }
                        } else if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("twitter")) {
                            // Link-only targets skip both the download and the permission check
                            // and hand the dynamic link straight to an intent.
                            shareToTwitter(linkUrl);
                        } else if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("SMS")) {
                            shareViaSms(linkUrl);
                        } else if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("facebook")) {
                            shareTarget = "facebook";
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    Toast.makeText(activity, "Please grant Write External Storage permission to proceed", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (videos.get(position).isAllowVideo())
                                        new DownloadVideoTask().execute(videoFileName);
                                    else
                                        Toast.makeText(activity, "Video is private and can not be shared.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastHelper.showNoInternetToast(activity);
                            }
                        } else if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("instagram")) {
                            shareTarget = "instagram";
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    Toast.makeText(activity, "Please grant Write External Storage permission to proceed", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (videos.get(position).isAllowVideo())
                                        new DownloadVideoTask().execute(videoFileName);
                                    else
                                        Toast.makeText(activity, "Video is private and can not be shared.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastHelper.showNoInternetToast(activity);
                            }
                        } else if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("other")) {
                            shareViaOther(linkUrl);
                        } else if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("Email")) {
                            shareTarget = "email";
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    Toast.makeText(activity, activity.getResources().getString(R.string.grant_external_storage), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (videos.get(position).isAllowVideo())
                                        new DownloadVideoTask().execute(videoFileName);
                                    else
                                        Toast.makeText(activity, "Video is private and can not be shared.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastHelper.showNoInternetToast(activity);
                            }
                        } else if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("copylink")) {
                            copyLinkToClipboard(linkUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Cancel closes the sheet but leaves the shared fields already copied above.
            TextView cancelSharingTv = bottomSheetView.findViewById(R.id.tv_cancel);
            cancelSharingTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SimpleExoPlayer player = VideosFeedActivity.player;
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Shows an informational sheet when comments are turned off for a video. Its peek height is
     * half the screen height given to the constructor, and the hidden soft-input mode keeps the
     * keyboard closed.
     */
    private void showNoCommentsDialog() {
        try {
            View bsView = activity.getLayoutInflater().inflate(R.layout.dialog_no_comments, null);
            BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity, R.style.DialogStyle);
            mBottomSheetDialog.setContentView(bsView);

            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) bsView.getParent());
            behavior.setPeekHeight(screenHeight / 2, true);
            behavior.setState(2);

            mBottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mBottomSheetDialog.show();
            // Stretches the sheet content to the full screen width once the dialog is showing.
            bsView.getLayoutParams().width = screenWidth;

            ImageView closeIv = bsView.findViewById(R.id.iv_close_comment_dialog);
            closeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-height report sheet whose reasons come from MyApplication.reportReasons, read
     * by index. reportReason is cleared first, so a reason chosen for an earlier video cannot be
     * submitted for this one. The submit handler, the reason picker and the guidelines link all
     * share the local views built here.
     */
    private void showReportDialog(int position) {
        SimpleExoPlayer player = VideosFeedActivity.player;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        reportReason = "";
        View bsView = activity.getLayoutInflater().inflate(R.layout.dialog_report_video, null);

        reportBottomSheet = new BottomSheetDialog(activity, R.style.DialogStyle);
        reportBottomSheet.setContentView(bsView);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) bsView.getParent());
        behavior.setPeekHeight(screenHeight, true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        reportBottomSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        reportBottomSheet.show();

        RecyclerView categorySelectionRecyclerView = bsView.findViewById(R.id.recyclerview_reports);
        categorySelectionRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        ViewGroup.LayoutParams bottomSheetLayoutParams = bsView.getLayoutParams();
        bottomSheetLayoutParams.width = screenWidth;
        bottomSheetLayoutParams.height = screenHeight * 1;
        bsView.setLayoutParams(bottomSheetLayoutParams);

        ArrayList<CommonItemBeen> reportsArrayList = new ArrayList<>();
        // If reading an entry throws, the reasons gathered before it are still shown.
        if (MyApplication.reportReasons.length() > 0) {
            try {
                for (int i = 0; i < MyApplication.reportReasons.length(); i++) {
                    CommonItemBeen reportItem = new CommonItemBeen();
                    reportItem.setItemName(MyApplication.reportReasons.getString(i));
                    reportItem.setSelected(false);
                    reportsArrayList.add(reportItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        reportAdapter = new ReportAdapter(activity, reportsArrayList);
        categorySelectionRecyclerView.setAdapter(reportAdapter);
        RelativeLayout backArrowLayout = bsView.findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportBottomSheet.cancel();
            }
        });

        TextView checkoutGuidelinesTv = bsView.findViewById(R.id.tv_checkout_guidelines);
        checkoutGuidelinesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ArticleWebViewActivity.class);
                intent.putExtra("title", "Report Guidelines");
                intent.putExtra("loading_url", "https://fiesta.example/mguidelines");
                activity.startActivity(intent);
            }
        });

        TextView submitReportTv = bsView.findViewById(R.id.tv_submit_report);
        submitReportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs a signed-in user whose id is non-empty and not "0", a selected
                // reason and a network connection. Guests get the sign-up sheet instead.
                boolean userSigning = UserPrefs.getInstance().isUserSignedIn();
                String currentUserId = UserPrefs.getInstance().getUserId();
                if (userSigning && !TextUtils.isEmpty(currentUserId) && !currentUserId.equals("0")) {
                    if (!TextUtils.isEmpty(reportReason)) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            // The button is disabled first, so a second tap cannot send a
                            // duplicate. The video is marked reported locally before the request
                            // goes out, and that mark is kept whatever the server answers.
                            submitReportTv.setClickable(false);
                            videos.get(position).setVideoReported(true);
                            notifyDataSetChanged();
                            submitReport(position);
                        } else {
                            ToastHelper.showNoInternetToast(activity);
                        }
                    } else {
                        ToastHelper.showToast(activity, activity.getString(R.string.select_a_report));
                    }
                } else {
                    SimpleExoPlayer feedPlayer = VideosFeedActivity.player;
                    if (feedPlayer != null) {
                        feedPlayer.setPlayWhenReady(false);
                    }
                    FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                    new SignUpBottomSheet().show(fragmentManager, "fragment_alert");
                }
            }
        });

        // Single choice: every reason is cleared before the tapped one is set. Its text becomes
        // reportReason and the submit button switches to its active background and white text.
        reportAdapter.setOnItemClickListener(new ReportAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition, View view) {
                for (int i = 0; i < reportsArrayList.size(); i++) {
                    reportsArrayList.get(i).setSelected(false);
                }
                reportsArrayList.get(itemPosition).setSelected(true);
                reportReason = reportsArrayList.get(itemPosition).getItemName();
                submitReportTv.setBackground(activity.getResources().getDrawable(R.drawable.btn_active));
                submitReportTv.setTextColor(activity.getResources().getColor(R.color.white));
                reportAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the gift sheet. Its views are stored in fields before fetchGiftPackages runs, because
     * GiftPackagesTask.onPreExecute, which AsyncTask runs synchronously inside execute, switches
     * them to the loading state straight away.
     */
    private void showCoinsDialog() {
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_coins, null);
            coinsBottomSheet = new BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme);
            coinsBottomSheet.setContentView(view);
            coinsBottomSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tvGiftCoinsTitle = view.findViewById(R.id.tvGiftCoinsTitleBottomSheetCoins);
            coinsLoadingLayout = view.findViewById(R.id.llLoadingBottomSheetCoins);
            coinsNoRecordsLayout = view.findViewById(R.id.llNoRecordsBottomSheetCoins);
            coinsRechargeLayout = view.findViewById(R.id.llRechargeLayoutBottomSheetCoins);
            giftRecyclerView = view.findViewById(R.id.recyclerViewBottomSheetCoins);
            giftCoinsValueView = view.findViewById(R.id.tvGiftCoinsValueBottomSheetCoins);
            rechargeButtonLayout = view.findViewById(R.id.llRechargeButtonBottomSheetCoins);
            // Recharge closes this sheet and opens the recharge sheet. After a confirmed payment,
            // onProcessPaymentResponse reopens the gift sheet, which reloads the balance.
            rechargeButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    coinsBottomSheet.dismiss();
                    showRechargeDialog();
                }
            });
            fetchGiftPackages();
            coinsBottomSheet.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the recharge sheet. As with the gift sheet, its views are bound before
     * fetchRechargePackages so that RechargePackagesTask can toggle them.
     */
    private void showRechargeDialog() {
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_recharge_coins, null);
            rechargeBottomSheet = new BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme);
            rechargeBottomSheet.setContentView(view);
            rechargeBottomSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rechargeLoadingLayout = view.findViewById(R.id.llLoadingBottomSheetRechargeCoins);
            rechargeNoRecordsLayout = view.findViewById(R.id.llNoRecordsBottomSheetRechargeCoins);
            rechargeBalanceLayout = view.findViewById(R.id.llCoinsBalanceBottomSheetRechargeCoins);
            rechargeRecyclerView = view.findViewById(R.id.recyclerViewBottomSheetRechargeCoins);
            rechargeBalanceView = view.findViewById(R.id.tvBalanceCoinsBottomSheetRechargeCoins);
            fetchRechargePackages();
            rechargeBottomSheet.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a like or unlike to the item in place. newFavCount is stored as given, so unliking a
     * video with zero likes stores -1, which onBindViewHolder displays as 0.
     */
    private void updateLikeState(int videoPosition, boolean isFav, int newFavCount) {
        ArrayList<FeedNewsBeen> videosArrayList = new ArrayList<>();
        for (FeedNewsBeen videosEnt : videos) {
            videosArrayList.add(videosEnt.clone());
        }
        videos.get(videoPosition).setLiked(isFav);
        videos.get(videoPosition).setLikesCount(newFavCount);
    }

    /**
     * Renders "@" plus the username as a transparent PNG at Downloads/username.png, used for the
     * encoded video's overlays. The bitmap is sized from the text bounds, and the text is drawn
     * offset by those bounds, so the whole name fits. When writing fails the file is missing or empty, and
     * DownloadVideoTask then falls back to its logo-only command.
     */
    private void createUsernameImage(String username) {
        String text = "@" + username;
        Rect bounds = new Rect();
        TextPaint paint = new TextPaint() {
            {
                setColor(Color.parseColor("#707070"));
                setTextAlign(Paint.Align.LEFT);
                setTextSize(60.0F);
                setAntiAlias(true);
                setShadowLayer(50.0F, 0.0F, 0.0F, Color.LTGRAY);
                setTypeface(ResourcesCompat.getFont(activity, R.font.poppins_bold));
            }
        };
        paint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        new Canvas(bitmap).drawText(text, -bounds.left, -bounds.top, paint);
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
        File usernameFile = new File(directory, "username.png");
        // Any earlier image is deleted first, so a name rendered for another video is not picked
        // up.
        if (usernameFile.exists()) {
            usernameFile.delete();
        }
        try {
            usernameFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream fos = new FileOutputStream(usernameFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The bitmap is recycled right after compress and must not be drawn again.
            bitmap.recycle();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms a sent gift with a custom-view toast that shows giftLabel, receiverName and the
     * receiver's and gift's pictures. All of these come from fields set before the request, not
     * from the server reply.
     */
    private void showGiftSuccessToast() {
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.gift_coins_success_toast, null);
            TextView tvMessage = view.findViewById(R.id.tvMessageGiftCoinsSuccessToast);
            tvMessage.setText("You have sent " + giftLabel + " to " + receiverName);
            ImageView ivUserPic = view.findViewById(R.id.ivUserPicGiftCoinsSuccessToast);
            ImageView ivGiftPackage = view.findViewById(R.id.ivGiftPackageGiftCoinsSuccessToast);
            Glide.with(activity).load(receiverPic).centerCrop().into(ivUserPic);
            Glide.with(activity).load(giftPackageImage).centerCrop().into(ivGiftPackage);

            Toast toast = new Toast(activity.getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown instead of the send dialog when the balance cannot cover the chosen package. Touches
     * outside are ignored, so only its own button closes it.
     */
    private void showInsufficientBalanceDialog() {
        try {
            insufficientBalanceDialog = new Dialog(activity, R.style.DialogRoundCorners);
            insufficientBalanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            insufficientBalanceDialog.setContentView(R.layout.dialog_insufficient_gift_balance);
            insufficientBalanceDialog.setCanceledOnTouchOutside(false);
            TextView tvOk = insufficientBalanceDialog.findViewById(R.id.tvCloseDialogInsufficientGiftBalance);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insufficientBalanceDialog.dismiss();
                }
            });
            insufficientBalanceDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the per-video options sheet. contentId is captured first so that the report and
     * not-interested requests send this video's id. Owner actions show when the stored userId and
     * the creator id are both non-empty and match ignoring case; everyone else sees the viewer
     * actions.
     */
    private void showVideoOptionsDialog(int position) {
        try {
            contentId = videos.get(position).getContentID();
            View bottomSheetView = activity.getLayoutInflater().inflate(R.layout.dialog_bottom_share_report, null);
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme);
            mBottomSheetDialog.setContentView(bottomSheetView);
            mBottomSheetDialog.show();

            LinearLayout ownCreatorOptions = bottomSheetView.findViewById(R.id.layout_own_creator_options);
            LinearLayout otherCreatorOptions = bottomSheetView.findViewById(R.id.layout_other_creator_options);
            String creatorID = videos.get(position).getCreatorID();
            if (!TextUtils.isEmpty(userId) && userId != null && !TextUtils.isEmpty(creatorID) && creatorID != null
                    && creatorID.equalsIgnoreCase(userId)) {
                ownCreatorOptions.setVisibility(View.VISIBLE);
                otherCreatorOptions.setVisibility(View.GONE);
            } else {
                ownCreatorOptions.setVisibility(View.GONE);
                otherCreatorOptions.setVisibility(View.VISIBLE);
            }

            TextView cancelDialogTv = bottomSheetView.findViewById(R.id.tv_cancel);
            cancelDialogTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.cancel();
                }
            });

            TextView deleteTv = bottomSheetView.findViewById(R.id.tv_delete);
            deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.cancel();
                    showDeleteConfirmation(activity, activity.getString(R.string.alert_msg_delete_video), position);
                }
            });

            TextView editTv = bottomSheetView.findViewById(R.id.tv_edit);
            editTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.cancel();
                    Intent intent = new Intent(activity, PublishVideoActivity.class);
                    intent.putExtra("KEY_CONTENT_ID", videos.get(position).getContentID());
                    intent.putExtra("KEY_POSITION", position);
                    activity.startActivityForResult(intent, 101);
                }
            });

            TextView shareTv = bottomSheetView.findViewById(R.id.tv_share_To);
            shareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.cancel();
                    showShareDialog(position);
                }
            });

            TextView reportTv = bottomSheetView.findViewById(R.id.tv_report);
            reportTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.cancel();
                    showReportDialog(position);
                }
            });

            View sendGiftLine = bottomSheetView.findViewById(R.id.viewLineSendGiftCoins);
            TextView sendGiftTv = bottomSheetView.findViewById(R.id.tv_send_gift_coins);
            // The gift option and its divider only show for videos flagged with isHasGiftCoins.
            if (videos.get(position).isHasGiftCoins()) {
                sendGiftLine.setVisibility(View.VISIBLE);
                sendGiftTv.setVisibility(View.VISIBLE);
            } else {
                sendGiftLine.setVisibility(View.GONE);
                sendGiftTv.setVisibility(View.GONE);
            }
            sendGiftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.cancel();
                    // The recipient fields are stored before the sign-in check, so they are ready
                    // when the gift sheet opens. A guest is sent to SignUpPopupActivity instead.
                    receiverName = videos.get(position).getPostedBy();
                    receiverId = videos.get(position).getCreatorID();
                    receiverPic = videos.get(position).getUserPic();
                    boolean userSigning = UserPrefs.getInstance().isUserSignedIn();
                    String currentUserId = UserPrefs.getInstance().getUserId();
                    if (userSigning && !TextUtils.isEmpty(currentUserId) && !currentUserId.equals("0")) {
                        showCoinsDialog();
                    } else {
                        Intent intent = new Intent(activity, SignUpPopupActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });

            TextView notInterestedTv = bottomSheetView.findViewById(R.id.tv_not_interested);
            notInterestedTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.cancel();
                    EventLogger.logNotInterested(activity, UserPrefs.getInstance().getUserId(), videos.get(position).getContentID(),
                            videos.get(position).getTitle(), videos.get(position).getHashTags(), videos.get(position).getLanguages(),
                            videos.get(position).getCategories(), 0, videos.get(position).getSoundID(),
                            videos.get(position).getSoundName(), videos.get(position).getPostedBy(),
                            videos.get(position).getCreatorID(),
                            videos.get(position).getSoundType(),
                            videos.get(position).getOriginalSoundId());
                    // The flag and list refresh happen before the network call. markNotInterested
                    // only shows a toast when offline, so the video stays marked even if the
                    // request never goes out.
                    videos.get(position).setVideoNotInterested(true);
                    notifyDataSetChanged();
                    markNotInterested(videos.get(position).getTitle(), videos.get(position).getLanguages(),
                            videos.get(position).getCategories());
                }
            });

            TextView downloadTv = bottomSheetView.findViewById(R.id.tv_download);
            downloadTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same field snapshot as the share sheet. shareViaApp is not changed here, and
                    // the task shares only while that flag is true.
                    videoFileName = videos.get(position).getContentID() + ".mp4";
                    downloadFileName = "Clipora_" + videos.get(position).getContentID() + ".mp4";
                    dynamicLink = videos.get(position).getDynamicLink();
                    postedBy = videos.get(position).getPostedBy();
                    videoFile = videos.get(position).getVideoFile();
                    userPic = videos.get(position).getUserPic();
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            Toast.makeText(activity, "Please grant Write External Storage permission to proceed", Toast.LENGTH_SHORT).show();
                        } else {
                            if (videos.get(position).isAllowVideo()) {
                                EventLogger.logVideoDownloaded(activity, UserPrefs.getInstance().getUserId(), videos.get(position).getContentID(),
                                        videos.get(position).getTitle(), videos.get(position).getHashTags(), videos.get(position).getLanguages(),
                                        videos.get(position).getCategories(), 0, videos.get(position).getSoundID(),
                                        videos.get(position).getSoundName(), videos.get(position).getPostedBy(),
                                        videos.get(position).getCreatorID(),
                                        videos.get(position).getSoundType(),
                                        videos.get(position).getOriginalSoundId());
                                new DownloadVideoTask().execute(videoFileName);
                            } else
                                Toast.makeText(activity, "Video is private and can not be downloaded.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastHelper.showNoInternetToast(activity);
                    }
                    // The sheet closes whichever branch ran, including the permission and offline
                    // branches.
                    mBottomSheetDialog.cancel();
                }
            });

            TextView copyLinkTv = bottomSheetView.findViewById(R.id.tv_copy_link);
            copyLinkTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logLinkCopied(activity, UserPrefs.getInstance().getUserId(), videos.get(position).getContentID(),
                            videos.get(position).getTitle(), videos.get(position).getHashTags(), videos.get(position).getLanguages(),
                            videos.get(position).getCategories(), 0, videos.get(position).getSoundID(),
                            videos.get(position).getSoundName(), videos.get(position).getPostedBy(),
                            videos.get(position).getCreatorID(),
                            videos.get(position).getSoundType(),
                            videos.get(position).getOriginalSoundId());
                    copyLinkToClipboard(videos.get(position).getDynamicLink());
                    mBottomSheetDialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SimpleExoPlayer player = VideosFeedActivity.player;
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Asks for confirmation before gifting. getGiftCoins is text whose first space-separated token
     * is the coin count, so "50 Coins" gives 50. The cancel and confirm logs parse that token
     * inside try blocks, so a non-numeric token only skips the log.
     */
    private void showSendCoinsDialog(GiftPackagesModel giftPackagesModel) {
        try {
            sendCoinsDialog = new Dialog(activity, R.style.DialogRoundCorners);
            sendCoinsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sendCoinsDialog.setContentView(R.layout.dialog_send_coins);
            sendCoinsDialog.setCanceledOnTouchOutside(false);
            TextView tvCoins = sendCoinsDialog.findViewById(R.id.tvCoinsDialogSendCoins);
            tvCoins.setText(giftPackagesModel.getGiftCoins());
            TextView tvSendCoinsTo = sendCoinsDialog.findViewById(R.id.tvSendCoinsToDialogSendCoins);
            tvSendCoinsTo.setText(activity.getResources().getString(R.string.are_you_sure_you_want_to_send_coins_to_user) + " " + receiverName + "?");
            TextView tvCancelCoins = sendCoinsDialog.findViewById(R.id.tvCancelDialogSendCoins);
            tvCancelCoins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        EventLogger.logGiftCancelled(activity, UserPrefs.getInstance().getUserId(), "HomeFeed",
                                Integer.valueOf(giftPackagesModel.getGiftCoins().split(" ")[0]), giftPackagesModel.getGiftPackageID(),
                                receiverId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendCoinsDialog.dismiss();
                }
            });
            TextView tvConfirmCoins = sendCoinsDialog.findViewById(R.id.tvConfirmDialogSendCoins);
            tvConfirmCoins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCoinsDialog.dismiss();
                    giftPackageImage = giftPackagesModel.getGiftPackageImage();
                    // giftLabel keeps the full coin text after the package name for the success
                    // toast. Only the first token is sent as the coin amount.
                    giftLabel = giftPackagesModel.getGiftPackageName() + " " + giftPackagesModel.getGiftCoins();
                    sendGift(String.valueOf(giftPackagesModel.getGiftPackageID()), receiverId, giftPackagesModel.getGiftCoins().split(" ")[0]);
                    try {
                        EventLogger.logGiftConfirmed(activity, UserPrefs.getInstance().getUserId(), "HomeFeed",
                                Integer.valueOf(giftPackagesModel.getGiftCoins().split(" ")[0]), giftPackagesModel.getGiftPackageID(),
                                receiverId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            sendCoinsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the gift catalogue and the balance from the server. Offline, it only shows the
     * no-internet toast and the task never runs.
     */
    private void fetchGiftPackages() {
        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            new GiftPackagesTask().execute(AppConstants.BASE_URL + AppConstants.GIFT_PACKAGES_PATH);
        } else {
            ToastHelper.showNoInternetToast(activity.getApplicationContext());
        }
    }

    /**
     * Recharge counterpart of fetchGiftPackages. Offline, it shows the no-internet toast and
     * nothing is fetched.
     */
    private void fetchRechargePackages() {
        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            new RechargePackagesTask().execute(AppConstants.BASE_URL + AppConstants.RECHARGE_PACKAGES_PATH);
        } else {
            ToastHelper.showNoInternetToast(activity.getApplicationContext());
        }
    }

    /**
     * Returns the path of the closing clip that the full encode appends. On first use it copies
     * the raw resource to Downloads/lastvideoclip.mp4. An existing file is returned untouched, so
     * later downloads skip the copy.
     */
    private String getEndClipPath() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
        File endClip = new File(file, "lastvideoclip.mp4");
        if (!endClip.exists()) {
            try {
                endClip.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            InputStream in = activity.getResources().openRawResource(R.raw.cylelix_end_clip);
            try {
                FileOutputStream out = new FileOutputStream(endClip);
                if (in != null) {
                    // copyStream closes neither stream, so both are closed here once the copy
                    // ends.
                    copyStream(in, out);
                    try {
                        in.close();
                        out.close();
                    } catch (IOException e) {
                        Log.e("failed", "Failed to close streams!", e);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(endClip).getPath();
    }

    /**
     * Starts a store purchase for coinsToPurchase, which onInitPaymentResponse set just before. A
     * new BillingClient is built on every call, wired to purchaseListener. The product id is the
     * coin count as text, so 100 coins queries the id "100". Only the first returned product is
     * offered. An empty result or a failed launch shows an error toast.
     */
    private void launchPurchaseFlow() {
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(purchaseListener);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    // This lookup returns products only when the store's product ids equal the
                    // coin counts the server hands out.
                    skuList.add(String.valueOf(coinsToPurchase));
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList);
                    params.setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult skuResult, List<SkuDetails> list) {
                            if (list == null || list.isEmpty()) {
                                ToastHelper.showToast(activity, "Error initiating payment");
                                return;
                            }
                            BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
                            billingFlowParamsBuilder.setSkuDetails(list.get(0));
                            BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
                            if (billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode()
                                    != BillingClient.BillingResponseCode.OK) {
                                ToastHelper.showToast(activity, "Error initiating payment");
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with this same listener. A successful reconnect therefore runs the
                // query and launches the purchase flow again.
                billingClient.startConnection(this);
            }
        });
    }

    /**
     * Replaces the shared static player with a new one for this row and starts it. The old
     * player's watch event is logged for currentVideoPosition before it is dropped, with its
     * current position and an isEnded flag that is true only when that position equals the
     * duration exactly. The new player reads through MyApplication.simpleCache, and each of its
     * state changes drives this row's loading indicator.
     */
    private void playVideo(PlayerView exoplayer, String videoUrl, VideoViewHolder holder, String thumbImage) {
        try {
            SimpleExoPlayer previousPlayer = VideosFeedActivity.player;
            if (previousPlayer != null) {
                long playedDuration = previousPlayer.getCurrentPosition();
                boolean isEnded = playedDuration == VideosFeedActivity.player.getDuration();
                EventLogger.logVideoWatched(activity, UserPrefs.getInstance().getUserId(), videos.get(currentVideoPosition).getContentID(),
                        videos.get(currentVideoPosition).getTitle(), videos.get(currentVideoPosition).getHashTags(),
                        videos.get(currentVideoPosition).getLanguages(), videos.get(currentVideoPosition).getCategories(),
                        (int) VideosFeedActivity.player.getDuration(), videos.get(currentVideoPosition).getSoundID(),
                        videos.get(currentVideoPosition).getSoundName(), videos.get(currentVideoPosition).getPostedBy(),
                        videos.get(currentVideoPosition).getCreatorID(), (int) playedDuration, isEnded,
                        videos.get(currentVideoPosition).getSoundType(), videos.get(currentVideoPosition).getOriginalSoundId());
                VideosFeedActivity.player.release();
                VideosFeedActivity.player = null;
                // currentVideoPosition moves to this row only when a previous player existed. The
                // very first playback records 0, whatever the row.
                currentVideoPosition = holder.getAdapterPosition();
            } else {
                currentVideoPosition = 0;
            }
            // A new player is built for every call; nothing from the previous one is carried over
            // except the logged watch event.
            VideosFeedActivity.player = new SimpleExoPlayer.Builder(activity).build();
            videoCache = MyApplication.simpleCache;
            CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(videoCache,
                    new DefaultHttpDataSourceFactory(Util.getUserAgent(activity.getApplicationContext(),
                            activity.getString(R.string.app_name))), 2);
            // The URL is parsed once and used by the cache-backed media source that is prepared
            // below.
            Uri uriOfVideo = Uri.parse(videoUrl);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(uriOfVideo);
            VideosFeedActivity.player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // State 2 shows the loading animation. State 4 hides it, seeks to the start,
                    // sets setPlayWhenReady(true) and logs a watch whose played time equals the duration. Every
                    // other state just hides the animation.
                    if (playbackState == Player.STATE_BUFFERING) {
                        holder.loadingGif.setVisibility(View.VISIBLE);
                        Glide.with(activity).load(R.drawable.video_loading).into(holder.loadingGif);
                    } else if (playbackState == Player.STATE_ENDED) {
                        holder.loadingGif.setVisibility(View.INVISIBLE);
                        VideosFeedActivity.player.seekTo(0L);
                        VideosFeedActivity.player.setPlayWhenReady(true);
                        holder.loadingGif.setVisibility(View.INVISIBLE);
                        EventLogger.logVideoWatched(activity, UserPrefs.getInstance().getUserId(),
                                videos.get(holder.getAdapterPosition()).getContentID(), videos.get(holder.getAdapterPosition()).getTitle(),
                                videos.get(holder.getAdapterPosition()).getHashTags(), videos.get(holder.getAdapterPosition()).getLanguages(),
                                videos.get(holder.getAdapterPosition()).getCategories(), (int) VideosFeedActivity.player.getDuration(),
                                videos.get(holder.getAdapterPosition()).getSoundID(), videos.get(holder.getAdapterPosition()).getSoundName(),
                                videos.get(holder.getAdapterPosition()).getPostedBy(), videos.get(holder.getAdapterPosition()).getCreatorID(),
                                (int) VideosFeedActivity.player.getDuration(), true, videos.get(holder.getAdapterPosition()).getSoundType(),
                                videos.get(holder.getAdapterPosition()).getOriginalSoundId());
                    } else {
                        holder.loadingGif.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                }
            });
            exoplayer.setPlayer(VideosFeedActivity.player);
            VideosFeedActivity.player.setPlayWhenReady(true);
            DefaultHttpDataSourceFactory dataSourceFactory = httpDataSourceFactory;
            new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uriOfVideo);
            // ExoPlayer's prepare takes resetPosition and resetState, so this starts the
            // cache-backed source from its beginning.
            VideosFeedActivity.player.prepare(mediaSource, true, false);
            VideosFeedActivity.player.setRepeatMode(Player.REPEAT_MODE_ALL);

            EventLogger.logVideoPlayStarted(activity, UserPrefs.getInstance().getUserId(), videos.get(holder.getAdapterPosition()).getContentID(),
                    videos.get(holder.getAdapterPosition()).getTitle(), videos.get(holder.getAdapterPosition()).getHashTags(),
                    videos.get(holder.getAdapterPosition()).getLanguages(), videos.get(holder.getAdapterPosition()).getCategories(),
                    (int) VideosFeedActivity.player.getDuration(), videos.get(holder.getAdapterPosition()).getSoundID(),
                    videos.get(holder.getAdapterPosition()).getSoundName(), videos.get(holder.getAdapterPosition()).getPostedBy(),
                    videos.get(holder.getAdapterPosition()).getCreatorID(), videos.get(holder.getAdapterPosition()).getSoundType(),
                    videos.get(holder.getAdapterPosition()).getOriginalSoundId());

            // Tapping the video flips the player's playWhenReady flag from the current getPlayWhenReady() value. The play
            // icon is then shown only when getPlayWhenReady() reports false.
            exoplayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleExoPlayer player = VideosFeedActivity.player;
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    if (VideosFeedActivity.player.getPlayWhenReady()) {
                        holder.playIcon.setVisibility(View.GONE);
                    } else {
                        holder.playIcon.setVisibility(View.VISIBLE);
                    }
                    holder.playIcon.invalidate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a share record with the content id, user and device ids, access token, device type,
     * title, languages, categories and share type. The reply is ignored and errors are only
     * printed, so a lost record is not retried.
     */
    private void logShareEvent(String videoContentId, String title, String languages, String categories, String shareType) {
        try {
            JSONObject logEventReq = new JSONObject();
            logEventReq.put(AppConstants.PARAM_CONTENT_ID, videoContentId);
            logEventReq.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
            logEventReq.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
            logEventReq.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(activity));
            logEventReq.put(AppConstants.PARAM_DEVICE_TYPE, AppConstants.DEVICE_TYPE);
            logEventReq.put(AppConstants.PARAM_TITLE, title);
            logEventReq.put(AppConstants.PARAM_LANGUAGES, languages);
            logEventReq.put(AppConstants.PARAM_CATEGORIES, categories);
            logEventReq.put(AppConstants.PARAM_SHARE_TYPE, shareType);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(1, AppConstants.URL_SHARE_VIDEO, logEventReq,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                // Returns the same three headers every request in this adapter sends: JSON content
                // type, the client key and the auth token.
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    headers.put(AppConstants.HEADER_CLIENT_KEY, AppConstants.CLIENT_KEY);
                    headers.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthToken());
                    return headers;
                }
            };
            RequestQueueHolder.getInstance(activity).add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, this does nothing at all, even though the click handler has already changed the
     * follow label.
     */
    private void toggleFollow(int position, boolean follow) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            sendFollowRequest(position, follow);
        }
    }

    /**
     * Sends a follow or unfollow for the creator of the video at position, with the viewer's ids,
     * token, username and full name and the video's languages and categories. A reply goes to
     * onFollowResponse with the same position and direction. A transport error shows the
     * no-internet toast.
     */
    private void sendFollowRequest(int position, boolean follow) {
        try {
            String currentUserId = UserPrefs.getInstance().getUserId();
            JSONObject reqObj = new JSONObject();
            reqObj.put(AppConstants.PARAM_USER_ID, currentUserId);
            reqObj.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(activity));
            reqObj.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
            reqObj.put(AppConstants.PARAM_CREATOR_ID, videos.get(position).getCreatorID());
            reqObj.put(AppConstants.PARAM_CONTENT_ID, videos.get(position).getContentID());
            reqObj.put(AppConstants.PARAM_IS_FOLLOW, follow);
            reqObj.put(AppConstants.PARAM_LANGUAGES, videos.get(position).getLanguages());
            reqObj.put(AppConstants.PARAM_CATEGORIES, videos.get(position).getCategories());
            reqObj.put(AppConstants.PARAM_USERNAME, UserPrefs.getInstance().getUsername());
            reqObj.put(AppConstants.PARAM_FULL_NAME, UserPrefs.getInstance().getFullName());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(1, AppConstants.URL_FOLLOW_USER, reqObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                onFollowResponse(response.toString(), position, follow);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            error.printStackTrace();
                            ToastHelper.showNoInternetToast(activity);
                        }
                    }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    headers.put(AppConstants.HEADER_CLIENT_KEY, AppConstants.CLIENT_KEY);
                    headers.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthToken());
                    return headers;
                }
            };
            RequestQueueHolder.getInstance(activity).add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a gift through SendGiftTask. The params go as url, package id, receiver id and coin
     * text, in the order the task reads them.
     */
    private void sendGift(String giftPackageId, String giftReceiverId, String giftCoins) {
        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            new SendGiftTask().execute(AppConstants.BASE_URL + AppConstants.SEND_GIFT_PATH, giftPackageId, giftReceiverId, giftCoins);
        } else {
            ToastHelper.showNoInternetToast(activity.getApplicationContext());
        }
    }

    /**
     * Starts a recharge. packageId is stored before the request so the later analytics can use it.
     * The amount is cut to a whole number when sent, so 49.99 goes out as "49" and the task parses
     * it back as 49.0.
     */
    private void initiatePayment(double amount, int coins, int packageId) {
        this.packageId = packageId;
        EventLogger.logPaymentInitiated(activity, UserPrefs.getInstance().getUserId(), "HomeFeed", coins, packageId, amount);
        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            new InitPaymentTask().execute(AppConstants.BASE_URL + AppConstants.INIT_PAYMENT_PATH,
                    String.valueOf((int) amount), String.valueOf(coins));
        } else {
            ToastHelper.showNoInternetToast(activity.getApplicationContext());
        }
    }

    /**
     * Reports a consumed purchase. The params go to ProcessPaymentTask as url, transaction id,
     * status, token and coins.
     */
    private void reportPurchase(String paymentTransactionId, String status, String token, String coins) {
        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            new ProcessPaymentTask().execute(AppConstants.BASE_URL + AppConstants.PROCESS_PAYMENT_PATH,
                    String.valueOf(paymentTransactionId), status, token, coins);
        } else {
            ToastHelper.showNoInternetToast(activity.getApplicationContext());
        }
    }

    /**
     * Sends a report using the contentId field and reportReason, together with the title,
     * languages and categories at position. On a reply it logs the report and lets
     * onReportResponse close the sheet. A transport error shows the no-internet toast.
     */
    private void submitReport(int position) {
        try {
            UserPrefs.init(activity);
            String currentUserId = UserPrefs.getInstance().getUserId();
            JSONObject reqObj = new JSONObject();
            reqObj.put(AppConstants.PARAM_USER_ID, currentUserId);
            reqObj.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(activity));
            reqObj.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
            reqObj.put(AppConstants.PARAM_CONTENT_ID, contentId);
            reqObj.put(AppConstants.PARAM_TITLE, videos.get(position).getTitle());
            reqObj.put(AppConstants.PARAM_LANGUAGES, videos.get(position).getLanguages());
            reqObj.put(AppConstants.PARAM_CATEGORIES, videos.get(position).getCategories());
            reqObj.put(AppConstants.PARAM_REPORT_REASON, reportReason);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(1, AppConstants.URL_REPORT_VIDEO, reqObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                UserPrefs.init(activity);
                                EventLogger.logVideoReported(activity, UserPrefs.getInstance().getUserId(), videos.get(position).getContentID(),
                                        videos.get(position).getTitle(), videos.get(position).getHashTags(), videos.get(position).getLanguages(),
                                        videos.get(position).getCategories(), 0, videos.get(position).getSoundID(),
                                        videos.get(position).getSoundName(), videos.get(position).getPostedBy(),
                                        videos.get(position).getCreatorID(), reportReason,
                                        videos.get(position).getSoundType(),
                                        videos.get(position).getOriginalSoundId());
                                onReportResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            error.printStackTrace();
                            ToastHelper.showNoInternetToast(activity);
                        }
                    }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    headers.put(AppConstants.HEADER_CLIENT_KEY, AppConstants.CLIENT_KEY);
                    headers.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthToken());
                    return headers;
                }
            };
            RequestQueueHolder.getInstance(activity).add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a not-interested vote for the contentId field with the given title, languages and
     * categories. Transport errors are only printed, with no toast.
     */
    private void submitNotInterested(String videoTitle, String videoLanguages, String videoCategories) {
        try {
            String currentUserId = UserPrefs.getInstance().getUserId();
            JSONObject reqObj = new JSONObject();
            reqObj.put(AppConstants.PARAM_USER_ID, currentUserId);
            reqObj.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(activity));
            reqObj.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
            reqObj.put(AppConstants.PARAM_CONTENT_ID, contentId);
            reqObj.put(AppConstants.PARAM_TITLE, videoTitle);
            reqObj.put(AppConstants.PARAM_LANGUAGES, videoLanguages);
            reqObj.put(AppConstants.PARAM_CATEGORIES, videoCategories);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(1, AppConstants.URL_NOT_INTERESTED, reqObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                onNotInterestedResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    headers.put(AppConstants.HEADER_CLIENT_KEY, AppConstants.CLIENT_KEY);
                    headers.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthToken());
                    return headers;
                }
            };
            RequestQueueHolder.getInstance(activity).add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a video on the server behind a blocking progress dialog that both callbacks dismiss.
     * onDeleteResponse removes the row only after a success status.
     */
    private void deleteVideoRequest(int position) {
        try {
            // The dialog is shown before the request body is built, and only the two network
            // callbacks dismiss it.
            ProgressDialog loadingDialog = ProgressDialog.show(activity, "", Messages.LOADING);
            String currentUserId = UserPrefs.getInstance().getUserId();
            JSONObject reqObj = new JSONObject();
            reqObj.put(AppConstants.PARAM_USER_ID, currentUserId);
            reqObj.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(activity));
            reqObj.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
            reqObj.put(AppConstants.PARAM_CONTENT_ID, videos.get(position).getContentID());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(1, AppConstants.URL_DELETE_VIDEO, reqObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                loadingDialog.dismiss();
                                onDeleteResponse(response.toString(), position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            loadingDialog.dismiss();
                            ToastHelper.showErrorToast(activity);
                            error.printStackTrace();
                        }
                    }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    headers.put(AppConstants.HEADER_CLIENT_KEY, AppConstants.CLIENT_KEY);
                    headers.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthToken());
                    return headers;
                }
            };
            RequestQueueHolder.getInstance(activity).add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every byte in 1 KB chunks until read reports no more data. An IOException stops the
     * copy and is only logged. Neither stream is closed here; that is the caller's job.
     */
    public static void copyStream(InputStream input, OutputStream output) {
        byte[] buffer = new byte[1024];
        try {
            int bytesRead;
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            Log.e("streamserror", "Error writing stream.", e);
        }
    }

    /**
     * The view argument is only null-checked. The player acted on is always the static
     * VideosFeedActivity.player, and nothing happens when either one is null.
     */
    public static void pausePlayer(PlayerView exoplayer) {
        if (exoplayer != null) {
            SimpleExoPlayer player = VideosFeedActivity.player;
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Behaves exactly like pausePlayer; the position argument does not change what happens.
     */
    private void pausePlayerAt(PlayerView exoplayer, int playerPosition) {
        if (exoplayer != null) {
            SimpleExoPlayer player = VideosFeedActivity.player;
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Logs a share analytics event for the video at position, with a target label such as copied,
     * sms, twitter or other.
     */
    private void trackShare(int position, String target) {
        EventLogger.logVideoShared(activity, UserPrefs.getInstance().getUserId(), videos.get(position).getContentID(),
                videos.get(position).getTitle(), videos.get(position).getHashTags(), videos.get(position).getLanguages(),
                videos.get(position).getCategories(), 0, videos.get(position).getSoundID(),
                videos.get(position).getSoundName(), videos.get(position).getPostedBy(),
                videos.get(position).getCreatorID(), target, videos.get(position).getSoundType(),
                videos.get(position).getOriginalSoundId());
    }

    /**
     * Sets the following flag on every loaded video by the followed creator, and then refreshes
     * the whole list.
     */
    private void setAllFollowing(String creatorId, boolean isFollowing) {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getCreatorID().equalsIgnoreCase(creatorId)) {
                videos.get(i).setFollowing(isFollowing);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the fetched gift packages in a four-column grid, or only the empty layout when there
     * are none. The recharge strip is visible only together with the grid.
     */
    private void showGiftPackages() {
        ArrayList<GiftPackagesModel> packages = giftPackages;
        if (packages != null && packages.size() > 0) {
            giftPackagesAdapter = new GiftPackageAdapter(activity, giftPackages, new GiftPackageAdapter.OnPackageClickListener() {
                @Override
                public void onPackageClick(GiftPackagesModel giftPackagesModel) {
                    // A tap is allowed when coinsBalance is non-zero and at least the package's
                    // first-token coin count. With 120 coins, a "50 Coins" package opens the send
                    // dialog; with 30 coins, it opens the insufficient-balance dialog.
                    if (coinsBalance != 0 && coinsBalance >= Integer.valueOf(giftPackagesModel.getGiftCoins().split(" ")[0])) {
                        EventLogger.logGiftPackageSelected(activity, UserPrefs.getInstance().getUserId(), "HomeFeed",
                                Integer.valueOf(giftPackagesModel.getGiftCoins().split(" ")[0]), giftPackagesModel.getGiftPackageID(),
                                receiverId);
                        showSendCoinsDialog(giftPackagesModel);
                    } else {
                        showInsufficientBalanceDialog();
                    }
                }
            });
            giftRecyclerView.setAdapter(giftPackagesAdapter);
            giftLayoutManager = new GridLayoutManager(activity, 4);
            giftRecyclerView.setLayoutManager(giftLayoutManager);
            coinsNoRecordsLayout.setVisibility(View.GONE);
            giftRecyclerView.setVisibility(View.VISIBLE);
            coinsLoadingLayout.setVisibility(View.GONE);
            coinsRechargeLayout.setVisibility(View.VISIBLE);
        } else {
            giftRecyclerView.setVisibility(View.GONE);
            coinsNoRecordsLayout.setVisibility(View.VISIBLE);
            coinsLoadingLayout.setVisibility(View.GONE);
            coinsRechargeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows recharge packages in a three-column grid; a tap starts initiatePayment with that
     * package's amount, coins and id. With no packages, only the empty layout is visible.
     */
    private void showRechargePackages() {
        ArrayList<RechargeCoinsModel> packages = rechargePackages;
        if (packages != null && packages.size() > 0) {
            rechargeAdapter = new RechargePackageAdapter(activity, rechargePackages, new RechargePackageAdapter.OnPackageClickListener() {
                @Override
                public void onPackageClick(RechargeCoinsModel packageItem, int itemPosition) {
                    initiatePayment(packageItem.getAmount(), packageItem.getCoins(), packageItem.getPackageID());
                }
            });
            rechargeRecyclerView.setAdapter(rechargeAdapter);
            rechargeLayoutManager = new GridLayoutManager(activity, 3);
            rechargeRecyclerView.setLayoutManager(rechargeLayoutManager);
            rechargeNoRecordsLayout.setVisibility(View.GONE);
            rechargeRecyclerView.setVisibility(View.VISIBLE);
            rechargeLoadingLayout.setVisibility(View.GONE);
            rechargeBalanceLayout.setVisibility(View.VISIBLE);
        } else {
            rechargeRecyclerView.setVisibility(View.GONE);
            rechargeNoRecordsLayout.setVisibility(View.VISIBLE);
            rechargeLoadingLayout.setVisibility(View.GONE);
            rechargeBalanceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Two-button confirmation. Delete closes the dialog and calls confirmDelete for the same
     * position; Cancel only closes it.
     */
    public void showDeleteConfirmation(Context context, String msg, int position) {
        try {
            String message = msg.replace("", "").trim();
            deleteDialog = new Dialog(context);
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.dialog_alert_2_buttons);

            TextView tvAlert = deleteDialog.findViewById(R.id.tv_error_message);
            tvAlert.setText(message);

            Button btnOk = deleteDialog.findViewById(R.id.btn_ok);
            btnOk.setText("Delete");
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    confirmDelete(position);
                }
            });

            Button btnCancel = deleteDialog.findViewById(R.id.btn_cancel);
            btnCancel.setText("Cancel");
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });

            deleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the link as plain text, shows a toast and logs a "copied" share against
     * selectedPosition. Callers that want the right video logged must set selectedPosition first.
     */
    public void copyLinkToClipboard(String link) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", link));
        ToastHelper.showToast(activity, "Video share url has been copied");
        trackShare(selectedPosition, "copied");
    }

    /**
     * Builds a non-cancelable dialog from cancellable_progress_dialog_layout, so only the layout's
     * cancel button, wired to cancelListener, can close it. Missing views are skipped.
     * DownloadVideoTask writes its percentage into the progressDialogText view.
     */
    public AlertDialog createCancellableProgressDialog(Context context, String message, View.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.cancellable_progress_dialog_layout, null);
            builder.setView(view);
            TextView progressDialogText = view.findViewById(R.id.progressDialogText);
            if (progressDialogText != null) {
                progressDialogText.setText(message);
            }
            Button cancelButton = view.findViewById(R.id.cancelButton);
            if (cancelButton != null) {
                cancelButton.setOnClickListener(cancelListener);
            }
        }
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Runs after the user confirms a deletion. Offline, it only shows the no-internet toast.
     */
    public void confirmDelete(int position) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            deleteVideoRequest(position);
        } else {
            ToastHelper.showNoInternetToast(activity);
        }
    }

    /**
     * Consumes a completed purchase so the same coin product can be bought again, then reports it.
     * purchase.getPurchaseToken() is kept as purchaseToken and passed to consumption. When
     * getPurchaseState() is 1 and isAcknowledged() is false, the purchase is consumed; on an OK
     * result, reportPurchase sends transactionId, Success, the token and coinsToPurchase. When
     * isAcknowledged() is true a duplicate toast appears, and any other state gives a pending toast.
     */
    void handlePurchase(Purchase purchase) {
        purchaseToken = purchase.getPurchaseToken();
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
                consumeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
                ConsumeParams consumeParams = consumeParamsBuilder.build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            ToastHelper.showToast(activity, "Payment successful!");
                            reportPurchase(transactionId, "Success", purchaseToken, String.valueOf(coinsToPurchase));
                        }
                    }
                };
                billingClient.consumeAsync(consumeParams, listener);
                return;
            }
            ToastHelper.showToast(activity, "Duplicate purchase!");
        } else {
            ToastHelper.showToast(activity, "Purchase pending!");
        }
    }

    /**
     * Binds one row: sound label, caption links, counts, creator, follow label and every tap
     * handler. Many listeners capture the bind-time position, while others read getAdapterPosition
     * when they run. Any exception is printed and leaves the rest of the row unbound.
     */
    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        try {
            // On the MY_SOUNDS screen the sound strip is hidden.
            if (!TextUtils.isEmpty(VideosFeedActivity.feedType) && !VideosFeedActivity.feedType.equalsIgnoreCase("null")
                    && VideosFeedActivity.feedType.equalsIgnoreCase("MY_SOUNDS")) {
                holder.soundLayout.setVisibility(View.GONE);
            }
            String soundName = videos.get(position).getSoundName();
            String creatorName = videos.get(position).getPostedBy();
            // Example: sound "Original Audio" by creator "user1" shows "Original Audio - user1",
            // and any other sound name is shown as it is. Without a sound name but with a creator,
            // the same fallback is used. With no creator, the text from a previous binding stays.
            if (!TextUtils.isEmpty(soundName) && !soundName.equalsIgnoreCase("null") && !TextUtils.isEmpty(creatorName)
                    && !creatorName.equalsIgnoreCase("null")) {
                if (!soundName.equalsIgnoreCase("Original Audio")) {
                    holder.soundView.setText(soundName);
                } else {
                    holder.soundView.setText("Original Audio - " + creatorName);
                }
            } else if (!TextUtils.isEmpty(creatorName) && !creatorName.equalsIgnoreCase("null")) {
                holder.soundView.setText("Original Audio - " + creatorName);
            }
            holder.soundView.setHorizontallyScrolling(true);
            holder.soundView.setSelected(true);
            Glide.with(activity).load(R.drawable.cylelix_sound_icon_gif).into(holder.soundGif);
            String itemVideoFile = videos.get(holder.getAdapterPosition()).getVideoFile();
            String thumbImage = videos.get(holder.getAdapterPosition()).getThumbImage();
            // Show-post clears the reported flag and both overlays and then plays the video. It
            // does this only for a file URL that is non-empty, not "null" and longer than 10
            // characters, the same test that onViewAttachedToWindow applies.
            holder.showPostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(itemVideoFile) && !itemVideoFile.equals("") && !itemVideoFile.equalsIgnoreCase("null")
                            && itemVideoFile.length() > 10) {
                        videos.get(holder.getAdapterPosition()).setVideoReported(false);
                        holder.reportLayout.setVisibility(View.GONE);
                        holder.notInterestedLayout.setVisibility(View.GONE);
                        notifyDataSetChanged();
                        playVideo(holder.playerView, itemVideoFile, holder, thumbImage);
                    }
                }
            });
            // Undo for not-interested mirrors show-post: it clears the flag and replays the video
            // under the same file URL test.
            holder.notInterestedUndoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(itemVideoFile) && !itemVideoFile.equals("") && !itemVideoFile.equalsIgnoreCase("null")
                            && itemVideoFile.length() > 10) {
                        videos.get(holder.getAdapterPosition()).setVideoNotInterested(false);
                        holder.notInterestedLayout.setVisibility(View.GONE);
                        holder.reportLayout.setVisibility(View.GONE);
                        notifyDataSetChanged();
                        playVideo(holder.playerView, itemVideoFile, holder, thumbImage);
                    }
                }
            });
            if (videos.get(holder.getAdapterPosition()).isLiked()) {
                holder.favIcon.setBackgroundResource(R.drawable.ic_video_fav_active);
            } else {
                holder.favIcon.setBackgroundResource(R.drawable.ic_video_fav_inactive);
            }
            int sharesCount = videos.get(holder.getAdapterPosition()).getSharesCount();
            int commentsCount = videos.get(holder.getAdapterPosition()).getCommentsCount();
            int likesCount = videos.get(holder.getAdapterPosition()).getLikesCount();
            holder.commentsCountView.setText("" + commentsCount);
            holder.sharesCountView.setText("" + sharesCount);
            // A negative count, which unliking at zero can store, is shown as 0.
            if (likesCount >= 0) {
                holder.favCountView.setText("" + likesCount);
            } else {
                holder.favCountView.setText("0");
            }
            String title = videos.get(holder.getAdapterPosition()).getTitle().trim();
            String postedByName = videos.get(holder.getAdapterPosition()).getPostedBy();
            if (!TextUtils.isEmpty(postedByName) && !postedByName.equalsIgnoreCase("null")) {
                holder.postedByView.setText("" + postedByName);
            }
            try {
                // Picasso loads the creator picture; if the load call throws, only the picture is
                // skipped.
                String userPicUrl = videos.get(position).getUserPic();
                Picasso.get().load(userPicUrl).into(holder.userPicView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(title) && !title.equalsIgnoreCase("null")) {
                holder.titleView.setVisibility(View.VISIBLE);
                linkifyMentionsAndHashtags(holder.titleView, title);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            holder.keywordsView.setVisibility(View.GONE);
            if (videos.get(position).isVerifiedUser()) {
                holder.verifiedMark.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedMark.setVisibility(View.GONE);
            }
            // Signed-in users see the more-options icon and guests see the share icon; both open
            // the same options sheet.
            if (UserPrefs.getInstance().isUserSignedIn()) {
                holder.shareIcon.setBackgroundResource(R.drawable.ic_more_options);
            } else {
                holder.shareIcon.setBackgroundResource(R.drawable.ic_share_new);
            }
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // shareTitle is captured here because the share helpers and DownloadVideoTask
                    // read it later for the shared text.
                    shareTitle = videos.get(position).getTitle();
                    shareLink = videos.get(position).getDynamicLink();
                    showVideoOptionsDialog(position);
                }
            });
            // The comments strip stays visible either way. The tap handler decides between the
            // comments sheet and the no-comments sheet.
            if (videos.get(position).isAllowComments()) {
                holder.commentsLayout.setVisibility(View.VISIBLE);
            } else {
                holder.commentsLayout.setVisibility(View.VISIBLE);
            }
            holder.commentsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When comments are allowed, the sheet receives the content id, the position
                    // and the whole list. The cast requires the list given to the constructor to
                    // be an ArrayList.
                    if (videos.get(position).isAllowComments()) {
                        contentId = videos.get(position).getContentID();
                        holder.playerView.getPlayer().setPlayWhenReady(false);
                        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                        CommentsBottomSheet commentsSheet = new CommentsBottomSheet();
                        // the comment details end with ",", the fifth "=" separated value is the comments count
                        commentsSheet.setCommentListener(commentDetails -> {
                            // Appends the sheet's record to the shared likedVideoIds string. For
                            // "v1=10=true=false=7," the trailing comma is cut, and field 4 of the
                            // split, "7", becomes the count shown.
                            VideosFeedActivity.likedVideoIds = VideosFeedActivity.likedVideoIds + commentDetails;
                            holder.commentsCountView.setText("" + commentDetails.substring(0, commentDetails.length() - 1).split("=")[4]);
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("contentID", contentId);
                        bundle.putInt("position", position);
                        bundle.putSerializable("list", (ArrayList<FeedNewsBeen>) videos);
                        commentsSheet.setArguments(bundle);
                        commentsSheet.show(fragmentManager, "fragment_alert");
                        MyApplication.commentsOpened = true;
                    } else {
                        showNoCommentsDialog();
                    }
                    // Runs on both branches and reads the static player, which must already exist
                    // by this point.
                    VideosFeedActivity.player.setPlayWhenReady(false);
                }
            });
            holder.soundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logSoundClicked(activity, UserPrefs.getInstance().getUserId(), videos.get(position).getContentID(),
                            videos.get(position).getTitle(), videos.get(position).getHashTags(), videos.get(position).getLanguages(),
                            videos.get(position).getCategories(), 0, videos.get(position).getSoundID(),
                            videos.get(position).getSoundName(), videos.get(position).getPostedBy(),
                            videos.get(position).getCreatorID(), videos.get(position).getSoundType(),
                            videos.get(position).getOriginalSoundId());
                    EventLogger.logSoundOpened(activity, UserPrefs.getInstance().getUserId(), videos.get(position).getSoundID(),
                            videos.get(position).getSoundName(), "Feed", videos.get(position).getSoundType(),
                            videos.get(position).getOriginalSoundId());
                    Intent intent = new Intent(activity, SoundActivity.class);
                    String soundTypeKey;
                    String soundTypeValue;
                    // Original audio opens the sound screen with the video file, content id and
                    // original sound id, plus an empty sound id. A library sound passes only its
                    // sound id. The video file also goes under KEY_VIDEO_FILE in both cases.
                    if (videos.get(position).getSoundType().equalsIgnoreCase("original_audio")) {
                        intent.putExtra(AppConstants.KEY_SOUND_ID, "");
                        intent.putExtra(AppConstants.KEY_SOUND_VIDEO_FILE, videos.get(position).getVideoFile());
                        intent.putExtra(AppConstants.PARAM_CONTENT_ID, videos.get(position).getContentID());
                        intent.putExtra(AppConstants.KEY_ORIGINAL_SOUND_ID, videos.get(position).getOriginalSoundId());
                        soundTypeKey = AppConstants.KEY_SOUND_TYPE;
                        soundTypeValue = AppConstants.SOUND_TYPE_ORIGINAL;
                    } else {
                        intent.putExtra(AppConstants.KEY_SOUND_ID, videos.get(position).getSoundID());
                        intent.putExtra(AppConstants.KEY_SOUND_VIDEO_FILE, "");
                        intent.putExtra(AppConstants.PARAM_CONTENT_ID, "");
                        intent.putExtra(AppConstants.KEY_ORIGINAL_SOUND_ID, "");
                        soundTypeKey = AppConstants.KEY_SOUND_TYPE;
                        soundTypeValue = AppConstants.SOUND_TYPE_LIBRARY;
                    }
                    intent.putExtra(soundTypeKey, soundTypeValue);
                    intent.putExtra(AppConstants.KEY_VIDEO_FILE, videos.get(position).getVideoFile());
                    activity.startActivity(intent);
                }
            });
            holder.postedByView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the MY_POSTS screen, tapping the creator just finishes the activity.
                    // Elsewhere it logs the event and opens the creator's profile.
                    if (!TextUtils.isEmpty(VideosFeedActivity.feedType) && !VideosFeedActivity.feedType.equalsIgnoreCase("null")
                            && VideosFeedActivity.feedType.equalsIgnoreCase("MY_POSTS")) {
                        activity.finish();
                    } else {
                        EventLogger.logProfileOpened(activity, UserPrefs.getInstance().getUserId(),
                                videos.get(position).getCreatorID(), "FeedVideo");
                        Intent intent = new Intent(activity, UserProfileActivity.class);
                        intent.putExtra(AppConstants.KEY_USER_ID, videos.get(position).getCreatorID());
                        activity.startActivity(intent);
                    }
                }
            });
            holder.userPicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(VideosFeedActivity.feedType) && !VideosFeedActivity.feedType.equalsIgnoreCase("null")
                            && VideosFeedActivity.feedType.equalsIgnoreCase("MY_POSTS")) {
                        activity.finish();
                    } else {
                        EventLogger.logProfileOpened(activity, UserPrefs.getInstance().getUserId(),
                                videos.get(position).getCreatorID(), "FeedVideo");
                        Intent intent = new Intent(activity, UserProfileActivity.class);
                        intent.putExtra(AppConstants.KEY_USER_ID, videos.get(position).getCreatorID());
                        activity.startActivity(intent);
                    }
                }
            });
            // The follow label is hidden on the viewer's own videos. Guests always see Follow,
            // whatever the stored flag.
            if (videos.get(position).getCreatorID().equalsIgnoreCase(UserPrefs.getInstance().getUserId())) {
                holder.followView.setVisibility(View.GONE);
            } else {
                holder.followView.setVisibility(View.VISIBLE);
                boolean following = videos.get(position).isFollwoing();
                if (UserPrefs.getInstance().isUserSignedIn()) {
                    if (following) {
                        holder.followView.setText("  \u2022  Following");
                    } else {
                        holder.followView.setText("  \u2022  Follow");
                    }
                } else {
                    holder.followView.setText("  \u2022  Follow");
                }
            }
            holder.followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80L);
                    // Vibrates for 80 ms first. For signed-in users the label changes before the
                    // server answers, and onFollowResponse stores the flag only on success. Guests
                    // have playback stopped through whichever static player exists, and they get
                    // the sign-up sheet.
                    boolean signedIn = UserPrefs.getInstance().isUserSignedIn();
                    boolean following = videos.get(position).isFollwoing();
                    if (signedIn) {
                        if (following) {
                            toggleFollow(holder.getAdapterPosition(), false);
                            holder.followView.setText("  \u2022  Follow");
                        } else {
                            toggleFollow(holder.getAdapterPosition(), true);
                            holder.followView.setText("  \u2022  Following");
                            holder.followView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        SimpleExoPlayer player = VideosFeedActivity.player;
                        if (player == null) {
                            player = SingleVideoActivity.videoPlayer;
                        }
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                        new SignUpBottomSheet().show(fragmentManager, "fragment_alert");
                    }
                }
            });
            // Like toggle: the icon and count change at once, and the item is updated before the
            // request goes out. A liked video with 10 likes shows 9 and stores 9, unliked. An
            // unliked one shows 11 and stores 11, liked.
            holder.favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MyApplication.likeUpdated = true;
                        selectedPosition = position;
                        contentId = videos.get(position).getContentID();
                        videoLiked = videos.get(position).isLiked();
                        if (videoLiked) {
                            holder.favIcon.setBackgroundResource(R.drawable.ic_video_fav_inactive);
                            // The displayed count is clamped at 0, but the value passed to
                            // updateLikeState is not.
                            if (videos.get(selectedPosition).getLikesCount() > 0) {
                                holder.favCountView.setText("" + (videos.get(selectedPosition).getLikesCount() - 1));
                            } else {
                                holder.favCountView.setText("0");
                            }
                            updateLikeState(position, false, videos.get(selectedPosition).getLikesCount() - 1);
                        } else {
                            holder.favIcon.setBackgroundResource(R.drawable.ic_video_fav_active);
                            holder.favCountView.setText("" + (videos.get(selectedPosition).getLikesCount() + 1));
                            updateLikeState(position, true, videos.get(selectedPosition).getLikesCount() + 1);
                        }
                        userId = UserPrefs.getInstance().getUserId();
                        // Re-read after the update, so videoLiked now holds the new state, which
                        // LikeVideoTask sends.
                        videoLiked = videos.get(position).isLiked();
                        EventLogger.logVideoLiked(activity, UserPrefs.getInstance().getUserId(),
                                videos.get(selectedPosition).getContentID(), videos.get(selectedPosition).getTitle(),
                                videos.get(selectedPosition).getHashTags(), videos.get(selectedPosition).getLanguages(),
                                videos.get(selectedPosition).getCategories(), 0, videos.get(selectedPosition).getSoundID(),
                                videos.get(selectedPosition).getSoundName(), videos.get(selectedPosition).getPostedBy(),
                                videos.get(selectedPosition).getCreatorID(), videoLiked,
                                videos.get(selectedPosition).getSoundType(), videos.get(selectedPosition).getOriginalSoundId());
                        sendLikeUpdate(videos.get(position).getTitle(), videos.get(position).getLanguages(),
                                videos.get(position).getCategories(), videos.get(position).getContentID(),
                                videos.get(position).getCreatorID());
                        // The record format is contentId=likes=liked=following=comments followed
                        // by a comma, for example "v1=11=true=false=3,". The comments sheet
                        // listener parses field 4 of the same layout.
                        VideosFeedActivity.likedVideoIds = VideosFeedActivity.likedVideoIds
                                + videos.get(position).getContentID() + "="
                                + videos.get(position).getLikesCount() + "="
                                + videos.get(position).isLiked() + "="
                                + videos.get(position).isFollowing() + "="
                                + videos.get(position).getCommentsCount() + ",";
                        VideosFeedActivity.resultCode = 102;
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
     * Runs on the thread-pool executor, so a like is not queued behind tasks started with plain
     * execute, which share AsyncTask's serial executor. The varargs order (url, title, languages,
     * categories, content id, creator id) matches the indexes LikeVideoTask reads. Offline, the
     * tap keeps its local change and nothing is sent.
     */
    public void sendLikeUpdate(String title, String languages, String categories, String videoContentId, String creatorId) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            new LikeVideoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    AppConstants.URL_LIKE_VIDEO, title, languages, categories, videoContentId, creatorId);
        }
    }

    /**
     * Network-gated wrapper over logShareEvent; the arguments are passed through in the same
     * order.
     */
    public void logShare(String videoContentId, String title, String languages, String categories, String shareType) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            logShareEvent(videoContentId, title, languages, categories, shareType);
        }
    }

    @Override
    @NonNull
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_video_feed, viewGroup, false);
        return new VideoViewHolder(view);
    }

    /**
     * Sends the vote when online. Offline, it shows the no-internet toast, and the local flag set
     * by the caller stays.
     */
    public void markNotInterested(String videoTitle, String videoLanguages, String videoCategories) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            submitNotInterested(videoTitle, videoLanguages, videoCategories);
        } else {
            ToastHelper.showNoInternetToast(activity);
        }
    }

    /**
     * Autoplay hook: whenever a row attaches, the shared player is paused and the row's overlays
     * are set from its flags. A not-interested video shows its overlay, a reported one shows the
     * report overlay, and otherwise playVideo swaps in this row's video. Rows with no usable file
     * URL get neither. playingPosition then records this row.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
        try {
            super.onViewAttachedToWindow(holder);
            if (videos.size() > 0) {
                if (playingPosition != -1 && holder.playerView != null) {
                    pausePlayer(holder.playerView);
                }
                holder.playerView.setVisibility(View.VISIBLE);
                holder.videoLayout.setVisibility(View.VISIBLE);
                String itemVideoFile = videos.get(holder.getAdapterPosition()).getVideoFile();
                String thumbImage = videos.get(holder.getAdapterPosition()).getThumbImage();
                boolean isNotInterested = videos.get(holder.getAdapterPosition()).isVideoNotInterested();
                boolean isReported = videos.get(holder.getAdapterPosition()).isVideoReported();
                if (!TextUtils.isEmpty(itemVideoFile) && !itemVideoFile.equals("") && !itemVideoFile.equalsIgnoreCase("null")
                        && itemVideoFile.length() > 10) {
                    if (isNotInterested) {
                        holder.reportLayout.setVisibility(View.GONE);
                        holder.notInterestedLayout.setVisibility(View.VISIBLE);
                    } else if (isReported) {
                        pausePlayer(holder.playerView);
                        holder.reportLayout.setVisibility(View.VISIBLE);
                        holder.notInterestedLayout.setVisibility(View.GONE);
                    } else {
                        holder.reportLayout.setVisibility(View.GONE);
                        holder.notInterestedLayout.setVisibility(View.GONE);
                        playVideo(holder.playerView, itemVideoFile, holder, thumbImage);
                    }
                }
                playingPosition = holder.getAdapterPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only when the detaching row is the one attached last. An old row leaving after the
     * next one has attached therefore does not stop the new video.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull VideoViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (playingPosition == holder.getAdapterPosition()) {
            if (holder.playerView != null) {
                pausePlayerAt(holder.playerView, holder.getAdapterPosition());
            } else {
                pausePlayer(holder.playerView);
            }
        }
    }

    /**
     * On a success status, removes the deleted video and sets VideosFeedActivity.resultCode to
     * 101. When that empties the list, the host activity is finished with result 101.
     * String.equalsIgnoreCase(null) is always false, so only the emptiness test filters the
     * response. Anything other than a success ends in the error toast.
     */
    public void onDeleteResponse(String response, int position) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        // position is the bind-time index passed through the confirmation dialog.
                        // Removal shifts later items down by one, and notifyDataSetChanged rebinds
                        // them.
                        videos.remove(position);
                        VideosFeedActivity.resultCode = 101;
                        notifyDataSetChanged();
                        ToastHelper.showToast(activity, "Your video has been deleted successfully");
                        if (videos != null && videos.size() != 0) {
                            return;
                        }
                        Intent intent = new Intent();
                        hostActivity.setResult(101, intent);
                        hostActivity.finish();
                        return;
                    }
                }
            }
            ToastHelper.showErrorToast(activity);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showErrorToast(activity);
        }
    }

    /**
     * Only parses the reply. The row was updated before the request, and nothing is changed or
     * undone here.
     */
    public void onLikeResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equals("null")) {
                new JSONObject(response).getString("status").equals("success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * On a success status, stores the follow flag and sets followChanged and isFollowing on
     * VideosFeedActivity. It then applies the flag to every loaded video by that creator and
     * appends an update record in the likedVideoIds format. Any other reply shows an error toast and leaves the label
     * set by the click handler.
     */
    public void onFollowResponse(String response, int position, boolean follow) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        videos.get(position).setFollowing(follow);
                        VideosFeedActivity.followChanged = true;
                        VideosFeedActivity.isFollowing = follow;
                        setAllFollowing(videos.get(position).getCreatorID(), follow);
                        VideosFeedActivity.likedVideoIds = VideosFeedActivity.likedVideoIds + videos.get(position).getContentID() + "="
                                + videos.get(position).getLikesCount() + "=" + videos.get(position).isLiked() + "="
                                + videos.get(position).isFollowing() + "=" + videos.get(position).getCommentsCount() + ",";
                        return;
                    }
                }
            }
            ToastHelper.showErrorToast(activity);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showErrorToast(activity);
        }
    }

    /**
     * A success whose message starts with "Transaction" dismisses the gift sheet and shows the
     * success toast; a success with any other message shows nothing. Failures show an alert in
     * which the messages 10014 and 10000 are replaced by readable text and others are shown
     * verbatim.
     */
    public void onGiftResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        if (jsonObject.getString("message").startsWith("Transaction")) {
                            if (coinsBottomSheet != null && coinsBottomSheet.isShowing()) {
                                coinsBottomSheet.dismiss();
                            }
                            showGiftSuccessToast();
                        }
                        return;
                    }
                    String message;
                    if (jsonObject.getString("message").equalsIgnoreCase("10014")) {
                        message = "Insufficient data";
                    } else if (jsonObject.getString("message").equalsIgnoreCase("10000")) {
                        message = "You are unauthorized";
                    } else {
                        message = jsonObject.getString("message");
                    }
                    AlertDialogHelper.showAlert(activity, message);
                    return;
                }
            }
            ToastHelper.showErrorToast(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            rechargeNoRecordsLayout.setVisibility(View.VISIBLE);
            ToastHelper.showErrorToast(activity.getApplicationContext());
        }
    }

    /**
     * On success with non-null data, stores transaction_id, trancation_amount and coins and starts
     * the billing flow. getString turns a JSON null into "null", which is how a missing data
     * object is detected. The failure codes 10014 and 10000 get the same readable alerts as the
     * gift reply.
     */
    public void onInitPaymentResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            transactionId = data.getString("transaction_id");
                            transactionAmount = data.getDouble("trancation_amount");
                            coinsToPurchase = data.getInt("coins");
                            launchPurchaseFlow();
                            return;
                        }
                        ToastHelper.showToast(activity, "Failed to initiate payment");
                        return;
                    }
                    String message;
                    if (jsonObject.getString("message").equalsIgnoreCase("10014")) {
                        message = "Insufficient data";
                    } else if (jsonObject.getString("message").equalsIgnoreCase("10000")) {
                        message = "You are unauthorized";
                    } else {
                        message = jsonObject.getString("message");
                    }
                    AlertDialogHelper.showAlert(activity, message);
                    return;
                }
            }
            ToastHelper.showErrorToast(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showErrorToast(activity.getApplicationContext());
        }
    }

    /**
     * After the server confirms a purchase, logs the success with the stored values and clears the
     * transaction state. It then closes both sheets and reopens the gift sheet, so the balance is
     * fetched again.
     */
    public void onProcessPaymentResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null")) {
                            jsonObject.getJSONObject("data");
                            try {
                                EventLogger.logPaymentSuccess(activity, UserPrefs.getInstance().getUserId(), "HomeFeed",
                                        coinsToPurchase, packageId, transactionAmount, transactionId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cleared only after the success log, so the log still sees this
                            // purchase's values.
                            transactionId = "";
                            transactionAmount = 0.0;
                            coinsToPurchase = 0;
                            packageId = 0;
                            if (rechargeBottomSheet != null && rechargeBottomSheet.isShowing()) {
                                rechargeBottomSheet.dismiss();
                            }
                            if (coinsBottomSheet != null && coinsBottomSheet.isShowing()) {
                                coinsBottomSheet.dismiss();
                            }
                            showCoinsDialog();
                            return;
                        }
                        ToastHelper.showToast(activity, "Failed to process payment");
                        return;
                    }
                    String message;
                    if (jsonObject.getString("message").equalsIgnoreCase("10014")) {
                        message = "Insufficient data";
                    } else if (jsonObject.getString("message").equalsIgnoreCase("10000")) {
                        message = "You are unauthorized";
                    } else {
                        message = jsonObject.getString("message");
                    }
                    AlertDialogHelper.showAlert(activity, message);
                    return;
                }
            }
            ToastHelper.showErrorToast(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showErrorToast(activity.getApplicationContext());
        }
    }

    /**
     * A success status shows a confirmation toast. Any other status is silent; only a missing
     * status or an unparsable reply shows the error toast.
     */
    public void onNotInterestedResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        ToastHelper.showToast(activity, activity.getResources().getString(R.string.you_have_successfully_submitted_uninterest));
                    }
                    return;
                }
            }
            ToastHelper.showErrorToast(activity);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showErrorToast(activity);
        }
    }

    /**
     * On success, closes the report sheet if one was opened and shows a confirmation. Otherwise,
     * it shows an error toast.
     */
    public void onReportResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        if (reportBottomSheet != null) {
                            reportBottomSheet.cancel();
                        }
                        ToastHelper.showToast(activity, activity.getResources().getString(R.string.you_have_successfully_submitted_uninterest));
                        return;
                    }
                }
            }
            ToastHelper.showErrorToast(activity);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showErrorToast(activity);
        }
    }

    /**
     * Failure statuses show an alert for every message except 10012. That one falls through to
     * showRechargePackages with the list already held, so a list that was never filled shows the
     * empty layout. A success with data replaces the balance and the package list; a success with
     * null data redraws the previous list.
     */
    public void onRechargePackagesResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")) {
                        if (jsonObject.getString("message").equalsIgnoreCase("10014")) {
                            AlertDialogHelper.showAlert(activity, "Insufficient data");
                            return;
                        }
                        if (jsonObject.getString("message").equalsIgnoreCase("10000")) {
                            AlertDialogHelper.showAlert(activity, "You are unauthorized");
                            return;
                        }
                        if (!jsonObject.getString("message").equalsIgnoreCase("10012")) {
                            AlertDialogHelper.showAlert(activity, jsonObject.getString("message"));
                            return;
                        }
                    } else if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The chained assignment stores balance_coins in rechargeCoinBalance and
                        // shows it in the balance view.
                        int availableCoins = rechargeCoinBalance = data.getInt("balance_coins");
                        rechargeBalanceView.setText(String.valueOf(availableCoins));
                        // A fresh list is built each time, so packages from an earlier fetch never
                        // mix with the new ones.
                        rechargePackages = new ArrayList<>();
                        rechargeAdapter = null;
                        JSONArray packages = data.getJSONArray("purchase_packages");
                        if (packages.length() != 0) {
                            for (int index = 0; index < packages.length(); index++) {
                                JSONObject pack = packages.getJSONObject(index);
                                RechargeCoinsModel rechargeCoinsModel = new RechargeCoinsModel(pack.getInt("package_id"),
                                        pack.getInt("coins"), pack.getDouble("amount"), pack.getString("currency_code"));
                                rechargePackages.add(rechargeCoinsModel);
                            }
                        }
                    }
                    showRechargePackages();
                    return;
                }
            }
            ToastHelper.showErrorToast(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            rechargeNoRecordsLayout.setVisibility(View.VISIBLE);
            ToastHelper.showErrorToast(activity.getApplicationContext());
        }
    }

    /**
     * Same flow as the recharge reply, but for the gift sheet. balance_coins sets coinsBalance and
     * gift_packages rebuilds giftPackages. Message 10012 falls through to the empty or previous
     * list.
     */
    public void onGiftPackagesResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")) {
                        if (jsonObject.getString("message").equalsIgnoreCase("10014")) {
                            AlertDialogHelper.showAlert(activity, "Insufficient data");
                            return;
                        }
                        if (jsonObject.getString("message").equalsIgnoreCase("10000")) {
                            AlertDialogHelper.showAlert(activity, "You are unauthorized");
                            return;
                        }
                        if (!jsonObject.getString("message").equalsIgnoreCase("10012")) {
                            AlertDialogHelper.showAlert(activity, jsonObject.getString("message"));
                            return;
                        }
                    } else if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int availableCoins = coinsBalance = data.getInt("balance_coins");
                        giftCoinsValueView.setText(String.valueOf(availableCoins));
                        giftPackages = new ArrayList<>();
                        giftPackagesAdapter = null;
                        JSONArray packages = data.getJSONArray("gift_packages");
                        if (packages.length() != 0) {
                            for (int index = 0; index < packages.length(); index++) {
                                JSONObject pack = packages.getJSONObject(index);
                                // coins is kept as text, which is why callers split it on spaces
                                // to get a number.
                                GiftPackagesModel giftPackagesModel = new GiftPackagesModel(pack.getInt("gift_package_id"),
                                        pack.getString("package_name"), pack.getString("package_image"),
                                        pack.getString("coins"));
                                giftPackages.add(giftPackagesModel);
                            }
                        }
                    }
                    showGiftPackages();
                    return;
                }
            }
            ToastHelper.showErrorToast(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            coinsNoRecordsLayout.setVisibility(View.VISIBLE);
            ToastHelper.showErrorToast(activity.getApplicationContext());
        }
    }

    /**
     * Opens the link with ACTION_VIEW, restricted to one messaging package, and logs an sms share.
     * If that package is absent, startActivity throws, and the share sheet's catch absorbs the
     * exception.
     */
    public void shareViaSms(String linkUrl) {
        Uri uri = Uri.parse(linkUrl);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
        sendIntent.setPackage("com.google.android.apps.messaging");
        activity.startActivity(sendIntent);
        trackShare(selectedPosition, "sms");
    }

    /**
     * Generic text share. The second EXTRA_TEXT replaces the first, because an Intent keeps one
     * value per key. What is sent is the HTML share text built from the title and link, with its
     * markup stripped by fromHtml and toString. The share count rises locally, with no server
     * confirmation.
     */
    public void shareViaOther(String linkUrl) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out Fiesta - Short videos app!");
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "From Fiesta - Short videos app");
        shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ShareHtmlBuilder.buildShareText(shareTitle, linkUrl)).toString());
        activity.startActivity(shareIntent);
        trackShare(selectedPosition, "other");
        logShare(videos.get(selectedPosition).getContentID(), "", videos.get(selectedPosition).getTitle(),
                videos.get(selectedPosition).getCategories(), "other");
        videos.get(selectedPosition).setSharesCount(videos.get(selectedPosition).getSharesCount() + 1);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Opens a tweet-composer URL carrying the link in its query, restricted to one package. The
     * share is then logged and counted locally.
     */
    public void shareToTwitter(String linkUrl) {
        Uri uri = Uri.parse("https://twitter.com/intent/tweet?url=" + linkUrl + "&text=Check out Fiesta - Short videos app!");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
        sendIntent.setPackage("com.twitter.android");
        activity.startActivity(sendIntent);
        trackShare(selectedPosition, "twitter");
        logShare(videos.get(selectedPosition).getContentID(), "", videos.get(selectedPosition).getTitle(),
                videos.get(selectedPosition).getCategories(), "twitter");
        videos.get(selectedPosition).setSharesCount(videos.get(selectedPosition).getSharesCount() + 1);
        notifyItemChanged(selectedPosition);
    }

    /**
     * A null listener is ignored, so the previous one stays registered.
     */
    public void setClickListener(OnVideoClickListener newListener) {
        if (newListener != null) {
            clickListener = newListener;
        }
    }

    /**
     * Reports a purchase outcome. Like the other POST tasks here, onPreExecute runs on the UI
     * thread. doInBackground builds a JSON body with the user id, device id and access token plus
     * its params, posts it with auth and client-key headers, and returns the body, or null on any
     * failure. onPostExecute hands that to the matching handler, where null fails the emptiness
     * test and shows the error toast.
     */
    private class ProcessPaymentTask extends AsyncTask<String, String, String> {
        ProgressDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost post = new HttpPost(params[0]);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jsonParam.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(activity.getApplicationContext()));
                jsonParam.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                // params: [0] url, [1] transaction id, [2] status, [3] purchase token, [4] coins.
                jsonParam.put(AppConstants.PARAM_TRANSACTION_ID, params[1]);
                jsonParam.put(AppConstants.PARAM_TRANSACTION_STATUS, params[2]);
                jsonParam.put(AppConstants.PARAM_PURCHASE_TOKEN, params[3]);
                jsonParam.put(AppConstants.PARAM_COINS, params[4]);
                StringEntity entity = new StringEntity(jsonParam.toString(), "UTF-8");
                post.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthToken());
                entity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                post.setEntity(entity);
                post.setHeader(AppConstants.HEADER_CLIENT_KEY, AppConstants.CLIENT_KEY);
                HttpEntity responseEntity = FirebasePerfHttpClient.execute(
                        HttpUtils.createClient(activity.getApplicationContext(), params[0]), post).getEntity();
                if (responseEntity != null) {
                    InputStream content = responseEntity.getContent();
                    String response = HttpUtils.readStream(content);
                    content.close();
                    Log.i("onprocspayresp", response);
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The recharge sheet is closed before parsing, even when the report fails.
            if (rechargeBottomSheet != null && rechargeBottomSheet.isShowing()) {
                rechargeBottomSheet.dismiss();
            }
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                onProcessPaymentResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showErrorToast(activity.getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressDialog.show(activity, "", Messages.LOADING);
        }
    }

    /**
     * Asks the server for a transaction before billing starts; the params are url, whole-number
     * amount and coins. A non-numeric amount or coin value throws inside the try, and the
     * resulting null ends in the error toast.
     */
    private class InitPaymentTask extends AsyncTask<String, String, String> {
        ProgressDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost post = new HttpPost(params[0]);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jsonParam.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(activity.getApplicationContext()));
                jsonParam.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                jsonParam.put(AppConstants.PARAM_AMOUNT, Double.parseDouble(params[1]));
                jsonParam.put(AppConstants.PARAM_COINS, Integer.valueOf(params[2]));
                StringEntity entity = new StringEntity(jsonParam.toString(), "UTF-8");
                post.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthToken());
                entity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                post.setEntity(entity);
                post.setHeader(AppConstants.HEADER_CLIENT_KEY, AppConstants.CLIENT_KEY);
                HttpEntity responseEntity = FirebasePerfHttpClient.execute(
                        HttpUtils.createClient(activity.getApplicationContext(), params[0]), post).getEntity();
                if (responseEntity != null) {
                    InputStream content = responseEntity.getContent();
                    String response = HttpUtils.readStream(content);
                    content.close();
                    Log.i("oninitpayresp", response);
                    return response;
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
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                onInitPaymentResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showErrorToast(activity.getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressDialog.show(activity, "", Messages.LOADING);
        }
    }

    /**
     * Sends a gift; the params are url, package id, receiver id and coin count. The package id and
     * coins must parse as integers, or the task returns null and the handler shows the error
     * toast.
     */
    private class SendGiftTask extends AsyncTask<String, String, String> {
        ProgressDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost post = new HttpPost(params[0]);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jsonParam.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(activity.getApplicationContext()));
                jsonParam.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                jsonParam.put(AppConstants.PARAM_GIFT_PACKAGE_ID, Integer.valueOf(params[1]));
                jsonParam.put(AppConstants.PARAM_RECEIVER_ID, params[2]);
                jsonParam.put(AppConstants.PARAM_COINS, Integer.valueOf(params[3]));
                StringEntity entity = new StringEntity(jsonParam.toString(), "UTF-8");
                post.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthToken());
                entity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                post.setEntity(entity);
                post.setHeader(AppConstants.HEADER_CLIENT_KEY, AppConstants.CLIENT_KEY);
                HttpEntity responseEntity = FirebasePerfHttpClient.execute(
                        HttpUtils.createClient(activity.getApplicationContext(), params[0]), post).getEntity();
                if (responseEntity != null) {
                    InputStream content = responseEntity.getContent();
                    String response = HttpUtils.readStream(content);
                    content.close();
                    Log.i("ongiftresp", response);
                    return response;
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
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                onGiftResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showErrorToast(activity.getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressDialog.show(activity, "", Messages.LOADING);
        }
    }

    /**
     * Fetches the recharge catalogue and balance. onPreExecute shows only the loading layout, and
     * onPostExecute hides it before the response handler picks the list or the empty layout.
     */
    private class RechargePackagesTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost post = new HttpPost(params[0]);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jsonParam.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(activity.getApplicationContext()));
                jsonParam.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                StringEntity entity = new StringEntity(jsonParam.toString(), "UTF-8");
                post.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthToken());
                entity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                post.setEntity(entity);
                post.setHeader(AppConstants.HEADER_CLIENT_KEY, AppConstants.CLIENT_KEY);
                HttpEntity responseEntity = FirebasePerfHttpClient.execute(
                        HttpUtils.createClient(activity.getApplicationContext(), params[0]), post).getEntity();
                if (responseEntity != null) {
                    InputStream content = responseEntity.getContent();
                    String response = HttpUtils.readStream(content);
                    content.close();
                    Log.i("getrechcoinsresp", response);
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            rechargeLoadingLayout.setVisibility(View.GONE);
            try {
                onRechargePackagesResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showErrorToast(activity.getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rechargeLoadingLayout.setVisibility(View.VISIBLE);
            rechargeRecyclerView.setVisibility(View.GONE);
            rechargeBalanceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gift counterpart of RechargePackagesTask, driving the gift sheet's loading, list and
     * recharge layouts.
     */
    private class GiftPackagesTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost post = new HttpPost(params[0]);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jsonParam.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(activity.getApplicationContext()));
                jsonParam.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                StringEntity entity = new StringEntity(jsonParam.toString(), "UTF-8");
                post.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthToken());
                entity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                post.setEntity(entity);
                post.setHeader(AppConstants.HEADER_CLIENT_KEY, AppConstants.CLIENT_KEY);
                HttpEntity responseEntity = FirebasePerfHttpClient.execute(
                        HttpUtils.createClient(activity.getApplicationContext(), params[0]), post).getEntity();
                if (responseEntity != null) {
                    InputStream content = responseEntity.getContent();
                    String response = HttpUtils.readStream(content);
                    content.close();
                    Log.i("ongiftpackagesresp", response);
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            coinsLoadingLayout.setVisibility(View.GONE);
            try {
                onGiftPackagesResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showErrorToast(activity.getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            coinsLoadingLayout.setVisibility(View.VISIBLE);
            giftRecyclerView.setVisibility(View.GONE);
            coinsRechargeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a like or unlike; the params are url, title, languages, categories, content id and
     * creator id. The direction comes from the videoLiked field at the moment doInBackground runs,
     * not from a parameter.
     */
    private class LikeVideoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost post = new HttpPost(params[0]);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put(AppConstants.PARAM_CONTENT_ID, params[4]);
                jsonParam.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jsonParam.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                jsonParam.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(activity));
                jsonParam.put(AppConstants.PARAM_DEVICE_TYPE, AppConstants.DEVICE_TYPE);
                jsonParam.put(AppConstants.PARAM_TITLE, params[1]);
                jsonParam.put(AppConstants.PARAM_LANGUAGE, params[2]);
                jsonParam.put(AppConstants.PARAM_CATEGORIES, params[3]);
                // is_like and is_unlike are always sent as opposite values.
                if (videoLiked) {
                    jsonParam.put(AppConstants.PARAM_IS_LIKE, true);
                    jsonParam.put(AppConstants.PARAM_IS_UNLIKE, false);
                } else {
                    jsonParam.put(AppConstants.PARAM_IS_LIKE, false);
                    jsonParam.put(AppConstants.PARAM_IS_UNLIKE, true);
                }
                jsonParam.put(AppConstants.PARAM_CREATOR_ID, params[5]);
                StringEntity entity = new StringEntity(jsonParam.toString(), "UTF-8");
                post.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthToken());
                entity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                post.setEntity(entity);
                post.setHeader(AppConstants.HEADER_CLIENT_KEY, AppConstants.CLIENT_KEY);
                HttpEntity responseEntity = FirebasePerfHttpClient.execute(
                        HttpUtils.createClient(activity, params[0]), post).getEntity();
                if (responseEntity != null) {
                    InputStream content = responseEntity.getContent();
                    String response = HttpUtils.readStream(content);
                    content.close();
                    return response;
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
                onLikeResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Builds a branded copy of a video with FFmpeg, then saves or shares it. The source URL,
     * poster name, picture and output name come from adapter fields set before execute; params[0]
     * is only kept as outputFileName. Progress is written into the shared progressDialog, and
     * cancelling from that dialog stops FFmpeg and the task.
     */
    public class DownloadVideoTask extends AsyncTask<String, String, String> {
        /**
         * succeeded marks exit code 0, and failed marks any other code except 255. cancel(true)
         * makes AsyncTask skip onPostExecute, so a cancelled run shows neither toast.
         */
        boolean failed;
        boolean succeeded;
        String outputFileName = "";
        long videoDuration = 0L;

        @Override
        protected String doInBackground(String... params) {
            // The output goes to Downloads/downloadFileName. An existing file is deleted, and the
            // -y flag lets FFmpeg write the new one.
            String outputName = downloadFileName;
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
            if (!file.exists()) {
                file.mkdirs();
            }
            File outputFile = new File(file, outputName);
            if (outputFile.exists()) {
                outputFile.delete();
            } else {
                try {
                    outputFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (shareViaApp) {
                new File(activity.getExternalCacheDir(), params[0]);
            } else {
                new File(file, params[0]);
            }
            outputFileName = params[0];

            // The logo PNG is written fresh every time, while the last-frame image is written only
            // when it is missing.
            Bitmap logoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_white_logo);
            File logoFile = new File(file, "fiestalogo.png");
            if (logoFile.exists()) {
                logoFile.delete();
            }
            try {
                logoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileOutputStream fos = new FileOutputStream(logoFile);
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Bitmap lastFrameBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cylelix_last_frame);
            File lastFrameFile = new File(file, "fiestalastframe.jpg");
            if (!lastFrameFile.exists()) {
                try {
                    lastFrameFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(lastFrameFile);
                    lastFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Order matters: the username image and the end clip must exist before the branch
            // below checks the image and lists the inputs.
            createUsernameImage(postedBy);
            String lastVideoClipPath = getEndClipPath();
            MediaInformation mediaInformation = FFprobe.getMediaInformation(videoFile);
            // With no probe result, videoDuration stays 0. Parsing needs at least three digits
            // after the dot: "12.345678" gives 12 * 1000 + 345 = 12345, because the cast truncates
            // before the multiply.
            if (mediaInformation != null && mediaInformation.getDuration() != null) {
                // whole seconds in milliseconds plus the first three fraction digits
                videoDuration = (long) Double.parseDouble(mediaInformation.getDuration()) * 1000L
                        + Long.valueOf(mediaInformation.getDuration().substring(mediaInformation.getDuration().indexOf(".") + 1,
                        mediaInformation.getDuration().indexOf(".") + 4));
            }
            // Worked example for 12345 ms: durationSeconds 12, halfDurationSeconds 6,
            // endClipStartTime 13, endClipEndTime 17, halfDurationString "6172ms".
            long duration = videoDuration;
            int durationSeconds = (int) (duration / 1000L);
            int halfDurationSeconds = (int) (duration / 2000L);
            int endClipEndTime = durationSeconds + 5;
            int endClipStartTime = durationSeconds + 1;
            String halfDurationString = duration / 2L + "ms";
            String durationString = videoDuration / 1L + "ms";
            File usernameFile = new File(file, "username.png");
            int returnCode;
            // With a non-empty username image the full command runs; otherwise the shorter
            // logo-only command is used.
            if (usernameFile.exists() && usernameFile.length() > 0L) {
                String usernameImgPath = Uri.fromFile(usernameFile).getPath();
                // Inputs are 0 video, 1 logo, 2 username image, 3 end clip and 4 user picture URL.
                // The video is fitted into 480x854. The small logo and name sit top-left for the
                // first half and bottom-right for the second. Main video and end clip are padded
                // to 480x854 and concatenated, and the large name and picture overlay the end
                // segment. Output is H.264 ultrafast at 2 Mb/s video, 128 kb/s audio and 30 fps.
                String[] command = {"-y", "-i", videoFile, "-i", Uri.fromFile(logoFile).getPath(), "-i", usernameImgPath, "-i",
                        lastVideoClipPath, "-i", userPic, "-qscale:v", "30", "-filter_complex",
                        "[0:v]scale=w=480:h=854:force_original_aspect_ratio=decrease[videoscaled];[1:v]scale=w=150:h=40:force_original_aspect_ratio=decrease[logo1];[1:v]scale=w=150:h=40:force_original_aspect_ratio=decrease[logo2];[2:v]scale=w=100:h=25:force_original_aspect_ratio=decrease[username1];[2:v]scale=w=100:h=25:force_original_aspect_ratio=decrease[username2];[2:v]scale=w=200:h=50:force_original_aspect_ratio=decrease[username3];[4:v]scale=w=200:h=200:force_original_aspect_ratio=decrease[userpic];[videoscaled][username1]overlay=x=(main_w*0.03)+25:y=((main_h*0.03) + 50):enable='between(t,0,"
                        + halfDurationSeconds
                        + ")'[v0];[v0][username2]overlay=x=main_w-overlay_w-(main_w*0.03)-25:y=(main_h-overlay_h-(main_h*0.03)):enable=between'(t,"
                        + halfDurationSeconds + "," + durationSeconds
                        + ")'[v1];[v1][logo1]overlay=x=(main_w*0.03):y=(main_h*0.03):enable='between(t,0," + halfDurationSeconds
                        + ")'[v2];[v2][logo2]overlay=x=main_w-overlay_w-(main_w*0.03):y=(main_h-overlay_h-(main_h*0.03)-25):enable=between'(t,"
                        + halfDurationSeconds + "," + durationSeconds
                        + ")'[v3];[3:v]scale=w=480:h=854:force_original_aspect_ratio=decrease,pad=480:854:'(ow-iw)/2':'(oh-ih)/2',setsar=1[v5];[v3]scale=w=480:h=854:force_original_aspect_ratio=decrease,pad=480:854:'(ow-iw)/2':'(oh-ih)/2',setsar=1[v4];[v4][0:a][v5]concat=n=2:v=1:a=1[v];[v][username3]overlay=x=(main_w*0.5)-(overlay_w*0.5):y=((main_h*0.45)):enable='between(t,"
                        + endClipStartTime + "," + endClipEndTime
                        + ")'[v6];[v6]scale=w=480:h=854[v7];[v7][userpic]overlay=x=(main_w*0.5)-(overlay_w*0.5):y=((main_h*0.2)):enable='between(t,"
                        + endClipStartTime + "," + endClipEndTime + ")'[v8];[v8]scale=w=480:h=854", "-c:v", "libx264", "-preset", "ultrafast",
                        "-b:v", "2M", "-b:a", "128k", "-r", "30", Uri.fromFile(outputFile).getPath()};
                Config.enableStatisticsCallback(new StatisticsCallback() {
                    @Override
                    public void apply(Statistics statistics) {
                        // With videoDuration 12345 and a reading of 8000 from getTime(), 800000 / 16345
                        // = 48.9, which rounds half up to 49%. The text goes into
                        // progressDialogText inside the shared dialog.
                        int time = statistics.getTime();
                        // the end clip adds four seconds to the output
                        String percent = new BigDecimal(time).multiply(new BigDecimal(100))
                                .divide(new BigDecimal(DownloadVideoTask.this.videoDuration + 4000L), 0, BigDecimal.ROUND_HALF_UP).toString();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView textView = progressDialog.findViewById(R.id.progressDialogText);
                                if (textView != null) {
                                    textView.setText(activity.getResources().getString(R.string.downloading_file) + " "
                                            + String.format("%s", percent) + "%");
                                }
                            }
                        });
                    }
                });
                returnCode = FFmpeg.execute(command);
            } else {
                // Logo-only fallback: the unscaled logo appears top-left for the first half and
                // bottom-right for the second. The result is then scaled to 480x854 with the same
                // encoder settings.
                String[] command = {"-y", "-i", videoFile, "-i", Uri.fromFile(logoFile).getPath(), "-qscale:v", "30",
                        "-filter_complex",
                        "[0:v][1:v]overlay=x=(main_w*0.03):y=(main_h*0.03):enable='between(t,0," + halfDurationSeconds
                        + ")'[v1];[v1][1:v]overlay=x=main_w-overlay_w-(main_w*0.03):y=main_h-overlay_h-(main_h*0.03):enable=between'(t,"
                        + halfDurationSeconds + "," + durationSeconds + ")'[v2];[v2]scale=w=480:h=854", "-c:v", "libx264", "-preset", "ultrafast",
                        "-b:v", "2M", "-b:a", "128k", "-r", "30", Uri.fromFile(outputFile).getPath()};
                Config.enableStatisticsCallback(new StatisticsCallback() {
                    @Override
                    public void apply(Statistics statistics) {
                        int time = statistics.getTime();
                        // Here the divisor is videoDuration alone because no end clip is added. A
                        // reading of 6000 with 12345 gives 48.6, shown as 49%.
                        String percent = new BigDecimal(time).multiply(new BigDecimal(100))
                                .divide(new BigDecimal(DownloadVideoTask.this.videoDuration), 0, BigDecimal.ROUND_HALF_UP).toString();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView textView = progressDialog.findViewById(R.id.progressDialogText);
                                if (textView != null) {
                                    textView.setText(activity.getResources().getString(R.string.downloading_file) + " "
                                            + String.format("%s", percent) + "%");
                                }
                            }
                        });
                    }
                });
                returnCode = FFmpeg.execute(command);
            }
            // Any non-zero code clears succeeded and deletes the partial output. Only codes other
            // than 255 raise failed and its toast.
            if (returnCode == 0) {
                succeeded = true;
            } else {
                succeeded = false;
                // 255 means the command was cancelled
                if (returnCode == 255) {
                    Config.resetStatistics();
                } else {
                    failed = true;
                    Config.resetStatistics();
                    Config.printLastCommandOutput(4);
                }
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            }
            return null;
        }

        /**
         * Runs only when the task was not cancelled. A successful file is first registered with
         * the media scanner so gallery apps can list it. Then either the share intent is sent,
         * when shareViaApp is set, or a downloaded toast appears. username.png is always removed
         * at the end.
         */
        @Override
        protected void onPostExecute(String result) {
            String shareMethodName = "whatsapp";
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (failed) {
                Toast.makeText(activity, activity.getResources().getString(R.string.video_download_failed), Toast.LENGTH_SHORT).show();
            }
            if (succeeded) {
                MediaScannerConnection.scanFile(activity,
                        new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
                                + "/" + downloadFileName}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                if (shareViaApp) {
                    shareViaApp = false;
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                        }
                        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
                        File sharedFile = new File(directory, downloadFileName);
                        // The authority is the package name plus ".provider". It must match a
                        // FileProvider the app declares, or getUriForFile throws and the error
                        // toast is shown.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", sharedFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("*/*");
                        if (shareTarget.equalsIgnoreCase("whatsapp")) {
                            shareIntent.setPackage("com.whatsapp");
                        } else if (shareTarget.equalsIgnoreCase("facebook")) {
                            shareIntent.setType("video/*");
                            shareIntent.setPackage("com.facebook.katana");
                            shareMethodName = "facebook";
                        } else if (shareTarget.equalsIgnoreCase("instagram")) {
                            shareIntent.setType("video/*");
                            shareIntent.setPackage("com.instagram.android");
                            shareMethodName = "instagram";
                        } else if (!shareTarget.equalsIgnoreCase("email")) {
                            shareMethodName = "other";
                        } else {
                            shareMethodName = "gmail";
                            shareIntent.setPackage("com.google.android.gm");
                        }
                        // The read grant lets the receiving app open the content URI. The text
                        // carries the title, the dynamic link and the fixed promotion line.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + dynamicLink + "\n\n" + shareMessage);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.check_out_cylelix_app));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        activity.startActivity(shareIntent);
                        trackShare(selectedPosition, shareMethodName);
                        logShare(videos.get(selectedPosition).getContentID(), "", videos.get(selectedPosition).getTitle(),
                                videos.get(selectedPosition).getCategories(), shareMethodName);
                        videos.get(selectedPosition).setSharesCount(videos.get(selectedPosition).getSharesCount() + 1);
                        notifyItemChanged(selectedPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.showToast(activity, "There was an error sharing the video, Please try again.");
                    }
                    // Once the share intent has been sent, removes a cache file named after
                    // outputFileName.
                    File cachedFile = new File(activity.getExternalCacheDir(), outputFileName);
                    if (cachedFile.exists()) {
                        cachedFile.delete();
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.file_downloaded), Toast.LENGTH_SHORT).show();
                }
            } else {
                // On failure, removes a Downloads file named after outputFileName.
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
                File failedFile = new File(directory, outputFileName);
                if (failedFile.exists()) {
                    failedFile.delete();
                }
            }
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
            File usernameFile = new File(directory, "username.png");
            if (usernameFile.exists()) {
                usernameFile.delete();
            }
        }

        /**
         * Sets up the progress dialog before any work begins. Its cancel button asks FFmpeg to
         * stop, cancels this task with interruption and closes the dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.resetStatistics();
            progressDialog = createCancellableProgressDialog(activity,
                    activity.getResources().getString(R.string.preparing_download_file), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                FFmpeg.cancel();
                                DownloadVideoTask.this.cancel(true);
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            progressDialog.show();
        }
    }

    /**
     * Looks up the row's views once. playIcon starts hidden, and a tap on the whole row reports
     * its layout position to the static clickListener.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        PlayerView playerView;
        RelativeLayout videoLayout;
        ImageView playIcon;
        ImageView soundGif;
        CircleRectView userPicView;
        LinearLayout shareLayout;
        LinearLayout commentsLayout;
        LinearLayout reportLayout;
        TextView showPostView;
        LinearLayout notInterestedLayout;
        TextView notInterestedUndoView;
        ImageView favIcon;
        ImageView shareIcon;
        ImageView commentsIcon;
        TextView favCountView;
        TextView commentsCountView;
        TextView sharesCountView;
        TextView titleView;
        TextView postedByView;
        TextView followView;
        TextView keywordsView;
        ImageView loadingGif;
        TextView soundView;
        LinearLayout soundLayout;
        ImageView verifiedMark;

        public VideoViewHolder(View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.exoplayer2);
            videoLayout = itemView.findViewById(R.id.layout_short_video);
            playIcon = itemView.findViewById(R.id.exo_play);
            playIcon.setVisibility(View.GONE);
            soundGif = itemView.findViewById(R.id.iv_sound_gif);
            userPicView = itemView.findViewById(R.id.iv_user_pic);
            shareLayout = itemView.findViewById(R.id.layout_share_icon);
            commentsLayout = itemView.findViewById(R.id.layout_comments_icon);
            reportLayout = itemView.findViewById(R.id.layout_report);
            showPostView = itemView.findViewById(R.id.tv_show_post);
            notInterestedLayout = itemView.findViewById(R.id.layout_not_interested);
            notInterestedUndoView = itemView.findViewById(R.id.tv_not_interest_undo);
            favIcon = itemView.findViewById(R.id.fav_video);
            shareIcon = itemView.findViewById(R.id.iv_share);
            commentsIcon = itemView.findViewById(R.id.iv_comments);
            favCountView = itemView.findViewById(R.id.tv_fav_count);
            commentsCountView = itemView.findViewById(R.id.tv_comments_count);
            sharesCountView = itemView.findViewById(R.id.tv_shares_count);
            titleView = itemView.findViewById(R.id.tv_title_video);
            postedByView = itemView.findViewById(R.id.tv_posted_by_video);
            followView = itemView.findViewById(R.id.tv_follow_creator);
            keywordsView = itemView.findViewById(R.id.tv_keywords_video);
            loadingGif = itemView.findViewById(R.id.GifImageView);
            soundView = itemView.findViewById(R.id.tv_sound);
            ImageView fullImage = itemView.findViewById(R.id.iv_fullimage);
            soundLayout = itemView.findViewById(R.id.layout_sound);
            verifiedMark = itemView.findViewById(R.id.creator_verified_mark);
            playIcon.invalidate();
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses getLayoutPosition, the position as currently drawn, and ignores taps while no
            // listener is registered.
            if (v != null && clickListener != null) {
                clickListener.onItemClick(getLayoutPosition(), v);
            }
        }
    }

    /**
     * Callback for row taps, receiving the layout position and the tapped view.
     */
    public interface OnVideoClickListener {
        void onItemClick(int position, View view);
    }
}
