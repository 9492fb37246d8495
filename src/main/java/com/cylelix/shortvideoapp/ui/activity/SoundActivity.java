/*
 * Shows one sound's detail page: it loads the sound's data and a paged grid of videos that use it,
 * lets the user preview the audio, favourite or follow it, and hands the audio to the
 * video-creation flow. soundType splits everything into two paths. The cylelixAudioType kind streams
 * audioUrl through MediaPlayer and downloads an mp3, trimmed in AudioTrimActivity when longer than
 * 15 seconds, before creation. The other kind plays an audio track already extracted into the
 * cache, or else streams soundUrl through the ExoPlayer and, when used, downloads and remuxes
 * that video into audio first. Network work runs in AsyncTask subclasses whose onPostExecute feeds
 * the public on...Loaded and on...Result handlers on the main thread. Shared flags such as
 * isPlaying, firstPlay, usingExoPlayer, loadedVideoCount and isLoading tie together the click
 * handler, the player callbacks, the 10 ms progress loop and the scroll-driven pager.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.MediaRemuxer;
import com.cylelix.shortvideoapp.utils.ToastHelper;
import com.cylelix.videoeditor.FenriroSdkBootstrap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.ItemVideoAdapter;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import unnamed.TrackData;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.exoplayer2.Player;

/**
 * Implements the adapter's video-click callback and one View.OnClickListener that switches on view
 * id for every control. A new button must both be registered in bindViews and get a case in
 * onClick, or its taps are ignored.
 */
public class SoundActivity extends LocaleActivity implements ItemVideoAdapter.OnVideoClickListener, View.OnClickListener {

    private FrameLayout frameLayout;
    private RelativeLayout backArrowLayout, useSoundButton;
    private LinearLayout actionBarTitleLayout, favouriteButton, buttonsLayout, playPauseLayout;
    private ImageView optionsMenuIcon, favouriteIcon, soundThumb, playPauseIcon;
    private TextView favouriteLabel, followButton;
    /**
     * isFavourite and isFollowing mirror the server state shown on the buttons and are flipped
     * before the request is sent, so they can run ahead of the server until the result handler
     * confirms or reverts them. isPlaying is the user's intended play state: the play button
     * toggles it, and the streaming player's ready callback reads it to decide whether to start.
     */
    private boolean isFavourite = false, isFollowing = false, isPlaying = false;
    private TextView soundNameText, artistText, videosCountText;

    private RecyclerView videosList;
    private NestedScrollView scrollView;
    GridLayoutManager gridLayoutManager;
    private LinearLayout noRecordsLayout, playPauseButton;
    /**
     * Accumulates every page and is never cleared here, so each new page is appended to the same
     * list object that the adapter shows and that VideosFeedActivity receives on a tap.
     */
    private ArrayList<FeedNewsBeen> videoList = new ArrayList<>();
    private ItemVideoAdapter adapter;
    /**
     * loadedVideoCount counts the items appended so far and is sent as the start index of the next
     * page request. Example: after two full pages of 20 it is 40, so the third request asks for
     * items from index 40.
     */
    private int loadedVideoCount = 0, requestPage;
    /**
     * refreshVideoList reads firstLoad to choose between creating the adapter and grid manager and
     * only notifying the adapter that already exists.
     */
    private boolean firstLoad = true;
    private String soundId = "", audioUrl = "", accountToken;
    /**
     * hasMoreVideos turns false once a page returns fewer than 20 items, or none. isLoading is set
     * in the fetch tasks' onPreExecute and cleared at the end of the response handlers, so the
     * scroll listener never starts a second page request while one is in flight.
     */
    private boolean hasMoreVideos = true, isLoading = false;

    /**
     * The seek bar counts in 10 ms steps: its max is duration / 10 and its progress is position /
     * 10, so a 30 000 ms sound gives a max of 3000 and 12 000 ms played gives progress 1200.
     */
    private SeekBar seekBar;
    /**
     * handler runs the progress loop on the main thread. progressUpdater holds the runnable most
     * recently posted, so preparePlayer can remove it before building a new player.
     */
    private Handler handler;
    private Runnable progressUpdater;
    private TextView seekTimeText;

    private MediaPlayer mediaPlayer;
    /**
     * firstPlay stays true until a preparation that auto-starts playback, the first one or a
     * rebuild by resumePlayback; other rebuilt players wait paused. playbackCompleted is set by
     * the completion callbacks so that the next resume puts the bar back at 0 instead of reading
     * the old position.
     */
    private boolean firstPlay = true, playbackCompleted = false;
    /**
     * progressDialog is shown by LoadOriginalSoundTask and is also dismissed by
     * checkPermissionAndDownload. loadingDialog covers player preparation and the streaming
     * player's first buffering.
     */
    ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;
    /**
     * Cache file names. downloadedMp3Name is the downloaded catalogue mp3 and trimmedFileName is
     * the trim screen's output; both are rebuilt from soundId in onCreate. fileName is the
     * temporary downloaded video and audioFileName is the audio remuxed from it; audioFileName is
     * rebuilt from originalSoundId in onCreate. All of them live in getExternalCacheDir, and scans
     * match them case-insensitively.
     */
    private String downloadedMp3Name = "sound.mp3", soundTitle = "", soundType = "", originalSoundId = "",
            soundUrl = "", fileName = CylelixAppConstants.originalVideoName + ".mp4", audioFileName = CylelixAppConstants.cylelixOriginalType + ".mp3",
            trimmedFileName = "trimmed.mp3", thumbUrl = "";
    private Dialog downloadDialog;
    /**
     * durationSecs comes from duration_in_secs and decides trimming: a sound longer than 15
     * seconds goes through AudioTrimActivity. lyricStartTime is only forwarded to that screen.
     */
    private int durationSecs = 0, lyricStartTime = 0;
    /**
     * hasExtractedAudio means audioFileName is in the cache. useAfterExtract makes
     * ExtractAudioTask start video creation instead of preview playback. usingExoPlayer picks
     * which player object every playback, seek, pause and release method touches, so it has to
     * change together with the player that preparePlayer actually builds.
     */
    private boolean hasExtractedAudio, useAfterExtract, usingExoPlayer;
    private SimpleExoPlayer exoPlayer;
    SimpleCache bandwidthMeter;

    /**
     * Looks for downloadedMp3Name in the external cache. When the file is found, the download is
     * skipped and startUseSound runs at once. Otherwise DownloadSoundTask fetches url, and its
     * onPostExecute calls startUseSound. The use-sound click sets downloadedMp3Name just before
     * calling this, and the check depends on that.
     */
    private void prepareAudioFile(String url) {
        boolean fileExists = false;
        File soundDir = getExternalCacheDir();
        File[] files = soundDir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(downloadedMp3Name)) {
                    fileExists = true;
                }
            }
        } else {
            fileExists = false;
            downloadIfConnected(this, url);
            return;
        }

        if (!fileExists) {
            downloadIfConnected(this, url);
        } else {
            File file = new File(getExternalCacheDir(), downloadedMp3Name);
            Uri uri = Uri.fromFile(file);
            String tempSoundId = CylelixAppConstants.fenriroSoundIdKey;
            startUseSound();
        }
    }

    /**
     * Runs the mp3 download on the AsyncTask executor. The task's completion continues the flow in
     * startUseSound, so the caller does nothing afterwards.
     */
    private void downloadSound(Context context, String url) {
        new DownloadSoundTask(context).execute(url);
    }

    /**
     * When offline, ToastHelper's alternate toast is shown and nothing is downloaded, so the
     * use-sound flow stops here without any further callback.
     */
    private void downloadIfConnected(Context context, String url) {
        if (NetworkUtils.isConnected(context)) {
            downloadSound(context, url);
        } else {
            ToastHelper.showAltToast(context);
        }
    }

    /**
     * Formats whole seconds as zero-padded mm:ss. Example: 125 gives minutes 2 and secs 5, so
     * "02:05"; 600 gives "10:00"; 0 gives "00:00". Minutes are never wrapped into hours, so 6000
     * seconds gives "100:00".
     */
    private String formatTime(int seconds) {
        String soundTime = "00:00";
        int minutes = seconds / 60;
        int secs = seconds % 60;
        soundTime = minutes != 0 ? (minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes))
                : "00";
        soundTime += ":";
        soundTime += secs != 0 ? (secs < 10 ? "0" + String.valueOf(secs) : String.valueOf(secs))
                : "00";

        return soundTime;
    }

    /**
     * Starts the chain for the non-catalogue sound's video: requestDownload, then
     * downloadIfPermitted checks connectivity, startDownload, checkPermissionAndDownload checks
     * storage permission, then DownloadVideoTask and finally ExtractAudioTask.
     */
    private void requestDownload(String url) {
        downloadIfPermitted(url);
    }

    private void downloadIfPermitted(String url) {
        if (NetworkUtils.isConnected(this)) {
            startDownload(url);
        } else {
            ToastHelper.showAltToast(this);
        }
    }

    /**
     * Reads the launch extras. soundType chooses between the two sound kinds in onCreate, and
     * soundUrl is the video address that the non-catalogue kind streams or downloads. This must
     * run before anything compares soundType, because every soundType check calls a method on it.
     */
    private void readIntentExtras() {
        soundId = getIntent().getStringExtra(CylelixAppConstants.soundIdParamKey);
        audioUrl = getIntent().getStringExtra(CylelixAppConstants.soundPathKey);
        soundType = getIntent().getStringExtra(CylelixAppConstants.soundTypeKey);
        originalSoundId = getIntent().getStringExtra(CylelixAppConstants.originalSoundIdParamKey);
        String uniqueId = getIntent().getStringExtra(CylelixAppConstants.contentUniqueIdKey);
        soundUrl = getIntent().getStringExtra(CylelixAppConstants.videoFileParamKey);
    }

    /**
     * Requests the non-catalogue sound's data and its next page of videos through FetchSoundTask,
     * which posts originalSoundId and loadedVideoCount to getOriginalSoundUrl.
     */
    private void fetchOriginalSound() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            new FetchSoundTask()
                    .execute(CylelixAppConstants.getOriginalSoundUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Builds the polling loop that keeps the seek bar and the remaining-time label in step with
     * whichever player usingExoPlayer selects. Each run reads position and duration in
     * milliseconds: at 12 000 of 30 000 it sets progress 1200 and the label to formatTime(18),
     * which is "00:18".
     */
    private Runnable createProgressUpdater() {
        return new Runnable() {
            @Override
            public void run() {
                if (!usingExoPlayer) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                        int val = mediaPlayer.getCurrentPosition() / 10;
                        seekBar.setProgress(val);
                        seekTimeText.setText(formatTime((int) Math.floor(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000));
                    } else if (mediaPlayer != null && !mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
                        releaseMediaPlayer();
                        preparePlayer();
                        seekBar.setProgress(0);
                        handler.removeCallbacks(this);
                    }
                } else {
                    if (exoPlayer != null && exoPlayer.isPlaying() && exoPlayer.getCurrentPosition() < exoPlayer.getDuration()) {
                        int val = (int) (exoPlayer.getCurrentPosition() / 10);
                        seekBar.setProgress(val);
                        seekTimeText.setText(formatTime((int) Math.floor(exoPlayer.getDuration() - exoPlayer.getCurrentPosition()) / 1000));
                    } else if (exoPlayer != null && !exoPlayer.isPlaying() && exoPlayer.getCurrentPosition() == exoPlayer.getDuration()) {
                        releaseExoPlayer();
                        preparePlayer();
                        seekBar.setProgress(0);
                        handler.removeCallbacks(this);
                    }
                }
                // Reposts itself every 10 ms, one seek bar step, whatever branch ran above. The
                // loop ends only when a removeCallbacks call on this runnable, as in preparePlayer
                // through progressUpdater, catches it while it is pending.
                handler.postDelayed(this, 10);
            }
        };
    }

    /**
     * Requests the catalogue sound's details and its next page of videos for soundId from
     * getSoundByIdUrl through LoadOriginalSoundTask. The same call serves the first load in
     * onCreate and every later page requested by the scroll listener.
     */
    private void fetchSoundDetails() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            new LoadOriginalSoundTask()
                    .execute(CylelixAppConstants.getSoundByIdUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Sounds longer than 15 seconds go to AudioTrimActivity with request code 1, and the trimmed
     * file comes back through onActivityResult. Shorter sounds go straight to video creation with
     * the downloaded mp3. Example: durationSecs 30 opens the trim screen, while durationSecs 15
     * does not. The extras carry the cache file names that the trim screen reads and writes, plus
     * the labels, thumbnail and lyric offset.
     */
    private void startUseSound() {
        if (durationSecs > 15) {
            Intent intent = new Intent(SoundActivity.this, AudioTrimActivity.class);
            if (soundType.equalsIgnoreCase(CylelixAppConstants.cylelixAudioType)) {
                intent.putExtra("DownloadedMP3", downloadedMp3Name);
                intent.putExtra("SoundID", soundId);
                intent.putExtra("SoundTitle", soundNameText.getText().toString());
                intent.putExtra("SoundSubTitle", artistText.getText().toString());
                intent.putExtra("TrimmedMP3", trimmedFileName);
                intent.putExtra("ThumbImage", thumbUrl);
                intent.putExtra("lyricStartTime", lyricStartTime);
                intent.putExtra("SoundType", CylelixAppConstants.cylelixAudioType);
            }
            startActivityForResult(intent, 1);
        } else {
            Uri uri = Uri.fromFile(new File(getExternalCacheDir(), downloadedMp3Name));
            String soundId = CylelixAppConstants.fenriroSoundIdKey;
            startVideoCreation(soundTitle, uri);

        }
    }

    /**
     * Checks login again before handing off. A user counts as signed in only when isLoggedIn is
     * true and the user id is neither empty nor "0"; otherwise SignUpPopupActivity opens and
     * nothing else happens. For a signed-in user, a camera event is logged with source
     * "SoundDetail", then the title and the audio uri are wrapped in a new TrackData with a random UUID
     * and passed to the video editor's startVideoCreation.
     */
    private void startVideoCreation(String title, Uri uri) {
        UserPrefs.initPrefs(getApplicationContext());
        boolean signedIn = UserPrefs.getInstance().isLoggedIn();
        String userId = UserPrefs.getInstance().getUserId();
        if (!signedIn || TextUtils.isEmpty(userId) || userId.equals("0")) {
            startActivity(new Intent(SoundActivity.this, SignUpPopupActivity.class));
            return;
        }
        EventLogger.openCamera(
                SoundActivity.this,
                "SoundDetail"
        );
        FenriroSdkBootstrap.startVideoCreation(
                SoundActivity.this,
                new TrackData(
                        UUID.randomUUID(),
                        title,
                        uri
                )
        );

    }

    /**
     * Reads the account from the completed task. An empty token, or the literal text "null", gets
     * a generic retry toast. A thrown ApiException is caught: its code is logged and the same toast is shown.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            accountToken = account.getEmail();
            String email = account.getDisplayName();
            if (!TextUtils.isEmpty(accountToken) && accountToken != null && !accountToken.equals("null")) {

            } else {
                ToastHelper.showToast(SoundActivity.this, "Sorry, there was an error, please try again");
            }

        } catch (ApiException e) {
            e.printStackTrace();
            Log.w("ProfileActivity", "signInResult:failed code=" + e.getStatusCode());
            ToastHelper.showToast(SoundActivity.this, "Sorry, there was an error, please try again");
        }

    }

    /**
     * Builds the player for the current sound kind and resets the UI around it. The posted
     * progress loop is cleared first so it stops polling the old player. Catalogue sounds stream
     * audioUrl through MediaPlayer asynchronously. The other kind plays the cached audioFileName
     * synchronously when hasExtractedAudio is set, and otherwise streams soundUrl through the
     * ExoPlayer. In every branch playback starts by itself only while firstPlay is true; after that
     * the player is prepared and left paused.
     */
    private void preparePlayer() {
        if (handler != null)
            handler.removeCallbacks(progressUpdater);

        if (soundType.equalsIgnoreCase(CylelixAppConstants.cylelixAudioType)) {
            try {
                // The time label stays hidden until onPrepared knows the duration. The blocking
                // dialog keeps the user from pressing play again while the stream loads.
                seekTimeText.setVisibility(View.GONE);
                loadingDialog = ProgressDialog.show(SoundActivity.this, "", getResources().getString(R.string.fetching_sound));
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioUrl);
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // -38 comes from a call made while this prepare still runs; onPrepared
                        // follows, so the player is kept.
                        if (what == -38)
                            return false;
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        releaseMediaPlayer();
                        playPauseIcon.setImageResource(R.drawable.ic_play_black);
                        ToastHelper.showDefaultToast(SoundActivity.this);
                        return true;
                    }
                });
                // Prepares without blocking the main thread. The listeners set just below still
                // receive the result, because MediaPlayer delivers its callbacks later through the
                // looper of the thread that created it.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // On completion the UI goes back to the stopped state with the full
                        // duration shown, and the player rewinds to 0 so the next play starts
                        // over. playbackCompleted makes resumePlayback put the bar at 0.
                        playbackCompleted = true;
                        seekTimeText.setText(formatTime(mediaPlayer.getDuration() / 1000));
                        seekTimeText.setVisibility(View.VISIBLE);
                        seekBar.setProgress(0);
                        isPlaying = false;
                        playPauseIcon.setImageResource(R.drawable.ic_play_black);
                        mediaPlayer.seekTo(0);
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        seekTimeText.setText(formatTime(mediaPlayer.getDuration() / 1000));
                        seekTimeText.setVisibility(View.VISIBLE);
                        seekBar.setProgress(0);
                        // Example: a 45 000 ms sound gives a seek bar max of 4500 and the label
                        // "00:45".
                        seekBar.setMax(mediaPlayer.getDuration() / 10);
                        loadingDialog.dismiss();
                        // Only the first preparation auto-plays. The click that triggered it
                        // already set isPlaying to true, and setPlaying(true) starts the player
                        // and the progress loop.
                        if (firstPlay) {
                            isPlaying = true;
                            firstPlay = false;
                            playPauseIcon.setImageResource(R.drawable.ic_pause_black);
                            setPlaying(true);
                        } else {
                            isPlaying = false;
                            playPauseIcon.setImageResource(R.drawable.ic_play_black);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showDefaultToast(SoundActivity.this);
            }
        } else {
            // A cached extracted track is played from local storage. prepare() blocks until the
            // player is ready, so the duration and the seek bar can be set at once, without
            // waiting for a prepared callback.
            if (hasExtractedAudio) {
                File file = new File(getExternalCacheDir(), audioFileName);
                Uri uri = Uri.fromFile(file);
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(getApplicationContext(), uri);
                    mediaPlayer.prepare();
                    seekTimeText.setVisibility(View.VISIBLE);
                    seekTimeText.setText(formatTime(mediaPlayer.getDuration() / 1000));
                    seekBar.setProgress(0);
                    seekBar.setMax(mediaPlayer.getDuration() / 10);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playbackCompleted = true;
                            seekTimeText.setVisibility(View.VISIBLE);
                            seekTimeText.setText(formatTime(mediaPlayer.getDuration() / 1000));
                            seekBar.setProgress(0);
                            isPlaying = false;
                            playPauseIcon.setImageResource(R.drawable.ic_play_black);
                            mediaPlayer.seekTo(0);
                        }
                    });
                    if (firstPlay) {
                        isPlaying = true;
                        firstPlay = false;
                        playPauseIcon.setImageResource(R.drawable.ic_pause_black);
                        setPlaying(true);
                    } else {
                        isPlaying = false;
                        playPauseIcon.setImageResource(R.drawable.ic_play_black);
                    }
                } catch (IOException e) {
                    releaseMediaPlayer();
                    File soundDir = getExternalCacheDir();
                    File[] files = soundDir.listFiles();

                    if (files != null) {
                        for (File fl : files) {
                            if (fl.getName().equalsIgnoreCase(audioFileName)) {
                                fl.delete();
                                hasExtractedAudio = false;
                                usingExoPlayer = true;
                            }
                        }
                    }
                    e.printStackTrace();
                }
            } else {
                // Streaming branch. Any earlier ExoPlayer is passed through release() and dropped
                // before a new one is built, so the field only ever points to the newest instance.
                try {
                    seekTimeText.setVisibility(View.GONE);
                    if (exoPlayer != null) {
                        exoPlayer.release();
                        exoPlayer = null;
                    }
                    exoPlayer = new SimpleExoPlayer.Builder(getApplicationContext())
                            .build();
                    // bandwidthMeter is taken from MyApplication, not created here. The data
                    // source factory is given the app name string from resources.
                    bandwidthMeter = MyApplication.simpleCache;

                    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(getApplicationContext(), getString(R.string.app_name)));

                    CacheDataSourceFactory hlsMediaSourceFactory =
                            new CacheDataSourceFactory(
                                    bandwidthMeter, dataSourceFactory, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

                    Uri uri = Uri.parse(soundUrl);

                    ProgressiveMediaSource.Factory sourceFactoryBuilder = new ProgressiveMediaSource.Factory(hlsMediaSourceFactory);
                    ProgressiveMediaSource mediaSource = sourceFactoryBuilder.createMediaSource(uri);

                    exoPlayer.addListener(new Player.EventListener() {
                        @Override
                        public void onMediaMetadataChanged(MediaMetadata data) {
                            Player.EventListener.super.onMediaMetadataChanged(data);
                        }

                        @Override
                        public void onShuffleModeEnabledChanged(boolean enabled) {
                        }

                        @Override
                        public void onEvents(Player player, Player.Events events) {
                            Player.EventListener.super.onEvents(player, events);
                        }

                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            // 2: buffering, 4: ended, 3: ready
                            if (playbackState == Player.STATE_BUFFERING) {
                                // firstPlay stays true until a ready state arrives with isPlaying
                                // set, so buffering before that shows the loading dialog and later
                                // buffering shows none.
                                if (firstPlay) {
                                    loadingDialog = ProgressDialog.show(SoundActivity.this, "", getResources().getString(R.string.fetching_sound));
                                }
                            } else if (playbackState == Player.STATE_ENDED) {
                                // The end of the stream is handled like MediaPlayer's completion:
                                // stopped UI, full duration label, bar at 0, and playbackCompleted
                                // set for the next resume.
                                playbackCompleted = true;
                                seekTimeText.setVisibility(View.VISIBLE);
                                seekTimeText.setText(formatTime((int) (exoPlayer.getDuration() / 1000)));
                                seekBar.setProgress(0);
                                isPlaying = false;
                                playPauseIcon.setImageResource(R.drawable.ic_play_black);
                                exoPlayer.seekTo(0);
                                exoPlayer.setPlayWhenReady(false);
                            } else if (playbackState == Player.STATE_READY) {
                                // In the ready state, the user's isPlaying decides what happens.
                                // When it is set, the seek bar is sized from the duration (60 000
                                // ms gives a max of 6000), the dialog is closed and playback
                                // starts through setPlaying. Otherwise only the dialog is closed
                                // and the play icon is shown.
                                if (isPlaying) {
                                    isPlaying = true;
                                    firstPlay = false;
                                    playPauseIcon.setImageResource(R.drawable.ic_pause_black);
                                    seekTimeText.setVisibility(View.VISIBLE);
                                    seekTimeText.setText(formatTime((int) (exoPlayer.getDuration() / 1000)));
                                    seekBar.setProgress(0);
                                    seekBar.setMax((int) (exoPlayer.getDuration() / 10));
                                    if (loadingDialog.isShowing())
                                        loadingDialog.dismiss();

                                    setPlaying(true);
                                } else {
                                    if (loadingDialog.isShowing())
                                        loadingDialog.dismiss();
                                    isPlaying = false;
                                    playPauseIcon.setImageResource(R.drawable.ic_play_black);
                                }
                            }
                        }

                        @Override
                        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
                        }

                        @Override
                        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                            Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
                        }

                        @Override
                        public void onPlayWhenReadyChanged(boolean playing, int state) {
                            Player.EventListener.super.onPlayWhenReadyChanged(playing, state);
                        }

                        @Override
                        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray selections) {
                        }

                        @Override
                        public void onPlaybackParametersChanged(PlaybackParameters parameters) {
                        }

                        @Override
                        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                            Player.EventListener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                        }

                        @Override
                        public void onRepeatModeChanged(int state) {
                        }

                        @Override
                        public void onPlaybackSuppressionReasonChanged(int reason) {
                        }

                        @Override
                        public void onIsPlayingChanged(boolean enabled) {
                        }

                        @Override
                        public void onPositionDiscontinuity(int reason) {
                        }

                        @Override
                        public void onStaticMetadataChanged(List list) {
                            Player.EventListener.super.onStaticMetadataChanged(list);
                        }

                        @Override
                        public void onLoadingChanged(boolean enabled) {
                        }

                        @Override
                        public void onPlayerError(ExoPlaybackException error) {
                        }

                        @Override
                        public void onIsLoadingChanged(boolean isLoading) {
                            Player.EventListener.super.onIsLoadingChanged(isLoading);
                        }

                        @Override
                        public void onSeekProcessed() {
                        }

                        @Override
                        public void onAvailableCommandsChanged(Player.Commands commands) {
                            Player.EventListener.super.onAvailableCommandsChanged(commands);
                        }

                        @Override
                        public void onTimelineChanged(Timeline timeline, int reason) {
                        }

                        @Override
                        public void onPlaybackStateChanged(int state) {
                            Player.EventListener.super.onPlaybackStateChanged(state);
                        }
                    });
                    exoPlayer.prepare(mediaSource, true, false);

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showDefaultToast(SoundActivity.this);
                }
            }
        }
    }

    /**
     * Called once from onCreate. Sign-in results reach this activity through onActivityResult
     * under request code 100.
     */
    private void configureSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Builds the Google sign-in client; the result is not kept.
        com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso);
    }

    /**
     * Returns true when audioFileName is in the cache, matched case-insensitively. An unreadable
     * or empty cache directory gives false, which onCreate turns into the streaming player.
     */
    private boolean hasCachedAudio() {
        boolean fileExists = false;
        File soundDir = getExternalCacheDir();
        File[] files = soundDir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(audioFileName)) {
                    fileExists = true;
                }
            }
        }

        return fileExists;
    }

    private void startDownload(String url) {
        checkPermissionAndDownload(url);
    }

    /**
     * Sends the new favourite state as the text "true" or "false", which FavouriteTask parses back
     * to a boolean. The UI was already toggled in onClick, and onFavouriteResult toggles it back
     * on failure. When offline, the alternate toast appears and the toggled UI stays as it is.
     */
    private void setFavourite(String soundId, String favourite) {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            new FavouriteTask()
                    .execute(CylelixAppConstants.favouriteSoundUrl, soundId, favourite);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Same contract as setFavourite, but posts to followSoundUrl and is reconciled by
     * onFollowResult.
     */
    private void setFollow(String soundId, String follow) {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            new FollowTask()
                    .execute(CylelixAppConstants.followSoundUrl, soundId, follow);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Copies the current position into the bar and the remaining-time label before pausing, so the
     * paused screen shows the time left. Example: a position of 12 000 of 30 000 ms gives progress
     * 1200 and "00:18". Nothing happens when the player is missing or not playing.
     */
    private void pausePlayback() {
        if (!usingExoPlayer) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int val = mediaPlayer.getCurrentPosition() / 10;

                seekBar.setProgress(val);
                seekTimeText.setText(formatTime((int) Math.floor(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000));
                mediaPlayer.pause();
            }
        } else {
            if (exoPlayer != null && exoPlayer.isPlaying()) {
                int val = (int) (exoPlayer.getCurrentPosition() / 10);

                seekBar.setProgress(val);
                seekTimeText.setText(formatTime((int) Math.floor(exoPlayer.getDuration() - exoPlayer.getCurrentPosition()) / 1000));
                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(false);
                }
            }
        }
    }

    /**
     * The one switch point between resumePlayback and pausePlayback, used both by the click
     * handler and by the player callbacks.
     */
    private void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * Swaps the icon, text, text colour and background between the favourite and not-favourite
     * styles. It is called on load and on every optimistic toggle or rollback.
     */
    private void updateFavouriteUi(boolean isFavourite) {
        if (isFavourite) {
            favouriteIcon.setImageResource(R.drawable.ic_favorite_white_filled);
            favouriteLabel.setText(getString(R.string.my_favorite));
            favouriteLabel.setTextColor(getResources().getColor(R.color.white));
            favouriteButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
        } else {
            favouriteIcon.setImageResource(R.drawable.ic_favorite_inactive);
            favouriteLabel.setText(getString(R.string.add_to_favourite));
            favouriteLabel.setTextColor(getResources().getColor(R.color.heading_color_dark));
            favouriteButton.setBackground(getResources().getDrawable(R.drawable.btn_add_to_fav));
        }
    }

    private void updateFollowUi(boolean isFollowing) {
        if (isFollowing) {
            followButton.setText(getString(R.string.following));
        } else {
            followButton.setText(getString(R.string.follow));
        }
    }

    /**
     * Wires the back arrow to onClick and hides the title block and the options icon of the
     * header, so only the back arrow is active.
     */
    private void bindHeaderViews() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        actionBarTitleLayout = findViewById(R.id.llActionBarTitleProfileActivity);
        actionBarTitleLayout.setVisibility(View.GONE);
        optionsMenuIcon = findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsMenuIcon.setVisibility(View.GONE);
    }

    /**
     * Looks up the views, registers this activity as click listener for the favourite, follow,
     * play and use-sound controls, and installs the pager and seek listeners. Nested scrolling is
     * switched off on the RecyclerView so that the NestedScrollView scrolls the whole page; that
     * is why paging is driven from the scroll view below and not from the list. frameLayout and
     * the time label start hidden until data and a duration arrive.
     */
    private void bindViews() {
        videosList = findViewById(R.id.recyclerViewAllSoundsSoundActivity);
        noRecordsLayout = findViewById(R.id.llNoRecordsSoundActivity);
        videosList.setNestedScrollingEnabled(false);
        videosList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        scrollView = findViewById(R.id.nestedScrollViewSoundActivity);
        // Pager trigger. It fires on downward scrolls once scrollY plus half the list's height
        // reaches the content height minus the viewport height. Example: with content 3000 px,
        // viewport 1000 px and list 2400 px, scrollY 800 gives 1200 + 800 = 2000, which is at
        // least 2000, so the check passes.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View view = v.getChildAt(v.getChildCount() - 1);

                if (view != null) {
                    int diff = (videosList.getMeasuredHeight() / 2) + scrollY;
                    if (diff >= (view.getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        if (hasMoreVideos) {
                            if (!isLoading) {
                                // Paging needs at least one full page of 20 items loaded, more
                                // pages available, and no request in flight. The endpoint for the
                                // next request is chosen by sound kind.
                                if (videoList.size() >= 20) {
                                    if (gridLayoutManager == null) {
                                        gridLayoutManager = (GridLayoutManager) videosList.getLayoutManager();
                                    }
                                    int lastVisible = gridLayoutManager.
                                            findLastVisibleItemPosition();

                                    // load the next page when close to the end of the list
                                    if (lastVisible > (videoList.size() - 10)) {
                                        if (soundType.equalsIgnoreCase(CylelixAppConstants.cylelixAudioType)) {
                                            SoundActivity.this.fetchSoundDetails();
                                        } else {
                                            requestPage = loadedVideoCount;
                                            SoundActivity.this.fetchOriginalSound();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        soundNameText = findViewById(R.id.tvIndividualSoundNameActivitySound);
        soundThumb = findViewById(R.id.ivIndividualSoundIconActivitySound);
        artistText = findViewById(R.id.tvIndividualSoundArtistActivitySound);
        videosCountText = findViewById(R.id.tvIndividualSoundVideosCountActivitySound);
        playPauseIcon = findViewById(R.id.ivIndividualSoundPlayPauseActivitySound);
        playPauseButton = findViewById(R.id.llPlayPauseActivitySound);
        seekTimeText = findViewById(R.id.tvIndividualSoundSeekTimeActivitySound);
        favouriteLabel = findViewById(R.id.tvIndividualSoundButtonAddToFavoriteActivitySound);
        favouriteIcon = findViewById(R.id.ivIndividualSoundButtonAddToFavoriteActivitySound);
        followButton = findViewById(R.id.tvIndividualSoundButtonFollowActivitySound);
        TextView useSoundButton = findViewById(R.id.tvUseSoundActivitySound);
        favouriteButton = findViewById(R.id.llIndividualSoundButtonAddToFavoriteActivitySound);
        this.useSoundButton = findViewById(R.id.rlUseSoundActivitySound);

        favouriteButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        this.useSoundButton.setOnClickListener(this);

        seekBar = findViewById(R.id.seekBarSoundActivity);
        // Seeking happens only when the thumb is released, and the playing and paused branches do
        // the same thing. Dropping the thumb right at the end rebuilds the player instead of
        // seeking. Otherwise the player seeks to progress × 10 ms. Example: a 30 000 ms sound has
        // max 3000, and releasing at 1500 seeks to 15 000 ms, so the label reads formatTime(15),
        // "00:15".
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!usingExoPlayer) {
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        int progress = seekBar.getProgress();
                        if (seekBar.getProgress() == seekBar.getMax()) {
                            releaseMediaPlayer();
                            preparePlayer();
                            return;
                        }

                        mediaPlayer.seekTo(progress * 10);
                        int i = (int) Math.floor(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
                        seekTimeText.setText(formatTime((int) Math.floor(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000));
                    } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int progress = seekBar.getProgress();
                        if (seekBar.getProgress() == seekBar.getMax()) {
                            releaseMediaPlayer();
                            preparePlayer();
                            return;
                        }

                        mediaPlayer.seekTo(progress * 10);
                        int i = (int) Math.floor(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
                        seekTimeText.setText(formatTime((int) Math.floor(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000));
                    }
                } else {
                    if (exoPlayer != null && !exoPlayer.isPlaying()) {
                        int progress = seekBar.getProgress();
                        if (seekBar.getProgress() == seekBar.getMax()) {
                            releaseExoPlayer();
                            preparePlayer();
                            return;
                        }

                        exoPlayer.seekTo(progress * 10);
                        int i = (int) Math.floor(exoPlayer.getDuration() - exoPlayer.getCurrentPosition()) / 1000;
                        seekTimeText.setText(formatTime((int) Math.floor(exoPlayer.getDuration() - exoPlayer.getCurrentPosition()) / 1000));
                    } else if (exoPlayer != null && exoPlayer.isPlaying()) {
                        int progress = seekBar.getProgress();
                        if (seekBar.getProgress() == seekBar.getMax()) {
                            releaseExoPlayer();
                            preparePlayer();
                            return;
                        }

                        exoPlayer.seekTo(progress * 10);
                        int i = (int) Math.floor(exoPlayer.getDuration() - exoPlayer.getCurrentPosition()) / 1000;
                        seekTimeText.setText(formatTime((int) Math.floor(exoPlayer.getDuration() - exoPlayer.getCurrentPosition()) / 1000));
                    }
                }
            }
        });

        frameLayout = findViewById(R.id.frameLayoutSoundActivity);
        frameLayout.setVisibility(View.GONE);

        seekTimeText.setVisibility(View.GONE);

        buttonsLayout = findViewById(R.id.llIndividualSoundButtonsActivitySound);
        playPauseLayout = findViewById(R.id.llIndividualSoundPlayPauseActivitySound);
    }

    /**
     * Shows either the three-column grid or the no-records layout. The first call creates the
     * adapter and the layout manager. Later calls reuse them and only notify the adapter, because
     * new pages were appended to the same videoList object. frameLayout, hidden in bindViews, is
     * made visible on every call.
     */
    private void refreshVideoList() {
        if (firstLoad) {
            firstLoad = false;
            if (videoList != null && videoList.size() > 0) {
                adapter = new ItemVideoAdapter(SoundActivity.this, videoList, this);
                videosList.setAdapter(adapter);
                gridLayoutManager = new GridLayoutManager(SoundActivity.this, 3, GridLayoutManager.VERTICAL, false);
                videosList.setLayoutManager(gridLayoutManager);
                noRecordsLayout.setVisibility(View.GONE);
                videosList.setVisibility(View.VISIBLE);
            } else {
                videosList.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (videoList != null && videoList.size() > 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new ItemVideoAdapter(SoundActivity.this, videoList, this);
                    videosList.setAdapter(adapter);
                    gridLayoutManager = new GridLayoutManager(SoundActivity.this, 3, GridLayoutManager.VERTICAL, false);
                    videosList.setLayoutManager(gridLayoutManager);
                }
                noRecordsLayout.setVisibility(View.GONE);
                videosList.setVisibility(View.VISIBLE);
            } else {
                videosList.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        }
        frameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Explains a storage permission denial. OK calls checkPermissionAndDownload(soundUrl) again,
     * which asks once more, so the prompt keeps coming back until the permission is granted or the
     * user leaves. The dialog ignores touches outside it.
     */
    private void showPermissionDenied(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setTitle(title);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPermissionAndDownload(soundUrl);
                dialog.dismiss();
            }
        });
        AlertDialog alerts = alert.create();
        alerts.setCanceledOnTouchOutside(false);
        alerts.show();
    }


    /**
     * Parses the getSoundByIdUrl response. A null or empty response, a missing status, a status
     * other than "success", or a thrown JSON or number error ends in a toast or in the server's
     * message dialog. In every case isLoading is cleared at the end, so the pager can try again.
     * On success the header labels, favourite and follow state, durationSecs and lyricStartTime
     * are overwritten from data, and each list_videos entry is appended to videoList as a
     * FeedNewsBeen.
     */
    public void onSoundDetailsLoaded(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) { // success - not empty
                        if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null")) {
                            JSONObject dataResponse = jsonObject.getJSONObject("data");
                            soundNameText.setText(dataResponse.getString("sound_title"));
                            artistText.setText(String.valueOf(dataResponse.getString("artist_names")));
                            audioUrl = dataResponse.getString("audio_file");
                            // The count text uses the singular only for exactly 1: "1 video", "0
                            // videos", "7 videos". A non-numeric total_videos throws and lands in
                            // the catch.
                            videosCountText.setText(dataResponse.getString("total_videos") + (Integer.valueOf(dataResponse.getString("total_videos")) == 1 ? " video" : " videos"));
                            com.bumptech.glide.Glide.with(SoundActivity.this)
                                    .load(dataResponse.getString("sound_thumb"))
                                    .into(soundThumb);
                            thumbUrl = dataResponse.getString("sound_thumb");
                            isFavourite = dataResponse.getBoolean("is_user_favourite");
                            updateFavouriteUi(isFavourite);
                            isFollowing = dataResponse.getBoolean("is_user_following");
                            updateFollowUi(isFollowing);
                            durationSecs = dataResponse.getInt("duration_in_secs");
                            lyricStartTime = dataResponse.getInt("lyric_start_time");

                            // Every item field is read with getString, getInt or getBoolean, which
                            // throw on a missing key. One incomplete item therefore sends the page
                            // into the catch, with the items read before it already appended.
                            JSONArray allSoundsVideos = dataResponse.getJSONArray("list_videos");
                            if (allSoundsVideos.length() != 0) {
                                for (int i = 0; i < allSoundsVideos.length(); i++) {
                                    JSONObject dataObj = allSoundsVideos.getJSONObject(i);

                                    FeedNewsBeen allSounds = new FeedNewsBeen(
                                            dataObj.getString("title"),
                                            dataObj.getString("hash_tags"),
                                            dataObj.getString("sound_name"),
                                            dataObj.getString("sound_id"),
                                            dataObj.getString("original_sound_id"),
                                            dataObj.getString("sound_type"),
                                            dataObj.getString("posted_by"),
                                            dataObj.getBoolean("allow_comments"),
                                            true,
                                            dataObj.getInt("likes_count"),
                                            dataObj.getString("views_count"),
                                            dataObj.getInt("shares_count"),
                                            dataObj.getInt("comments_count"),
                                            dataObj.getString("user_pic"),
                                            dataObj.getString("video_file"),
                                            dataObj.getString("content_unique_id"),
                                            dataObj.getString("dynamic_link"),
                                            dataObj.getString("language"),
                                            dataObj.getString("categories"),
                                            dataObj.getBoolean("is_liked"),
                                            dataObj.getBoolean("is_following"),
                                            dataObj.getString("creator_id"),
                                            dataObj.getString("thumb_image"),
                                            false, false,
                                            dataObj.getString("dynamic_link"),
                                            dataObj.getString("video_file"),
                                            false,
                                            dataObj.getBoolean("user_verified"),
                                            dataObj.getBoolean("allow_video")
                                    );
                                    videoList.add(allSounds);
                                    // loadedVideoCount grows by one per appended item and becomes
                                    // the start index of the next request.
                                    loadedVideoCount++;

                                }
                                if (firstLoad) {
                                    allSoundsVideos.length();
                                }
                                // A page shorter than 20 is taken as the last one: 20 items keep
                                // hasMoreVideos true, while 13 end paging.
                                if (allSoundsVideos.length() < 20) {
                                    hasMoreVideos = false;
                                }
                            } else {
                                // An empty list ends paging and shows a toast. refreshVideoList
                                // still runs, so the first load shows the no-records view.
                                hasMoreVideos = false;
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_videos), Toast.LENGTH_SHORT).show();
                            }
                            refreshVideoList();
                        } else {
                            String message = jsonObject.getString("message");
                            AlertDialogHelper.showMessageDialog(this, message);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AlertDialogHelper.showMessageDialog(this, message);
                    }
                } else {
                    ToastHelper.showDefaultToast(this.getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(this.getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showDefaultToast(this.getApplicationContext());
        }
        isLoading = false;
    }

    /**
     * Parses the getOriginalSoundUrl response with the same rules as onSoundDetailsLoaded, with
     * these differences. The title label shows the fixed original_audio string and the artist
     * label shows sound_title. The favourite and follow buttons are hidden and the play/pause row
     * is shown. durationSecs, lyricStartTime and the favourite and follow state are not touched.
     */
    public void onOriginalSoundLoaded(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) { // success - not empty
                        if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null")) {
                            JSONObject dataResponse = jsonObject.getJSONObject("data");
                            soundNameText.setText(getResources().getString(R.string.original_audio));
                            artistText.setText(dataResponse.getString("sound_title"));
                            // A missing-value or literal "null" audio_file is stored as the text
                            // "null"; the earlier audioUrl is not kept.
                            if (!String.valueOf(dataResponse.getString("audio_file")).equalsIgnoreCase("null") &&
                                    !TextUtils.isEmpty(dataResponse.getString("audio_file"))) {
                                audioUrl = dataResponse.getString("audio_file");
                            } else {
                                audioUrl = "null";
                            }
                            videosCountText.setText(dataResponse.getString("total_videos") + (Integer.valueOf(dataResponse.getString("total_videos")) == 1 ? " video" : " videos"));
                            com.bumptech.glide.Glide.with(SoundActivity.this)
                                    .load(dataResponse.getString("sound_thumb"))
                                    .into(soundThumb);
                            thumbUrl = dataResponse.getString("sound_thumb");
                            buttonsLayout.setVisibility(View.GONE);
                            playPauseLayout.setVisibility(View.VISIBLE);
                            JSONArray allSoundsVideos = dataResponse.getJSONArray("list_videos");
                            if (allSoundsVideos.length() != 0) {
                                for (int i = 0; i < allSoundsVideos.length(); i++) {
                                    JSONObject dataObj = allSoundsVideos.getJSONObject(i);
                                    FeedNewsBeen allSounds = new FeedNewsBeen(
                                            dataObj.getString("title"),
                                            dataObj.getString("hash_tags"),
                                            dataObj.getString("sound_name"),
                                            dataObj.getString("sound_id"),
                                            dataObj.getString("original_sound_id"),
                                            dataObj.getString("sound_type"),
                                            dataObj.getString("posted_by"),
                                            dataObj.getBoolean("allow_comments"),
                                            true,
                                            dataObj.getInt("likes_count"),
                                            dataObj.getString("views_count"),
                                            dataObj.getInt("shares_count"),
                                            dataObj.getInt("comments_count"),
                                            dataObj.getString("user_pic"),
                                            dataObj.getString("video_file"),
                                            dataObj.getString("content_unique_id"),
                                            dataObj.getString("dynamic_link"),
                                            dataObj.getString("language"),
                                            dataObj.getString("categories"),
                                            dataObj.getBoolean("is_liked"),
                                            dataObj.getBoolean("is_following"),
                                            dataObj.getString("creator_id"),
                                            dataObj.getString("thumb_image"),
                                            false, false,
                                            dataObj.getString("dynamic_link"),
                                            dataObj.getString("video_file"),
                                            false,
                                            dataObj.getBoolean("user_verified"),
                                            dataObj.getBoolean("allow_video")
                                    );
                                    videoList.add(allSounds);
                                    loadedVideoCount++;

                                }
                                if (firstLoad) {
                                    allSoundsVideos.length();
                                }
                                if (allSoundsVideos.length() < 20) {
                                    hasMoreVideos = false;
                                }
                            } else {
                                hasMoreVideos = false;
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_videos), Toast.LENGTH_SHORT).show();
                            }
                            refreshVideoList();
                        } else {
                            String message = jsonObject.getString("message");
                            AlertDialogHelper.showMessageDialog(this, message);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AlertDialogHelper.showMessageDialog(this, message);
                    }
                } else {
                    ToastHelper.showDefaultToast(this.getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(this.getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showDefaultToast(this.getApplicationContext());
        }
        isLoading = false;
    }

    /**
     * Settles the favourite toggle that onClick already applied. Only status "success" with the
     * message exactly "Record updated successfully" keeps the new state. Any other success
     * message, or a status other than success, flips isFavourite back, restyles the button and
     * shows the server's message. A null response, a missing status or a parse error keeps the
     * toggled state and shows the default toast.
     */
    public void onFavouriteResult(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {// success - not empty
                        if ((jsonObject.getString("message").equals("Record updated successfully"))) {

                        } else {
                            isFavourite = !isFavourite;
                            updateFavouriteUi(isFavourite);
                            AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                        }
                    } else {
                        //failed -empty
                        isFavourite = !isFavourite;
                        updateFavouriteUi(isFavourite);
                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(this.getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(this.getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showDefaultToast(this.getApplicationContext());
        }
    }

    /**
     * Applies the same rollback rules as onFavouriteResult to isFollowing and the follow label.
     */
    public void onFollowResult(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {// success - not empty
                        if ((jsonObject.getString("message").equals("Record updated successfully"))) {

                        } else {
                            isFollowing = !isFollowing;
                            updateFollowUi(isFollowing);
                            AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                        }
                    } else {
                        //failed -empty
                        isFollowing = !isFollowing;
                        updateFollowUi(isFollowing);
                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(this.getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(this.getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showDefaultToast(this.getApplicationContext());
        }
    }

    /**
     * Opens the feed at the tapped position with the whole loaded list, loadedVideoCount as the
     * next start index, and the endpoint and id that match the sound kind, so the feed can keep
     * paging the same source.
     */
    @Override
    public void onVideoClick(FeedNewsBeen bean, int position) {
        Intent intent;
        intent = new Intent(SoundActivity.this, VideosFeedActivity.class);
        intent.putExtra("Key_type", "MY_SOUNDS");
        intent.putExtra("mylist", videoList);
        intent.putExtra("Key_Position", position);

        intent.putExtra("Key_keyword", "");

        intent.putExtra("index", loadedVideoCount);
        intent.putExtra("CameFromMySounds", "True");
        if (soundType.equalsIgnoreCase(CylelixAppConstants.cylelixAudioType)) {
            intent.putExtra("VideosURL", CylelixAppConstants.getSoundByIdUrl);
            intent.putExtra("SoundID", soundId);
        } else {
            intent.putExtra("VideosURL", CylelixAppConstants.getOriginalSoundUrl);
            intent.putExtra("SoundID", originalSoundId);
        }
        startActivity(intent);
    }

    /**
     * Request code 1 is the trim screen. On RESULT_OK with data, the trimmed mp3 in the cache goes
     * to video creation, titled with the current name label. Results for request code 100 go to
     * handleSignInResult, whatever the resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    File file = new File(getExternalCacheDir(), trimmedFileName);
                    Uri uri = Uri.fromFile(file);
                    String tempSoundId = CylelixAppConstants.fenriroSoundIdKey;
                    String title = soundNameText.getText().toString();
                    startVideoCreation(title, uri);
                }
            }
        }
        if (requestCode == 100) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * One dispatcher for all controls. Favourite, follow and use-sound require a signed-in user
     * with a non-empty id other than "0", and otherwise open SignUpPopupActivity and stop.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_arrow_layout:
                finish();
                break;

            case R.id.llIndividualSoundButtonAddToFavoriteActivitySound:
                boolean isSignedIn = UserPrefs.getInstance().isLoggedIn();
                String userId = UserPrefs.getInstance().getUserId();
                if (!isSignedIn || TextUtils.isEmpty(userId) || userId.equals("0")) {
                    startActivity(new Intent(SoundActivity.this, SignUpPopupActivity.class));
                    return;
                }
                // The event logs the new value before the toggle. The UI changes at once and the
                // server call follows, and onFavouriteResult undoes the change if the call fails.
                EventLogger.soundAddedToFavorite(SoundActivity.this, userId, soundId, !isFavourite);
                isFavourite = !isFavourite;
                updateFavouriteUi(isFavourite);
                setFavourite(soundId, String.valueOf(isFavourite));
                break;

            case R.id.tvIndividualSoundButtonFollowActivitySound:
                if (UserPrefs.getInstance().isLoggedIn() == false
                        || TextUtils.isEmpty(UserPrefs.getInstance().getUserId()) ||
                        UserPrefs.getInstance().getUserId().equals("0")) {
                    startActivity(new Intent(SoundActivity.this, SignUpPopupActivity.class));
                    return;
                }
                EventLogger.soundFollowed(SoundActivity.this, UserPrefs.getInstance().getUserId(), soundId, !isFollowing);
                isFollowing = !isFollowing;
                updateFollowUi(isFollowing);
                setFollow(soundId, String.valueOf(isFollowing));
                break;

            // isPlaying is flipped first. The press that first turns playing on builds the player
            // through preparePlayer, whose ready path starts playback. Later presses only swap the
            // icon and call setPlaying. The two branches differ only in which sound id is logged.
            case R.id.llPlayPauseActivitySound:
                if (soundType.equalsIgnoreCase(CylelixAppConstants.cylelixAudioType)) {
                    EventLogger.audioPlayStart(SoundActivity.this, UserPrefs.getInstance().getUserId(), soundId,
                            soundNameText.getText().toString(), artistText.getText().toString(),
                            soundType, false);
                    isPlaying = !isPlaying;
                    if (firstPlay && isPlaying) {
                        preparePlayer();
                        return;
                    } else if (isPlaying) {
                        playPauseIcon.setImageResource(R.drawable.ic_pause_black);
                    } else {
                        playPauseIcon.setImageResource(R.drawable.ic_play_black);
                    }
                } else {
                    EventLogger.audioPlayStart(SoundActivity.this, UserPrefs.getInstance().getUserId(), originalSoundId,
                            soundNameText.getText().toString(), artistText.getText().toString(),
                            soundType, false);
                    isPlaying = !isPlaying;
                    if (firstPlay && isPlaying) {
                        boolean extracted = hasExtractedAudio;
                        preparePlayer();
                        return;
                    } else if (isPlaying) {
                        playPauseIcon.setImageResource(R.drawable.ic_pause_black);
                    } else {
                        playPauseIcon.setImageResource(R.drawable.ic_play_black);
                    }
                }

                setPlaying(isPlaying);
                break;

            // Use sound always stops the preview first, even for a user who is then sent to sign
            // up. Catalogue sounds go through prepareAudioFile with a duration-based file name.
            // For the other kind, the cached extracted track is used directly, or useAfterExtract
            // is set so that the download-and-extract chain ends in video creation.
            case R.id.rlUseSoundActivitySound:
                isPlaying = false;
                setPlaying(isPlaying);
                playPauseIcon.setImageResource(R.drawable.ic_play_black);
                if (UserPrefs.getInstance().isLoggedIn() == false
                        || TextUtils.isEmpty(UserPrefs.getInstance().getUserId()) ||
                        UserPrefs.getInstance().getUserId().equals("0")) {
                    startActivity(new Intent(SoundActivity.this, SignUpPopupActivity.class));
                    return;
                }

                if (soundType.equalsIgnoreCase(CylelixAppConstants.cylelixAudioType)) {
                    EventLogger.soundUsed(SoundActivity.this, UserPrefs.getInstance().getUserId(), soundId,
                            soundNameText.getText().toString(), artistText.getText().toString(),
                            "SoundDetail", "cylelix_audio", originalSoundId);
                    // Example: soundId "42" with durationSecs 30 gives cylelixNormalType + "42.mp3",
                    // while durationSecs 10 gives "42.mp3", the same name as trimmedFileName set
                    // in onCreate.
                    downloadedMp3Name = (durationSecs > 15 ? CylelixAppConstants.cylelixNormalType : "") + soundId + ".mp3";
                    soundTitle = soundNameText.getText().toString();
                    prepareAudioFile(audioUrl);
                } else {
                    EventLogger.soundUsed(SoundActivity.this, UserPrefs.getInstance().getUserId(), soundId,
                            soundNameText.getText().toString(), artistText.getText().toString(),
                            "SoundDetail", "original_audio", originalSoundId);
                    if (hasExtractedAudio) {
                        File file = new File(getExternalCacheDir(), audioFileName);
                        Uri uri = Uri.fromFile(file);
                        String title = soundNameText.getText().toString();
                        startVideoCreation(title, uri);
                    } else {
                        useAfterExtract = true;
                        requestDownload(soundUrl);
                    }
                }
                break;
        }

    }

    /**
     * The order matters. Views are bound before any callback can touch them, intent extras are
     * read before soundType is compared, and handler exists before playback can start. Catalogue
     * sounds take their cache names from soundId and fetch details. The other kind takes
     * audioFileName from originalSoundId, chooses MediaPlayer when that file is cached and the
     * ExoPlayer otherwise, then fetches its first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        UserPrefs.initPrefs(this);
        EventLogger.logScreenViewForUser(SoundActivity.this, UserPrefs.getInstance().getUserId(), "Sound Detail");
        bindViews();
        bindHeaderViews();
        readIntentExtras();
        configureSignIn();
        handler = new Handler();

        if (soundType.equalsIgnoreCase(CylelixAppConstants.cylelixAudioType)) {
            downloadedMp3Name = CylelixAppConstants.cylelixNormalType + soundId + ".mp3";
            trimmedFileName = soundId + ".mp3";
            fetchSoundDetails();
        } else {
            audioFileName = CylelixAppConstants.cylelixOriginalType + originalSoundId + ".mp3";
            hasExtractedAudio = hasCachedAudio();
            if (!hasExtractedAudio) {
                usingExoPlayer = true;
            } else {
                usingExoPlayer = false;
            }
            fetchOriginalSound();
        }
    }

    /**
     * Releases only the player that usingExoPlayer selects at this moment.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!usingExoPlayer) {
            releaseMediaPlayer();
        } else {
            releaseExoPlayer();
        }
    }

    /**
     * Passes the player through release(), drops the reference and clears isPlaying. A null player leaves
     * isPlaying as it is.
     */
    private void releaseExoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
            isPlaying = false;
        }
    }

    /**
     * Leaving the screen stops the preview by releasing the player and showing the play icon. A
     * loading wait still showing is closed, as the released player would never end it.
     * firstPlay stays false, so the next play press goes through resumePlayback, which rebuilds
     * the player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacks(progressUpdater);
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        isPlaying = false;
        playPauseIcon.setImageResource(R.drawable.ic_play_black);
        if (!usingExoPlayer) {
            releaseMediaPlayer();
        } else {
            releaseExoPlayer();
        }
    }

    /**
     * Resets and releases the MediaPlayer, drops the reference and clears isPlaying. It does
     * nothing when the player is already null, so repeated calls from onPause and onDestroy are
     * harmless.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPlaying = false;
        }
    }

    /**
     * Deletes the downloaded video once its audio has been extracted, matching fileName
     * case-insensitively. An unreadable cache directory is skipped.
     */
    private void deleteCachedVideo() {
        File soundDir = getExternalCacheDir();
        File[] files = soundDir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(fileName)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Starts or resumes playback and restarts the progress loop. If the player exists and is
     * before its end, the bar is set from the current position, or to 0 right after a completion.
     * Otherwise the MediaPlayer is rebuilt through preparePlayer with firstPlay set, so its ready
     * path starts it, and the ExoPlayer is rebuilt first. Example: paused at 12 000 ms gives
     * progress 1200.
     */
    private void resumePlayback() {
        if (!usingExoPlayer) {
            if (mediaPlayer != null && mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                int val = mediaPlayer.getCurrentPosition() / 10;
                if (playbackCompleted) {
                    playbackCompleted = false;
                    val = 0;
                }
                seekBar.setProgress(val);
            } else {
                releaseMediaPlayer();
                firstPlay = true;
                preparePlayer();
                return;
            }
            playPauseIcon.setImageResource(R.drawable.ic_pause_black);
            if (mediaPlayer != null)
                mediaPlayer.start();
        } else {
            if (exoPlayer != null && exoPlayer.getCurrentPosition() < exoPlayer.getDuration()) {
                int val = (int) (exoPlayer.getCurrentPosition() / 10);
                if (playbackCompleted) {
                    playbackCompleted = false;
                    val = 0;
                }
                seekBar.setProgress(val);
                if (exoPlayer != null) {
                    playPauseIcon.setImageResource(R.drawable.ic_pause_black);
                    exoPlayer.setPlayWhenReady(true);
                }
            } else {
                releaseExoPlayer();
                preparePlayer();
                if (exoPlayer != null) {
                    playPauseIcon.setImageResource(R.drawable.ic_pause_black);
                    exoPlayer.setPlayWhenReady(true);
                }
            }
        }
        // The previous updater is removed, then a new one replaces the field and runs once at
        // once; after that it reposts itself every 10 ms.
        handler.removeCallbacks(progressUpdater);
        progressUpdater = null;
        progressUpdater = createProgressUpdater();
        progressUpdater.run();
    }

    /**
     * Request code 1 here is the storage permission asked for in checkPermissionAndDownload. When
     * granted, DownloadVideoTask starts on soundUrl. When denied, the explanation dialog appears,
     * and its OK button asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                new DownloadVideoTask(this).execute(soundUrl);
            } else {
                String title = getResources().getString(R.string.need_access);
                String message = getResources().getString(R.string.provide_permission_write_storage_message);
                showPermissionDenied(title, message);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * WRITE_EXTERNAL_STORAGE gates the video download. Without it, the system prompt is requested
     * with code 1, the flow continues in onRequestPermissionsResult, and the page's progressDialog
     * is closed if it is still showing. With it, the download starts at once.
     */
    private void checkPermissionAndDownload(String videoUrl) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } else {
            new DownloadVideoTask(this).execute(videoUrl);
        }
    }

    /**
     * Posts the user id, device id, access token, the start index loadedVideoCount and
     * originalSoundId as a UTF-8 JSON body with the authorization header. It returns the body
     * text, or null on any exception or a missing entity. isLoading is set before the request, so
     * the pager waits for it.
     */
    private class FetchSoundTask extends AsyncTask<String, String, String> {

        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... args) {
            try {
                HttpPost httpPost = new HttpPost(args[0]);
                JSONObject jSSend = new JSONObject();
                jSSend.put(CylelixAppConstants.userIdKey , UserPrefs.getInstance().getUserId());
                jSSend.put(CylelixAppConstants.deviceIdKey ,
                        DeviceUtils.getDeviceId(getApplicationContext()));
                jSSend.put(CylelixAppConstants.userAccessTokenKey ,
                        UserPrefs.getInstance().getAccessToken());
                jSSend.put(CylelixAppConstants.startIndexParamKey , loadedVideoCount);
                jSSend.put(CylelixAppConstants.soundIdParamKey, originalSoundId);

                StringEntity se =
                        new StringEntity(jSSend.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.buildHeaderValue());
                se.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(se);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                // The call runs through FirebasePerfHttpClient, which records it for Firebase
                // Performance Monitoring; the body is read as text by HttpUtils.readStream.
                HttpEntity entity = FirebasePerfHttpClient.execute(HttpUtils.createRequest(getApplicationContext(), args[0]), httpPost).getEntity();
                if (entity != null) {
                    // A Simple JSON Response Read
                    InputStream instream = entity.getContent();
                    String result = HttpUtils.readStream(instream);
                    instream.close();
                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Closes the task's own dialog before parsing. A null result still reaches
         * onOriginalSoundLoaded, which treats it as empty and shows a toast.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                onOriginalSoundLoaded(result);
            } catch (Exception ex) {
                ex.printStackTrace();
                dialog.dismiss();
                ToastHelper.showDefaultToast(SoundActivity.this.getApplicationContext());
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            dialog = ProgressDialog.show(SoundActivity.this,
                    "",
                    Messages.PleaseWait);
        }

    }

    /**
     * The args are the URL, the sound id and the text "true" or "false". Boolean.valueOf parses
     * the flag, so any text other than "true" (ignoring case) is sent as false.
     */
    private class FollowTask extends AsyncTask<String, String, String> {

        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... args) {
            try {
                HttpPost httpPost = new HttpPost(args[0]);
                JSONObject jSSend = new JSONObject();
                jSSend.put(CylelixAppConstants.userIdKey , UserPrefs.getInstance().getUserId());
                jSSend.put(CylelixAppConstants.deviceIdKey ,
                        DeviceUtils.getDeviceId(getApplicationContext()));
                jSSend.put(CylelixAppConstants.userAccessTokenKey ,
                        UserPrefs.getInstance().getAccessToken());
                jSSend.put(CylelixAppConstants.soundIdParamKey, args[1]);
                jSSend.put(CylelixAppConstants.followKey, Boolean.valueOf(args[2]));

                StringEntity se =
                        new StringEntity(jSSend.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.buildHeaderValue());
                se.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(se);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                HttpEntity entity = FirebasePerfHttpClient.execute(HttpUtils.createRequest(getApplicationContext(), args[0]), httpPost).getEntity();
                if (entity != null) {
                    // A Simple JSON Response Read
                    InputStream instream = entity.getContent();
                    String result = HttpUtils.readStream(instream);
                    instream.close();
                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                onFollowResult(result);
            } catch (Exception ex) {
                ex.printStackTrace();
                dialog.dismiss();
                ToastHelper.showDefaultToast(SoundActivity.this.getApplicationContext());
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(SoundActivity.this,
                    "",
                    Messages.PleaseWait);
        }

    }

    /**
     * Has the same shape as FollowTask, but sends the flag under isFavouriteKey and routes the
     * response to onFavouriteResult.
     */
    private class FavouriteTask extends AsyncTask<String, String, String> {

        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... args) {
            try {
                HttpPost httpPost = new HttpPost(args[0]);
                JSONObject jSSend = new JSONObject();
                jSSend.put(CylelixAppConstants.userIdKey , UserPrefs.getInstance().getUserId());
                jSSend.put(CylelixAppConstants.deviceIdKey ,
                        DeviceUtils.getDeviceId(getApplicationContext()));
                jSSend.put(CylelixAppConstants.userAccessTokenKey ,
                        UserPrefs.getInstance().getAccessToken());
                jSSend.put(CylelixAppConstants.soundIdParamKey, args[1]);
                jSSend.put(CylelixAppConstants.isFavouriteKey, Boolean.valueOf(args[2]));

                StringEntity se =
                        new StringEntity(jSSend.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.buildHeaderValue());
                se.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(se);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                HttpEntity entity = FirebasePerfHttpClient.execute(HttpUtils.createRequest(getApplicationContext(), args[0]), httpPost).getEntity();
                if (entity != null) {
                    // A Simple JSON Response Read
                    InputStream instream = entity.getContent();
                    String result = HttpUtils.readStream(instream);
                    instream.close();
                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                onFavouriteResult(result);
            } catch (Exception ex) {
                ex.printStackTrace();
                dialog.dismiss();
                ToastHelper.showDefaultToast(SoundActivity.this.getApplicationContext());
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(SoundActivity.this,
                    "",
                    Messages.PleaseWait);
        }

    }

    /**
     * Has the same request shape as FetchSoundTask, but posts soundId and routes the result to
     * onSoundDetailsLoaded. It uses the activity-level progressDialog, which
     * checkPermissionAndDownload may also dismiss.
     */
    private class LoadOriginalSoundTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                HttpPost httpPost = new HttpPost(args[0]);
                JSONObject jSSend = new JSONObject();
                jSSend.put(CylelixAppConstants.userIdKey , UserPrefs.getInstance().getUserId());
                jSSend.put(CylelixAppConstants.deviceIdKey ,
                        DeviceUtils.getDeviceId(getApplicationContext()));
                jSSend.put(CylelixAppConstants.userAccessTokenKey ,
                        UserPrefs.getInstance().getAccessToken());
                jSSend.put(CylelixAppConstants.startIndexParamKey , loadedVideoCount);
                jSSend.put(CylelixAppConstants.soundIdParamKey, soundId);

                StringEntity se =
                        new StringEntity(jSSend.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.buildHeaderValue());
                se.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(se);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                HttpEntity entity = FirebasePerfHttpClient.execute(HttpUtils.createRequest(getApplicationContext(), args[0]), httpPost).getEntity();
                if (entity != null) {
                    // A Simple JSON Response Read
                    InputStream instream = entity.getContent();
                    String result = HttpUtils.readStream(instream);
                    instream.close();
                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                onSoundDetailsLoaded(result);
            } catch (Exception ex) {
                ex.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(SoundActivity.this.getApplicationContext());
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            progressDialog = ProgressDialog.show(SoundActivity.this,
                    "",
                    Messages.PleaseWait);
        }

    }

    /**
     * Copies the video at soundUrl into fileName in the cache under a partial wake lock, with a
     * percentage dialog, then hands off to ExtractAudioTask. doInBackground returns null on
     * success and an error text otherwise.
     */
    public class DownloadVideoTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock wakeLock;
        private ProgressBar numberProgressBar;
        private TextView tvProgress;

        public DownloadVideoTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.connect();

                /* Expecting Http OK 200 Code */
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage();
                }

                int fileLength = urlConnection.getContentLength();
                inputStream = urlConnection.getInputStream();
                File file = new File(getExternalCacheDir(), fileName);
                outputStream = new FileOutputStream(file);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    /* Allow cancelling the Task */
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }

                    total += count;
                    // The percentage is published only when the server sends a content length: 250
                    // 000 of 1 000 000 bytes gives 25. Without a length, the dialog stays at 0%.
                    if (fileLength > 0)
                        /* Publish the progress to the MainUI */
                        publishProgress((int) (total * 100 / fileLength));
                    outputStream.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (outputStream != null)
                        outputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {
                }

                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            return null;
        }

        /**
         * Releases the wake lock and the dialog, shows a toast and stops when there is an error
         * text, otherwise starts extraction from the fileName path into the audioFileName path.
         */
        @Override
        protected void onPostExecute(String result) {
            wakeLock.release(); //Release the WakeLock
            downloadDialog.dismiss();
            if (result != null) {
                Toast.makeText(context, getResources().getString(R.string.error_downloading_video), Toast.LENGTH_LONG).show();
                return;
            }
            File videoFile = new File(getExternalCacheDir(), fileName); //File path
            Uri videoFileUri = Uri.fromFile(videoFile);
            File audioFile = new File(getExternalCacheDir(), audioFileName); //File path
            Uri audioFileUri = Uri.fromFile(audioFile);
            new ExtractAudioTask().execute(videoFileUri.getPath(), audioFileUri.getPath());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            tvProgress.setText(values[0] + "%");
            numberProgressBar.setProgress(values[0]);
        }

        /**
         * Takes the partial wake lock so the CPU keeps running while the screen may turn off. It
         * also builds a non-cancelable square progress dialog whose sides are 25% of the screen
         * width: a 1080 px wide screen gives 270 × 270.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    DownloadVideoTask.class.getName());
            wakeLock.acquire();

            View view = LayoutInflater.from(SoundActivity.this).
                    inflate(R.layout.progress_dialog, null);

            downloadDialog = new Dialog(SoundActivity.this, R.style.AppBaseTheme);
            downloadDialog.setContentView(view);
            TextView tvMessage = view.findViewById(R.id.tvProgressDialog);
            tvMessage.setText(getResources().getString(R.string.processing_audio));
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(downloadDialog.getWindow().getAttributes());
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.25);
            lp.height = (int) (getResources().getDisplayMetrics().widthPixels * 0.25);
            downloadDialog.getWindow().setAttributes(lp);
            downloadDialog.setCancelable(false);
            downloadDialog.setCanceledOnTouchOutside(false);

            numberProgressBar = view.findViewById(R.id.number_progress_bar);
            numberProgressBar.setProgress(0);
            numberProgressBar.setMax(100);
            tvProgress = view.findViewById(R.id.tv_progress_percentage);
            tvProgress.setText("0%");
            downloadDialog.show();
        }
    }

    /**
     * Remuxes the downloaded video at args[0] into the audio path args[1] through MediaRemuxer. An
     * IOException is logged and returned as the error text.
     */
    public class ExtractAudioTask extends AsyncTask<String, String, String> {

        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... args) {
            try {
                MediaRemuxer mediaRemuxer = new MediaRemuxer();
                mediaRemuxer.remux(args[0], args[1], -1, -1, true, false);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        /**
         * Afterwards the video is deleted. On an error text the partial audio is removed and a
         * toast is shown. Otherwise the streaming player is released and the activity switches to
         * the cached-audio MediaPlayer path. useAfterExtract then decides between video creation
         * and preview playback.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            deleteCachedVideo();
            if (result != null) {
                new File(getExternalCacheDir(), audioFileName).delete();
                ToastHelper.showDefaultToast(SoundActivity.this);
                return;
            }
            hasExtractedAudio = true;
            releaseExoPlayer();
            usingExoPlayer = false;
            if (useAfterExtract) {
                Uri uri = Uri.fromFile(new File(getExternalCacheDir(), audioFileName));
                String title = soundNameText.getText().toString();
                startVideoCreation(title, uri);
            } else {
                preparePlayer();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(SoundActivity.this,
                    "",
                    getResources().getString(R.string.extracting_audio));
        }

    }

    /**
     * Uses the same download loop as DownloadVideoTask, but writes downloadedMp3Name and keeps its
     * dialog in a task field. Completion continues in startUseSound.
     */
    public class DownloadSoundTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock wakeLock;
        private ProgressBar numberProgressBar;
        private TextView tvProgress;
        private Dialog dialog;

        public DownloadSoundTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.connect();

                /* Expecting Http OK 200 Code */
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage();
                }

                int fileLength = urlConnection.getContentLength();
                inputStream = urlConnection.getInputStream();
                File file = new File(context.getExternalCacheDir(), downloadedMp3Name);
                outputStream = new FileOutputStream(file);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    /* Allow cancelling the Task */
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }

                    total += count;
                    if (fileLength > 0)
                        /* Publish the progress to the MainUI */
                        publishProgress((int) (total * 100 / fileLength));
                    outputStream.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (outputStream != null)
                        outputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {
                }

                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            return null;
        }

        /**
         * Releases the wake lock and the dialog. On an error text it shows a toast, removes the
         * partial file and stops. Otherwise startUseSound goes on with downloadedMp3Name,
         * trimming it or starting video creation.
         */
        @Override
        protected void onPostExecute(String result) {
            wakeLock.release(); //Release the WakeLock
            dialog.dismiss();
            if (result != null) {
                Toast.makeText(context, context.getResources().getString(R.string.error_downloading_video), Toast.LENGTH_LONG).show();
                new File(context.getExternalCacheDir(), downloadedMp3Name).delete();
                return;
            }
            File videoFile = new File(context.getExternalCacheDir(), downloadedMp3Name); //File path
            Uri videoFileUri = Uri.fromFile(videoFile);

            String tempSoundId = CylelixAppConstants.fenriroSoundIdKey;
            startUseSound();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            tvProgress.setText(values[0] + "%");
            numberProgressBar.setProgress(values[0]);
        }

        /**
         * Builds the same non-cancelable square dialog as DownloadVideoTask, 25% of the screen
         * width per side, after taking the partial wake lock.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    DownloadSoundTask.class.getName());
            wakeLock.acquire();

            View view = LayoutInflater.from(context).
                    inflate(R.layout.progress_dialog, null);

            dialog = new Dialog(context, R.style.AppBaseTheme);
            dialog.setContentView(view);
            TextView tvMessage = view.findViewById(R.id.tvProgressDialog);
            tvMessage.setText(getResources().getString(R.string.processing_audio));
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.25);
            lp.height = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.25);
            dialog.getWindow().setAttributes(lp);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            numberProgressBar = view.findViewById(R.id.number_progress_bar);
            numberProgressBar.setProgress(0);
            numberProgressBar.setMax(100);
            tvProgress = view.findViewById(R.id.tv_progress_percentage);
            tvProgress.setText("0%");
            dialog.show();
        }
    }
}
