/*
 * Shows the sounds of one playlist, loaded page by page from a POST endpoint, and returns the
 * chosen sound to the caller as a TrackData result. onCreate binds the views, reads the playlist
 * id and name from the intent and starts FetchSoundsTask. Its JSON reply is parsed into the shared
 * sounds list, soundOffset advances by one per item, and refreshList shows or updates the adapter;
 * the scroll listener asks for further pages. Tapping a sound stores its metadata in fields, then
 * reuses a cached copy in the external cache directory or downloads one with DownloadSoundTask.
 * proceedToTrimOrFinish then either opens AudioTrimActivity for sounds over 15 seconds and passes
 * its result back, or finishes at once.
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

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.CylelixAppConstants;
import unnamed.NetworkUtils;
import unnamed.TrackData;
import unnamed.TrendingSoundAdapter3;
import unnamed.UserPrefs;

/**
 * Acts as its own click listener for the back arrow and as the adapter's sound-click and
 * play-request listener, so taps in the list call back into onSoundClick.
 */
public class GetSoundsByPlaylistActivity extends LocaleActivity implements View.OnClickListener, TrendingSoundAdapter3.OnSoundClickListener, TrendingSoundAdapter3.OnPlayRequestListener {

    /**
     * Static, so every instance of this class shares one player and one progress handler and
     * runnable pair; releasePlayer resets and nulls the player and removes the pending runnable.
     */
    public static MediaPlayer sharedPlayer;
    public static Handler progressHandler;
    public static Runnable progressRunnable;
    /**
     * Grows by appending each parsed page, and the adapter is built on this same list, so
     * notifyDataSetChanged is enough to show later pages.
     */
    private ArrayList<TrendingModel> sounds = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    LinearLayout loadingLayout;
    private RelativeLayout backArrowLayout;
    LinearLayoutManager layoutManager;
    /**
     * soundOffset counts every item parsed so far and is sent as the start index of the next
     * request, e.g. after two pages of 20 it is 40; lyricStartTime is copied from the tapped sound
     * and forwarded to the trimmer.
     */
    private int soundOffset = 0, lyricStartTime;
    /**
     * firstLoad stays true until a successful parse reaches refreshList; loadingInProgress keeps
     * page requests from overlapping; hasMorePages turns false once the server returns an empty
     * data array.
     */
    private boolean firstLoad = true, loadingInProgress, hasMorePages = true;
    private ProgressBar commonProgressBar;

    private TextView titleView;

    private ImageView optionsMenuIcon, officialAccountIcon;

    private String soundName = "";
    private String playlistId = "";

    private int lastScrollOffset, soundDurationSecs;
    /**
     * These describe the sound last tapped; onSoundClick overwrites them before any download
     * starts, so the task and proceedToTrimOrFinish read the current sound's values.
     */
    private String downloadedFileName = "sound.mp3", soundTitle = "", soundSubTitle = "",
            trimmedFileName = "", soundThumbUrl = "", soundId = "";

    private TrendingSoundAdapter3 soundsAdapter;

    /**
     * A download starts only when the device reports a connection; otherwise only a toast is shown
     * and the activity stays open.
     */
    private void downloadSoundIfOnline(Context context, String pathUrl) {
        if (NetworkUtils.isOnline(context)) {
            executeDownload(context, pathUrl);
        } else {
            ToastHelper.showAltToast(context);
        }

    }


    /**
     * Looks for downloadedFileName in the external cache directory with a case-insensitive name
     * match. A hit skips the network and goes straight to trimming or finishing; a miss starts a
     * download, and the download's completion leads to the same step.
     */
    private void checkCachedSound(String pathUrl) {
        File dir = getExternalCacheDir();
        boolean flag = false;
        File[] fileArray = dir.listFiles();
        if (fileArray != null) {
            for (File file : fileArray) {
                if (file.getName().equalsIgnoreCase(downloadedFileName)) {
                    flag = true;
                }
            }


        } else {
            downloadSoundIfOnline(this, pathUrl);
            return;
        }

        //check file is already downloaded  or not
        if (!flag) {
            //if not then start downloading
            downloadSoundIfOnline(this, pathUrl);
        } else {
            Uri uri = Uri.fromFile(new File(getExternalCacheDir(), downloadedFileName));
            proceedToTrimOrFinish();
        }
    }

    /**
     * The path is handed unchanged to DownloadSoundTask, which opens it with new URL, so it must
     * be an absolute URL.
     */
    private void executeDownload(Context context, String pathNoDomain) {
        new DownloadSoundTask(context).execute(pathNoDomain);
    }

    /**
     * Must run after bindHeaderViews because it writes to titleView; the playlist name replaces
     * the default title set there.
     */
    private void readIntentExtras() {
        soundName = getIntent().getStringExtra("name");
        titleView.setText(soundName);
        playlistId = getIntent().getStringExtra(CylelixAppConstants.playListIdKey);
    }

    /**
     * Each call posts to the playlist endpoint with the current soundOffset; with no connection
     * only a toast is shown and the loading flags are not touched.
     */
    private void fetchSoundPage() {
        if (NetworkUtils.isOnline(getApplicationContext())) {
            new FetchSoundsTask().execute(CylelixAppConstants.getSoundsByPlaylistUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Wraps the sound in a TrackData with a fresh random id and returns it under
     * EXTRA_RESULT_TRACK_DATA with RESULT_OK, closing the activity.
     */
    private void finishWithResult(String soundTitle, Uri uri) {
        TrackData track = new TrackData(UUID.randomUUID(), soundTitle, uri);
        Intent intent = new Intent();
        intent.putExtra("EXTRA_RESULT_TRACK_DATA", track);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sounds longer than 15 seconds go to AudioTrimActivity under request code 1, with the
     * downloaded and trimmed file names plus the metadata; shorter ones are returned directly as a
     * file Uri to the cached download. For example, a 30-second sound opens the trimmer and a
     * 12-second one finishes at once.
     */
    private void proceedToTrimOrFinish() {
        if (soundDurationSecs > 15) {
            Intent intent = new Intent(this, AudioTrimActivity.class);
            intent.putExtra("DownloadedMP3", downloadedFileName);
            intent.putExtra("SoundID", soundId);
            intent.putExtra("SoundTitle", soundTitle);
            intent.putExtra("SoundSubTitle", soundSubTitle);
            intent.putExtra("TrimmedMP3", trimmedFileName);
            intent.putExtra("ThumbImage", soundThumbUrl);
            intent.putExtra("lyricStartTime", lyricStartTime);
            intent.putExtra("SoundType", CylelixAppConstants.cylelixAudioType);
            startActivityForResult(intent, 1);
        } else {

            Uri uri = Uri.fromFile(new File(getExternalCacheDir(), downloadedFileName));
            finishWithResult(soundTitle, uri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the trimmer is passed on; a cancelled trim leaves this
        // list open so another sound can be picked.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            TrackData track = data.getParcelableExtra("EXTRA_RESULT_TRACK_DATA");
            Intent intent = new Intent();
            intent.putExtra("EXTRA_RESULT_TRACK_DATA", track);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, in bindHeaderViews.
        switch (v.getId()) {
            case R.id.back_arrow_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_individual);
        // The views are bound before readIntentExtras and fetchSoundPage run, because those steps
        // use titleView, loadingLayout and commonProgressBar.
        bindListViews();
        bindHeaderViews();
        readIntentExtras();
        fetchSoundPage();
    }


    /**
     * The player is reset before it is released, and the static reference is nulled so later
     * checks see no player; removing the runnable keeps progress updates from firing afterwards.
     * Exceptions from the player are only logged.
     */
    private void releasePlayer() {
        if (sharedPlayer != null) {
            try {
                sharedPlayer.reset();
                sharedPlayer.release();
                sharedPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (progressHandler != null && progressRunnable != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * On the first load it creates the adapter and layout manager over the sounds list, or shows
     * the empty view if nothing came back. Later loads only notify the existing adapter, creating
     * one if the first load was empty. Every branch leaves exactly one of recyclerView and
     * emptyView visible.
     */
    private void refreshList() {
        if (firstLoad) {
            firstLoad = false;
            if (sounds == null || sounds.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                soundsAdapter = new TrendingSoundAdapter3(this, sounds, this, this);
                recyclerView.setAdapter(soundsAdapter);
                layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (sounds == null || sounds.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                if (soundsAdapter != null) {
                    soundsAdapter.notifyDataSetChanged();
                } else {
                    soundsAdapter = new TrendingSoundAdapter3(this, sounds, this, this);
                    recyclerView.setAdapter(soundsAdapter);
                    layoutManager = new LinearLayoutManager(this);
                    recyclerView.setLayoutManager(layoutManager);
                }
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops and frees any preview playback whenever the screen leaves the foreground.
        releasePlayer();
    }

    /**
     * Sets a default title that readIntentExtras later replaces, and hides the options and
     * official-account icons in this header.
     */
    private void bindHeaderViews() {

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionBarTitleProfileActivity);
        titleView.setText(getResources().getString(R.string.new_releases));
        optionsMenuIcon = (ImageView) findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsMenuIcon.setVisibility(View.GONE);
        officialAccountIcon = findViewById(R.id.ivOfficialAccountProfileActivity);
        officialAccountIcon.setVisibility(View.GONE);
    }

    @Override
    public void onSoundClick(TrendingModel itemObject) {
        EventLogger.searchSoundSelection(this, UserPrefs.getInstance().getUserId(), itemObject.getId(),
                itemObject.getTitle(), itemObject.getSubTitle(), "Playlists",
                "cylelix_audio", "");

        if (GetSoundsByPlaylistActivity.sharedPlayer != null && GetSoundsByPlaylistActivity.sharedPlayer.isPlaying()) {
            soundsAdapter.resetPlayingItem();
            releasePlayer();
        }

        soundDurationSecs = itemObject.getSoundDurationFromService();
        if (soundDurationSecs > 15) {
            downloadedFileName = CylelixAppConstants.cylelixNormalType + itemObject.getId() + ".mp3";
            trimmedFileName = itemObject.getId() + ".mp3";
        } else {
            downloadedFileName = itemObject.getId() + ".mp3";
        }
        soundSubTitle = itemObject.getSubTitle();
        soundThumbUrl = itemObject.getIcon();
        soundId = itemObject.getId();
        lyricStartTime = itemObject.getLyricStartTime();
        soundTitle = itemObject.getTitle();
        String songID = itemObject.getId();
        checkCachedSound(itemObject.getPath());
    }

    @Override
    public void onPlayRequest(TrendingModel itemObject, int position) {

    }

    /**
     * Expects an object with a status and, on success, a data array of sounds. Each element must
     * carry sound_id, sound_title, artist_names, sound_thumb, audio_file, lyric_start_time and
     * duration_in_secs. A missing key throws, so the catch shows a generic toast and the items
     * parsed before it stay in the list. A status other than success shows the server message in a
     * dialog.
     */
    public void parseSoundsResponse(String stringResponse) {
        String status, message;

        try {
            if (TextUtils.isEmpty(stringResponse) || stringResponse.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(getApplicationContext());
            } else {
                JSONObject mainObject = new JSONObject(stringResponse);

                if (mainObject.has("status")) {
                    status = mainObject.getString("status");

                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        if (!String.valueOf(mainObject.getString("data")).equalsIgnoreCase("null")) {
                            JSONArray dataArray = mainObject.getJSONArray("data");
                            int count;
                            if (dataArray.length() != 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject childObject = dataArray.getJSONObject(i);
                                    // The boolean and the two zeros are fixed for every item;
                                    // every other argument is read from the element.
                                    TrendingModel trendingObject = new TrendingModel(childObject.getString("sound_id"),
                                            childObject.getString("sound_title"),
                                            childObject.getString("artist_names"),
                                            childObject.getString("sound_thumb"),
                                            false,
                                            childObject.getString("audio_file"),
                                            0, 0,
                                            childObject.getInt("lyric_start_time"),
                                            childObject.getInt("duration_in_secs"));
                                    sounds.add(trendingObject);
                                    // Counted per item rather than per page, so the next request
                                    // starts right after the last sound received; e.g. a page of
                                    // 20 moves the offset from 0 to 20.
                                    soundOffset++;
                                }

                                if (firstLoad) {
                                    count = dataArray.length();
                                } else {
                                    count = dataArray.length();
                                }
                            } else {
                                // An empty page marks the end of the playlist and stops further
                                // paging from the scroll listener.
                                hasMorePages = false;
                            }
                        }
                        // Also runs when data is the string null, so the first load still switches
                        // to the list or the empty view.
                        refreshList();
                    } else {
                        message = mainObject.getString("message");
                        AlertDialogHelper.showMessageDialog(this, message);
                    }
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
        // Reached after both success and failure, so the footer hides and the scroll listener may
        // request again.
        loadingLayout.setVisibility(View.GONE);
        loadingInProgress = false;
    }

    private void bindListViews() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewPlaylistIndividualActivity);
        emptyView = (LinearLayout) findViewById(R.id.llNoRecordsPlaylistIndividualActivity);
        loadingLayout = (LinearLayout) findViewById(R.id.llLoadingPlaylistIndividualActivity);
        commonProgressBar = (ProgressBar) findViewById(R.id.progressBar_common);
        commonProgressBar.setVisibility(View.GONE);

        // Paging is checked only on scroll state changes, and only once at least 20 sounds are
        // loaded, no request is in flight and more pages may exist.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                lastScrollOffset = soundOffset;
                if (hasMorePages && !loadingInProgress && sounds.size() >= 20) {
                    // Falls back to the RecyclerView's own manager if refreshList has not set one
                    // yet.
                    if (layoutManager == null)
                        layoutManager = (LinearLayoutManager) recyclerView
                                .getLayoutManager();

                    // Load the next page once the last visible item is within 10 entries of the end
                    if (layoutManager.findLastVisibleItemPosition() > sounds.size() - 10) {
                        // With 20 sounds the threshold is 10, so once position 11 or later is
                        // visible the next page is fetched.
                        fetchSoundPage();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }



        });
    }

    /**
     * Streams a sound URL into downloadedFileName in the external cache directory. Meanwhile a
     * small modal dialog shows percent progress and a partial wake lock keeps the CPU running.
     * doInBackground returns null on success or cancel and an error text otherwise.
     */
    public class DownloadSoundTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock wakeLock;
        private Dialog progressDialog;
        private ProgressBar progressBar;
        private TextView percentText;

        public DownloadSoundTask(Context context) {
            this.context = context;

        }

        @Override
        protected String doInBackground(String... url) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            HttpURLConnection connection = null;

            try {
                URL sURL = new URL(url[0]);
                // The connection is wrapped by Firebase Performance so the request is measured; a
                // non-200 response returns a message before any file is created.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(sURL.openConnection());
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // getContentLength gives -1 when the server sends no length, and then no progress
                // is published.
                int fileLength = connection.getContentLength();
                inputStream = connection.getInputStream();
                File outFile = new File(context.getExternalCacheDir(), downloadedFileName);
                fileOutputStream = new FileOutputStream(outFile);


                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4 KB chunks and publishes the share of bytes read so far as a
                // percentage, e.g. 2048 of 8192 bytes publishes 25.
                while ((count = inputStream.read(data)) != -1) {
                    // Cancellation returns null, the same value as success; the finally block
                    // still closes the streams and disconnects.
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    fileOutputStream.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception becomes its text as the result, which onPostExecute treats as an
                // error; a file already begun is removed so it is not reused later.
                if (fileOutputStream != null) {
                    new File(context.getExternalCacheDir(), downloadedFileName).delete();
                }
                return e.toString();
            } finally {
                // Runs on every exit path; close failures are ignored so that disconnect still
                // happens.
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }

                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user presses the power button during downloading
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();

            View view = LayoutInflater.from(context)
                    .inflate(R.layout.progress_dialog, null);

            progressDialog = new Dialog(context, R.style.AppBaseTheme);
            progressDialog.setContentView(view);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
            // Both sides use widthPixels, so the dialog is a square a quarter of the screen width,
            // e.g. 270 by 270 pixels on a 1080-pixel-wide screen.
            int progressDialogWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.25);
            int progressDialogHeight = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.25);
            layoutParams.width = progressDialogWidth;
            layoutParams.height = progressDialogHeight;

            progressDialog.getWindow().setAttributes(layoutParams);
            // Back and outside touches cannot close it, so it stays until onPostExecute dismisses
            // it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressBar = (ProgressBar) view.findViewById(R.id.number_progress_bar);
            progressBar.setProgress(0);
            progressBar.setMax(100);

            percentText = view.findViewById(R.id.tv_progress_percentage);
            percentText.setText("0%");

            progressDialog.show();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            percentText.setText(progress[0] + "%");
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The lock is released and the dialog dismissed first; an error shows a toast and
            // stops there, otherwise proceedToTrimOrFinish is called.
            wakeLock.release();
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(context, context.getResources().getString(R.string.error_downloading_sound),
                        Toast.LENGTH_LONG).show();
                return;
            }


            Uri uri = Uri.fromFile(new File(context.getExternalCacheDir(), downloadedFileName));
            proceedToTrimOrFinish();
        }


    }

    /**
     * Posts the paging request off the main thread and hands the raw body to parseSoundsResponse,
     * where a null body is handled like an empty response.
     */
    private class FetchSoundsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set before the request starts so scrolling cannot launch a second fetch; the first
            // load shows the full-screen progress bar and later pages show the footer.
            loadingInProgress = true;
            if (firstLoad) {
                loadingLayout.setVisibility(View.GONE);
                commonProgressBar.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The body carries the user id, device id, access token, the current soundOffset
                // as start index and the playlist id, serialized as UTF-8 JSON.
                HttpPost httpPost = new HttpPost(strings[0]);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                jsonObject.put(CylelixAppConstants.startIndexParamKey, soundOffset);
                jsonObject.put(CylelixAppConstants.playListIdKey, playlistId);

                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.buildHeaders());
                stringEntity.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);

                HttpClient client = HttpUtils.createClient(getApplicationContext(), strings[0]);
                org.apache.http.HttpResponse response = FirebasePerfHttpClient.execute(client, httpPost);

                org.apache.http.HttpEntity responseEntity = response.getEntity();
                // A missing entity, like any exception below, yields null.
                if (responseEntity == null) {
                    return null;
                }

                InputStream inputStream = responseEntity.getContent();
                String responseBody = HttpUtils.readStream(inputStream);

                inputStream.close();
                return responseBody;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // The spinner is hidden before parsing; this catch only handles exceptions that
                // escape the parser and repeats its cleanup of the flag and footer.
                commonProgressBar.setVisibility(View.GONE);
                parseSoundsResponse(s);
            } catch (Exception e) {
                e.printStackTrace();
                loadingInProgress = false;
                loadingLayout.setVisibility(View.GONE);
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }
}
