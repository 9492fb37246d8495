/*
 * Shows a vertical feed of short videos, one FeedNewsBeen per RecyclerView row, and handles
 * everything a row can start: playback, likes, follows, reports, not-interested marks, deletion,
 * sharing, sending gift coins and buying coins. Only one player exists at a time, the static
 * HomeFeedFragment.player, and playVideo replaces it whenever another row attaches. Many flows
 * keep their inputs in adapter fields such as selectedPosition, contentId, shareTarget,
 * pendingShare, the giftReceiver values and transactionId, and a later dialog, AsyncTask or
 * response handler reads them back, so those fields are shared state between steps. Network work
 * runs through inner AsyncTasks that post JSON and through queued JSON requests, and each result
 * goes to an on...Response method that reads a status/message envelope. A coin purchase runs in a
 * fixed order: server init, billing flow, acknowledge, then server confirmation, and each step
 * reads what the step before it stored.
 */
package unnamed;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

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
import android.text.SpannableString;
import android.text.Spanned;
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

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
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
import com.cylelix.shortvideoapp.application.VideoCacheProvider;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.model.GiftPackagesModel;
import com.cylelix.shortvideoapp.model.RechargeCoinsModel;
import com.cylelix.shortvideoapp.model.TopicsBeen;
import com.cylelix.shortvideoapp.ui.activity.ArticleWebViewActivity;
import com.cylelix.shortvideoapp.ui.activity.MoreVideosActivity;
import com.cylelix.shortvideoapp.ui.activity.PublishVideoActivity;
import com.cylelix.shortvideoapp.ui.activity.SignUpPopupActivity;
import com.cylelix.shortvideoapp.ui.activity.SoundActivity;
import com.cylelix.shortvideoapp.ui.activity.UserProfileActivity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every row's data comes from feedList, which after construction is the caller's own list object,
 * so removals and flag changes made here are seen by the caller too. FileCallback is satisfied by
 * the empty onFileCompleted.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.VideoViewHolder> implements FileCallback {
    private Activity activity;
    private List<FeedNewsBeen> feedList = new ArrayList<>();
    /**
     * Scratch values for one action at a time. The share fields are filled from a row just before
     * a download or share starts. The gift receiver fields are set when the gift entry is tapped.
     * transactionId and purchaseToken live between payment init and the server confirmation.
     */
    private String currentUserId, shareLink, shareMessage, videoFile, userPic, postedBy, giftReceiverName, giftReceiverId, giftReceiverPic, giftLabel, giftImageUrl, transactionId, purchaseToken;
    /**
     * playingIndex is the row whose video the shared player was last given, used to log that row's
     * watch when another row takes over. playingPosition is the last attached row.
     * selectedPosition is the row a like or share acts on. clickedPosition is the row whose
     * profile was opened, which updateCounts and updateFollowState write back to.
     */
    private int screenWidth, screenHeight, playingIndex = 0, playingPosition = 0, selectedPosition = 0, giftBalance, rechargeBalance, paymentCoins, packageId, clickedPosition;
    DefaultHttpDataSourceFactory dataSourceFactory;
    /**
     * isLiked carries a row's like state after a tap into LikeTask, which reads it on a background
     * thread. pendingShare tells VideoDownloadTask.onPostExecute to send the finished file to
     * another app instead of only announcing the download.
     */
    private boolean isLiked, pendingShare;
    /**
     * Amount returned by payment init, used only for purchase analytics and cleared after a
     * confirmed purchase.
     */
    private double paymentAmount;
    /**
     * contentId is set by the options sheet and the comments tap and read by requestUninterest and
     * submitReport. shareTarget picks the target package when a downloaded file is shared.
     * reportReason holds the reason picked in the report sheet.
     */
    private String contentId, shareTarget = "", videoTitle = "", reportReason = "", downloadFileName, downloadFileNameWithPrefix, dynamicLink;
    /**
     * Progress dialog of the running VideoDownloadTask. The FFmpeg statistics callbacks write
     * percentages into it, so it has to exist before FFmpeg.execute runs, which onPreExecute
     * guarantees.
     */
    private AlertDialog progressDialog;
    /**
     * Static, so one listener serves every FeedAdapter instance and the most recent non-null
     * listener set through setItemClickListener wins.
     */
    private static OnItemClickListener itemClickListener;
    ArrayList<GiftPackagesModel> giftPackages;
    /**
     * Replaced by a fresh list on every successful recharge list response, so it never mixes
     * packages from two fetches.
     */
    private ArrayList<RechargeCoinsModel> rechargePackages;
    /**
     * The sheets and recyclers are bound each time showCoinsDialog or showRechargeDialog runs; the
     * list tasks and show...Packages methods write into whatever views were bound last.
     */
    private BottomSheetDialog coinsDialog, rechargeDialog; private RecyclerView giftRecycler, rechargeRecycler;
    GiftPackageAdapter giftAdapter; private RechargePackageAdapter rechargeAdapter;
    ReportAdapter reportAdapter;
    HomeFeedFragment resultHost;
    /**
     * Dialogs stored as fields so their own click listeners and the response handlers can dismiss
     * or cancel them.
     */
    Dialog deleteDialog; private Dialog sendCoinsDialog, insufficientDialog; private BottomSheetDialog reportDialog;
    private GridLayoutManager giftLayoutManager, rechargeLayoutManager;
    /**
     * Loading, empty and content views of the two coin sheets. GiftListTask and RechargeListTask
     * switch them on and off, so they must be bound before a fetch starts.
     */
    private LinearLayout giftLoadingLayout, giftEmptyLayout, giftContentLayout, sendCoinsButton, rechargeLoadingLayout, rechargeEmptyLayout, rechargeBalanceLayout;
    private TextView giftBalanceText, rechargeBalanceText;
    /**
     * A new client is built by every startBillingPurchase call; handlePurchase acknowledges
     * through it, so purchase updates only arrive after a purchase started here.
     */
    private BillingClient billingClient;

    /**
     * Most defaults set here are later overwritten per action. currentUserId is read once at
     * construction; the favIcon handler refreshes it, and showVideoOptionsDialog compares creator
     * ids against it to decide whether edit and delete are offered.
     */
    public FeedAdapter(List<FeedNewsBeen> list, Activity activity, int screenWidth, int screenHeight, ArrayList<String> notificationModels, HomeFeedFragment homeFeedFragment) {
        this.feedList = new ArrayList<>();
        this.downloadFileName = "";
        this.downloadFileNameWithPrefix = "";
        this.shareLink = "";
        this.shareMessage = "Download Vidora for more videos like this!";
        this.postedBy = "";
        this.videoFile = "";
        this.userPic = "";
        this.giftPackages = new ArrayList<>();
        this.rechargePackages = new ArrayList<>();
        this.giftLabel = "";
        this.giftImageUrl = "";
        this.giftReceiverId = "";
        this.giftReceiverPic = "";
        this.giftReceiverName = "";
        this.transactionId = "";
        this.paymentAmount = 0;
        this.paymentCoins = 0;
        this.purchaseToken = "";
        this.packageId = 0;
        this.dataSourceFactory = new DefaultHttpDataSourceFactory("vidora", null, 8000, 8000, true);
        // From here on feedList is the very list the caller passed in, not a copy.
        this.feedList = list;
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.resultHost = homeFeedFragment;
        // initPrefs must run before UserPrefs.getInstance is used, so it comes ahead of the user
        // id read.
        UserPrefs.initPrefs(activity);
        this.currentUserId = UserPrefs.getInstance().getUserId();
    }

    private void linkifyText(final TextView textView, String text) {
        SpannableString spannableString = new SpannableString(text);
        int tagStart = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '@' && text.charAt(i) != '#') {
                // a tag ends at a space or at the end of the text
                if ((text.charAt(i) == ' ' || (i == text.length() - 1 && tagStart != -1)) && tagStart != -1) {
                    // Bumping i here also ends the for loop, since the next i++ passes the
                    // length.
                    if (i == text.length() - 1) {
                        i++;
                    }
                    // The tag keeps its leading # or @, and that full text is what the click
                    // handler sends as the search text or username.
                    final String tag = text.substring(tagStart, i);

                    // Hashtags open MoreVideosActivity searching by name; mentions open
                    // UserProfileActivity by username, logging the profile visit with the source
                    // label FeedMentions.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            if (tag.startsWith("#")) {
                                EventLogger.hashtagClicked(activity, tag);
                                Intent intent = new Intent(activity, MoreVideosActivity.class);
                                intent.putExtra(AppConstants.KEY_SEARCH_TEXT, tag);
                                intent.putExtra("HASH_TAG_BY_TYPE", "SEARCH_BY_NAME");
                                activity.startActivity(intent);
                            } else if (tag.startsWith("@")) {
                                EventLogger.userProfileVisit(activity, UserPrefs.getInstance().getUserId(), tag, "FeedMentions");
                                Intent intent = new Intent(activity, UserProfileActivity.class);
                                intent.putExtra("KEY_USERNAME", tag);
                                intent.putExtra(AppConstants.KEY_SEARCH_TEXT, tag);
                                intent.putExtra("KEY_MENTION_SEARCH_TYPE", "SEARCH_BY_NAME");
                                activity.startActivity(intent);
                            }
                        }

                        // Both branches set the same white color; the span drops the default link
                        // underline and uses subpixel text.
                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            if (tag.contains("@"))
                                textPaint.setColor(Color.parseColor("#FFFFFF"));
                            else
                                textPaint.setColor(Color.parseColor("#FFFFFF"));
                            textPaint.setSubpixelText(true);
                            textPaint.setUnderlineText(false);
                        }
                    };
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later typed
                    // at either end of the tag.
                    spannableString.setSpan(clickableSpan, tagStart, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tagStart = -1;
                }
            } else {
                tagStart = i;
            }
        }
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the tags
        // would only be styled, not clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    /**
     * Stores the toggled like flag and count on row position so a later rebind shows what the favIcon
     * handler already drew on screen.
     */
    private void updateLikeState(int position, boolean liked, int likesCount) {
        ArrayList arrayList = new ArrayList();
        Iterator<FeedNewsBeen> it = this.feedList.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().clone());
        }
        this.feedList.get(position).setLiked(liked);
        this.feedList.get(position).setLikesCount(likesCount);
    }

    /**
     * Copies the row's download and share fields into adapter state, then shows a horizontal
     * bottom sheet of share targets. Five known package names map to labels, every other installed
     * package is skipped, and CopyLink and Other are always added last. Targets that need the
     * video file go through VideoDownloadTask; the rest share the row's dynamic link directly.
     */
    private void showShareDialog(final int i) {
        try {
            this.feedList.get(i).getVideoFile();
            // downloadFileName is the argument handed to VideoDownloadTask and later deleted from
            // the cache or Downloads; downloadFileNameWithPrefix is the file FFmpeg actually
            // writes in Downloads. Example: content id 42 gives "42.mp4" and a prefixed name
            // ending in "_42.mp4".
            this.downloadFileName = this.feedList.get(i).getContentID() + ".mp4";
            this.downloadFileNameWithPrefix = "Clipora_" + this.feedList.get(i).getContentID() + ".mp4";
            // These fields are read by VideoDownloadTask in the background and in onPostExecute,
            // so they must stay unchanged until it finishes.
            this.shareLink = this.feedList.get(i).getDynamicLink();
            this.postedBy = this.feedList.get(i).getPostedBy();
            this.videoFile = this.feedList.get(i).getVideoFile();
            this.userPic = this.feedList.get(i).getUserPic();
            View inflate = this.activity.getLayoutInflater().inflate(R.layout.dialog_share_video_bottom_sheet, null);
            final BottomSheetDialog aVar = new BottomSheetDialog(this.activity);
            aVar.setContentView(inflate);
            aVar.show();
            RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.iv_recyclerview_social_apps);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
            // The labels follow the order in which the package manager lists the apps, not a fixed
            // order.
            List<ApplicationInfo> installedApplications = this.activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            final ArrayList arrayList = new ArrayList();
            // Each label is added once per matching package, so the sheet shows only those of the
            // five apps that are installed.
            for (ApplicationInfo applicationInfo : installedApplications) {
                TopicsBeen topicsBeen = new TopicsBeen();
                if (applicationInfo.packageName.equalsIgnoreCase("com.whatsapp")) {
                    topicsBeen.setTopicName("WhatsApp");
                } else if (applicationInfo.packageName.equalsIgnoreCase("com.facebook.katana")) {
                    topicsBeen.setTopicName("Facebook");
                } else if (applicationInfo.packageName.equalsIgnoreCase("com.instagram.android")) {
                    topicsBeen.setTopicName("Instagram");
                } else if (applicationInfo.packageName.equalsIgnoreCase("com.twitter.android")) {
                    topicsBeen.setTopicName("Twitter");
                } else if (applicationInfo.packageName.equalsIgnoreCase("com.google.android.gm")) {
                    topicsBeen.setTopicName("Email");
                } else {
                    continue;
                }
                arrayList.add(topicsBeen);
            }
            // CopyLink and Other are always offered, so the sheet is never empty even when none of
            // the known apps is installed.
            TopicsBeen copyLinkTopic = new TopicsBeen();
            copyLinkTopic.setTopicName("CopyLink");
            arrayList.add(copyLinkTopic);
            TopicsBeen otherTopic = new TopicsBeen();
            otherTopic.setTopicName("Other");
            arrayList.add(otherTopic);
            ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter(arrayList);
            recyclerView.setAdapter(shareAppsAdapter);
            // appIndex indexes the same list the ShareAppsAdapter was built from, which is why the
            // label can be read back from it.
            shareAppsAdapter.setOnItemClickListener(new ShareAppsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int appIndex, View view) {
                    // The sheet is dismissed before any branch runs, so even a target that fails
                    // leaves no sheet open.
                    try {
                        aVar.dismiss();
                        // The link is read again from the row at click time rather than from the
                        // shareLink field set when the sheet opened.
                        String dynamicLink = FeedAdapter.this.feedList.get(i).getDynamicLink();
                        String topicName = ((TopicsBeen) arrayList.get(appIndex)).getTopicName();
                        // selectedPosition and pendingShare are set for every target, link-only
                        // ones included; only a successful file share in
                        // VideoDownloadTask.onPostExecute sets pendingShare back to false.
                        FeedAdapter.this.selectedPosition = i;
                        FeedAdapter.this.pendingShare = true;
                        // The file-sharing targets all follow the same order: require network,
                        // then storage permission, then isAllowVideo. Without permission the
                        // request goes out with request code 1 and this tap is dropped, so the
                        // user has to choose the target again after granting.
                        if (!TextUtils.isEmpty(topicName) && topicName.equalsIgnoreCase("whatsapp")) {
                            FeedAdapter.this.shareTarget = "whatsapp";
                            if (NetworkUtils.isOnline(FeedAdapter.this.activity)) {
                                // checkSelfPermission returns 0 for a granted permission, so any
                                // other value means the permission is still missing.
                                if (ContextCompat.checkSelfPermission(FeedAdapter.this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(FeedAdapter.this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    Toast.makeText(FeedAdapter.this.activity, "Please grant Write External Storage permission to proceed", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (FeedAdapter.this.feedList.get(i).isAllowVideo()) {
                                    // shareTarget was set just above; the task reads it together
                                    // with selectedPosition when it finishes, to pick the
                                    // receiving package.
                                    new VideoDownloadTask().execute(FeedAdapter.this.downloadFileName);
                                    return;
                                } else {
                                    Toast.makeText(FeedAdapter.this.activity, "Video is private and can not be shared.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // Reached only when offline; the permission and download steps are
                            // skipped.
                            ToastHelper.showAltToast(FeedAdapter.this.activity);
                        } else if (!TextUtils.isEmpty(topicName) && topicName.equalsIgnoreCase("twitter")) {
                            // Link-only targets need neither permission nor a download; they share
                            // dynamicLink straight away.
                            FeedAdapter.this.shareToTwitter(dynamicLink);
                        } else if (!TextUtils.isEmpty(topicName) && topicName.equalsIgnoreCase("SMS")) {
                            FeedAdapter.this.shareViaSms(dynamicLink);
                        } else if (!TextUtils.isEmpty(topicName) && topicName.equalsIgnoreCase("facebook")) {
                            FeedAdapter.this.shareTarget = "facebook";
                            if (NetworkUtils.isOnline(FeedAdapter.this.activity)) {
                                if (ContextCompat.checkSelfPermission(FeedAdapter.this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(FeedAdapter.this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    Toast.makeText(FeedAdapter.this.activity, "Please grant Write External Storage permission to proceed", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (FeedAdapter.this.feedList.get(i).isAllowVideo()) {
                                    new VideoDownloadTask().execute(FeedAdapter.this.downloadFileName);
                                    return;
                                } else {
                                    Toast.makeText(FeedAdapter.this.activity, "Video is private and can not be shared.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            ToastHelper.showAltToast(FeedAdapter.this.activity);
                        } else if (!TextUtils.isEmpty(topicName) && topicName.equalsIgnoreCase("instagram")) {
                            FeedAdapter.this.shareTarget = "instagram";
                            if (NetworkUtils.isOnline(FeedAdapter.this.activity)) {
                                if (ContextCompat.checkSelfPermission(FeedAdapter.this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(FeedAdapter.this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    Toast.makeText(FeedAdapter.this.activity, "Please grant Write External Storage permission to proceed", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (FeedAdapter.this.feedList.get(i).isAllowVideo()) {
                                    new VideoDownloadTask().execute(FeedAdapter.this.downloadFileName);
                                    return;
                                } else {
                                    Toast.makeText(FeedAdapter.this.activity, "Video is private and can not be shared.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            ToastHelper.showAltToast(FeedAdapter.this.activity);
                        } else if (!TextUtils.isEmpty(topicName) && topicName.equalsIgnoreCase("other")) {
                            FeedAdapter.this.shareViaOther(dynamicLink);
                        } else if (!TextUtils.isEmpty(topicName) && topicName.equalsIgnoreCase("Email")) {
                            FeedAdapter.this.shareTarget = "email";
                            if (NetworkUtils.isOnline(FeedAdapter.this.activity)) {
                                if (ContextCompat.checkSelfPermission(FeedAdapter.this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(FeedAdapter.this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    Toast.makeText(FeedAdapter.this.activity, FeedAdapter.this.activity.getResources().getString(R.string.grant_external_storage), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (FeedAdapter.this.feedList.get(i).isAllowVideo()) {
                                    new VideoDownloadTask().execute(FeedAdapter.this.downloadFileName);
                                    return;
                                } else {
                                    Toast.makeText(FeedAdapter.this.activity, "Video is private and can not be shared.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            ToastHelper.showAltToast(FeedAdapter.this.activity);
                        } else if (!TextUtils.isEmpty(topicName) && topicName.equalsIgnoreCase("copylink")) {
                            FeedAdapter.this.copyShareLink(dynamicLink);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((TextView) inflate.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aVar.cancel();
                }
            });
        } catch (Exception e) {
            // Failures are only logged; when a shared player exists it receives the same setPlayWhenReady(false)
            // call made before the report and comments UI.
            e.printStackTrace();
            if (HomeFeedFragment.player != null) {
                HomeFeedFragment.player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Puts the link on the clipboard with an empty label. The logged share uses selectedPosition
     * as last set by a share or like tap, not the row the link came from.
     */
    public void copyShareLink(String link) {
        ((ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", link));
        ToastHelper.showToast(this.activity, "Video share url has been copied");
        logShareEvent(this.selectedPosition, "copied");
    }

    /**
     * Sends the row's metadata and the medium label to EventLogger; position must be a valid index in
     * feedList, otherwise get throws IndexOutOfBoundsException.
     */
    private void logShareEvent(int position, String shareMedium) {
        EventLogger.shareVideo(this.activity, UserPrefs.getInstance().getUserId(), this.feedList.get(position).getContentID(), this.feedList.get(position).getTitle(), this.feedList.get(position).getHashTags(), this.feedList.get(position).getLanguages(), this.feedList.get(position).getCategories(), 0, this.feedList.get(position).getSoundID(), this.feedList.get(position).getSoundName(), this.feedList.get(position).getPostedBy(), this.feedList.get(position).getCreatorID(), shareMedium, this.feedList.get(position).getSoundType(), this.feedList.get(position).getOriginalSoundId());
    }

    /**
     * Full-screen bottom sheet listing the report reasons found in MyApplication.reportReasons. A
     * reason has to be picked and the user signed in before submit marks the row reported and
     * calls submitReport.
     */
    private void showReportDialog(final int i) {
        try {
            // The shared player, if any, gets setPlayWhenReady(false) before the sheet opens.
            if (HomeFeedFragment.player != null) {
                HomeFeedFragment.player.setPlayWhenReady(false);
            }
            // Cleared so a reason picked in an earlier sheet cannot be submitted from this one.
            this.reportReason = "";
            View inflate = this.activity.getLayoutInflater().inflate(R.layout.dialog_report_video, null);
            this.reportDialog = new BottomSheetDialog(this.activity, R.style.DialogStyle);
            this.reportDialog.setContentView(inflate);
            // The inflated view's parent is the sheet container that BottomSheetBehavior.from
            // needs; the peek height is set to the full screen height.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) inflate.getParent());
            behavior.setPeekHeight(this.screenHeight, true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            this.reportDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            this.reportDialog.show();
            RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerview_reports);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
            // The sheet content is sized to the full screen width and height passed to the
            // constructor.
            ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
            layoutParams.width = this.screenWidth;
            layoutParams.height = this.screenHeight * 1;
            inflate.setLayoutParams(layoutParams);
            final ArrayList arrayList = new ArrayList();
            // The reason list is built only from reportReasons; when it is empty, no adapter is
            // created in this call.
            if (MyApplication.reportReasons.length() > 0) {
                try {
                    for (int j = 0; j < MyApplication.reportReasons.length(); j++) {
                        CommonItemBeen commonItemBeen = new CommonItemBeen();
                        commonItemBeen.setItemName(MyApplication.reportReasons.getString(j));
                        commonItemBeen.setSelected(false);
                        arrayList.add(commonItemBeen);
                    }
                    this.reportAdapter = new ReportAdapter(this.activity, arrayList);
                    recyclerView.setAdapter(this.reportAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ((RelativeLayout) inflate.findViewById(R.id.back_arrow_layout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedAdapter.this.reportDialog.cancel();
                }
            });
            ((TextView) inflate.findViewById(R.id.tv_checkout_guidelines)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FeedAdapter.this.activity, ArticleWebViewActivity.class);
                    intent.putExtra("title", "Report Guidelines");
                    intent.putExtra("loading_url", "https://vidora.example/mguidelines");
                    FeedAdapter.this.activity.startActivity(intent);
                }
            });
            final TextView textView = (TextView) inflate.findViewById(R.id.tv_submit_report);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same sign-in rule as the gift path: isFlagN false, an empty user id or the
                    // id "0" all count as signed out and open SignUpPopupActivity.
                    boolean isFlagN = UserPrefs.getInstance().isFlagN();
                    String userId = UserPrefs.getInstance().getUserId();
                    // The sign-in check comes first, so a signed-out user is never asked to pick a
                    // reason.
                    if (!isFlagN || TextUtils.isEmpty(userId) || userId.equals("0")) {
                        FeedAdapter.this.activity.startActivity(new Intent(FeedAdapter.this.activity, SignUpPopupActivity.class));
                    } else if (TextUtils.isEmpty(FeedAdapter.this.reportReason)) {
                        ToastHelper.showToast(FeedAdapter.this.activity, FeedAdapter.this.activity.getString(R.string.select_a_report));
                    } else if (NetworkUtils.isOnline(FeedAdapter.this.activity)) {
                        // The button is disabled to block a second submit. The row is marked
                        // reported and every row rebinds before the request is sent, so the flag
                        // stays set even if the request fails, and onViewAttachedToWindow shows
                        // reportLayout for it.
                        textView.setClickable(false);
                        FeedAdapter.this.feedList.get(i).setVideoReported(true);
                        FeedAdapter.this.notifyDataSetChanged();
                        FeedAdapter.this.submitReport(i);
                    } else {
                        ToastHelper.showAltToast(FeedAdapter.this.activity);
                    }
                }
            });
            // Single choice: every item is cleared, the tapped one selected, its name stored in
            // reportReason, and the submit button restyled as active.
            this.reportAdapter.setOnItemClickListener(new ReportAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        ((CommonItemBeen) arrayList.get(j)).setSelected(false);
                    }
                    ((CommonItemBeen) arrayList.get(position)).setSelected(true);
                    FeedAdapter.this.reportReason = ((CommonItemBeen) arrayList.get(position)).getItemName();
                    textView.setBackground(FeedAdapter.this.activity.getResources().getDrawable(R.drawable.btn_active));
                    textView.setTextColor(FeedAdapter.this.activity.getResources().getColor(R.color.white));
                    FeedAdapter.this.reportAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when a row has comments turned off; its only control closes it.
     */
    private void showNoCommentsDialog() {
        try {
            View inflate = this.activity.getLayoutInflater().inflate(R.layout.dialog_no_comments, null);
            final BottomSheetDialog aVar = new BottomSheetDialog(this.activity, R.style.DialogStyle);
            aVar.setContentView(inflate);
            BottomSheetBehavior.from((View) inflate.getParent()).setState(BottomSheetBehavior.STATE_SETTLING);
            aVar.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            aVar.show();
            inflate.getLayoutParams().width = this.screenWidth;
            ((ImageView) inflate.findViewById(R.id.iv_close_comment_dialog)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aVar.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the gift sheet and binds the view fields that GiftListTask and showGiftPackages write
     * to; fetchGiftPackages has to come after that binding, as it does here.
     */
    private void showCoinsDialog() {
        try {
            View inflate = this.activity.getLayoutInflater().inflate(R.layout.bottom_sheet_coins, null);
            this.coinsDialog = new BottomSheetDialog(this.activity, R.style.CustomBottomSheetDialogTheme);
            this.coinsDialog.setContentView(inflate);
            // A transparent window background lets the themed sheet layout supply its own look.
            this.coinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView textView = (TextView) inflate.findViewById(R.id.tvGiftCoinsTitleBottomSheetCoins);
            this.giftLoadingLayout = (LinearLayout) inflate.findViewById(R.id.llLoadingBottomSheetCoins);
            this.giftEmptyLayout = (LinearLayout) inflate.findViewById(R.id.llNoRecordsBottomSheetCoins);
            this.giftContentLayout = (LinearLayout) inflate.findViewById(R.id.llRechargeLayoutBottomSheetCoins);
            this.giftRecycler = (RecyclerView) inflate.findViewById(R.id.recyclerViewBottomSheetCoins);
            this.giftBalanceText = (TextView) inflate.findViewById(R.id.tvGiftCoinsValueBottomSheetCoins);
            this.sendCoinsButton = (LinearLayout) inflate.findViewById(R.id.llRechargeButtonBottomSheetCoins);
            // This button dismisses the gift sheet and opens the recharge sheet in its place.
            this.sendCoinsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedAdapter.this.coinsDialog.dismiss();
                    FeedAdapter.this.showRechargeDialog();
                }
            });
            // The fetch starts before the sheet is shown; its onPreExecute switches the just-bound
            // views to the loading state.
            fetchGiftPackages();
            this.coinsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same structure as showCoinsDialog for the recharge sheet; fetchRechargePackages relies on
     * the views bound just above.
     */
    private void showRechargeDialog() {
        try {
            View inflate = this.activity.getLayoutInflater().inflate(R.layout.bottom_sheet_recharge_coins, null);
            this.rechargeDialog = new BottomSheetDialog(this.activity, R.style.CustomBottomSheetDialogTheme);
            this.rechargeDialog.setContentView(inflate);
            this.rechargeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.rechargeLoadingLayout = (LinearLayout) inflate.findViewById(R.id.llLoadingBottomSheetRechargeCoins);
            this.rechargeEmptyLayout = (LinearLayout) inflate.findViewById(R.id.llNoRecordsBottomSheetRechargeCoins);
            this.rechargeBalanceLayout = (LinearLayout) inflate.findViewById(R.id.llCoinsBalanceBottomSheetRechargeCoins);
            this.rechargeRecycler = (RecyclerView) inflate.findViewById(R.id.recyclerViewBottomSheetRechargeCoins);
            this.rechargeBalanceText = (TextView) inflate.findViewById(R.id.tvBalanceCoinsBottomSheetRechargeCoins);
            // The views above must be bound before this call, because
            // RechargeListTask.onPreExecute writes to them at once.
            fetchRechargePackages();
            this.rechargeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws "@" plus the name in white with a shadow onto a transparent bitmap sized to the text
     * bounds and writes it as a PNG to Downloads/username.png, replacing any earlier file.
     * VideoDownloadTask uses that file as an overlay input, chooses the full FFmpeg command only
     * when it exists and is non-empty, and deletes it in onPostExecute.
     */
    private void saveUsernameImage(String username) {
        String text = "@" + username;
        Rect rect = new Rect();
        // Fixed text size of 40 px; the text is drawn offset by the bounds getTextBounds reports,
        // inside a bitmap only as big as those bounds.
        float dimension = (float) 40;
        TextPaint textPaint = new TextPaint() {
            {
                setColor(Color.parseColor("#FFFFFF"));
                setTextAlign(Paint.Align.LEFT);
                setTextSize(dimension);
                setAntiAlias(true);
                setShadowLayer(0.01f, -2.0f, 2.0f, Color.BLACK);
                setTypeface(ResourcesCompat.getFont(activity, R.font.poppins_medium));
            }
        };
        // The measured width and height become the bitmap size, and Bitmap.createBitmap requires
        // both to be positive.
        textPaint.getTextBounds(text, 0, text.length(), rect);
        Bitmap createBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        createBitmap.eraseColor(Color.TRANSPARENT);
        new Canvas(createBitmap).drawText(text, -rect.left, -rect.top, textPaint);
        File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
        File usernameFile = new File(downloadsDir, "username.png");
        // The old file is deleted and recreated so the overlay always matches this name; a failed
        // create is only logged and the write below still tries.
        if (usernameFile.exists()) {
            usernameFile.delete();
        }
        try {
            usernameFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is recycled right after compressing, so it cannot be used again after this
        // point.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(usernameFile);
            createBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            createBitmap.recycle();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Custom-view toast built from giftLabel, giftReceiverName, giftReceiverPic and giftImageUrl,
     * which the send confirmation and the options sheet set before the gift request is made.
     */
    private void showGiftSuccessToast() {
        try {
            View inflate = this.activity.getLayoutInflater().inflate(R.layout.gift_coins_success_toast, null);
            ((TextView) inflate.findViewById(R.id.tvMessageGiftCoinsSuccessToast)).setText("You have sent " + this.giftLabel + " to " + this.giftReceiverName);
            ImageView receiverPicView = (ImageView) inflate.findViewById(R.id.ivUserPicGiftCoinsSuccessToast);
            ImageView giftImageView = (ImageView) inflate.findViewById(R.id.ivGiftPackageGiftCoinsSuccessToast);
            Glide.with(this.activity).load(this.giftReceiverPic).centerCrop().into(receiverPicView);
            Glide.with(this.activity).load(this.giftImageUrl).centerCrop().into(giftImageView);
            Toast toast = new Toast(this.activity.getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(inflate);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modal dialog that cannot be closed by touching outside; only its close text dismisses it.
     */
    private void showInsufficientBalanceDialog() {
        try {
            this.insufficientDialog = new Dialog(this.activity, R.style.DialogRoundCorners);
            this.insufficientDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.insufficientDialog.setContentView(R.layout.dialog_insufficient_gift_balance);
            this.insufficientDialog.setCanceledOnTouchOutside(false);
            ((TextView) this.insufficientDialog.findViewById(R.id.tvCloseDialogInsufficientGiftBalance)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedAdapter.this.insufficientDialog.dismiss();
                }
            });
            this.insufficientDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Options sheet for row i. Every action cancels the sheet before acting. contentId is set here
     * and read later by requestUninterest and submitReport, so those requests always target the
     * last row whose options sheet was opened.
     */
    private void showVideoOptionsDialog(final int i) {
        try {
            // This assignment is what ties the later not-interested and report requests to this
            // row.
            this.contentId = this.feedList.get(i).getContentID();
            View inflate = this.activity.getLayoutInflater().inflate(R.layout.dialog_bottom_share_report, null);
            final BottomSheetDialog aVar = new BottomSheetDialog(this.activity, R.style.CustomBottomSheetDialogTheme);
            aVar.setContentView(inflate);
            aVar.show();
            LinearLayout ownCreatorOptions = (LinearLayout) inflate.findViewById(R.id.layout_own_creator_options);
            LinearLayout otherCreatorOptions = (LinearLayout) inflate.findViewById(R.id.layout_other_creator_options);
            String creatorID = this.feedList.get(i).getCreatorID();
            // Any empty or null id falls into the other-creator block; edit and delete show only
            // when the creator id equals currentUserId, ignoring case.
            if (TextUtils.isEmpty(this.currentUserId) || this.currentUserId == null || TextUtils.isEmpty(creatorID) || creatorID == null || !creatorID.equalsIgnoreCase(this.currentUserId)) {
                ownCreatorOptions.setVisibility(View.GONE);
                otherCreatorOptions.setVisibility(View.VISIBLE);
            } else {
                ownCreatorOptions.setVisibility(View.VISIBLE);
                otherCreatorOptions.setVisibility(View.GONE);
            }
            ((TextView) inflate.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aVar.cancel();
                }
            });
            ((TextView) inflate.findViewById(R.id.tv_delete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aVar.cancel();
                    FeedAdapter.this.showDeleteConfirm(FeedAdapter.this.activity, FeedAdapter.this.activity.getString(R.string.alert_msg_delete_video), i);
                }
            });
            ((TextView) inflate.findViewById(R.id.tv_edit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aVar.cancel();
                    Intent intent = new Intent(FeedAdapter.this.activity, PublishVideoActivity.class);
                    intent.putExtra("KEY_CONTENT_ID", FeedAdapter.this.feedList.get(i).getContentID());
                    FeedAdapter.this.activity.startActivity(intent);
                }
            });
            ((TextView) inflate.findViewById(R.id.tv_share_To)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aVar.cancel();
                    FeedAdapter.this.showShareDialog(i);
                }
            });
            ((TextView) inflate.findViewById(R.id.tv_report)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aVar.cancel();
                    FeedAdapter.this.showReportDialog(i);
                }
            });
            final View findViewById = inflate.findViewById(R.id.viewLineSendGiftCoins);
            final TextView textView = (TextView) inflate.findViewById(R.id.tv_send_gift_coins);
            // The gift entry and its divider appear only when the row has gift coins turned on.
            if (this.feedList.get(i).isHasGiftCoins()) {
                findViewById.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            } else {
                findViewById.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aVar.cancel();
                    // The receiver fields are set before the sign-in check, so the coins sheet,
                    // send dialog and success toast all describe this row's creator.
                    FeedAdapter.this.giftReceiverName = FeedAdapter.this.feedList.get(i).getPostedBy();
                    FeedAdapter.this.giftReceiverId = FeedAdapter.this.feedList.get(i).getCreatorID();
                    FeedAdapter.this.giftReceiverPic = FeedAdapter.this.feedList.get(i).getUserPic();
                    // Signed-out users are sent to SignUpPopupActivity and the coins sheet is not
                    // opened.
                    boolean isFlagN = UserPrefs.getInstance().isFlagN();
                    String userId = UserPrefs.getInstance().getUserId();
                    if (!isFlagN || TextUtils.isEmpty(userId) || userId.equals("0")) {
                        FeedAdapter.this.activity.startActivity(new Intent(FeedAdapter.this.activity, SignUpPopupActivity.class));
                    } else {
                        FeedAdapter.this.showCoinsDialog();
                    }
                }
            });
            ((TextView) inflate.findViewById(R.id.tv_not_interested)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aVar.cancel();
                    EventLogger.videoNotInterested(FeedAdapter.this.activity, UserPrefs.getInstance().getUserId(), FeedAdapter.this.feedList.get(i).getContentID(), FeedAdapter.this.feedList.get(i).getTitle(), FeedAdapter.this.feedList.get(i).getHashTags(), FeedAdapter.this.feedList.get(i).getLanguages(), FeedAdapter.this.feedList.get(i).getCategories(), 0, FeedAdapter.this.feedList.get(i).getSoundID(), FeedAdapter.this.feedList.get(i).getSoundName(), FeedAdapter.this.feedList.get(i).getPostedBy(), FeedAdapter.this.feedList.get(i).getCreatorID(), FeedAdapter.this.feedList.get(i).getSoundType(), FeedAdapter.this.feedList.get(i).getOriginalSoundId());
                    // The row is marked and all rows rebind before the server call, so the
                    // not-interested overlay shows at once; onViewAttachedToWindow reads this
                    // flag.
                    FeedAdapter.this.feedList.get(i).setVideoNotInterested(true);
                    FeedAdapter.this.notifyDataSetChanged();
                    // Title, languages and categories go as arguments while the content id comes
                    // from the contentId field set when this sheet opened.
                    FeedAdapter.this.requestUninterestFeedback(FeedAdapter.this.feedList.get(i).getTitle(), FeedAdapter.this.feedList.get(i).getLanguages(), FeedAdapter.this.feedList.get(i).getCategories());
                }
            });
            ((TextView) inflate.findViewById(R.id.tv_download)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same fields showShareDialog sets, because VideoDownloadTask reads them.
                    // pendingShare is not changed here, so it keeps the value the last share sheet
                    // left.
                    FeedAdapter.this.downloadFileName = FeedAdapter.this.feedList.get(i).getContentID() + ".mp4";
                    FeedAdapter.this.downloadFileNameWithPrefix = "Clipora_" + FeedAdapter.this.feedList.get(i).getContentID() + ".mp4";
                    FeedAdapter.this.shareLink = FeedAdapter.this.feedList.get(i).getDynamicLink();
                    FeedAdapter.this.postedBy = FeedAdapter.this.feedList.get(i).getPostedBy();
                    FeedAdapter.this.videoFile = FeedAdapter.this.feedList.get(i).getVideoFile();
                    FeedAdapter.this.userPic = FeedAdapter.this.feedList.get(i).getUserPic();
                    // Network, then permission, then isAllowVideo, as on the share path; the
                    // download event is logged only when the task actually starts.
                    if (NetworkUtils.isOnline(FeedAdapter.this.activity)) {
                        if (ContextCompat.checkSelfPermission(FeedAdapter.this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(FeedAdapter.this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            Toast.makeText(FeedAdapter.this.activity, "Please grant Write External Storage permission to proceed", Toast.LENGTH_SHORT).show();
                        } else if (FeedAdapter.this.feedList.get(i).isAllowVideo()) {
                            EventLogger.videoDownloaded(FeedAdapter.this.activity, UserPrefs.getInstance().getUserId(), FeedAdapter.this.feedList.get(i).getContentID(), FeedAdapter.this.feedList.get(i).getTitle(), FeedAdapter.this.feedList.get(i).getHashTags(), FeedAdapter.this.feedList.get(i).getLanguages(), FeedAdapter.this.feedList.get(i).getCategories(), 0, FeedAdapter.this.feedList.get(i).getSoundID(), FeedAdapter.this.feedList.get(i).getSoundName(), FeedAdapter.this.feedList.get(i).getPostedBy(), FeedAdapter.this.feedList.get(i).getCreatorID(), FeedAdapter.this.feedList.get(i).getSoundType(), FeedAdapter.this.feedList.get(i).getOriginalSoundId());
                            new VideoDownloadTask().execute(FeedAdapter.this.downloadFileName);
                        } else {
                            Toast.makeText(FeedAdapter.this.activity, "Video is private and can not be downloaded.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastHelper.showAltToast(FeedAdapter.this.activity);
                    }
                    // The sheet is cancelled in every branch, after the chosen action has run.
                    aVar.cancel();
                }
            });
            ((TextView) inflate.findViewById(R.id.tv_copy_link)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The copy is logged with this row's data, while copyShareLink logs its own
                    // share event against selectedPosition.
                    EventLogger.videoCopyLink(FeedAdapter.this.activity, UserPrefs.getInstance().getUserId(), FeedAdapter.this.feedList.get(i).getContentID(), FeedAdapter.this.feedList.get(i).getTitle(), FeedAdapter.this.feedList.get(i).getHashTags(), FeedAdapter.this.feedList.get(i).getLanguages(), FeedAdapter.this.feedList.get(i).getCategories(), 0, FeedAdapter.this.feedList.get(i).getSoundID(), FeedAdapter.this.feedList.get(i).getSoundName(), FeedAdapter.this.feedList.get(i).getPostedBy(), FeedAdapter.this.feedList.get(i).getCreatorID(), FeedAdapter.this.feedList.get(i).getSoundType(), FeedAdapter.this.feedList.get(i).getOriginalSoundId());
                    FeedAdapter.this.copyShareLink(FeedAdapter.this.feedList.get(i).getDynamicLink());
                    aVar.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (HomeFeedFragment.player != null) {
                HomeFeedFragment.player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Confirmation for one gift package. getGiftCoins is shown as is, and its first
     * space-separated token is parsed as the coin count, so a value like "50 coins" sends 50.
     * Cancel logs and closes; confirm stores the toast label and image, then calls sendGift.
     */
    private void showSendCoinsDialog(final GiftPackagesModel giftPackagesModel) {
        try {
            this.sendCoinsDialog = new Dialog(this.activity, R.style.DialogRoundCorners);
            this.sendCoinsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.sendCoinsDialog.setContentView(R.layout.dialog_send_coins);
            this.sendCoinsDialog.setCanceledOnTouchOutside(false);
            ((TextView) this.sendCoinsDialog.findViewById(R.id.tvCoinsDialogSendCoins)).setText(giftPackagesModel.getGiftCoins());
            ((TextView) this.sendCoinsDialog.findViewById(R.id.tvSendCoinsToDialogSendCoins)).setText(this.activity.getResources().getString(R.string.are_you_sure_you_want_to_send_coins_to_user) + " " + this.giftReceiverName + "?");
            ((TextView) this.sendCoinsDialog.findViewById(R.id.tvCancelDialogSendCoins)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Integer.valueOf throws NumberFormatException when the first token is not
                        // a number; this try covers only the logging call.
                        EventLogger.onCancelGiftCoins(FeedAdapter.this.activity, UserPrefs.getInstance().getUserId(), "HomeFeed", Integer.valueOf(giftPackagesModel.getGiftCoins().split(" ")[0]), giftPackagesModel.getGiftPackageID(), FeedAdapter.this.giftReceiverId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FeedAdapter.this.sendCoinsDialog.dismiss();
                }
            });
            ((TextView) this.sendCoinsDialog.findViewById(R.id.tvConfirmDialogSendCoins)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedAdapter.this.sendCoinsDialog.dismiss();
                    FeedAdapter.this.giftImageUrl = giftPackagesModel.getGiftPackageImage();
                    FeedAdapter.this.giftLabel = giftPackagesModel.getGiftPackageName() + " " + giftPackagesModel.getGiftCoins();
                    // Package id, receiver id and coin count go to GiftSendTask as strings. The
                    // completion event right after is logged when the request starts, not when the
                    // server answers.
                    FeedAdapter.this.sendGift(String.valueOf(giftPackagesModel.getGiftPackageID()), FeedAdapter.this.giftReceiverId, giftPackagesModel.getGiftCoins().split(" ")[0]);
                    try {
                        // The coin count is parsed a second time here; a parse failure is logged
                        // and does not undo the send above.
                        EventLogger.onCompleteGiftCoins(FeedAdapter.this.activity, UserPrefs.getInstance().getUserId(), "HomeFeed", Integer.valueOf(giftPackagesModel.getGiftCoins().split(" ")[0]), giftPackagesModel.getGiftPackageID(), FeedAdapter.this.giftReceiverId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            this.sendCoinsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the gift packages endpoint on a background task. When offline, only the alternate
     * toast is shown and the sheet keeps its layout's initial state.
     */
    private void fetchGiftPackages() {
        if (NetworkUtils.isOnline(this.activity.getApplicationContext())) {
            new GiftListTask().execute(new String[]{AppConstants.BASE_URL + AppConstants.GIFT_PACKAGES_PATH});
        } else {
            ToastHelper.showAltToast(this.activity.getApplicationContext());
        }
    }

    private void fetchRechargePackages() {
        if (NetworkUtils.isOnline(this.activity.getApplicationContext())) {
            new RechargeListTask().execute(new String[]{AppConstants.BASE_URL + AppConstants.RECHARGE_PACKAGES_PATH});
        } else {
            ToastHelper.showAltToast(this.activity.getApplicationContext());
        }
    }

    /**
     * Copies the raw end clip into Downloads/lastvideoclip.mp4 the first time it is needed and
     * returns its path; an existing file is reused as is on later calls.
     */
    private String prepareEndClip() {
        File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
        File endClipFile = new File(downloadsDir, "lastvideoclip.mp4");
        // The copy is made only when the file is missing, so each download reads the clip from
        // disk rather than from resources.
        if (!endClipFile.exists()) {
            try {
                endClipFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            InputStream openRawResource = this.activity.getResources().openRawResource(R.raw.cylelix_end_clip);
            try {
                OutputStream fileOutputStream = new FileOutputStream(endClipFile);
                if (openRawResource != null) {
                    try {
                        copyStream(openRawResource, fileOutputStream);
                        openRawResource.close();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        Log.e("failed", "Failed to close streams!", e);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Uri.fromFile(...).getPath() gives the plain absolute path, which FFmpeg takes as an
        // input argument.
        return Uri.fromFile(endClipFile).getPath();
    }

    /**
     * After the URL, the task array carries the package id, receiver id and coin count, which
     * GiftSendTask reads as slots 1 to 3.
     */
    private void sendGift(String giftPackageId, String giftReceiverId, String giftCoins) {
        if (NetworkUtils.isOnline(this.activity.getApplicationContext())) {
            new GiftSendTask().execute(new String[]{AppConstants.BASE_URL + AppConstants.SEND_GIFT_PATH, giftPackageId, giftReceiverId, giftCoins});
        } else {
            ToastHelper.showAltToast(this.activity.getApplicationContext());
        }
    }

    /**
     * Stores packageId for the later analytics and starts PaymentInitTask. The amount is cast to
     * int before sending, so 49.99 goes out as "49", and PaymentInitTask parses it back as 49.0.
     */
    private void recharge(double amount, int coins, int packageId) {
        this.packageId = packageId;
        EventLogger.beginCheckout(this.activity, UserPrefs.getInstance().getUserId(), "HomeFeed", coins, packageId, amount);
        if (NetworkUtils.isOnline(this.activity.getApplicationContext())) {
            // Slot 1 is the truncated amount and slot 2 the coin count, matching how
            // PaymentInitTask reads them.
            new PaymentInitTask().execute(new String[]{AppConstants.BASE_URL + AppConstants.INIT_PAYMENT_PATH, String.valueOf((int) amount), String.valueOf(coins)});
        } else {
            ToastHelper.showAltToast(this.activity.getApplicationContext());
        }
    }

    /**
     * Reports the billing outcome to the server: transaction id, status text, purchase token and
     * coin count in slots 1 to 4.
     */
    private void sendPurchaseResult(String transactionId, String status, String purchaseToken, String coins) {
        if (NetworkUtils.isOnline(this.activity.getApplicationContext())) {
            new PurchaseResultTask().execute(new String[]{AppConstants.BASE_URL + AppConstants.PROCESS_PAYMENT_PATH, String.valueOf(transactionId), status, purchaseToken, coins});
        } else {
            ToastHelper.showAltToast(this.activity.getApplicationContext());
        }
    }

    /**
     * Builds a new BillingClient wired to purchaseListener, connects, then asks for the in-app
     * product whose id is the coin count as text, so a 100-coin package queries product "100". The
     * first matching product launches the purchase flow, and the result arrives in
     * purchaseListener.
     */
    private void startBillingPurchase() {
        BillingClient.Builder builder = BillingClient.newBuilder(this.activity);
        builder.setListener(this.purchaseListener);
        // enablePendingPurchases has to be called before build; handlePurchase then meets
        // purchases that are still pending.
        builder.enablePendingPurchases();
        this.billingClient = builder.build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 means OK in the billing library; any other setup result ends
                // here with no message.
                if (billingResult.getResponseCode() == 0) {
                    List<String> arrayList = new ArrayList<>();
                    // paymentCoins was filled by onPaymentInitResponse, which is what makes this
                    // call valid only after a successful init.
                    arrayList.add(String.valueOf(FeedAdapter.this.paymentCoins));
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(arrayList);
                    params.setType("inapp");
                    FeedAdapter.this.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                            // When no product matches, nothing can be bought; the user sees an
                            // error toast and no flow starts.
                            if (list == null || list.isEmpty()) {
                                ToastHelper.showToast(FeedAdapter.this.activity, "Error initiating payment");
                                return;
                            }
                            BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                            // Only the first returned product is used, since exactly one id was
                            // asked for.
                            flowBuilder.setSkuDetails(list.get(0));
                            BillingFlowParams flowParams = flowBuilder.build();
                            if (FeedAdapter.this.billingClient.launchBillingFlow(FeedAdapter.this.activity, flowParams).getResponseCode() != 0) {
                                ToastHelper.showToast(FeedAdapter.this.activity, "Error initiating payment");
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with this same listener, so a successful reconnect repeats the
                // product query and can launch the flow again.
                FeedAdapter.this.billingClient.startConnection(this);
            }
        });
    }

    /**
     * Code 0 with a list passes every purchase to handlePurchase. Code 1, the user cancelling, is
     * logged with the pending coins, package and amount. Any other result shows the library's
     * debug message.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // A null list with code 0 falls through to the last branch and shows the debug
            // message.
            if (billingResult.getResponseCode() == 0 && list != null) {
                for (Purchase purchase : list) {
                    FeedAdapter.this.handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == 1) {
                ToastHelper.showToast(FeedAdapter.this.activity, "Payment cancelled");
                EventLogger.coinPurchaseCancelled(FeedAdapter.this.activity, UserPrefs.getInstance().getUserId(), "HomeFeed", FeedAdapter.this.paymentCoins, FeedAdapter.this.packageId, FeedAdapter.this.paymentAmount);
            } else {
                ToastHelper.showToast(FeedAdapter.this.activity, billingResult.getDebugMessage());
            }
        }
    };

    /**
     * Purchase state 1 is purchased. An unacknowledged purchase is acknowledged, and the server is
     * told only after an OK acknowledge, using transactionId from payment init. An already
     * acknowledged purchase is shown as a duplicate and the server is not told; every other state
     * is shown as pending.
     */
    void handlePurchase(Purchase purchase) {
        // Kept in a field because the acknowledge callback reads it later, after this method has
        // returned.
        this.purchaseToken = purchase.getPurchaseToken();
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder paramsBuilder = AcknowledgePurchaseParams.newBuilder();
                paramsBuilder.setPurchaseToken(purchase.getPurchaseToken());
                // Acknowledging confirms the purchase to the billing library; sendPurchaseResult
                // is called only from its OK result.
                this.billingClient.acknowledgePurchase(paramsBuilder.build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            ToastHelper.showToast(FeedAdapter.this.activity, "Payment successful!");
                            FeedAdapter.this.sendPurchaseResult(FeedAdapter.this.transactionId, "Success", FeedAdapter.this.purchaseToken, String.valueOf(FeedAdapter.this.paymentCoins));
                        }
                    }
                });
                return;
            }
            // Reached only for a purchased item that is already acknowledged.
            ToastHelper.showToast(this.activity, "Duplicate purchase!");
        } else {
            ToastHelper.showToast(this.activity, "Purchase pending!");
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1. Neither stream is closed here, so the
     * caller must close both. An IOException stops the copy and is only logged, leaving the output
     * partly written.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
        byte[] bArr = new byte[1024];
        try {
            while (true) {
                // read returns -1 at end of stream; treating 0 the same way also ends the copy.
                int read = inputStream.read(bArr);
                if (read > 0) {
                    outputStream.write(bArr, 0, read);
                } else {
                    return;
                }
            }
        } catch (IOException e) {
            Log.e("streamserror", "Error writing stream.", e);
        }
    }

    /**
     * Gives the shared player to this holder's row. If a player already exists, the previous row's
     * watch is logged from playingIndex, the old instance gets release() and is dropped, and
     * playingIndex moves to this row; with no old player playingIndex becomes 0. The new player
     * gets a cached media source, a state listener and this PlayerView. thumbImage is not read.
     */
    private void playVideo(PlayerView playerView, String videoUrl, final VideoViewHolder videoViewHolder, String thumbImage) {
        try {
            // A missing player means no watch to report yet; that is the case on the very first
            // attach.
            if (HomeFeedFragment.player != null) {
                // report how far the previous video was watched before releasing it
                long currentPosition = HomeFeedFragment.player.getCurrentPosition();
                // Counts as a full watch only when the position equals the duration exactly.
                boolean z = currentPosition == HomeFeedFragment.player.getDuration();
                EventLogger.videoWatched(this.activity, UserPrefs.getInstance().getUserId(), this.feedList.get(this.playingIndex).getContentID(), this.feedList.get(this.playingIndex).getTitle(), this.feedList.get(this.playingIndex).getHashTags(), this.feedList.get(this.playingIndex).getLanguages(), this.feedList.get(this.playingIndex).getCategories(), (int) HomeFeedFragment.player.getDuration(), this.feedList.get(this.playingIndex).getSoundID(), this.feedList.get(this.playingIndex).getSoundName(), this.feedList.get(this.playingIndex).getPostedBy(), this.feedList.get(this.playingIndex).getCreatorID(), (int) currentPosition, z, this.feedList.get(this.playingIndex).getSoundType(), this.feedList.get(this.playingIndex).getOriginalSoundId());
                HomeFeedFragment.player.release();
                HomeFeedFragment.player = null;
                // Changed only on this branch, so the next watch event is logged for this row when
                // another row replaces it.
                this.playingIndex = videoViewHolder.getAdapterPosition();
            } else {
                this.playingIndex = 0;
            }
            HomeFeedFragment.player = new SimpleExoPlayer.Builder(this.activity).build();
            Uri parse = Uri.parse(videoUrl);
            SimpleCache simpleCache = MyApplication.simpleCache;
            CacheDataSourceFactory factory = new CacheDataSourceFactory(VideoCacheProvider.getVideoCache(this.activity), new DefaultHttpDataSourceFactory(Util.getUserAgent(this.activity.getApplicationContext(), this.activity.getString(R.string.app_name))), CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(parse);
            // The listener captures this holder, so its GIF and log calls stay tied to this row
            // for the player's whole life.
            HomeFeedFragment.player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // State code 2 shows and loads the loading GIF into gifImage, code 4 restarts
                    // and logs a full watch, and any other code hides the GIF.
                    if (playbackState == Player.STATE_BUFFERING) {
                        videoViewHolder.gifImage.setVisibility(View.VISIBLE);
                        Glide.with(FeedAdapter.this.activity).load(R.drawable.video_loading).into(videoViewHolder.gifImage);
                    } else if (playbackState == Player.STATE_ENDED) {
                        // playback ended: loop the video and log a full watch
                        videoViewHolder.gifImage.setVisibility(View.INVISIBLE);
                        HomeFeedFragment.player.seekTo(0L);
                        HomeFeedFragment.player.setPlayWhenReady(true);
                        videoViewHolder.gifImage.setVisibility(View.INVISIBLE);
                        EventLogger.videoWatched(FeedAdapter.this.activity, UserPrefs.getInstance().getUserId(), FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).getContentID(), FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).getTitle(), FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).getHashTags(), FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).getLanguages(), FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).getCategories(), (int) HomeFeedFragment.player.getDuration(), FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).getSoundID(), FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).getSoundName(), FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).getPostedBy(), FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).getCreatorID(), (int) HomeFeedFragment.player.getDuration(), true, FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).getSoundType(), FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).getOriginalSoundId());
                    } else {
                        videoViewHolder.gifImage.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onTracksChanged(TrackGroupArray groups, TrackSelectionArray selections) {
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                }
            });
            // The view is attached before the media source is given to prepare, and setPlayWhenReady(true) is set just
            // before that.
            playerView.setPlayer(HomeFeedFragment.player);
            HomeFeedFragment.player.setPlayWhenReady(true);
            HomeFeedFragment.player.prepare(mediaSource, true, false);
            // The start event reads the holder's current adapter position; if the holder is
            // unbound at that moment, get throws and the catch swallows it.
            EventLogger.videoWatchStart(this.activity, UserPrefs.getInstance().getUserId(), this.feedList.get(videoViewHolder.getAdapterPosition()).getContentID(), this.feedList.get(videoViewHolder.getAdapterPosition()).getTitle(), this.feedList.get(videoViewHolder.getAdapterPosition()).getHashTags(), this.feedList.get(videoViewHolder.getAdapterPosition()).getLanguages(), this.feedList.get(videoViewHolder.getAdapterPosition()).getCategories(), (int) HomeFeedFragment.player.getDuration(), this.feedList.get(videoViewHolder.getAdapterPosition()).getSoundID(), this.feedList.get(videoViewHolder.getAdapterPosition()).getSoundName(), this.feedList.get(videoViewHolder.getAdapterPosition()).getPostedBy(), this.feedList.get(videoViewHolder.getAdapterPosition()).getCreatorID(), this.feedList.get(videoViewHolder.getAdapterPosition()).getSoundType(), this.feedList.get(videoViewHolder.getAdapterPosition()).getOriginalSoundId());
            // The tap listener lives on the PlayerView, so taps on the overlays set in
            // onViewAttachedToWindow never reach it.
            playerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getPlayWhenReady() is read again after the flip so playButton follows the new state: shown
                    // when getPlayWhenReady() is false, hidden when true.
                    HomeFeedFragment.player.setPlayWhenReady(!HomeFeedFragment.player.getPlayWhenReady());
                    if (HomeFeedFragment.player.getPlayWhenReady()) {
                        videoViewHolder.playButton.setVisibility(View.GONE);
                    } else {
                        videoViewHolder.playButton.setVisibility(View.VISIBLE);
                    }
                    videoViewHolder.playButton.invalidate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no body; calling it changes nothing.
     */
    public static void reset() {
    }

    /**
     * Acts on the single shared player whatever view is passed; the view only has to be non-null.
     */
    public static void pausePlayer(PlayerView playerView) {
        if (playerView != null && HomeFeedFragment.player != null) {
            HomeFeedFragment.player.setPlayWhenReady(false);
        }
    }

    /**
     * Same effect as pausePlayer; the position argument is not read.
     */
    private void pausePlayerAt(PlayerView playerView, int position) {
        if (playerView != null && HomeFeedFragment.player != null) {
            HomeFeedFragment.player.setPlayWhenReady(false);
        }
    }

    /**
     * Opens the link with a VIEW intent limited to one messaging package and logs an "sms" share
     * for selectedPosition; if that package is missing, startActivity throws into the caller's
     * catch.
     */
    public void shareViaSms(String link) {
        Uri parse = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, parse);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, this.videoTitle);
        intent.setPackage("com.google.android.apps.messaging");
        this.activity.startActivity(intent);
        // Logged after startActivity, so a failed launch logs nothing.
        logShareEvent(this.selectedPosition, "sms");
    }

    /**
     * Sends plain text with a subject and lets the system find a receiver. The second EXTRA_TEXT
     * replaces the first, so the body is the HTML from ShareHtmlBuilder flattened to text.
     */
    public void shareViaOther(String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Check out Vidora short videos app");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "From Vidora short videos app");
        // videoTitle is the value stored when the share icon was last tapped, not necessarily
        // selectedPosition's title.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ShareHtmlBuilder.buildHtmlBody(this.videoTitle, link)).toString());
        this.activity.startActivity(intent);
        logShareEvent(this.selectedPosition, "other");
        // After the launch the share is logged, posted to the server and counted locally: the
        // row's share count goes up by one and only that row rebinds.
        postShareEvent(this.feedList.get(this.selectedPosition).getContentID(), "", this.feedList.get(this.selectedPosition).getTitle(), this.feedList.get(this.selectedPosition).getCategories(), "other");
        int sharesCount = this.feedList.get(this.selectedPosition).getSharesCount();
        this.feedList.get(this.selectedPosition).setSharesCount(sharesCount + 1);
        notifyItemChanged(this.selectedPosition);
    }

    /**
     * Opens a tweet-compose URL holding the link and fixed text, limited to one package, then
     * logs, posts and counts the share the same way shareViaOther does.
     */
    public void shareToTwitter(String link) {
        Uri parse = Uri.parse("https://twitter.com/intent/tweet?url=" + link + "&text=Check out Vidora short videos App!");
        Intent intent = new Intent(Intent.ACTION_VIEW, parse);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, this.videoTitle);
        intent.setPackage("com.twitter.android");
        this.activity.startActivity(intent);
        // The count change is local only; the server gets the share through postShareEvent.
        logShareEvent(this.selectedPosition, "twitter");
        postShareEvent(this.feedList.get(this.selectedPosition).getContentID(), "", this.feedList.get(this.selectedPosition).getTitle(), this.feedList.get(this.selectedPosition).getCategories(), "twitter");
        int sharesCount = this.feedList.get(this.selectedPosition).getSharesCount();
        this.feedList.get(this.selectedPosition).setSharesCount(sharesCount + 1);
        notifyItemChanged(this.selectedPosition);
    }

    // entries look like "contentId=likes=liked=following=comments", separated by commas
    public void updateCounts(String counts) {
        // Runs only when counts contains the clicked row's id anywhere. Every entry is then parsed,
        // and only one whose id matches is applied to clickedPosition. Example:
        // "42=10=true=false=3" sets 10 likes, liked, not following and 3 comments on the row with
        // id 42. An entry with fewer than five fields throws out of the method.
        if (counts.contains(this.feedList.get(this.clickedPosition).getContentID())) {
            String[] split = counts.split(",");
            for (int i = 0; i < split.length; i++) {
                String entryId = split[i].split("=")[0];
                int likes = Integer.parseInt(split[i].split("=")[1]);
                boolean liked = Boolean.parseBoolean(split[i].split("=")[2]);
                boolean following = Boolean.parseBoolean(split[i].split("=")[3]);
                int comments = Integer.parseInt(split[i].split("=")[4]);
                // Ids are compared ignoring case, so two ids differing only in case both match.
                if (this.feedList.get(this.clickedPosition).getContentID().equalsIgnoreCase(entryId)) {
                    this.feedList.get(this.clickedPosition).setLikesCount(likes);
                    this.feedList.get(this.clickedPosition).setLiked(liked);
                    this.feedList.get(this.clickedPosition).setCommentsCount(comments);
                    this.feedList.get(this.clickedPosition).setFollowing(following);
                }
            }
            // Only the clicked row rebinds, and only when its id appeared in counts.
            notifyItemChanged(this.clickedPosition);
        }
    }

    /**
     * Null is ignored, so once set, the static listener cannot be cleared through this method.
     */
    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        if (onItemClickListener != null) {
            itemClickListener = onItemClickListener;
        }
    }

    /**
     * Builds a non-cancelable dialog with a message and a cancel button wired to onClickListener.
     * If the inflater service is missing, the dialog is created without the custom view.
     */
    public AlertDialog createProgressDialog(Context context, String message, View.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View inflate = layoutInflater.inflate(R.layout.cancellable_progress_dialog_layout, null);
            builder.setView(inflate);
            TextView textView = (TextView) inflate.findViewById(R.id.progressDialogText);
            if (textView != null) {
                textView.setText(message);
            }
            Button button = (Button) inflate.findViewById(R.id.cancelButton);
            if (button != null) {
                button.setOnClickListener(onClickListener);
            }
        }
        // Back and outside taps do not close it; only the listener given for the cancel button or
        // code can dismiss it.
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Offline leaves the list unchanged and shows the alternate toast.
     */
    public void deleteVideoConfirmed(int position) {
        if (NetworkUtils.isOnline(this.activity)) {
            deleteVideo(position);
        } else {
            ToastHelper.showAltToast(this.activity);
        }
    }

    /**
     * Applies a follow result coming back from the profile screen to clickedPosition, the row
     * whose profile was opened, and rebinds only that row.
     */
    public void updateFollowState(boolean following) {
        this.feedList.get(this.clickedPosition).setFollowing(following);
        notifyItemChanged(this.clickedPosition);
    }

    /**
     * Offline does nothing at all: no toast, and the label the click handler already changed stays
     * as it is.
     */
    private void setFollowingAt(int position, boolean follow) {
        if (NetworkUtils.isOnline(this.activity)) {
            requestFollow(position, follow);
        }
    }

    /**
     * Runs on the thread pool, so it does not wait behind tasks started with plain execute().
     * After the URL, the slots hold title, languages, categories, content id and creator id, which
     * LikeTask reads by index 1 to 5.
     */
    public void sendLikeRequest(String title, String languages, String categories, String contentId, String creatorId) {
        if (NetworkUtils.isOnline(this.activity)) {
            // Offline skips the request silently while the on-screen like change stays.
            new LikeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{AppConstants.URL_LIKE, title, languages, categories, contentId, creatorId});
        }
    }

    /**
     * Queues a POST describing a share. The parameters map in order to content id, title,
     * languages, categories and medium. The success listener ignores the body and errors are only
     * printed.
     */
    private void postShareAnalytics(String contentId, String title, String languages, String categories, String shareMedium) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(AppConstants.PARAM_CONTENT_ID, contentId);
            jSONObject.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
            jSONObject.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
            jSONObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(this.activity));
            jSONObject.put(AppConstants.PARAM_PLATFORM, AppConstants.PLATFORM);
            jSONObject.put(AppConstants.PARAM_TITLE, title);
            jSONObject.put(AppConstants.PARAM_LANGUAGES, languages);
            jSONObject.put(AppConstants.PARAM_CATEGORIES, categories);
            jSONObject.put(AppConstants.PARAM_SHARE_MEDIUM, shareMedium);
            // Method code 1 with the JSON body; nothing in the response is used.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.URL_SHARE, jSONObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject jSONObject) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            }) {
                // Supplies the JSON content type, connection and authorization headers for this
                // request.
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    hashMap.put(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
                    hashMap.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeader());
                    return hashMap;
                }
            };
            // Enqueued on the request queue for this activity; the call returns without waiting
            // for a response.
            Volley.newRequestQueue(this.activity).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a follow or unfollow for row position's creator. The body goes to onFollowResponse with the
     * same position and follow, which stores follow on the row only on success. A network error shows the alternate
     * toast but leaves the label the click handler already changed.
     */
    private void requestFollow(final int position, final boolean follow) {
        try {
            String userId = UserPrefs.getInstance().getUserId();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(AppConstants.PARAM_USER_ID, userId);
            jSONObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(this.activity));
            jSONObject.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
            jSONObject.put(AppConstants.PARAM_CREATOR_ID, this.feedList.get(position).getCreatorID());
            jSONObject.put(AppConstants.PARAM_CONTENT_ID, this.feedList.get(position).getContentID());
            // follow is the desired state: true to follow, false to unfollow.
            jSONObject.put(AppConstants.PARAM_FOLLOW, follow);
            jSONObject.put(AppConstants.PARAM_LANGUAGES, this.feedList.get(position).getLanguages());
            jSONObject.put(AppConstants.PARAM_CATEGORIES, this.feedList.get(position).getCategories());
            jSONObject.put(AppConstants.PARAM_USERNAME, UserPrefs.getInstance().getUsername());
            jSONObject.put(AppConstants.PARAM_FULL_NAME, UserPrefs.getInstance().getFullName());
            JsonObjectRequest followRequest = new JsonObjectRequest(1, AppConstants.URL_FOLLOW, jSONObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject jSONObject) {
                    try {
                        Log.d("TAG", "followresponse:" + jSONObject);
                        // The row index captured at request time is used, not a fresh adapter
                        // position.
                        FeedAdapter.this.onFollowResponse(jSONObject.toString(), position, follow);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError volleyError) {
                    volleyError.printStackTrace();
                    // The row's isFollwoing flag is not touched here, so a rebind shows the state
                    // from before the tap.
                    ToastHelper.showAltToast(FeedAdapter.this.activity);
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    hashMap.put(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
                    hashMap.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeader());
                    return hashMap;
                }
            };
            Volley.newRequestQueue(this.activity).add(followRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline skips the post silently.
     */
    public void postShareEvent(String contentId, String title, String languages, String categories, String shareMedium) {
        if (NetworkUtils.isOnline(this.activity)) {
            postShareAnalytics(contentId, title, languages, categories, shareMedium);
        }
    }

    /**
     * Each row inflates layout_item_videos; view lookups happen once in VideoViewHolder.
     */
    @Override
    @NonNull
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new VideoViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.layout_item_videos, viewGroup, false));
    }

    /**
     * Fills one row from feedList and wires its listeners. Some reads use the bound i and others
     * getAdapterPosition(), and most listeners capture i, so after a list change without a rebind
     * a tap acts on whatever row was at i when bound. Any exception skips the rest of this row's
     * binding and is only logged.
     */
    @Override
    public void onBindViewHolder(@NonNull final VideoViewHolder videoViewHolder, final int i) {
        try {
            String soundName = this.feedList.get(i).getSoundName();
            String soundPostedBy = this.feedList.get(i).getPostedBy();
            // Sound label: a named sound shows its name, "Original Audio" shows it with the
            // poster's name, and a missing sound name falls back to the poster's name. Here, as
            // elsewhere in this class, the literal text "null" counts as empty.
            if (!TextUtils.isEmpty(soundName) && !soundName.equalsIgnoreCase("null") && !TextUtils.isEmpty(soundPostedBy) && !soundPostedBy.equalsIgnoreCase("null")) {
                if (!soundName.equalsIgnoreCase("Original Audio")) {
                    // Names of 12 characters or fewer get three trailing spaces; for example
                    // "Beat" becomes "Beat" plus three spaces, while a 13-character name is left
                    // as is.
                    if (soundName.length() <= 12) {
                        soundName = soundName + "   ";
                    }
                    videoViewHolder.soundText.setText(soundName);
                } else {
                    videoViewHolder.soundText.setText("Original Audio - " + soundPostedBy);
                }
            } else if (!TextUtils.isEmpty(soundPostedBy) && !soundPostedBy.equalsIgnoreCase("null")) {
                videoViewHolder.soundText.setText("Original Audio - " + soundPostedBy);
            }
            // setSelected(true) is what lets a marquee TextView keep scrolling without focus.
            videoViewHolder.soundText.setHorizontallyScrolling(true);
            videoViewHolder.soundText.setSelected(true);
            Glide.with(this.activity).load(R.drawable.cylelix_sound_icon_gif).into(videoViewHolder.soundGif);
            // Captured at bind time, so the show-post and undo taps play this URL even if the
            // row's data changes later.
            final String videoFile = this.feedList.get(videoViewHolder.getAdapterPosition()).getVideoFile();
            final String thumbImage = this.feedList.get(videoViewHolder.getAdapterPosition()).getThumbImage();
            // Show post clears the reported flag. Both it and undo hide the overlays, rebind every
            // row and start this row again, but only for a usable URL: non-empty, not "null" and
            // longer than 10 characters.
            videoViewHolder.showPostText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(videoFile) && !videoFile.equals("") && !videoFile.equalsIgnoreCase("null") && videoFile.length() > 10) {
                        FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).setVideoReported(false);
                        videoViewHolder.reportLayout.setVisibility(View.GONE);
                        videoViewHolder.notInterestedLayout.setVisibility(View.GONE);
                        FeedAdapter.this.notifyDataSetChanged();
                        FeedAdapter.this.playVideo(videoViewHolder.playerView, videoFile, videoViewHolder, thumbImage);
                    }
                }
            });
            // Undo clears the not-interested flag locally only; nothing is sent to the server.
            videoViewHolder.undoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(videoFile) && !videoFile.equals("") && !videoFile.equalsIgnoreCase("null") && videoFile.length() > 10) {
                        FeedAdapter.this.feedList.get(videoViewHolder.getAdapterPosition()).setVideoNotInterested(false);
                        videoViewHolder.notInterestedLayout.setVisibility(View.GONE);
                        videoViewHolder.reportLayout.setVisibility(View.GONE);
                        FeedAdapter.this.notifyDataSetChanged();
                        FeedAdapter.this.playVideo(videoViewHolder.playerView, videoFile, videoViewHolder, thumbImage);
                    }
                }
            });
            // The heart drawable follows the row's stored like flag, which the favIcon handler
            // updates through updateLikeState.
            if(this.feedList.get(videoViewHolder.getAdapterPosition()).isLiked())
                videoViewHolder.favIcon.setBackgroundResource(R.drawable.ic_video_fav_active);
            else
                videoViewHolder.favIcon.setBackgroundResource(R.drawable.ic_video_fav_inactive);
            int sharesCount = this.feedList.get(videoViewHolder.getAdapterPosition()).getSharesCount();
            int commentsCount = this.feedList.get(videoViewHolder.getAdapterPosition()).getCommentsCount();
            int likesCount = this.feedList.get(videoViewHolder.getAdapterPosition()).getLikesCount();
            videoViewHolder.commentsCountText.setText("" + commentsCount);
            videoViewHolder.sharesCountText.setText("" + sharesCount);
            TextView textView = videoViewHolder.favCount;
            // Negative counts show as 0: unliking a row at 0 stores -1, and both the tap and later
            // binds display 0.
            String str = "0";
            if(likesCount >= 0)
                str = "" + likesCount;
            textView.setText(str);
            // getTitle must be non-null, since trim is called on it before any check.
            String trim = this.feedList.get(videoViewHolder.getAdapterPosition()).getTitle().trim();
            String postedBy = this.feedList.get(videoViewHolder.getAdapterPosition()).getPostedBy();
            this.feedList.get(videoViewHolder.getAdapterPosition()).getHashTags();
            if (!TextUtils.isEmpty(postedBy) && !postedBy.equalsIgnoreCase("null"))
                videoViewHolder.postedByText.setText("" + postedBy);
            try {
                // Only failures raised at once, such as an empty path, reach this catch; failures
                // while loading are handled inside the image library.
                Picasso.get().load(this.feedList.get(i).getUserPic()).into(videoViewHolder.userPicView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing or "null" title hides the title view; otherwise the title is linkified.
            if (TextUtils.isEmpty(trim) || trim.equalsIgnoreCase("null")) {
                videoViewHolder.titleText.setVisibility(View.GONE);
            } else {
                videoViewHolder.titleText.setVisibility(View.VISIBLE);
                linkifyText(videoViewHolder.titleText, trim);
            }
            videoViewHolder.keywordsText.setVisibility(View.GONE); if (this.feedList.get(i).isVerifiedUser()) {videoViewHolder.verifiedMark.setVisibility(View.VISIBLE);} else {videoViewHolder.verifiedMark.setVisibility(View.GONE);}
            // The share icon shows a more-options image when isFlagN is set; both icons open the
            // same options sheet.
            if(UserPrefs.getInstance().isFlagN())
                videoViewHolder.shareIcon.setBackgroundResource(R.drawable.ic_more_options);
            else
                videoViewHolder.shareIcon.setBackgroundResource(R.drawable.ic_share_new);
            videoViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // videoTitle and dynamicLink are adapter-wide and read later by the share
                    // paths, so they always describe the last row whose share icon was tapped.
                    videoTitle = FeedAdapter.this.feedList.get(i).getTitle();
                    dynamicLink = FeedAdapter.this.feedList.get(i).getDynamicLink();
                    showVideoOptionsDialog(i);
                }
            });
            videoViewHolder.commentsLayout.setVisibility(this.feedList.get(i).isAllowComments() ? View.VISIBLE : View.VISIBLE);
            videoViewHolder.commentsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The comments sheet gets the content id, position and whole list. Its
                    // listener takes the fifth "="-separated field after dropping the last
                    // character, the same layout updateCounts reads: "42=10=true=false=3,"
                    // displays "3".
                    if (FeedAdapter.this.feedList.get(i).isAllowComments()) {
                        contentId = FeedAdapter.this.feedList.get(i).getContentID();
                        FragmentManager supportFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                        CommentsBottomSheet commentsBottomSheet = new CommentsBottomSheet();
                        commentsBottomSheet.setCommentListener(counts -> videoViewHolder.commentsCountText.setText("" + counts.substring(0, counts.length() - 1).split("=")[4]));
                        Bundle bundle = new Bundle();
                        bundle.putString("contentID", contentId);
                        bundle.putInt("position", i);
                        // The cast needs feedList to be an ArrayList, otherwise ClassCastException
                        // skips the sheet via the catch in onBindViewHolder's listener chain.
                        bundle.putSerializable("list", (ArrayList) feedList);
                        commentsBottomSheet.setArguments(bundle);
                        commentsBottomSheet.show(supportFragmentManager, "fragment_alert");
                        MyApplication.commentsOpened = true;
                    } else showNoCommentsDialog();
                    // Runs after either branch, so the shared player gets setPlayWhenReady(false) on every
                    // comments tap, including when comments are off.
                    if (HomeFeedFragment.player != null) {
                        HomeFeedFragment.player.setPlayWhenReady(false);
                    }
                }
            });
            videoViewHolder.soundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventLogger.videoSoundClicked(activity, UserPrefs.getInstance().getUserId(), feedList.get(i).getContentID(), feedList.get(i).getTitle(), feedList.get(i).getHashTags(), feedList.get(i).getLanguages(), feedList.get(i).getCategories(), 0, feedList.get(i).getSoundID(), feedList.get(i).getSoundName(), feedList.get(i).getPostedBy(), feedList.get(i).getCreatorID(), feedList.get(i).getSoundType(), feedList.get(i).getOriginalSoundId());
                    EventLogger.visitSoundDetail(activity, UserPrefs.getInstance().getUserId(), feedList.get(i).getSoundID(), feedList.get(i).getSoundName(), "Feed", feedList.get(i).getSoundType(), feedList.get(i).getOriginalSoundId());
                    Intent intent = new Intent(FeedAdapter.this.activity, SoundActivity.class);
                    // Original audio passes the video file, content id and original sound id with
                    // an empty sound id; library sounds pass only the sound id. getSoundType must
                    // be non-null or the tap throws.
                    if (feedList.get(i).getSoundType().equalsIgnoreCase("original_audio")) {
                        intent.putExtra(AppConstants.EXTRA_SOUND_ID, "");
                        intent.putExtra(AppConstants.EXTRA_SOUND_VIDEO_FILE, feedList.get(i).getVideoFile());
                        intent.putExtra(AppConstants.PARAM_CONTENT_ID, feedList.get(i).getContentID());
                        intent.putExtra(AppConstants.EXTRA_ORIGINAL_SOUND_ID, feedList.get(i).getOriginalSoundId());
                        intent.putExtra(AppConstants.EXTRA_SOUND_TYPE, AppConstants.SOUND_TYPE_ORIGINAL);
                    } else {
                        intent.putExtra(AppConstants.EXTRA_SOUND_ID, feedList.get(i).getSoundID());
                        intent.putExtra(AppConstants.EXTRA_SOUND_VIDEO_FILE, "");
                        intent.putExtra(AppConstants.PARAM_CONTENT_ID, "");
                        intent.putExtra(AppConstants.EXTRA_ORIGINAL_SOUND_ID, "");
                        intent.putExtra(AppConstants.EXTRA_SOUND_TYPE, AppConstants.SOUND_TYPE_LIBRARY);
                    }
                    // The video URL is always sent, whichever sound type the row has.
                    intent.putExtra(AppConstants.EXTRA_VIDEO_URL, feedList.get(i).getVideoFile());
                    FeedAdapter.this.activity.startActivity(intent);
                }
            });
            videoViewHolder.postedByText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventLogger.userProfileVisit(activity, UserPrefs.getInstance().getUserId(), feedList.get(i).getCreatorID(), "FeedVideo");
                    // clickedPosition is recorded so updateCounts and updateFollowState can write
                    // the profile screen's result back to this row.
                    clickedPosition = i;
                    Intent profile = new Intent(FeedAdapter.this.activity, UserProfileActivity.class);
                    profile.putExtra("KEY_USERNAME", feedList.get(i).getPostedBy());
                    profile.putExtra(AppConstants.EXTRA_CREATOR_ID, feedList.get(i).getCreatorID());
                    profile.putExtra("KEY_MENTION_SEARCH_TYPE", "SEARCH_BY_ID");
                    // Started from resultHost, so the result comes back to HomeFeedFragment rather
                    // than to the activity directly.
                    resultHost.startActivityForResult(profile, AppConstants.REQUEST_CODE_USER_PROFILE);
                }
            });
            videoViewHolder.userPicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventLogger.userProfileVisit(activity, UserPrefs.getInstance().getUserId(), feedList.get(i).getCreatorID(), "FeedVideo");
                    clickedPosition = i;
                    Intent profile = new Intent(FeedAdapter.this.activity, UserProfileActivity.class);
                    profile.putExtra("KEY_USERNAME", feedList.get(i).getPostedBy());
                    profile.putExtra(AppConstants.EXTRA_CREATOR_ID, feedList.get(i).getCreatorID());
                    profile.putExtra("KEY_MENTION_SEARCH_TYPE", "SEARCH_BY_ID");
                    resultHost.startActivityForResult(profile, AppConstants.REQUEST_CODE_USER_PROFILE);
                }
            });
            // Hidden on the user's own videos. getCreatorID must be non-null, or the rest of this
            // bind is skipped through the outer catch.
            if (this.feedList.get(i).getCreatorID().equalsIgnoreCase(UserPrefs.getInstance().getUserId())) {
                videoViewHolder.followText.setVisibility(View.GONE);
            } else {videoViewHolder.followText.setVisibility(View.VISIBLE);
                    // Signed-out users always see Follow; signed-in users see the row's stored
                    // following state.
                    boolean isFollwoing = this.feedList.get(i).isFollwoing(); if (UserPrefs.getInstance().isFlagN()) { if (isFollwoing) videoViewHolder.followText.setText("  \u2022  Following");else videoViewHolder.followText.setText("  \u2022  Follow");}else videoViewHolder.followText.setText("  \u2022  Follow");
            }
            videoViewHolder.followText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80L);
                    // The label changes at once and the request is sent, but the row's isFollwoing
                    // flag changes only when onFollowResponse sees success.
                    boolean isFlagN = UserPrefs.getInstance().isFlagN(); boolean isFollwoing = feedList.get(i).isFollwoing();
                    if (isFlagN) {
                        if (isFollwoing) {
                            EventLogger.userFollowed(activity, UserPrefs.getInstance().getUserId(), FeedAdapter.this.feedList.get(i).getCreatorID(), false);
                            // Passes the holder's current adapter position, while the event above
                            // uses the bound i.
                            setFollowingAt(videoViewHolder.getAdapterPosition(), false);
                            videoViewHolder.followText.setText("  \u2022  Follow");
                        } else {
                            EventLogger.userFollowed(activity, UserPrefs.getInstance().getUserId(), FeedAdapter.this.feedList.get(i).getCreatorID(), true);
                            setFollowingAt(videoViewHolder.getAdapterPosition(), true);
                            videoViewHolder.followText.setVisibility(View.VISIBLE);
                            videoViewHolder.followText.setText("  \u2022  Following");
                        }
                    } else {
                        if (HomeFeedFragment.player != null) {
                            HomeFeedFragment.player.setPlayWhenReady(false);
                        }
                        activity.startActivity(new Intent(activity, SignUpPopupActivity.class));
                    }
                }
            });
            videoViewHolder.favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The views and the row are updated before anything is sent. Example: a
                        // liked row with 10 likes turns unliked showing 9, and LikeTask then posts
                        // an unlike.
                        MyApplication.likeUpdated = true;
                        selectedPosition = i;
                        contentId = feedList.get(i).getContentID();
                        // The state before the toggle, which decides which branch runs.
                        isLiked = feedList.get(i).isLiked();
                        if (isLiked) {videoViewHolder.favIcon.setBackgroundResource(R.drawable.ic_video_fav_inactive);videoViewHolder.favCount.setText(feedList.get(selectedPosition).getLikesCount() > 0 ? "" + (feedList.get(selectedPosition).getLikesCount() - 1) : "0");updateLikeState(i, false, feedList.get(selectedPosition).getLikesCount() - 1);} else {videoViewHolder.favIcon.setBackgroundResource(R.drawable.ic_video_fav_active);videoViewHolder.favCount.setText("" +(feedList.get(selectedPosition).getLikesCount() + 1));updateLikeState(i, true, feedList.get(selectedPosition).getLikesCount() + 1);}
                        currentUserId = UserPrefs.getInstance().getUserId();
                        // Re-read after updateLikeState so isLiked holds the new state; LikeTask
                        // sends its like/unlike flags from this field.
                        isLiked = feedList.get(i).isLiked();
                        EventLogger.videoLiked(activity, UserPrefs.getInstance().getUserId(), feedList.get(selectedPosition).getContentID(), feedList.get(selectedPosition).getTitle(), feedList.get(selectedPosition).getHashTags(), feedList.get(selectedPosition).getLanguages(), feedList.get(selectedPosition).getCategories(), 0, feedList.get(selectedPosition).getSoundID(), feedList.get(selectedPosition).getSoundName(), feedList.get(selectedPosition).getPostedBy(), feedList.get(selectedPosition).getCreatorID(), isLiked, feedList.get(selectedPosition).getSoundType(), feedList.get(selectedPosition).getOriginalSoundId());
                        // The content id travels in slot 4 and the creator id in slot 5, the order
                        // LikeTask reads.
                        sendLikeRequest(feedList.get(i).getTitle(), feedList.get(i).getLanguages(), feedList.get(i).getCategories(), feedList.get(i).getContentID(), feedList.get(i).getCreatorID());
                    } catch (Exception e) {e.printStackTrace();}
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs whenever a row becomes visible and decides what it shows: the not-interested overlay,
     * the reported overlay, or playback through playVideo when the URL is longer than 10
     * characters. playingPosition then records this row so onViewDetachedFromWindow knows which
     * detach to act on.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull VideoViewHolder videoViewHolder) {
        try {
            super.onViewAttachedToWindow(videoViewHolder);
            // An empty list skips everything, including the overlay listeners and the
            // playingPosition update.
            if (this.feedList.size() > 0) {
                // Before anything else the shared player gets setPlayWhenReady(false) through pausePlayer, as
                // long as this holder has a PlayerView.
                if (!(this.playingPosition == -1 || videoViewHolder.playerView == null)) {
                    pausePlayer(videoViewHolder.playerView);
                }
                videoViewHolder.playerView.setVisibility(View.VISIBLE);
                videoViewHolder.videoLayout.setVisibility(View.VISIBLE);
                // Read from the current adapter position; a holder attached without a position
                // makes get throw, and the catch skips the rest.
                String videoFile = this.feedList.get(videoViewHolder.getAdapterPosition()).getVideoFile();
                String thumbImage = this.feedList.get(videoViewHolder.getAdapterPosition()).getThumbImage();
                boolean isVideoNotInterested = this.feedList.get(videoViewHolder.getAdapterPosition()).isVideoNotInterested();
                boolean isVideoReported = this.feedList.get(videoViewHolder.getAdapterPosition()).isVideoReported();
                // The same URL rule as the show-post and undo taps: non-empty, not "null" and
                // longer than 10 characters.
                if (!(TextUtils.isEmpty(videoFile) || videoFile.equals("") || videoFile.equalsIgnoreCase("null"))) {
                    if (videoFile.length() > 10) {
                        // Not-interested wins when both flags are set; a reported row also gets
                        // setPlayWhenReady(false) on the player through pausePlayer.
                        if (isVideoNotInterested) {
                            videoViewHolder.reportLayout.setVisibility(View.GONE);
                            videoViewHolder.notInterestedLayout.setVisibility(View.VISIBLE);
                        } else if (isVideoReported) {
                            pausePlayer(videoViewHolder.playerView);
                            videoViewHolder.reportLayout.setVisibility(View.VISIBLE);
                            videoViewHolder.notInterestedLayout.setVisibility(View.GONE);
                        } else {
                            videoViewHolder.reportLayout.setVisibility(View.GONE);
                            videoViewHolder.notInterestedLayout.setVisibility(View.GONE);
                            playVideo(videoViewHolder.playerView, videoFile, videoViewHolder, thumbImage);
                        }
                    }
                }
                // swallow taps on the overlays so they do not reach the player
                videoViewHolder.notInterestedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                videoViewHolder.reportLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // Updated even when no playback started, so a detach of this row still reaches the
                // player.
                this.playingPosition = videoViewHolder.getAdapterPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the detaching row is the one recorded in playingPosition. Both branches end
     * in the same setPlayWhenReady(false) on the shared player when the view is non-null, so a null PlayerView
     * leads to no call.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull VideoViewHolder videoViewHolder) {
        super.onViewDetachedFromWindow(videoViewHolder);
        // getAdapterPosition may already be -1 for a detached holder, in which case the comparison
        // fails and nothing happens.
        if (this.playingPosition == videoViewHolder.getAdapterPosition()) {
            if (videoViewHolder.playerView != null) {
                pausePlayerAt(videoViewHolder.playerView, videoViewHolder.getAdapterPosition());
            } else {
                pausePlayer(videoViewHolder.playerView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.feedList.size();
    }

    /**
     * The response does not change the UI; the like shown is the one set on tap, whatever the
     * server answered.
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

    /**
     * Success stores follow on row position. An empty body, missing status, failed status or parse error shows
     * the default toast.
     */
    public void onFollowResponse(String response, int position, boolean follow) {
        Exception e;
        try {
            // equalsIgnoreCase(null) is always false, so only the emptiness check filters the
            // body.
            if (!(TextUtils.isEmpty(response) || response.equalsIgnoreCase(null))) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has("status")) {
                    String string = jSONObject.getString("status");
                    // Only the exact text "success" counts; on success no toast is shown and no
                    // rebind happens.
                    if (!(TextUtils.isEmpty(string) || !string.equals("success") || string.equals("null"))) {
                        this.feedList.get(position).setFollowing(follow);
                        return;
                    }
                }
                ToastHelper.showDefaultToast(this.activity);
                return;
            }
            ToastHelper.showDefaultToast(this.activity);
        } catch (Exception ex) {
            e = ex;
            e.printStackTrace();
            ToastHelper.showDefaultToast(this.activity);
        }
    }

    /**
     * Offline shows the alternate toast; the row stays marked as not interested either way.
     */
    public void requestUninterestFeedback(String title, String languages, String categories) {
        if (NetworkUtils.isOnline(this.activity)) {
            requestUninterest(title, languages, categories);
        } else {
            ToastHelper.showAltToast(this.activity);
        }
    }

    /**
     * On success, a message starting with "Transaction" closes the coins sheet and shows the
     * success toast; any other success message does nothing. Error messages 10014 and 10000 map to
     * fixed texts and any other message is shown as is. An empty body or missing status gets the
     * default toast.
     */
    public void onGiftResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has("status")) {
                    String string = jSONObject.getString("status");
                    if (!TextUtils.isEmpty(string) && string.equals("success") && !string.equals("null")) {
                        // The gift balance on screen is not refreshed here; it updates the next
                        // time the gift list is fetched.
                        if (jSONObject.getString("message").startsWith("Transaction")) {
                            if (this.coinsDialog != null && this.coinsDialog.isShowing()) {
                                this.coinsDialog.dismiss();
                            }
                            showGiftSuccessToast();
                        }
                        return;
                    }
                    // Every failure case returns after its dialog, so the default toast below is
                    // never shown together with one.
                    if (jSONObject.getString("message").equalsIgnoreCase("10014")) {
                        AlertDialogHelper.showMessageDialog(this.activity, "Insufficient data");
                    } else if (jSONObject.getString("message").equalsIgnoreCase("10000")) {
                        AlertDialogHelper.showMessageDialog(this.activity, "You are unauthorized");
                    } else {
                        AlertDialogHelper.showMessageDialog(this.activity, jSONObject.getString("message"));
                    }
                    return;
                }
            }
            ToastHelper.showDefaultToast(this.activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            this.rechargeEmptyLayout.setVisibility(View.VISIBLE);
            ToastHelper.showDefaultToast(this.activity.getApplicationContext());
        }
    }

    /**
     * On success with data, stores the balance, rebuilds rechargePackages from purchase_packages
     * and shows them. Data equal to the text "null" skips parsing and shows whatever
     * rechargePackages already holds. Failure message 10012 also reaches showRechargePackages.
     */
    public void onRechargeListResponse(String response) {
        try {
            String string;
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has("status")) {
                    string = jSONObject.getString("status");
                    // Failure path: 10014 and 10000 get fixed dialogs, 10012 falls through to show
                    // the packages, and any other message is shown raw.
                    if (TextUtils.isEmpty(string) || !string.equals("success") || string.equals("null")) {
                        if (jSONObject.getString("message").equalsIgnoreCase("10014")) {
                            AlertDialogHelper.showMessageDialog(this.activity, "Insufficient data");
                            return;
                        }
                        if (jSONObject.getString("message").equalsIgnoreCase("10000")) {
                            AlertDialogHelper.showMessageDialog(this.activity, "You are unauthorized");
                            return;
                        }
                        // 10012 is the one failure message that still refreshes the list view,
                        // with the previous or empty package list.
                        if (!jSONObject.getString("message").equalsIgnoreCase("10012")) {
                            AlertDialogHelper.showMessageDialog(this.activity, jSONObject.getString("message"));
                            return;
                        }
                    } else if (!String.valueOf(jSONObject.getString("data")).equalsIgnoreCase("null")) {
                        // getInt("balance_coins") throws if the key is missing, landing in the
                        // catch that shows the empty layout.
                        jSONObject = jSONObject.getJSONObject("data");
                        this.rechargeBalance = jSONObject.getInt("balance_coins");
                        this.rechargeBalanceText.setText(String.valueOf(this.rechargeBalance));
                        // The list and adapter are replaced before parsing, so an error part way
                        // through leaves only the packages parsed so far.
                        this.rechargePackages = new ArrayList<>();
                        this.rechargeAdapter = null;
                        JSONArray jSONArray = jSONObject.getJSONArray("purchase_packages");
                        if (jSONArray.length() != 0) {
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject packageObject = jSONArray.getJSONObject(i);
                                this.rechargePackages.add(new RechargeCoinsModel(packageObject.getInt("package_id"), packageObject.getInt("coins"), packageObject.getDouble("amount"), packageObject.getString("currency_code")));
                            }
                        }
                    }
                    // Reached on success and on 10012; it shows either the grid or the empty
                    // state.
                    showRechargePackages();
                    return;
                }
            }
            ToastHelper.showDefaultToast(this.activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            this.rechargeEmptyLayout.setVisibility(View.VISIBLE);
            ToastHelper.showDefaultToast(this.activity.getApplicationContext());
        }
    }

    /**
     * First step of a purchase: stores transaction id, amount and coin count from data and starts
     * billing. The billing callbacks and sendPurchaseResult read those fields later, so they must
     * not change before the purchase completes.
     */
    public void onPaymentInitResponse(String response) {
        try {
            String string;
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has("status")) {
                    string = jSONObject.getString("status");
                    if (!TextUtils.isEmpty(string) && string.equals("success") && !string.equals("null")) {
                        if (!String.valueOf(jSONObject.getString("data")).equalsIgnoreCase("null")) {
                            JSONObject dataObject = jSONObject.getJSONObject("data");
                            // The amount is read under the key "trancation_amount", spelled as in
                            // the server response.
                            this.transactionId = dataObject.getString("transaction_id");
                            this.paymentAmount = dataObject.getDouble("trancation_amount");
                            this.paymentCoins = dataObject.getInt("coins");
                            // Billing starts only after the three fields are stored, because
                            // startBillingPurchase builds the product id from paymentCoins.
                            startBillingPurchase();
                            return;
                        }
                        ToastHelper.showToast(this.activity, "Failed to initiate payment");
                        return;
                    }
                    if (jSONObject.getString("message").equalsIgnoreCase("10014")) {
                        AlertDialogHelper.showMessageDialog(this.activity, "Insufficient data");
                    } else if (jSONObject.getString("message").equalsIgnoreCase("10000")) {
                        AlertDialogHelper.showMessageDialog(this.activity, "You are unauthorized");
                    } else {
                        AlertDialogHelper.showMessageDialog(this.activity, jSONObject.getString("message"));
                    }
                    return;
                }
            }
            ToastHelper.showDefaultToast(this.activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(this.activity.getApplicationContext());
        }
    }

    /**
     * Final step of a purchase: logs it with the stored values, clears transactionId, amount,
     * coins and packageId, closes both sheets and reopens the coins sheet, whose fetch shows the
     * new balance.
     */
    public void onPaymentResultResponse(String response) {
        try {
            String string;
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has("status")) {
                    string = jSONObject.getString("status");
                    if (!TextUtils.isEmpty(string) && string.equals("success") && !string.equals("null")) {
                        if (!String.valueOf(jSONObject.getString("data")).equalsIgnoreCase("null")) {
                            jSONObject.getJSONObject("data");
                            try {
                                // Logged before the fields are cleared below, since the log reads
                                // all four.
                                EventLogger.purchase(this.activity, UserPrefs.getInstance().getUserId(), "HomeFeed", this.paymentCoins, this.packageId, this.paymentAmount, this.transactionId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Clearing here means a second confirmation for the same purchase
                            // would report empty values.
                            this.transactionId = "";
                            this.paymentAmount = 0.0d;
                            this.paymentCoins = 0;
                            this.packageId = 0;
                            if (this.rechargeDialog != null && this.rechargeDialog.isShowing()) {
                                this.rechargeDialog.dismiss();
                            }
                            if (this.coinsDialog != null && this.coinsDialog.isShowing()) {
                                this.coinsDialog.dismiss();
                            }
                            // Reopening calls fetchGiftPackages again, which is how the updated
                            // balance reaches the screen.
                            showCoinsDialog();
                            return;
                        }
                        ToastHelper.showToast(this.activity, "Failed to process payment");
                        return;
                    }
                    if (jSONObject.getString("message").equalsIgnoreCase("10014")) {
                        AlertDialogHelper.showMessageDialog(this.activity, "Insufficient data");
                    } else if (jSONObject.getString("message").equalsIgnoreCase("10000")) {
                        AlertDialogHelper.showMessageDialog(this.activity, "You are unauthorized");
                    } else {
                        AlertDialogHelper.showMessageDialog(this.activity, jSONObject.getString("message"));
                    }
                    return;
                }
            }
            ToastHelper.showDefaultToast(this.activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(this.activity.getApplicationContext());
        }
    }

    /**
     * Only a success shows the confirmation toast; a failed status returns silently, while an
     * empty body or missing status shows the default toast.
     */
    public void onUninterestResponse(String response) {
        try {
            if (!(TextUtils.isEmpty(response) || response.equalsIgnoreCase(null))) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has("status")) {
                    String string = jSONObject.getString("status");
                    if (!(TextUtils.isEmpty(string) || !string.equals("success") || string.equals("null"))) {
                        ToastHelper.showToast(this.activity, this.activity.getResources().getString(R.string.you_have_successfully_submitted_uninterest));
                    }
                    return;
                }
            }
            ToastHelper.showDefaultToast(this.activity);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(this.activity);
        }
    }

    /**
     * Success only cancels the report sheet; the row was already marked reported before the
     * request went out.
     */
    public void onReportResponse(String response) {
        try {
            if (!(TextUtils.isEmpty(response) || response.equalsIgnoreCase(null))) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has("status")) {
                    String string = jSONObject.getString("status");
                    if (!(TextUtils.isEmpty(string) || !string.equals("success") || string.equals("null"))) {
                        if (this.reportDialog != null) {
                            this.reportDialog.cancel();
                        }
                        return;
                    }
                }
            }
            ToastHelper.showDefaultToast(this.activity);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(this.activity);
        }
    }

    /**
     * Mirrors onRechargeListResponse for gift packages: stores the balance, rebuilds giftPackages
     * from gift_packages and shows them, with the same handling of 10014, 10000 and 10012.
     */
    public void onGiftListResponse(String response) {
        try {
            String string;
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has("status")) {
                    string = jSONObject.getString("status");
                    if (TextUtils.isEmpty(string) || !string.equals("success") || string.equals("null")) {
                        if (jSONObject.getString("message").equalsIgnoreCase("10014")) {
                            AlertDialogHelper.showMessageDialog(this.activity, "Insufficient data");
                            return;
                        }
                        if (jSONObject.getString("message").equalsIgnoreCase("10000")) {
                            AlertDialogHelper.showMessageDialog(this.activity, "You are unauthorized");
                            return;
                        }
                        if (!jSONObject.getString("message").equalsIgnoreCase("10012")) {
                            AlertDialogHelper.showMessageDialog(this.activity, jSONObject.getString("message"));
                            return;
                        }
                    } else if (!String.valueOf(jSONObject.getString("data")).equalsIgnoreCase("null")) {
                        jSONObject = jSONObject.getJSONObject("data");
                        this.giftBalance = jSONObject.getInt("balance_coins");
                        this.giftBalanceText.setText(String.valueOf(this.giftBalance));
                        // The list and adapter are replaced before parsing, so no package from an
                        // earlier fetch survives.
                        this.giftPackages = new ArrayList<>();
                        this.giftAdapter = null;
                        JSONArray jSONArray = jSONObject.getJSONArray("gift_packages");
                        if (jSONArray.length() != 0) {
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject packageObject = jSONArray.getJSONObject(i);
                                this.giftPackages.add(new GiftPackagesModel(packageObject.getInt("gift_package_id"), packageObject.getString("package_name"), packageObject.getString("package_image"), packageObject.getString("coins")));
                            }
                        }
                    }
                    showGiftPackages();
                    return;
                }
            }
            ToastHelper.showDefaultToast(this.activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            this.giftEmptyLayout.setVisibility(View.VISIBLE);
            ToastHelper.showDefaultToast(this.activity.getApplicationContext());
        }
    }

    /**
     * An empty list shows only the empty layout; otherwise a 4-column grid is built. A tap
     * compares the balance with the package's coin count: with balance 30, a "50 coins" package
     * opens the insufficient dialog, and with balance 60 it opens the send confirmation.
     */
    private void showGiftPackages() {
        if (this.giftPackages == null || this.giftPackages.size() <= 0) {
            this.giftRecycler.setVisibility(View.GONE);
            this.giftEmptyLayout.setVisibility(View.VISIBLE);
            this.giftLoadingLayout.setVisibility(View.GONE);
            this.giftContentLayout.setVisibility(View.GONE);
            return;
        }
        this.giftAdapter = new GiftPackageAdapter(this.activity, this.giftPackages, new GiftPackageAdapter.OnPackageClickListener() {
            @Override
            public void onPackageClick(GiftPackagesModel giftPackagesModel) {
                // A zero balance always counts as insufficient, and the coin count is parsed from
                // the first space-separated token, as in showSendCoinsDialog.
                if (FeedAdapter.this.giftBalance == 0 || FeedAdapter.this.giftBalance < Integer.valueOf(giftPackagesModel.getGiftCoins().split(" ")[0]).intValue()) {
                    FeedAdapter.this.showInsufficientBalanceDialog();
                } else {
                    EventLogger.onInitGiftCoins(FeedAdapter.this.activity, UserPrefs.getInstance().getUserId(), "HomeFeed", Integer.valueOf(giftPackagesModel.getGiftCoins().split(" ")[0]), giftPackagesModel.getGiftPackageID(), FeedAdapter.this.giftReceiverId);
                    FeedAdapter.this.showSendCoinsDialog(giftPackagesModel);
                }
            }
        });
        this.giftRecycler.setAdapter(this.giftAdapter);
        // The layout manager is set after the adapter; both are replaced on every successful
        // fetch.
        this.giftLayoutManager = new GridLayoutManager(this.activity, 4);
        this.giftRecycler.setLayoutManager(this.giftLayoutManager);
        this.giftEmptyLayout.setVisibility(View.GONE);
        this.giftRecycler.setVisibility(View.VISIBLE);
        this.giftLoadingLayout.setVisibility(View.GONE);
        this.giftContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Empty list shows only the empty layout; otherwise a 3-column grid where a tap starts a
     * purchase with the package's amount, coins and id.
     */
    private void showRechargePackages() {
        if (this.rechargePackages == null || this.rechargePackages.size() <= 0) {
            this.rechargeRecycler.setVisibility(View.GONE);
            this.rechargeEmptyLayout.setVisibility(View.VISIBLE);
            this.rechargeLoadingLayout.setVisibility(View.GONE);
            this.rechargeBalanceLayout.setVisibility(View.GONE);
            return;
        }
        this.rechargeAdapter = new RechargePackageAdapter(this.activity, this.rechargePackages, new RechargePackageAdapter.OnPackageClickListener() {
            @Override
            public void onPackageClick(RechargeCoinsModel rechargeCoinsModel, int i) {
                // Arguments go in the order recharge expects: amount, coins, package id.
                FeedAdapter.this.recharge(rechargeCoinsModel.getAmount(), rechargeCoinsModel.getCoins(), rechargeCoinsModel.getPackageID());
            }
        });
        this.rechargeRecycler.setAdapter(this.rechargeAdapter);
        this.rechargeLayoutManager = new GridLayoutManager(this.activity, 3);
        this.rechargeRecycler.setLayoutManager(this.rechargeLayoutManager);
        this.rechargeEmptyLayout.setVisibility(View.GONE);
        this.rechargeRecycler.setVisibility(View.VISIBLE);
        this.rechargeLoadingLayout.setVisibility(View.GONE);
        this.rechargeBalanceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Success removes index position and rebinds every row. position must still be that video's index when the
     * response arrives; nothing here checks the content id.
     */
    public void onDeleteResponse(String response, int position) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has("status")) {
                    String string = jSONObject.getString("status");
                    if (!TextUtils.isEmpty(string) && string.equals("success") && !string.equals("null")) {
                        // Removing shifts every later row up by one, which is why all rows rebind
                        // instead of one.
                        this.feedList.remove(position);
                        notifyDataSetChanged();
                        ToastHelper.showToast(this.activity, "Your video has been deleted successfully");
                        return;
                    }
                    ToastHelper.showDefaultToast(this.activity);
                    return;
                }
                ToastHelper.showDefaultToast(this.activity);
                return;
            }
            ToastHelper.showDefaultToast(this.activity);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(this.activity);
        }
    }

    /**
     * Sends a not-interested request. The content id comes from the contentId field set by
     * showVideoOptionsDialog, not from a parameter; network errors are only printed.
     */
    private void requestUninterest(String title, String languages, String categories) {
        try {
            String userId = UserPrefs.getInstance().getUserId();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(AppConstants.PARAM_USER_ID, userId);
            jSONObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(this.activity));
            jSONObject.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
            // Whatever contentId holds when this runs is sent, so opening another row's sheet
            // first would change the target.
            jSONObject.put(AppConstants.PARAM_CONTENT_ID, this.contentId);
            jSONObject.put(AppConstants.PARAM_TITLE, title);
            jSONObject.put(AppConstants.PARAM_LANGUAGES, languages);
            jSONObject.put(AppConstants.PARAM_CATEGORIES, categories);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.URL_NOT_INTERESTED, jSONObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject jSONObject) {
                    try {
                        FeedAdapter.this.onUninterestResponse(jSONObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    hashMap.put(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
                    hashMap.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeader());
                    return hashMap;
                }
            };
            Volley.newRequestQueue(this.activity).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a report. The content id comes from contentId and the reason from reportReason, so
     * both must still hold the values set by the options sheet and report sheet. Success logs the
     * report and passes the body on; a network error shows the alternate toast.
     */
    private void submitReport(final int i) {
        try {
            UserPrefs.initPrefs(this.activity);
            String userId = UserPrefs.getInstance().getUserId();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(AppConstants.PARAM_USER_ID, userId);
            jSONObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(this.activity));
            jSONObject.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
            // Same field read as requestUninterest; row i supplies only title, languages and
            // categories.
            jSONObject.put(AppConstants.PARAM_CONTENT_ID, this.contentId);
            jSONObject.put(AppConstants.PARAM_TITLE, this.feedList.get(i).getTitle());
            jSONObject.put(AppConstants.PARAM_LANGUAGES, this.feedList.get(i).getLanguages());
            jSONObject.put(AppConstants.PARAM_CATEGORIES, this.feedList.get(i).getCategories());
            jSONObject.put(AppConstants.PARAM_REPORT_REASON, this.reportReason);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.URL_REPORT, jSONObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject jSONObject) {
                    try {
                        UserPrefs.initPrefs(FeedAdapter.this.activity);
                        // Logged in the success listener, so only reports the server answered are
                        // counted.
                        EventLogger.reportVideo(FeedAdapter.this.activity, UserPrefs.getInstance().getUserId(), FeedAdapter.this.feedList.get(i).getContentID(), FeedAdapter.this.feedList.get(i).getTitle(), FeedAdapter.this.feedList.get(i).getHashTags(), FeedAdapter.this.feedList.get(i).getLanguages(), FeedAdapter.this.feedList.get(i).getCategories(), 0, FeedAdapter.this.feedList.get(i).getSoundID(), FeedAdapter.this.feedList.get(i).getSoundName(), FeedAdapter.this.feedList.get(i).getPostedBy(), FeedAdapter.this.feedList.get(i).getCreatorID(), FeedAdapter.this.reportReason, FeedAdapter.this.feedList.get(i).getSoundType(), FeedAdapter.this.feedList.get(i).getOriginalSoundId());
                        FeedAdapter.this.onReportResponse(jSONObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError volleyError) {
                    volleyError.printStackTrace();
                    ToastHelper.showAltToast(FeedAdapter.this.activity);
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    hashMap.put(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
                    hashMap.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeader());
                    return hashMap;
                }
            };
            Volley.newRequestQueue(this.activity).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by FileCallback; its body is empty.
     */
    @Override
    public void onFileCompleted(File file, String filename, int status) {
    }

    /**
     * Makes a branded copy of videoFile in Downloads with FFmpeg and then either shares it, when
     * pendingShare is set, or announces the download. It reads the adapter's file name, videoFile,
     * postedBy and userPic while running, and shareTarget, selectedPosition, videoTitle and
     * shareLink when done, so those must stay fixed until it finishes.
     */
    public class VideoDownloadTask extends AsyncTask<String, String, String> {
        /**
         * failed is set only for FFmpeg errors other than a cancel; succeeded only for exit code
         * 0.
         */
        boolean failed, succeeded;
        String fileName;
        /**
         * Input duration in milliseconds from FFprobe; stays 0 when probing returns nothing.
         */
        long durationMs;

        public VideoDownloadTask() {
            this.fileName = "";
            this.durationMs = 0;
        }

        @Override
        protected String doInBackground(String... strArr) {
            // The prefixed name, not strArr[0], names the FFmpeg output file.
            String str = FeedAdapter.this.downloadFileNameWithPrefix;
            File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs();
            }
            File outputFile = new File(downloadsDir, str);
            // An existing output is deleted rather than created again; FFmpeg's -y flag lets it
            // write the file either way.
            if (outputFile.exists()) {
                outputFile.delete();
            } else {
                try {
                    outputFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (FeedAdapter.this.pendingShare) {
                new File(FeedAdapter.this.activity.getExternalCacheDir(), strArr[0]);
            } else {
                new File(downloadsDir, strArr[0]);
            }
            // fileName keeps the unprefixed name passed in; onPostExecute deletes that name from
            // the cache dir after a share and from Downloads after a failure.
            this.fileName = strArr[0];
            // The logo PNG is rewritten on every run so FFmpeg input 1 always exists.
            Bitmap logoBitmap = BitmapFactory.decodeResource(FeedAdapter.this.activity.getResources(), R.drawable.ic_white_logo);
            File logoFile = new File(downloadsDir, "vidoralogo.png");
            if (logoFile.exists()) {
                logoFile.delete();
            }
            try {
                logoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(logoFile);
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The last-frame image is written only when it does not exist yet.
            Bitmap lastFrameBitmap = BitmapFactory.decodeResource(FeedAdapter.this.activity.getResources(), R.drawable.cylelix_last_frame);
            File lastFrameFile = new File(downloadsDir, "vidoralastframe.jpg");
            if (!lastFrameFile.exists()) {
                try {
                    lastFrameFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(lastFrameFile);
                    lastFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs on this background thread and writes username.png, whose presence picks the
            // FFmpeg command below.
            FeedAdapter.this.saveUsernameImage(FeedAdapter.this.postedBy);
            // The end clip path becomes FFmpeg input 3 in the full command.
            String prepareEndClip = FeedAdapter.this.prepareEndClip();
            // FFprobe reads videoFile directly; a null result leaves durationMs at 0.
            MediaInformation info = FFprobe.getMediaInformation(FeedAdapter.this.videoFile);
            // Example: a duration text of "12.345678" gives 12 * 1000 + 345 = 12345 ms. The cast
            // to long applies to the parsed double before multiplying, and the text is expected to
            // hold a point followed by at least three digits.
            if (info != null && info.getDuration() != null) {
                // whole seconds in ms plus the first three fraction digits
                this.durationMs = (long) Double.parseDouble(info.getDuration()) * 1000L + Long.valueOf(info.getDuration().substring(info.getDuration().indexOf(".") + 1, info.getDuration().indexOf(".") + 4));
            }
            // Example with durationMs 12345: seconds 12, halfSeconds 6, end overlays from 13 to 17
            // s. The first overlays run from 0 to halfSeconds and the second ones from halfSeconds
            // to seconds.
            long j = this.durationMs;
            int seconds = (int) (j / 1000L);
            int halfSeconds = (int) (j / 2000L);
            int endOverlayStop = seconds + 5;
            int endOverlayStart = seconds + 1;
            String halfDuration = j / 2L + "ms";
            String fullDuration = this.durationMs / 1L + "ms";
            // Same path saveUsernameImage wrote; a zero-length file selects the simpler command.
            File usernameFile = new File(downloadsDir, "username.png");
            String[] command;
            int c;
            // The full command runs only when username.png exists and has content; otherwise only
            // the logo is overlaid.
            if (usernameFile.exists() && usernameFile.length() > 0L) {
                String usernamePath = Uri.fromFile(usernameFile).getPath();
                // Inputs: 0 video, 1 logo, 2 username, 3 end clip, 4 user picture. The video is
                // fitted to 480x854; a small username and logo sit top-left until halfSeconds and
                // bottom-right until seconds; main video and end clip are padded to 480x854 and
                // joined by concat with input 0's audio; a large username and the user picture
                // show centred between endOverlayStart and endOverlayStop. Encoding is H.264
                // ultrafast, 2M video, 128k audio, 30 fps.
                command = new String[]{"-y", "-i", FeedAdapter.this.videoFile, "-i", Uri.fromFile(logoFile).getPath(), "-i", usernamePath, "-i", prepareEndClip, "-i", FeedAdapter.this.userPic, "-qscale:v", "30", "-filter_complex", "[0:v]scale=w=480:h=854:force_original_aspect_ratio=decrease[videoscaled];[1:v]scale=w=150:h=40:force_original_aspect_ratio=decrease[logo1];[1:v]scale=w=150:h=40:force_original_aspect_ratio=decrease[logo2];[2:v]scale=w=100:h=25:force_original_aspect_ratio=decrease[username1];[2:v]scale=w=100:h=25:force_original_aspect_ratio=decrease[username2];[2:v]scale=w=200:h=50:force_original_aspect_ratio=decrease[username3];[4:v]scale=w=200:h=200:force_original_aspect_ratio=decrease[userpic];[videoscaled][username1]overlay=x=(main_w*0.03)+25:y=((main_h*0.03) + 50):enable='between(t,0," + halfSeconds + ")'[v0];[v0][username2]overlay=x=main_w-overlay_w-(main_w*0.03)-25:y=(main_h-overlay_h-(main_h*0.03)):enable=between'(t," + halfSeconds + "," + seconds + ")'[v1];[v1][logo1]overlay=x=(main_w*0.03):y=(main_h*0.03):enable='between(t,0," + halfSeconds + ")'[v2];[v2][logo2]overlay=x=main_w-overlay_w-(main_w*0.03):y=(main_h-overlay_h-(main_h*0.03)-25):enable=between'(t," + halfSeconds + "," + seconds + ")'[v3];[3:v]scale=w=480:h=854:force_original_aspect_ratio=decrease,pad=480:854:'(ow-iw)/2':'(oh-ih)/2',setsar=1[v5];[v3]scale=w=480:h=854:force_original_aspect_ratio=decrease,pad=480:854:'(ow-iw)/2':'(oh-ih)/2',setsar=1[v4];[v4][0:a][v5]concat=n=2:v=1:a=1[v];[v][username3]overlay=x=(main_w*0.5)-(overlay_w*0.5):y=((main_h*0.45)):enable='between(t," + endOverlayStart + "," + endOverlayStop + ")'[v6];[v6]scale=w=480:h=854[v7];[v7][userpic]overlay=x=(main_w*0.5)-(overlay_w*0.5):y=((main_h*0.2)):enable='between(t," + endOverlayStart + "," + endOverlayStop + ")'[v8];[v8]scale=w=480:h=854", "-c:v", "libx264", "-preset", "ultrafast", "-b:v", "2M", "-b:a", "128k", "-r", "30", Uri.fromFile(outputFile).getPath()};
                // Config keeps a single statistics callback, set here before execute, so the
                // running command's progress reaches this task's dialog.
                Config.enableStatisticsCallback(new StatisticsCallback() {
                    @Override
                    public void apply(Statistics statistics) {
                        int e = statistics.getTime();
                        // the appended end clip adds about four seconds
                        String bigDecimal = new BigDecimal(e).multiply(new BigDecimal(100)).divide(new BigDecimal(VideoDownloadTask.this.durationMs + 4000L), 0, 4).toString();
                        // Example: with getTime() at 6000 and durationMs 11000, 6000 * 100 / 15000 gives
                        // 40, shown after the downloading text as "40%".
                        FeedAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView textView = (TextView) FeedAdapter.this.progressDialog.findViewById(R.id.progressDialogText);
                                if (textView != null) {
                                    String string = FeedAdapter.this.activity.getResources().getString(R.string.downloading_file);
                                    String str = "%s";
                                    Object[] objArr = new Object[1];
                                    objArr[0] = bigDecimal;
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append(string);
                                    stringBuilder.append(" ");
                                    stringBuilder.append(String.format(str, objArr));
                                    stringBuilder.append("%");
                                    textView.setText(stringBuilder.toString());
                                }
                            }
                        });
                    }
                });
                // FFmpeg.execute blocks this background thread until the command ends and returns
                // its exit code.
                c = FFmpeg.execute(command);
            } else {
                // Fallback command: the logo top-left until halfSeconds and bottom-right until
                // seconds, scaled to 480x854, with the same encoder settings.
                command = new String[]{"-y", "-i", FeedAdapter.this.videoFile, "-i", Uri.fromFile(logoFile).getPath(), "-qscale:v", "30", "-filter_complex", "[0:v][1:v]overlay=x=(main_w*0.03):y=(main_h*0.03):enable='between(t,0," + halfSeconds + ")'[v1];[v1][1:v]overlay=x=main_w-overlay_w-(main_w*0.03):y=main_h-overlay_h-(main_h*0.03):enable=between'(t," + halfSeconds + "," + seconds + ")'[v2];[v2]scale=w=480:h=854", "-c:v", "libx264", "-preset", "ultrafast", "-b:v", "2M", "-b:a", "128k", "-r", "30", Uri.fromFile(outputFile).getPath()};
                Config.enableStatisticsCallback(new StatisticsCallback() {
                    @Override
                    public void apply(Statistics statistics) {
                        int e = statistics.getTime();
                        // Same percentage formula without the extra 4000 ms, since no end clip is
                        // appended. A durationMs of 0 makes BigDecimal.divide throw
                        // ArithmeticException.
                        String bigDecimal = new BigDecimal(e).multiply(new BigDecimal(100)).divide(new BigDecimal(VideoDownloadTask.this.durationMs), 0, 4).toString();
                        FeedAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView textView = (TextView) FeedAdapter.this.progressDialog.findViewById(R.id.progressDialogText);
                                if (textView != null) {
                                    String string = FeedAdapter.this.activity.getResources().getString(R.string.downloading_file);
                                    String str = "%s";
                                    Object[] objArr = new Object[1];
                                    objArr[0] = bigDecimal;
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append(string);
                                    stringBuilder.append(" ");
                                    stringBuilder.append(String.format(str, objArr));
                                    stringBuilder.append("%");
                                    textView.setText(stringBuilder.toString());
                                }
                            }
                        });
                    }
                });
                c = FFmpeg.execute(command);
            }
            // Exit code 0 alone marks success; every other code leaves succeeded false and deletes
            // any partial output file.
            if (c == 0) {
                this.succeeded = true;
            } else {
                this.succeeded = false;
                // 255 means the user cancelled
                if (c == 255) {
                    Config.resetStatistics();
                    if (!outputFile.exists()) {
                        return null;
                    }
                } else {
                    // failed makes onPostExecute show the download-failed toast; the 255 path
                    // above skips it.
                    this.failed = true;
                    Config.resetStatistics();
                    Config.printLastCommandOutput(4);
                    if (!outputFile.exists()) {
                        return null;
                    }
                }
                // Reached only when the output file exists; a missing file returns early without
                // deleting anything.
                outputFile.delete();
            }
            // Always null; the outcome travels in failed and succeeded.
            return null;
        }

        /**
         * Dismisses progress, reports a failure, and on success asks the media scanner to index
         * the file. With pendingShare, the file goes through a content URI to the package chosen
         * by shareTarget; otherwise the download is announced. username.png is removed in every
         * case. After cancel(true), AsyncTask calls onCancelled instead, so none of this runs for
         * a cancelled task.
         */
        @Override
        protected void onPostExecute(String str) {
            // Default medium label; the email target is logged as "gmail" and any unknown target
            // as "other".
            String shareMedium = "whatsapp";
            super.onPostExecute(str);
            // Dismissed first so a later exception in this method cannot leave the dialog on
            // screen.
            FeedAdapter.this.progressDialog.dismiss();
            if (this.failed) {
                Toast.makeText(FeedAdapter.this.activity, FeedAdapter.this.activity.getResources().getString(R.string.video_download_failed), Toast.LENGTH_SHORT).show();
            }
            // Scanning makes the new file visible to gallery and file apps; the completion
            // callback is empty.
            if (this.succeeded) {
                // The scanned path is built from the prefixed name, the file FFmpeg actually
                // wrote.
                MediaScannerConnection.scanFile(FeedAdapter.this.activity, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + FeedAdapter.this.downloadFileNameWithPrefix}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                // Cleared before the share attempt, so a failed share does not make the next plain
                // download share again.
                if (FeedAdapter.this.pendingShare) {
                    FeedAdapter.this.pendingShare = false;
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                            StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(threadPolicy);
                        }
                        // The same Downloads file FFmpeg produced is the one shared.
                        File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
                        File outputFile = new File(downloadsDir, FeedAdapter.this.downloadFileNameWithPrefix);
                        // The authority is the package name plus ".provider"; it must match a
                        // FileProvider that covers this path, or getUriForFile throws into the
                        // catch below.
                        Uri uriForFile = FileProvider.getUriForFile(FeedAdapter.this.activity, FeedAdapter.this.activity.getPackageName() + ".provider", outputFile);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("*/*");
                        if (FeedAdapter.this.shareTarget.equalsIgnoreCase("whatsapp")) {
                            intent.setPackage("com.whatsapp");
                        } else if (FeedAdapter.this.shareTarget.equalsIgnoreCase("facebook")) {
                            intent.setType("video/*");
                            intent.setPackage("com.facebook.katana");
                            shareMedium = "facebook";
                        } else if (FeedAdapter.this.shareTarget.equalsIgnoreCase("instagram")) {
                            intent.setType("video/*");
                            intent.setPackage("com.instagram.android");
                            shareMedium = "instagram";
                        } else if (!FeedAdapter.this.shareTarget.equalsIgnoreCase("email")) {
                            shareMedium = "other";
                        } else {
                            shareMedium = "gmail";
                            intent.setPackage("com.google.android.gm");
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The text is the title, the link, a blank line and shareMessage, all from
                        // adapter fields set before the task ran.
                        intent.putExtra(Intent.EXTRA_TEXT, FeedAdapter.this.videoTitle + "\n" + FeedAdapter.this.shareLink + "\n\n" + FeedAdapter.this.shareMessage);
                        intent.putExtra(Intent.EXTRA_SUBJECT, FeedAdapter.this.activity.getResources().getString(R.string.check_out_cylelix_app));
                        // The file travels as EXTRA_STREAM; the receiving app reads it through the
                        // content URI.
                        intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                        FeedAdapter.this.activity.startActivity(intent);
                        // Logged and posted only after startActivity succeeds; a failed launch
                        // goes to the catch and its error toast.
                        FeedAdapter.this.logShareEvent(FeedAdapter.this.selectedPosition, shareMedium);
                        FeedAdapter.this.postShareEvent(FeedAdapter.this.feedList.get(FeedAdapter.this.selectedPosition).getContentID(), "", FeedAdapter.this.feedList.get(FeedAdapter.this.selectedPosition).getTitle(), FeedAdapter.this.feedList.get(FeedAdapter.this.selectedPosition).getCategories(), shareMedium);
                        // Local share count goes up by one and only that row rebinds.
                        FeedAdapter.this.feedList.get(FeedAdapter.this.selectedPosition).setSharesCount(FeedAdapter.this.feedList.get(FeedAdapter.this.selectedPosition).getSharesCount() + 1);
                        FeedAdapter.this.notifyItemChanged(FeedAdapter.this.selectedPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.showToast(FeedAdapter.this.activity, "There was an error sharing the video, Please try again.");
                    }
                    // The unprefixed name is removed from the external cache dir after every share
                    // attempt, successful or not.
                    File cacheFile = new File(FeedAdapter.this.activity.getExternalCacheDir(), this.fileName);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                } else {
                    // Plain download: only a toast; the file stays in Downloads.
                    Toast.makeText(FeedAdapter.this.activity, FeedAdapter.this.activity.getResources().getString(R.string.file_downloaded), Toast.LENGTH_SHORT).show();
                }
            } else {
                // On failure the unprefixed name is removed from Downloads; the prefixed output
                // was already deleted in doInBackground.
                File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
                File downloadedFile = new File(downloadsDir, this.fileName);
                if (downloadedFile.exists()) {
                    downloadedFile.delete();
                }
            }
            // username.png is removed on every completed run so a later download never reuses
            // another creator's name.
            File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
            File usernameFile = new File(downloadsDir, "username.png");
            if (usernameFile.exists()) {
                usernameFile.delete();
            }
        }

        /**
         * Config.resetStatistics() is called first; then the progress dialog is created and shown on the main
         * thread. Its cancel button calls FFmpeg.cancel, cancels the task and dismisses the
         * dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.resetStatistics();
            // progressDialog must be set here, before doInBackground, because the statistics
            // callbacks look up its text view.
            FeedAdapter.this.progressDialog = FeedAdapter.this.createProgressDialog(FeedAdapter.this.activity, FeedAdapter.this.activity.getResources().getString(R.string.preparing_download_file), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // FFmpeg.cancel stops the running command, which then returns a non-zero
                        // code in doInBackground.
                        FFmpeg.cancel();
                        VideoDownloadTask.this.cancel(true);
                        FeedAdapter.this.progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            FeedAdapter.this.progressDialog.show();
        }
    }

    /**
     * Two-button dialog; Delete dismisses it and goes through deleteVideoConfirmed, which checks
     * the network before deleteVideo. Cancel only dismisses.
     */
    public void showDeleteConfirm(Context context, String message, final int position) {
        try {
            String trim = message.replace("", "").trim();
            // Stored in a field so the button listeners can dismiss it.
            this.deleteDialog = new Dialog(context);
            this.deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.deleteDialog.setContentView(R.layout.dialog_alert_2_buttons);
            ((TextView) this.deleteDialog.findViewById(R.id.tv_error_message)).setText(trim);
            Button deleteButton = (Button) this.deleteDialog.findViewById(R.id.btn_ok);
            deleteButton.setText("Delete");
            // position is the one captured when the options sheet opened, passed unchanged down to
            // onDeleteResponse.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedAdapter.this.deleteDialog.dismiss();
                    FeedAdapter.this.deleteVideoConfirmed(position);
                }
            });
            Button cancelButton = (Button) this.deleteDialog.findViewById(R.id.btn_cancel);
            cancelButton.setText("Cancel");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedAdapter.this.deleteDialog.dismiss();
                }
            });
            this.deleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking progress dialog, posts row position's content id and hands the body and position to
     * onDeleteResponse; both success and error dismiss the dialog first.
     */
    private void deleteVideo(final int position) {
        try {
            // A plain ProgressDialog, independent of the download progressDialog field.
            final ProgressDialog show = ProgressDialog.show(this.activity, "", Messages.PleaseWait);
            String userId = UserPrefs.getInstance().getUserId();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(AppConstants.PARAM_USER_ID, userId);
            jSONObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(this.activity));
            jSONObject.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
            // The content id is read when the request is built; the response handler later removes
            // by index position only.
            jSONObject.put(AppConstants.PARAM_CONTENT_ID, this.feedList.get(position).getContentID());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.URL_DELETE_VIDEO, jSONObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject jSONObject) {
                    try {
                        // Dismissed before parsing so an exception in onDeleteResponse cannot
                        // leave it on screen.
                        show.dismiss();
                        FeedAdapter.this.onDeleteResponse(jSONObject.toString(), position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError volleyError) {
                    show.dismiss();
                    ToastHelper.showDefaultToast(FeedAdapter.this.activity);
                    volleyError.printStackTrace();
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    hashMap.put(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
                    hashMap.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeader());
                    return hashMap;
                }
            };
            Volley.newRequestQueue(this.activity).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one row's views. playButton starts hidden; only the PlayerView tap in playVideo shows
     * it. A tap on the row sends getLayoutPosition to the static itemClickListener, if one was
     * set.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout commentsLayout, soundLayout, shareLayout, reportLayout, notInterestedLayout;
        TextView favCount, undoText, keywordsText, titleText, postedByText, showPostText, commentsCountText, sharesCountText, followText;
        ImageView favIcon, commentsIcon, gifImage, playButton, shareIcon, soundGif, verifiedMark;
        CircleRectView userPicView;
        PlayerView playerView;
        TextView soundText;
        RelativeLayout videoLayout;

        public VideoViewHolder(View view) {
            super(view);
            // The PlayerView that playVideo attaches the shared player to.
            this.playerView = (PlayerView) view.findViewById(R.id.exoplayer2);

            this.videoLayout = (RelativeLayout) view.findViewById(R.id.layout_short_video);
            this.playButton = (ImageView) view.findViewById(R.id.exo_play);
            // Hidden at creation so a fresh row never shows the play icon before the first tap.
            this.playButton.setVisibility(View.GONE);
            this.soundGif = (ImageView) view.findViewById(R.id.iv_sound_gif);
            this.userPicView = (CircleRectView) view.findViewById(R.id.iv_user_pic);
            this.shareLayout = (LinearLayout) view.findViewById(R.id.layout_share_icon);
            this.commentsLayout = (LinearLayout) view.findViewById(R.id.layout_comments_icon);
            this.favIcon = (ImageView) view.findViewById(R.id.fav_video);
            this.shareIcon = (ImageView) view.findViewById(R.id.iv_share);
            this.commentsIcon = (ImageView) view.findViewById(R.id.iv_comments);
            this.reportLayout = (LinearLayout) view.findViewById(R.id.layout_report);
            this.showPostText = (TextView) view.findViewById(R.id.tv_show_post);
            this.notInterestedLayout = (LinearLayout) view.findViewById(R.id.layout_not_interested);
            this.undoText = (TextView) view.findViewById(R.id.tv_not_interest_undo);
            this.favCount = (TextView) view.findViewById(R.id.tv_fav_count);
            this.commentsCountText = (TextView) view.findViewById(R.id.tv_comments_count);
            this.sharesCountText = (TextView) view.findViewById(R.id.tv_shares_count);
            this.titleText = (TextView) view.findViewById(R.id.tv_title_video);
            this.postedByText = (TextView) view.findViewById(R.id.tv_posted_by_video);
            this.followText = (TextView) view.findViewById(R.id.tv_follow_creator);
            this.keywordsText = (TextView) view.findViewById(R.id.tv_keywords_video);
            this.gifImage = (ImageView) view.findViewById(R.id.GifImageView);
            this.soundText = (TextView) view.findViewById(R.id.tv_sound);
            ImageView fullImage = (ImageView) view.findViewById(R.id.iv_fullimage);
            this.soundLayout = (LinearLayout) view.findViewById(R.id.layout_sound);
            this.verifiedMark = (ImageView) view.findViewById(R.id.creator_verified_mark);
            this.playButton.invalidate();
            // The holder itself is the row's click listener; the row, user picture and text views
            // wired in onBindViewHolder have their own listeners.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A missing listener makes row taps do nothing.
            if (!(view == null || FeedAdapter.itemClickListener == null)) {
                FeedAdapter.itemClickListener.onItemClick(getLayoutPosition(), view);
            }
        }
    }

    /**
     * Receives the row's layout position and the tapped view from VideoViewHolder.onClick.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }


    /**
     * Posts the payment outcome with a blocking progress dialog: slots 1 to 4 are transaction id,
     * status, purchase token and coins. The recharge sheet is dismissed first, then the body goes
     * to onPaymentResultResponse; a null body there shows the default toast.
     */
    private class PurchaseResultTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        /**
         * Any exception, including a missing slot, returns null instead of throwing.
         */
        @Override
        protected String doInBackground(String... strArr) {
            try {
                // strArr[0] is both the POST target and the URL given to HttpUtils.createClient.
                HttpPost httpPost = new HttpPost(strArr[0]);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jSONObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(FeedAdapter.this.activity.getApplicationContext()));
                jSONObject.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                jSONObject.put(AppConstants.PARAM_TRANSACTION_ID, strArr[1]);
                jSONObject.put(AppConstants.PARAM_PAYMENT_STATUS, strArr[2]);
                jSONObject.put(AppConstants.PARAM_PURCHASE_TOKEN, strArr[3]);
                jSONObject.put(AppConstants.PARAM_COINS, strArr[4]);
                // The JSON body is sent as UTF-8 with the JSON content type.
                StringEntity stringEntity = new StringEntity(jSONObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeader());
                stringEntity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
                HttpResponse execute = FirebasePerfHttpClient.execute(HttpUtils.createClient(FeedAdapter.this.activity.getApplicationContext(), strArr[0]), httpPost);
                HttpEntity entity = execute.getEntity();
                // A response without an entity returns null, the same as an exception.
                if (entity != null) {
                    InputStream content = entity.getContent();
                    String readStream = HttpUtils.readStream(content);
                    content.close();
                    Log.i("onprocspayresp", readStream);
                    return readStream;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // null travels to onPostExecute, which passes it on for the default-toast path.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(FeedAdapter.this.activity, "", Messages.PleaseWait);
        }

        /**
         * The progress dialog is dismissed both before the normal call and in the catch, so it
         * never stays open.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The recharge sheet closes whatever the server answered.
            if (FeedAdapter.this.rechargeDialog != null && FeedAdapter.this.rechargeDialog.isShowing()) {
                FeedAdapter.this.rechargeDialog.dismiss();
            }
            try {
                if (!(this.progressDialog == null || !this.progressDialog.isShowing())) {
                    this.progressDialog.dismiss();
                }
                FeedAdapter.this.onPaymentResultResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                if (!(this.progressDialog == null || !this.progressDialog.isShowing())) {
                    this.progressDialog.dismiss();
                }
                ToastHelper.showDefaultToast(FeedAdapter.this.activity.getApplicationContext());
            }
        }
    }

    /**
     * Sends the amount in slot 1, parsed as a double, and the coins in slot 2 to start a
     * transaction. The body goes to onPaymentInitResponse, which starts billing on success.
     * Example: recharge(49.99, 100, 7) sends amount 49.0 and coins 100.
     */
    private class PaymentInitTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        private PaymentInitTask() {
        }

        @Override
        protected String doInBackground(String... strArr) {
            try {
                HttpPost httpPost = new HttpPost(strArr[0]);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jSONObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(FeedAdapter.this.activity.getApplicationContext()));
                jSONObject.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                // Slot 1 was already truncated to an int by recharge, so the double parsed here
                // has no fraction.
                jSONObject.put(AppConstants.PARAM_AMOUNT, Double.parseDouble(strArr[1]));
                jSONObject.put(AppConstants.PARAM_COINS, Integer.valueOf(strArr[2]));
                StringEntity stringEntity = new StringEntity(jSONObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeader());
                stringEntity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
                HttpResponse execute = FirebasePerfHttpClient.execute(HttpUtils.createClient(FeedAdapter.this.activity.getApplicationContext(), strArr[0]), httpPost);
                HttpEntity entity = execute.getEntity();
                if (entity != null) {
                    InputStream content = entity.getContent();
                    String readStream = HttpUtils.readStream(content);
                    content.close();
                    Log.i("oninitpayresp", readStream);
                    return readStream;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(FeedAdapter.this.activity, "", Messages.PleaseWait);
        }

        /**
         * The dialog is dismissed before onPaymentInitResponse runs, so the billing UI does not
         * open under it.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (!(this.progressDialog == null || !this.progressDialog.isShowing())) {
                    this.progressDialog.dismiss();
                }
                FeedAdapter.this.onPaymentInitResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                if (!(this.progressDialog == null || !this.progressDialog.isShowing())) {
                    this.progressDialog.dismiss();
                }
                ToastHelper.showDefaultToast(FeedAdapter.this.activity.getApplicationContext());
            }
        }
    }

    /**
     * Slots 1 to 3 are package id, receiver id and coins. Package id and coins are parsed as
     * integers, so a non-numeric value makes the task return null and the user sees the default
     * toast.
     */
    private class GiftSendTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        private GiftSendTask() {
        }

        @Override
        protected String doInBackground(String... strArr) {
            try {
                HttpPost httpPost = new HttpPost(strArr[0]);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jSONObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(FeedAdapter.this.activity.getApplicationContext()));
                jSONObject.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                // Integer.valueOf throws on a non-numeric id, caught below as a null result.
                jSONObject.put(AppConstants.PARAM_GIFT_PACKAGE_ID, Integer.valueOf(strArr[1]));
                jSONObject.put(AppConstants.PARAM_RECEIVER_ID, strArr[2]);
                // The coin count comes from the first token of the package's coin text, split off
                // in showSendCoinsDialog.
                jSONObject.put(AppConstants.PARAM_COINS, Integer.valueOf(strArr[3]));
                StringEntity stringEntity = new StringEntity(jSONObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeader());
                stringEntity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
                HttpResponse execute = FirebasePerfHttpClient.execute(HttpUtils.createClient(FeedAdapter.this.activity.getApplicationContext(), strArr[0]), httpPost);
                HttpEntity entity = execute.getEntity();
                if (entity != null) {
                    InputStream content = entity.getContent();
                    String readStream = HttpUtils.readStream(content);
                    content.close();
                    Log.i("ongiftresp", readStream);
                    return readStream;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(FeedAdapter.this.activity, "", Messages.PleaseWait);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (!(this.progressDialog == null || !this.progressDialog.isShowing())) {
                    this.progressDialog.dismiss();
                }
                FeedAdapter.this.onGiftResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                if (!(this.progressDialog == null || !this.progressDialog.isShowing())) {
                    this.progressDialog.dismiss();
                }
                ToastHelper.showDefaultToast(FeedAdapter.this.activity.getApplicationContext());
            }
        }
    }

    /**
     * Posts only the user's credentials. onPreExecute shows the loading layout and hides the list
     * and balance; onPostExecute hides loading before parsing. The views must have been bound by
     * showRechargeDialog.
     */
    private class RechargeListTask extends AsyncTask<String, String, String> {
        private RechargeListTask() {
        }

        @Override
        protected String doInBackground(String... strArr) {
            try {
                HttpPost httpPost = new HttpPost(strArr[0]);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jSONObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(FeedAdapter.this.activity.getApplicationContext()));
                jSONObject.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                StringEntity stringEntity = new StringEntity(jSONObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeader());
                stringEntity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
                HttpResponse execute = FirebasePerfHttpClient.execute(HttpUtils.createClient(FeedAdapter.this.activity.getApplicationContext(), strArr[0]), httpPost);
                HttpEntity entity = execute.getEntity();
                if (entity != null) {
                    InputStream content = entity.getContent();
                    String readStream = HttpUtils.readStream(content);
                    content.close();
                    Log.i("getrechcoinsresp", readStream);
                    return readStream;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread before the request, switching the sheet into its loading state.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FeedAdapter.this.rechargeLoadingLayout.setVisibility(View.VISIBLE);
            FeedAdapter.this.rechargeRecycler.setVisibility(View.GONE);
            FeedAdapter.this.rechargeBalanceLayout.setVisibility(View.GONE);
        }

        /**
         * Loading is hidden before parsing, so every outcome ends with loading off.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            FeedAdapter.this.rechargeLoadingLayout.setVisibility(View.GONE);
            try {
                FeedAdapter.this.onRechargeListResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showDefaultToast(FeedAdapter.this.activity.getApplicationContext());
            }
        }
    }

    /**
     * Same as RechargeListTask for gift packages, writing to the views bound by showCoinsDialog.
     */
    private class GiftListTask extends AsyncTask<String, String, String> {
        private GiftListTask() {
        }

        @Override
        protected String doInBackground(String... strArr) {
            try {
                HttpPost httpPost = new HttpPost(strArr[0]);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jSONObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(FeedAdapter.this.activity.getApplicationContext()));
                jSONObject.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                StringEntity stringEntity = new StringEntity(jSONObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeader());
                stringEntity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
                HttpResponse execute = FirebasePerfHttpClient.execute(HttpUtils.createClient(FeedAdapter.this.activity.getApplicationContext(), strArr[0]), httpPost);
                HttpEntity entity = execute.getEntity();
                if (entity != null) {
                    InputStream content = entity.getContent();
                    String readStream = HttpUtils.readStream(content);
                    content.close();
                    Log.i("ongiftpackagesresp", readStream);
                    return readStream;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Shows the loading layout and hides the grid and balance block until the response is
         * parsed.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FeedAdapter.this.giftLoadingLayout.setVisibility(View.VISIBLE);
            FeedAdapter.this.giftRecycler.setVisibility(View.GONE);
            FeedAdapter.this.giftContentLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            FeedAdapter.this.giftLoadingLayout.setVisibility(View.GONE);
            try {
                FeedAdapter.this.onGiftListResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showDefaultToast(FeedAdapter.this.activity.getApplicationContext());
            }
        }
    }

    /**
     * Sends one like or unlike. Slots are 1 title, 2 language, 3 categories, 4 content id, 5
     * creator id; the direction comes from isLiked as it stands when doInBackground runs, not from
     * an argument.
     */
    private class LikeTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private LikeTask() {
        }

        @Override
        protected String doInBackground(String... strArr) {
            try {
                HttpPost httpPost = new HttpPost(strArr[0]);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(AppConstants.PARAM_CONTENT_ID, strArr[4]);
                jSONObject.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jSONObject.put(AppConstants.PARAM_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                jSONObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(FeedAdapter.this.activity));
                jSONObject.put(AppConstants.PARAM_PLATFORM, AppConstants.PLATFORM);
                jSONObject.put(AppConstants.PARAM_TITLE, strArr[1]);
                jSONObject.put(AppConstants.PARAM_LANGUAGE, strArr[2]);
                jSONObject.put(AppConstants.PARAM_CATEGORIES, strArr[3]);
                // isLiked true sends like=true and unlike=false; false sends the opposite pair.
                if (FeedAdapter.this.isLiked) {
                    jSONObject.put(AppConstants.PARAM_LIKE, true);
                    jSONObject.put(AppConstants.PARAM_UNLIKE, false);
                } else {
                    jSONObject.put(AppConstants.PARAM_LIKE, false);
                    jSONObject.put(AppConstants.PARAM_UNLIKE, true);
                }
                jSONObject.put(AppConstants.PARAM_CREATOR_ID, strArr[5]);
                StringEntity stringEntity = new StringEntity(jSONObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeader());
                stringEntity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
                HttpResponse execute = FirebasePerfHttpClient.execute(HttpUtils.createClient(FeedAdapter.this.activity, strArr[0]), httpPost);
                HttpEntity entity = execute.getEntity();
                if (entity != null) {
                    InputStream content = entity.getContent();
                    String readStream = HttpUtils.readStream(content);
                    content.close();
                    return readStream;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The body goes to onLikeResponse, which leaves the UI as the tap set it.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                FeedAdapter.this.onLikeResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
