/*
 * Shows the sounds of one genre in a paged list and hands a chosen sound back to the caller as a
 * TrackData result. onCreate binds the views, reads the display name and genre code from the
 * launching intent, and starts FetchSoundsTask. parseSoundsResponse then appends each reply to
 * sounds and advances itemOffset, the start index for the next page. A scroll listener asks for
 * more pages near the end of the list, guarded by isLoading and hasMorePages. Selecting an item
 * fills the sound fields, and playOrDownload either uses a copy already in the external cache dir
 * or downloads it through DownloadSoundTask; both paths end in openTrimOrFinish.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.TrendingModel;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.NetworkUtils;
import unnamed.TrackData;
import unnamed.TrendingAdapter2;
import unnamed.UserPrefs;

/**
 * Serves as the click listener for the back arrow and as both item listeners handed to
 * TrendingAdapter2, so row taps come back to onItemClick.
 */
public class GetSoundsByGenresActivity extends BaseActivity implements View.OnClickListener, TrendingAdapter2.ItemClickListener, TrendingAdapter2.ItemPlayListener {
    private RelativeLayout backArrowLayout;
    private TextView titleText;
    private ImageView optionsMenuIcon;
    private ImageView officialAccountIcon;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsLayout;
    LinearLayout loadingLayout;
    private TrendingAdapter2 adapter;
    private ProgressBar commonProgressBar;
    /**
     * The adapter is given this same list and pages are only ever appended to it, so
     * notifyDataSetChanged in refreshList shows new rows without building a new adapter.
     */
    private ArrayList<TrendingModel> sounds = new ArrayList<TrendingModel>();
    private String soundName = "";
    private String genreName = "";
    /**
     * Start index sent with each page request; it grows by one per parsed item, so after two full
     * pages of 20 it is 40 and the next request starts at 40.
     */
    private int itemOffset = 0;
    /**
     * Set in onPreExecute and cleared once a reply is handled, so the scroll listener cannot start
     * a second fetch while one is running.
     */
    private boolean isLoading;
    /**
     * True until the first reply is handled; it picks the full-screen progress bar over the
     * loading footer and makes refreshList choose between the list and the empty view.
     */
    private boolean isFirstLoad = true;
    /**
     * Name of the cached file for the current selection; onItemClick sets it, and the cache
     * lookup, the download task and openTrimOrFinish all read it.
     */
    private String soundFileName = "sound.mp3";
    private String soundTitle = "";

    /**
     * Cleared when the server returns an empty data array, which stops all further paging.
     */
    private boolean hasMorePages = true;

    /**
     * Static, so these outlive any one instance; releasePlayer removes the pending runnable from
     * this handler.
     */
    public static Handler handler;
    public static MediaPlayer mediaPlayer;
    public static Runnable updateRunnable;

    private int previousOffset;
    /**
     * Duration in seconds reported by the service; more than 15 selects the prefixed file name and
     * the trim screen.
     */
    private int soundDuration = 0;
    LinearLayoutManager layoutManager;

    private int lyricStartTime = 0;
    private String soundSubTitle = "";
    /**
     * Output name passed to the trimmer; set only for sounds longer than 15 seconds.
     */
    private String trimmedFileName = "";
    private String thumbImage = "";
    private String soundId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres_individual);
        initViews();
        initToolbar();
        readIntentExtras();
        fetchSounds();
    }

    private void readIntentExtras() {
        // Overwrites the default title that initToolbar set.
        soundName = getIntent().getStringExtra("name");
        genreName = getIntent().getStringExtra(AppConstants.categoryCodeKey);
        titleText.setText(soundName);
    }

    private void fetchSounds() {
        // When offline only a toast is shown; nothing is fetched until a later scroll calls this
        // again.
        if (NetworkUtils.isOnline(getApplicationContext())) {
            new FetchSoundsTask().execute(AppConstants.getSoundsByGenreUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Posts a JSON body with the user id, device id, access token, genre code and start index,
     * then returns the raw reply body, or null on any exception or an empty entity.
     */
    private class FetchSoundsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost httppost = new HttpPost(params[0]);
                JSONObject requestJson = new JSONObject();
                requestJson.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                requestJson.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                requestJson.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                requestJson.put(AppConstants.categoryCodeKey, genreName);
                // Read on the background thread when the request is built; isLoading keeps other
                // fetches from changing it in the meantime.
                requestJson.put(AppConstants.startIndexParamKey, itemOffset);

                StringEntity se = new StringEntity(requestJson.toString(), "UTF-8");
                httppost.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                se.setContentType(AppConstants.jsonContentType);
                httppost.setEntity(se);
                httppost.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                HttpClient client = HttpUtils.createClient(getApplicationContext(), params[0]);

                // FirebasePerfHttpClient.execute runs the request through the given client and
                // records network performance for it.
                HttpResponse response = FirebasePerfHttpClient.execute(client, httppost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    InputStream instream = resEntity.getContent();
                    String result = HttpUtils.readStream(instream);
                    instream.close();
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result reaches parseSoundsResponse, which shows the default toast.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                commonProgressBar.setVisibility(View.GONE);
                parseSoundsResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                isLoading = false;
                loadingLayout.setVisibility(View.GONE);
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            loadingLayout.setVisibility(View.VISIBLE);
            if (isFirstLoad) {
                loadingLayout.setVisibility(View.GONE);
                commonProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects an object with "status"; on "success", "data" holds an array of sound objects, and
     * any other status shows the server's "message" in a dialog. Every path ends by hiding the
     * footer and clearing isLoading.
     */
    public void parseSoundsResponse(String jsonResponse) {
        try {
            if (!TextUtils.isEmpty(jsonResponse) && !jsonResponse.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        // A JSON null in "data" adds nothing but still refreshes the list.
                        if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null")) {
                            JSONArray soundsArray = jsonObject.getJSONArray("data");
                            // An empty page means the end of the results.
                            if (soundsArray.length() == 0) {
                                hasMorePages = false;
                            } else {
                                for (int index = 0; index < soundsArray.length(); index++) {
                                    JSONObject soundObject = soundsArray.getJSONObject(index);
                                    // Every key is read with a required getter, so a missing key
                                    // throws to the catch below, and items already added from this
                                    // page stay in the list.
                                    TrendingModel newModel = new TrendingModel(soundObject.getString("sound_id"), soundObject.getString("sound_title"), soundObject.getString("artist_names"), soundObject.getString("sound_thumb"), false, soundObject.getString("audio_file"), 0, 0, soundObject.getInt("lyric_start_time"), soundObject.getInt("duration_in_secs"));
                                    sounds.add(newModel);
                                    // Counts items rather than pages, so a short page of 7 moves
                                    // the next start index by 7.
                                    itemOffset++;
                                }
                            }
                        }
                        refreshList();
                    } else {
                        AlertDialogHelper.showMessageDialog(GetSoundsByGenresActivity.this, jsonObject.getString("message"));
                    }
                    refreshList();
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
        // Runs on every path, including after errors, so the footer never stays visible.
        loadingLayout.setVisibility(View.GONE);
        isLoading = false;
    }

    /**
     * The first call builds the adapter and layout manager, or shows the empty view if nothing
     * came back. Later calls notify the existing adapter, or build one if the first page was
     * empty.
     */
    private void refreshList() {
        if (isFirstLoad) {
            isFirstLoad = false;
            if (sounds != null && sounds.size() > 0) {
                adapter = new TrendingAdapter2(GetSoundsByGenresActivity.this, sounds, GetSoundsByGenresActivity.this, GetSoundsByGenresActivity.this);
                recyclerView.setAdapter(adapter);
                layoutManager = new LinearLayoutManager(GetSoundsByGenresActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                noRecordsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (sounds != null && sounds.size() > 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new TrendingAdapter2(GetSoundsByGenresActivity.this, sounds, GetSoundsByGenresActivity.this, GetSoundsByGenresActivity.this);
                    recyclerView.setAdapter(adapter);
                    layoutManager = new LinearLayoutManager(GetSoundsByGenresActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                }
                noRecordsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initToolbar() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        titleText = findViewById(R.id.actionBarTitleProfileActivity);
        titleText.setText(getResources().getString(R.string.new_releases));
        optionsMenuIcon = findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsMenuIcon.setVisibility(View.GONE);

        officialAccountIcon = findViewById(R.id.ivOfficialAccountProfileActivity);
        officialAccountIcon.setVisibility(View.GONE);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerViewGenresIndividualActivity);
        noRecordsLayout = findViewById(R.id.llNoRecordsGenresIndividualActivity);
        loadingLayout = findViewById(R.id.llLoadingGenresIndividualActivity);
        commonProgressBar = findViewById(R.id.progressBar_common);
        commonProgressBar.setVisibility(View.GONE);
        // Paging is triggered on scroll state changes. It needs at least 20 loaded sounds, so a
        // first page shorter than 20 never asks for more.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                previousOffset = itemOffset;
                if (hasMorePages && !isLoading) {
                    if (sounds.size() >= 20) {
                        if (layoutManager == null) {
                            // Falls back to the manager already attached to the view when
                            // refreshList has not stored one.
                            layoutManager = (LinearLayoutManager) GetSoundsByGenresActivity.this.recyclerView.getLayoutManager();
                        }
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        // With 20 sounds loaded, a last visible position of 11 or more (greater
                        // than 20 - 10) starts the next fetch.
                        if (lastVisibleItemPosition > (sounds.size() - 10)) {
                            fetchSounds();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onItemClick(TrendingModel model) {
        EventLogger.searchSoundSelection(GetSoundsByGenresActivity.this, UserPrefs.getInstance().getUserId(), model.getId(), model.getTitle(), model.getSubTitle(), "Genres", "cylelix_audio", "");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            adapter.clearPlaying();
            releasePlayer();
        }
        soundDuration = model.getSoundDurationFromService();
        // For a sound with id 42: 30 seconds gives normalTypePrefix + "42.mp3" as the cached name
        // and "42.mp3" as the trim output, while 10 seconds gives just "42.mp3".
        if (soundDuration > 15) {
            soundFileName = AppConstants.normalTypePrefix + model.getId() + ".mp3";
            trimmedFileName = model.getId() + ".mp3";
        } else {
            soundFileName = model.getId() + ".mp3";
        }
        soundSubTitle = model.getSubTitle();
        thumbImage = model.getIcon();
        soundId = model.getId();
        lyricStartTime = model.getLyricStartTime();
        soundTitle = model.getTitle();
        String soundPath = model.getPath();
        String soundId = model.getId();
        playOrDownload(soundPath);

    }

    @Override
    public void onPlayClick(final TrendingModel model, final int position) {

    }

    /**
     * Searches the external cache dir for a file whose name matches soundFileName, ignoring case.
     * A hit goes straight to openTrimOrFinish; otherwise the sound is downloaded first.
     */
    private void playOrDownload(String soundToPlay) {
        File dir = getExternalCacheDir();
        File[] files = dir.listFiles();

        boolean soundExists = false;

        if (files != null) {
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(soundFileName)) {
                    soundExists = true;
                }
            }
        } else {
            // file is missing so start downloading
            downloadIfOnline(this, soundToPlay);
            return;
        }

        if (!soundExists) {
            // File is missing so download....
            downloadIfOnline(this, soundToPlay);
        } else {
            //use the soundFileName as the local path to sound
            final Uri uri = Uri.fromFile(new File(getExternalCacheDir(), soundFileName));
            String fenriroSoundId = AppConstants.fenriroSoundIdKey;
            openTrimOrFinish();
        }

    }

    /**
     * Checks connectivity before downloading; when offline only a toast is shown and no file is
     * fetched.
     */
    private void downloadIfOnline(Context context, String downloadUrl) {
        if (NetworkUtils.isOnline(context)) {
            startDownload(context, downloadUrl);
        } else {
            ToastHelper.showAltToast(context);
        }
    }

    private void startDownload(final Context context, final String downloadUrl) {
        // Runs on a new task each call; the task writes to the file named by soundFileName at the
        // time it runs.
        new DownloadSoundTask(context).execute(downloadUrl);

    }

    // Downloads the sound from its remote url into the external cache dir
    public class DownloadSoundTask extends AsyncTask<String, Integer, String> {

        /**
         * Used for the cache dir, the power service and the progress dialog.
         */
        private Context context;
        private PowerManager.WakeLock wakeLock;
        private Dialog progressDialog;
        private ProgressBar progressBar;
        private TextView percentageText;

        public DownloadSoundTask(Context context) {
            this.context = context;

        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            File fileToDownload = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Written under the same name the cache lookup searches for, so a later selection
                // of this sound finds it without downloading again.
                fileToDownload = new File(context.getExternalCacheDir(), soundFileName);
                output = new FileOutputStream(fileToDownload);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4096-byte chunks. With a reported length of 200000, after 50000 bytes
                // it publishes 25; a length of -1 publishes no progress.
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // Stops reading as soon as the task is cancelled.
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                if (fileToDownload != null)
                    fileToDownload.delete();
                return e.toString();
            } finally {
                // Closes the streams and disconnects on every path, including early returns and
                // exceptions.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            wakeLock.acquire();

            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.progress_dialog, null);

            progressDialog = new Dialog(context, R.style.AppBaseTheme);
            progressDialog.setContentView(view);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(progressDialog.getWindow().getAttributes());
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.25);
            lp.height = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.25);

            progressDialog.getWindow().setAttributes(lp);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressBar = (ProgressBar) view.findViewById(R.id.number_progress_bar);
            progressBar.setProgress(0);
            progressBar.setMax(100);

            percentageText = view.findViewById(R.id.tv_progress_percentage);
            percentageText.setText("0%");

            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Values run from 0 to 100, matching the bar's maximum set in onPreExecute.
            percentageText.setText(progress[0] + "%");
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            wakeLock.release();
            progressDialog.dismiss();

            if (result != null) {
                Toast.makeText(context, context.getResources().getString(R.string.error_downloading_sound), Toast.LENGTH_LONG).show();
                return;
            }

            final Uri uri = Uri.fromFile(new File(context.getExternalCacheDir(), soundFileName));
            String fenriroSoundId = AppConstants.fenriroSoundIdKey;
            openTrimOrFinish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && 1 == requestCode) {
            if (null != data) {
                final TrackData trackData = (TrackData) data.getParcelableExtra("EXTRA_RESULT_TRACK_DATA");
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_RESULT_TRACK_DATA", trackData));
                finish();
            }
        }
    }

    // Sounds longer than 15 seconds go to the trimmer, shorter ones are returned directly
    private void openTrimOrFinish() {
        // A 30-second sound opens AudioTrimActivity with the cached and trim file names and the
        // sound details. A 10-second sound is returned right away from its cached file.
        if (soundDuration > 15) {
            Intent intent = new Intent(GetSoundsByGenresActivity.this, AudioTrimActivity.class);
            intent.putExtra("DownloadedMP3", soundFileName);
            intent.putExtra("SoundID", soundId);
            intent.putExtra("SoundTitle", soundTitle);
            intent.putExtra("SoundSubTitle", soundSubTitle);
            intent.putExtra("TrimmedMP3", trimmedFileName);
            intent.putExtra("ThumbImage", thumbImage);
            intent.putExtra("lyricStartTime", lyricStartTime);
            intent.putExtra("SoundType", AppConstants.audioSoundType);
            startActivityForResult(intent, 1);
        } else {
            final Uri uri = Uri.fromFile(new File(getExternalCacheDir(), soundFileName));
            String fenriroSoundId = AppConstants.fenriroSoundIdKey;
            finishWithTrack(soundTitle, uri);
        }
    }

    /**
     * Each call wraps the title and file uri in a TrackData with a new random UUID, sets it as the
     * result and closes the screen.
     */
    private void finishWithTrack(final String title, @NonNull final Uri audioUri) {
        final UUID uuid = UUID.randomUUID();
        final TrackData trackData = new TrackData(
                uuid,
                title,
                audioUri
        );
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_RESULT_TRACK_DATA", trackData));
        finish();
    }

    /**
     * Resets the player before releasing it, and sets it to null so the isPlaying check in
     * onItemClick is skipped until a new player exists; also removes the pending update runnable.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (handler != null && updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_arrow_layout:
                this.finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

}
