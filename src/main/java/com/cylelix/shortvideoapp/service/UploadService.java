/*
 * Uploads one edited video and then publishes it as a post. onStartCommand reads the video URI and
 * the post details from the intent, encodes a thumbnail, posts a progress notification and
 * schedules an UploadTask on a Handler. UploadTask sends the video in 1 MiB chunks through the
 * resumable TusClient. Each chunk's progress goes to the notification and to a broadcast. When the
 * task returns an upload URL, onUploadFinished sends the publish request whose body carries that
 * URL, and handleUploadResponse ends the service on success. A connectivity receiver pauses or
 * restarts the upload as the network changes, and all these callbacks share the progress and flag
 * fields below together with the static flags in MyApplication.
 */
package com.cylelix.shortvideoapp.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.ui.activity.SplashActivity;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;
import com.cylelix.videoeditor.FenriroSdkBootstrap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppConstants;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.HeaderUtils;
import com.cylelix.shortvideoapp.BuildConfig;
import io.tus.android.client.TusAndroidUpload;
import io.tus.android.client.TusPreferencesURLStore;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import unnamed.UserPrefs;

/**
 * onStartCommand is overridden without calling super, so the IntentService worker queue is never
 * used. All work runs on the main thread and in AsyncTask background threads.
 */
public class UploadService extends IntentService {

    /**
     * Rebuilt on every onStartCommand with a PreferencesUrlStore over the "tus3" shared
     * preferences. UploadTask relies on that store when it calls resumeOrCreateUpload.
     */
    private TusClient tusUploader;

    /**
     * Set by prepareThumbnail to a Base64 JPEG with no line breaks, and sent as the thumbnail
     * field of the publish body. It stays null if the image could not be read or encoded.
     */
    private String thumbnailBase64;
    private String mentions;
    private String hashtags;
    private String videoTitle;
    private String soundId;
    private String categoryId;
    /**
     * These defaults are overwritten in onStartCommand. A missing extra gives null for the
     * strings, false for allowComments and 0 for duration.
     */
    private String originalSoundId = "";
    private int duration;
    private String publishType = "published";
    private boolean allowComments = true;
    private String watchType = "public";
    /**
     * Set true in onPreExecute and false in cancelUpload and on a successful response. The
     * connectivity receiver reads it to decide whether a lost network should pause the upload, and
     * whether a regained one should restart it.
     */
    private boolean uploadInProgress = false;
    private Uri videoUri;
    private UploadTask uploadTask;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Assigned once per upload in showUploadNotification. The progress, error, no-internet and
     * final notifications all reuse it, so each replaces the previous one instead of stacking.
     */
    private int notificationId;

    /**
     * Current progress of upload
     */
    private int progress = 0;
    /**
     * Filled from the URL that UploadTask returns, and sent as the video file field by
     * sendUploadRequest. Until onPostExecute runs it is the empty string.
     */
    private String uploadedUrl = "";

    /**
     * Only read by cancelPendingCallbacks, which cancels it when it is not null.
     */
    private StubUploadTask asyncUploadTask;
    /**
     * Whether the publish request has been sent to the server
     */
    private boolean requestInFlight = false;
    /**
     * Every notification here joins this group, is marked as its summary and uses this channel id.
     * showUploadNotification creates the channel on API 26 and above.
     */
    String notificationGroup = AppConstants.groupKey;
    String notificationChannelId = "Custom_notify";
    /**
     * Index into MyApplication.feedNews, read from the intent, where -1 means none. After a
     * successful publish, the item at this index is removed and its cached mp4 file is deleted.
     */
    private int clickedPosition = -1;

    public UploadService() {
        // The name labels the IntentService worker thread.
        super("UploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before any start command arrives, so network changes are seen for the
        // service's whole life. cancelUpload unregisters it.
        registerConnectivityReceiver();
        // Initialized here because sendUploadRequest and handleUploadResponse read the user's id,
        // token and profile through UserPrefs.getInstance().
        UserPrefs.initialize(getApplicationContext());
        UserPrefs.getInstance().getUserId();
    }

    /**
     * Both are created by scheduleUploadCheck. Keeping them in fields lets cancelPendingCallbacks
     * remove a start that is still pending.
     */
    Runnable progressRunnable;
    Handler handler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every extra is read without a null check, so the starting intent must carry a Bundle
        // with all these keys. KEY_FILE must hold a serializable list whose first element is a
        // File, or the cast throws.
        String videoFileId = intent.getExtras().getString("KEY_ID");
        File videoFile = (File) ((ArrayList<?>) intent.getSerializableExtra("KEY_FILE")).get(0);
        videoTitle = intent.getExtras().getString("KEY_TITLE");
        String episodeTitle = intent.getExtras().getString("KEY_ETITLE");
        String desc = intent.getExtras().getString("KEY_DESC");
        hashtags = intent.getExtras().getString("KEY_HASHTAGS");
        mentions = intent.getExtras().getString("KEY_MENTIONS");
        soundId = intent.getExtras().getString("KEY_SOUND_ID");
        categoryId = intent.getExtras().getString("KEY_GENRE_ID");
        duration = intent.getExtras().getInt("KEY_DURATION");
        allowComments = intent.getExtras().getBoolean("KEY_ALLOW_COMMENTS");
        publishType = intent.getExtras().getString("KEY_PUBLISH_TYPE");
        watchType = intent.getExtras().getString("KEY_WATCH_TYPE");
        String videoFileName = intent.getExtras().getString("KEY_VIDEO_FILE_NAME");
        originalSoundId = intent.getExtras().getString("KEY_ORIGINAL_SOUND_ID");
        String saveImagePath = intent.getExtras().getString("KEY_IMAGE_PATH");
        String selectedImageLength = intent.getExtras().getString("KEY_SELECTED_IMAGE_TYPE");
        // The upload source is built from this Uri, which startUploadTask wraps in a
        // UriUploadSource.
        videoUri = Uri.parse(intent.getExtras().getString("KEY_VIDEO_URI"));
        clickedPosition = intent.getExtras().getInt("KEY_CLICKED_POSITION");
        // Any setup exception is ignored. If tusUploader is then still null, the call in
        // doInBackground throws, is caught there and goes to handleUploadError.
        try {
            SharedPreferences pref = getSharedPreferences("tus3", Context.MODE_PRIVATE);
            tusUploader = new TusClient();
            tusUploader.setUploadCreationURL(new URL(BuildConfig.BASE_URL + "files/"));
            tusUploader.enableResuming(new TusPreferencesURLStore(pref));
        } catch (Exception e) {
        }
        // Order matters. The thumbnail must exist before the publish body is built, and
        // notificationBuilder must exist before UploadTask.onPreExecute calls notify on it.
        prepareThumbnail(saveImagePath, selectedImageLength);
        showUploadNotification(videoTitle);
        scheduleUploadCheck();
        // With START_NOT_STICKY the system does not recreate the service after killing the
        // process, so an interrupted upload is only restarted when the app starts the service
        // again.
        return START_NOT_STICKY;
    }

    /**
     * Posts startUploadTask with no delay to a Handler on the calling thread's looper, so the task
     * starts on the next loop pass. The connectivity receiver calls this again after removing
     * pending callbacks, which starts a fresh UploadTask when the network returns.
     */
    public void scheduleUploadCheck() {
        handler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                startUploadTask();
            }
        };

        handler.postDelayed(progressRunnable, 0);
    }


    private class StubUploadTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... voids) {
            throw new AbstractMethodError();
        }
    }

    /**
     * Runs the chunked upload off the main thread. Each progress value is a pair of bytes sent and
     * total size, and the result is the final upload URL, or null when an exception was caught.
     */
    private class UploadTask extends AsyncTask<Void, Long, URL> {
        private Exception exception;
        private TusClient tusUploader;
        private TusUpload uploadSource;
        private UploadService service;

        public UploadTask(UploadService service, TusClient tusUploader,
                          TusUpload uploadSource) {
            this.service = service;
            this.tusUploader = tusUploader;
            this.uploadSource = uploadSource;
        }

        @Override
        protected URL doInBackground(Void... params) {
            try {
                final TusUploader uploadStream;
                // The stream comes from the client set up in onStartCommand, including its resume
                // store. The size read next is the denominator for every progress update.
                uploadStream = tusUploader.resumeOrCreateUpload(uploadSource);
                long uploadStreamLength = uploadSource.getSize();
                uploadStream.getOffset();
                // A chunk is 1024 × 1024 = 1,048,576 bytes, so a 10,000,000-byte video takes about
                // 10 uploadChunk calls, each followed by one progress update.
                uploadStream.setChunkSize(1024 * 1024);
                // The loop stops when uploadChunk returns 0 or less, or when the task is
                // cancelled. A cancelled AsyncTask delivers onCancelled instead of onPostExecute,
                // so onUploadFinished is not reached.
                while (!isCancelled() && uploadStream.uploadChunk() > 0) {
                    publishProgress(uploadStream.getOffset(), uploadStreamLength);

                }
                uploadStream.finish();
                return uploadStream.getUploadURL();
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
                cancel(true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handleUploadError();
                    }
                });

                // Records the failure message as a custom key, which is attached to later crash
                // reports.
                FirebaseCrashlytics.getInstance().setCustomKey("UploadException", e.getMessage());

            }
            return null;
        }

        @Override
        protected void onPostExecute(URL result) {
            uploadedUrl = result.toString();
            onUploadFinished(result.toString());
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            long bytesUploaded = values[0];
            long totalBytes = values[1];
            // Example: 3,145,728 of 10,485,760 bytes gives 0.3 × 100 = 30. Dividing as double
            // keeps the ratio from truncating to 0, and the int cast drops the fraction, so 29.9
            // shows as 29.
            int percentage = (int) (((double) bytesUploaded / totalBytes) * 100);
            service.setUploadProgress(percentage);
        }

        @Override
        protected void onCancelled() {
            if (exception != null) {
                exception.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            service.setUploadProgress(0);
            MyApplication.isUploadPending = true;
            uploadInProgress = true;
            MyApplication.isVideoUploading = true;
            progress = 0;
            notificationBuilder
                    .setContentTitle(videoTitle)
                    .setOngoing(true)
                    .setContentText("0%")
                    .setAutoCancel(false)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setProgress(100, 0, false)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationManager.notify(notificationId,
                    notificationBuilder.build());
        }
    }

    /**
     * Receives the upload URL. A non-empty result shows an indeterminate "Processing the video"
     * notification, then sends the publish request unless one is already in flight. An empty
     * result is handled as a failed upload. The broadcast and notification are only updated when
     * NetworkUtils reports a network, but the publish attempt is not gated by that check here.
     */
    private void onUploadFinished(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                // At 100 the connectivity receiver only rebroadcasts progress and does not restart
                // the upload, so a network change during publishing does not resend the video.
                progress = 100;
                if (NetworkUtils.isNetworkAvailable(this)) {
                    sendProgressBroadcast(progress, true, "", false);
                    if (notificationBuilder != null) {
                        notificationBuilder
                                .setContentTitle(videoTitle)
                                .setContentText("Processing the video")
                                .setAutoCancel(true)
                                .setProgress(100, 0, true)
                                .setOngoing(true)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                        if (notificationManager != null) {
                            notificationManager.notify(notificationId,
                                    notificationBuilder.build());
                        }
                        // Drops any restart that is still scheduled, since the video bytes are
                        // already uploaded.
                        cancelPendingCallbacks();
                    }
                }

                // hit api after video upload request
                if (!requestInFlight) {
                    startUploadIfConnected();
                }
            } else {
                // Online, this shows the same broadcast and notification as handleUploadError.
                // Offline, nothing is shown from here.
                MyApplication.isUploadPending = false;
                if (NetworkUtils.isNetworkAvailable(this)) {
                    sendProgressBroadcast(progress, true, "error", false);
                    if (notificationBuilder != null) {
                        notificationBuilder
                                .setContentTitle(videoTitle)
                                .setContentText("Upload error")
                                .setAutoCancel(true)
                                .setProgress(0, 0, false)
                                .setOngoing(false)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                        if (notificationManager != null) {
                            notificationManager.notify(notificationId,
                                    notificationBuilder.build());
                        }
                        cancelPendingCallbacks();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleUploadError();
        }
    }

    /**
     * Calls the API to publish a video
     */
    public void startUploadIfConnected() {
        // The flag is set before sending, so a second onUploadFinished cannot start a duplicate
        // publish. When offline the flag stays false and only a toast appears; nothing is
        // scheduled here to retry.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            requestInFlight = true;
            sendUploadRequest();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    private void registerConnectivityReceiver() {
        // connectivityReceiver is a field initializer, so it already exists when onCreate calls
        // this.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Called from onPreExecute and onProgressUpdate. The broadcast is sent with hasInternet true,
     * which makes sendProgressBroadcast clear MyApplication.isUploadPending on every tick.
     */
    private void setUploadProgress(int progress) {
        this.progress = progress;
        showProgressNotification(progress);
        sendProgressBroadcast(this.progress, true, "", false);
    }

    /**
     * Because each progress tick clears isUploading while uploadInProgress stays true, a reconnect
     * after a tick at, for example, 40% matches the second clause below. Pending callbacks are
     * then dropped, the running UploadTask is cancelled and scheduleUploadCheck starts a new one.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // hasNetwork checks the active network directly, rather than reading the broadcast's
            // extras.
            if (hasNetwork()) {
                if (progress == 100) {
                    sendProgressBroadcast(progress, true, "", false);
                } else {
                    if ((MyApplication.isUploadPending && progress > 0 && progress < 100) || (uploadInProgress && !MyApplication.isUploadPending)) {
                        cancelPendingCallbacks();
                        if (uploadTask != null) {
                            uploadTask.cancel(false);
                        }
                        scheduleUploadCheck();
                    }
                }
            } else {
                // Only a running upload reacts to the loss. It broadcasts hasInternet false,
                // replaces the notification with "No internet" and removes any pending start.
                if (uploadInProgress) {
                    sendProgressBroadcast(progress, false, "", false);
                    showNoInternetNotification("No internet");
                    cancelPendingCallbacks();
                }
            }
        }
    };

    /**
     * Sending a broadcast for progress update
     */
    private void sendProgressBroadcast(int progress, boolean hasInternet,
                                       String message, boolean isVideoUploaded) {
        try {
            // The action string is AppConstants.appPackageName, so a receiver must register an
            // IntentFilter for that action to get these updates.
            Intent sendIntent = new Intent(AppConstants.appPackageName);
            sendIntent.putExtra("KEY_PROGRESS", progress);
            sendIntent.putExtra("KEY_TITLE", videoTitle);
            sendIntent.putExtra("KEY_HAS_INTERNET", hasInternet);
            sendIntent.putExtra("KEY_IS_VIDEO_UPLOADED", isVideoUploaded);
            // Every broadcast with hasInternet true clears MyApplication.isUploadPending.
            // KEY_SHOW_MESSAGE is "error" only when the message equals "error" ignoring case; an
            // empty or other message gives "Uploading...". hasInternet false always gives "No
            // internet", whatever the message.
            if (hasInternet) {
                MyApplication.isUploadPending = false;
                if (!TextUtils.isEmpty(message)
                        && message.equalsIgnoreCase("error")) {
                    sendIntent.putExtra("KEY_SHOW_MESSAGE",
                            "error");
                } else {
                    sendIntent.putExtra("KEY_SHOW_MESSAGE",
                            "Uploading...");
                }
            } else {
                sendIntent.putExtra("KEY_SHOW_MESSAGE",
                        "No internet");
            }
            sendBroadcast(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show Simple notification with message
     *
     * @param message for the notification
     */
    private void showFinalNotification(String message) {
        // Needs notificationBuilder and notificationManager from showUploadNotification.
        // setProgress(0, 0, false) removes the bar, and the same notificationId makes this replace
        // the progress notification.
        Uri webUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder
                .setContentTitle(videoTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setProgress(0, 0, false)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(webUri)
                .setOnlyAlertOnce(false)
                .setChannelId(notificationChannelId)
                .setGroup(notificationGroup)
                .setOngoing(false)
                .setGroupSummary(true);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private void showNoInternetNotification(String message) {
        // The notification is cancelled first and then posted again, so it appears as a fresh
        // notification rather than an in-place update.
        notificationManager.cancel(notificationId);
        Uri webUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder
                .setContentTitle(videoTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setProgress(100, 0, true)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setSound(webUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId(notificationChannelId)
                .setGroup(notificationGroup)
                .setOngoing(false)
                .setGroupSummary(true);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Showing notification with the upload progress
     *
     * @param percentage of the upload
     */
    private void showProgressNotification(int percentage) {
        // Called on every progress tick. The percentage both labels the text, with 30 giving
        // "30%", and fills the 0 to 100 bar.
        Uri webUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder
                .setContentTitle(videoTitle)
                .setContentText(percentage + "%")
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, percentage, false)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setSound(webUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId(notificationChannelId)
                .setGroup(notificationGroup)
                .setOngoing(true)
                .setGroupSummary(true);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Call this method to un register connectivityReceiver receiver
     */
    private void unregisterConnectivityReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps repeated calls to cancelUpload from crashing.
        try {
            if (connectivityReceiver != null) {
                this.unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendUploadRequest() {
        try {
            // The body combines the fields set in onStartCommand and prepareThumbnail with the
            // user's details from UserPrefs. It is posted once, with a 2-minute timeout.
            JSONObject jObject = new JSONObject();
            jObject.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jObject.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            jObject.put(AppConstants.titleKey, videoTitle);
            jObject.put(AppConstants.postedByKey, UserPrefs.getInstance().getUsername());
            jObject.put(AppConstants.languageParamKey, "");
            jObject.put(AppConstants.friendsTaggedKey, mentions);
            jObject.put(AppConstants.hashTagsKey, hashtags);
            // onPostExecute must have set this first, or the initial empty string is sent.
            jObject.put(AppConstants.videoFileKey, uploadedUrl);
            jObject.put(AppConstants.userPicKey, UserPrefs.getInstance().getUserImage());
            jObject.put(AppConstants.allowCommentsKey, allowComments);
            jObject.put(AppConstants.privacyKey, watchType);
            jObject.put(AppConstants.soundIdKey, soundId);
            jObject.put(AppConstants.categoriesKey, categoryId);
            jObject.put(AppConstants.durationKey, duration);
            jObject.put(AppConstants.platformKey, AppConstants.platformAndroid);
            jObject.put(AppConstants.contentStatusKey, publishType);
            jObject.put(AppConstants.originalSoundIdKey, originalSoundId);
            jObject.put(AppConstants.userVerifiedKey, true);
            jObject.put(AppConstants.userVerifiedKey, UserPrefs.getInstance().isVerified());
            jObject.put(AppConstants.deviceLangKey, DeviceUtils.getDeviceLanguage());
            jObject.put(AppConstants.deviceCountryKey, DeviceUtils.getDeviceCountry());
            jObject.put(AppConstants.userLevelKey, UserPrefs.getInstance().getExtraValue());
            jObject.put(AppConstants.userTypeKey, UserPrefs.getInstance().getUserType());
            jObject.put(AppConstants.thumbImageKey, thumbnailBase64);

            // Set here as well, so any caller of this method blocks a second publish from
            // onUploadFinished.
            requestInFlight = true;
            Request<JSONObject> request = new JsonObjectRequest(
                    1, AppConstants.publishVideoUrl, jObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                // handleUploadResponse then decides whether requestInFlight stays
                                // true or goes back to false.
                                requestInFlight = true;
                                handleUploadResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            // Resetting the flag lets a later onUploadFinished call publish again.
                            // No retry is started from this listener.
                            requestInFlight = false;
                            NetworkResponse networkResponse = error.networkResponse;
                            if (error instanceof ServerError && networkResponse != null) {
                                try {
                                    // A server error's body is decoded with the charset named in
                                    // the response headers, defaulting to utf-8.
                                    String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            error.printStackTrace();
                            handleUploadError();
                        }
                    }
            ) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Sent with the request: the JSON content type and an authorization value from
                    // HeaderUtils.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AppConstants.contentTypeHeader,
                            AppConstants.jsonContentType);
                    params.put(AppConstants.authorizationHeader, HeaderUtils.getAuthToken());
                    return params;
                }
            };
            // The timeout is 120000 ms, which is 2 minutes. Zero retries with a 1.0 backoff mean a
            // timed-out publish goes once to onErrorResponse and is not resent.
            request.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0F));
            // Each publish is added to a queue obtained from RequestQueueHolder.newRequestQueue
            // for this context.
            RequestQueueHolder.newRequestQueue(this).add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A started service only; binding returns no interface.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isUploadActive is still true here only if no successful response cleared it. In that
        // case the notification is removed and the receiver is unregistered.
        if (MyApplication.isVideoUploading) {
            cancelUpload();
        }
    }

    private void cancelUpload() {
        // Removes the notification, clears the local flag and both static flags, then drops
        // pending callbacks and unregisters the connectivity receiver.
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
        uploadInProgress = false;
        MyApplication.isUploadPending = false;
        MyApplication.isVideoUploading = false;
        cancelPendingCallbacks();
        unregisterConnectivityReceiver();
    }

    private void cancelPendingCallbacks() {
        try {
            // Removes a start that scheduleUploadCheck posted but that has not run yet.
            if (progressRunnable != null && handler != null) {
                handler.removeCallbacks(progressRunnable);
            }
            if (asyncUploadTask != null) {
                asyncUploadTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartService = new Intent(getApplicationContext(),
                this.getClass());
        restartService.setPackage(getPackageName());
        super.onTaskRemoved(rootIntent);
        // Broadcasts the com.android.ServiceStopped action when the user removes the app's task.
        sendBroadcast(new Intent("com.android.ServiceStopped"));
    }

    /**
     * Check if the device has the network connection
     *
     * @return true if device has the network connection
     */
    private boolean hasNetwork() {
        // True only if there is an active network whose isConnected is true. No active network
        // gives false, and a null ConnectivityManager is caught and also gives false.
        boolean hasNetwork = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null
                    && activeNetworkInfo.isConnected())
                hasNetwork = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return hasNetwork;
    }

    /**
     * Called when upload failed due to some error
     */
    private void handleUploadError() {
        // Runs on the main thread; UploadTask posts it there. Online, the bar
        // is removed; offline, an indeterminate bar is shown. Both branches broadcast hasInternet
        // true with "error". If notificationBuilder is null, it returns before cancelling pending
        // callbacks.
        MyApplication.isUploadPending = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            sendProgressBroadcast(progress, true, "error", false);
            if (notificationBuilder == null) {
                return;
            }
            notificationBuilder
                    .setContentTitle(videoTitle)
                    .setContentText("Upload error")
                    .setAutoCancel(true).setProgress(0, 0, false)
                    .setOngoing(false)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            if (notificationManager != null) {
                notificationManager.notify(notificationId,
                        notificationBuilder.build());
            }
        } else {
            sendProgressBroadcast(progress, true, "error", false);
            if (notificationBuilder == null) {
                return;
            }
            notificationBuilder
                    .setContentTitle(videoTitle)
                    .setContentText("Upload error")
                    .setAutoCancel(true).setProgress(100, 0, true)
                    .setOngoing(false)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            if (notificationManager != null) {
                notificationManager.notify(notificationId,
                        notificationBuilder.build());
            }
        }
        cancelPendingCallbacks();
    }

    public void startUploadTask() {
        // Builds a new UploadSource and UploadTask on every call, so a restart after reconnecting
        // opens a fresh stream through tusUploader. An exception while building the source is only
        // logged, and no notification changes.
        try {
            TusUpload source = new TusAndroidUpload(videoUri, this);
            uploadTask = new UploadTask(UploadService.this, tusUploader, source);
            uploadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareThumbnail(String saveImagePath, String selectedLength) {
        // A null selectedLength throws NullPointerException, which is caught and leaves
        // thumbnailBase64 null.
        try {
            File imageFile;
            // For "gallery", saveImagePath is used as a plain file path. Otherwise it is parsed as
            // a URI, and only its path part is decoded.
            if (selectedLength.equalsIgnoreCase("gallery")) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(saveImagePath, bmOptions);
                Bitmap photo = (BitmapFactory.decodeFile(saveImagePath));
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 100 keeps full JPEG quality for gallery images, which makes a larger
                // Base64 string in the request body.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                if (photo != null) {
                    // The decoded bitmap is also shared through MyApplication.placeholderBitmap.
                    MyApplication.placeholderBitmap = photo;
                }
                thumbnailBase64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);

            } else {
                Uri myUri = Uri.parse(saveImagePath);
                File file = new File(myUri.getPath());
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                imageFile = new File(file.getPath());
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
                // Asks the media scanner to index the file. The completion callback does nothing,
                // and the decode below does not wait for the scan.
                MediaScannerConnection.scanFile(this, new String[]{myUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
                Bitmap photo = (BitmapFactory.decodeFile(file.getAbsolutePath()));
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 10 makes the JPEG, and so the Base64 thumbnail sent in the publish body,
                // much smaller than the quality-100 gallery branch.
                photo.compress(Bitmap.CompressFormat.JPEG, 10, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                thumbnailBase64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                if (photo != null) {
                    MyApplication.placeholderBitmap = photo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUploadNotification(String videoTitle) {
        try {
            try {
                long time = System.currentTimeMillis();
                // Casting the millisecond clock to int keeps only its low 32 bits, so the id may
                // be negative. It only has to differ between uploads.
                notificationId = (int) time;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            // Intents that differ in action do not match as PendingIntents. A per-upload action
            // therefore keeps each upload's content intent separate even though all use request
            // code 0.
            notificationIntent.setAction("com.cylelix.shortvideoapp" + notificationId);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(notificationIntent);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // FLAG_ONE_SHOT lets a tap open SplashActivity only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            Uri webUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.mipmap.ic_app_icon_round)
                    .setContentTitle(videoTitle)
                    .setContentText("0%")
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setSound(webUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setChannelId(notificationChannelId)
                    .setGroup(notificationGroup)
                    .setGroupSummary(true)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent).setStyle(inboxStyle).setProgress(100, 0, false);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26. Creating a channel with an existing id
            // does not reset the user's settings. Because the channel's sound is set to null, the
            // builder's setSound has no audible effect on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(notificationChannelId, "Announcements & Updates", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription("You will be notify on updates");

                mChannel.setSound(null, null);
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationManager.notify(notificationId,
                    notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a JSON body whose status is exactly "success" counts as published. An empty body, a
     * body without status or a parse error resets requestInFlight so a later publish can go out.
     * Any other status shows a try-again message and leaves requestInFlight true.
     */
    public void handleUploadResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject responseJSON = new JSONObject(response);
                if (responseJSON.has("status")) {
                    String uploadingStatus = responseJSON.getString("status");
                    if (!TextUtils.isEmpty(uploadingStatus) && !uploadingStatus.equals("null")
                            && uploadingStatus.equals("success")) {
                        EventLogger.userMentions(getApplicationContext(), UserPrefs.getInstance().getUserId(), UserPrefs.getInstance().getMentionedUserIds());
                        requestInFlight = true;
                        uploadInProgress = false;
                        MyApplication.isUploadPending = false;
                        MyApplication.isVideoUploading = false;
                        progress = 0;
                        // isVideoUploaded true, together with progress 0, tells receivers that the
                        // post is now published.
                        sendProgressBroadcast(progress, true, "", true);
                        cancelUpload();
                        showFinalNotification(getResources().getString(R.string.video_uploaded_successfully));
                        soundId = "";
                        FenriroSdkBootstrap.initialize();
                        // The bounds check keeps an index past the end of feedNews from throwing.
                        // The cached file is named from the item's content id plus ".mp4" in the
                        // external cache directory.
                        if (clickedPosition != -1 && clickedPosition<MyApplication.feedNews.size() && MyApplication.feedNews.get(clickedPosition) != null) {
                            File file=new File(getExternalCacheDir(), MyApplication.feedNews.get(clickedPosition).getContentID()+".mp4");
                            if (file.exists()) {
                                file.delete();
                            }
                            MyApplication.feedNews.remove(clickedPosition);
                        }
                        // onDestroy then skips cancelUpload, because isUploadActive was already
                        // cleared above.
                        stopSelf();
                    } else {
                        sendProgressBroadcast(progress, true, "error", false);
                        showFinalNotification(getResources().getString(R.string.something_went_wrong_please_try_again));
                    }
                } else {
                    requestInFlight = false;
                }
            } else {
                requestInFlight = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestInFlight = false;
        }
    }
}
