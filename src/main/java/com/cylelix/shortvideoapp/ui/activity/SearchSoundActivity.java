/*
 * Lets the user search a remote sound catalogue, page through the results, and return a chosen
 * sound to the calling activity as track data. Typing resets the paging state and starts a
 * background POST. Its JSON reply is parsed into the shared sounds list and shown through the
 * adapter, and scrolling near the bottom of the nested scroll view asks for the next page.
 * Selecting a sound stores its metadata in fields, then reuses a matching file in the external
 * cache or downloads it. Longer sounds then go to a trim screen and shorter ones are returned
 * directly as a file URI. The loading flag, the page counter and the metadata fields are shared
 * between UI callbacks and the two AsyncTask inner classes.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.CylelixAppConstants;
import unnamed.NetworkUtils;
import unnamed.TrackData;
import unnamed.TrendingSoundAdapter5;
import unnamed.UserPrefs;

public class SearchSoundActivity extends BaseActivity implements View.OnClickListener, TrendingSoundAdapter5.SoundSelectionListener, TrendingSoundAdapter5.SoundPlayListener {
    private ImageView clearButton;
    private EditText searchInput;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsLayout;
    /**
     * Backing list handed to the adapter. Each new query replaces it with a fresh list and nulls
     * the adapter, so the adapter is rebuilt over the new data.
     */
    private ArrayList<TrendingModel> sounds = new ArrayList<>();
    private TrendingSoundAdapter5 adapter;
    /**
     * True until updateList has run once for the current query. It decides whether updateList
     * creates the adapter or only notifies it.
     */
    private boolean firstLoad = true;
    private boolean searching;
    /**
     * Set once a non-empty query has been issued, so clearing the text resets the screen once
     * rather than on every empty edit.
     */
    private boolean hadQuery;
    private String query = "";
    LinearLayout loadingLayout;
    /**
     * True while a search request is in flight. It blocks next-page loads until
     * parseSoundResponse clears it.
     */
    private boolean loading = false;
    /**
     * Cleared when the server returns an empty or null data array, which stops further page
     * requests for this query.
     */
    private boolean hasMore = true;
    public static MediaPlayer mediaPlayer;
    /**
     * Name of the cache file the selected sound is written to and looked up by. onSoundSelected
     * rebuilds it for every selection.
     */
    private String downloadedFileName = "sound.mp3";
    public static Handler playbackHandler;
    public static Runnable playbackRunnable;

    /**
     * Start index sent with each search. It grows by one per parsed item, so after a first page of
     * 20 results the next request asks from index 20.
     */
    private int page = 0;
    private int lastPage;
    private String soundTitle = "";
    /**
     * Length in seconds as reported by the service. Values above 15 send the sound through the
     * trim screen.
     */
    private int soundDuration = 0;
    private int lyricStartTime = 0;
    private String soundSubTitle = "";
    private String trimmedFileName = "";
    private String thumbImage = "";
    private String soundId = "";

    //actionbar
    private RelativeLayout backArrowLayout;
    private TextView titleView;
    private ImageView optionsIcon, officialAccountIcon;

    /**
     * Starts the download only when NetworkUtils reports connectivity. Otherwise it shows a toast,
     * and nothing is delivered.
     */
    private void downloadIfOnline(Context context, String path) {
        if (NetworkUtils.isOnline(context)) {
            startDownload(context, path);
        } else {
            ToastHelper.showAltToast(context);
        }
    }

    /**
     * Scans the external cache for a file whose name matches downloadedFileName, ignoring case. A
     * match skips the network and delivers the cached file. Otherwise the sound at path is
     * downloaded, and the download task calls deliverSound when it finishes.
     */
    private void prepareSound(String path) {
        boolean alreadyDownloaded = false;
        File[] builtInMusicFiles = getExternalCacheDir().listFiles();
        if (builtInMusicFiles != null) {
            for (File file : builtInMusicFiles) {
                if (file.getName().equalsIgnoreCase(downloadedFileName)) {
                    alreadyDownloaded = true;
                }
            }
        } else {
            downloadIfOnline(this, path);
        }

        if (!alreadyDownloaded && builtInMusicFiles != null) {
            downloadIfOnline(this, path);
        } else if (alreadyDownloaded) {
            deliverSound();
        }
    }

    /**
     * A new task is created on every call because an AsyncTask instance can execute only once.
     */
    private void startDownload(Context context, String path) {
        DownloadSoundTask downloadSoundTask = new DownloadSoundTask(context);
        downloadSoundTask.execute(path);
    }

    /**
     * Sends the keyword with the current page as start index. If a request is still marked as
     * loading, its task is cancelled before a replacement is made. AsyncTask does not call
     * onPostExecute for a cancelled task, so only the newer task parses a reply.
     */
    private void loadSounds(String query) {
        if (NetworkUtils.isOnline(getApplicationContext())) {
            if (loading) {
                SearchSoundTask soundTask;
                if (searchTask != null) {
                    searchTask.cancel(true);
                }
                soundTask = new SearchSoundTask();
                searchTask = soundTask;
            } else {
                SearchSoundTask soundTask;
                soundTask = new SearchSoundTask();
                searchTask = soundTask;
            }
            // params[0] is the endpoint and params[1] the keyword, matching how
            // SearchSoundTask.doInBackground reads them.
            searchTask.execute(CylelixAppConstants.searchSoundsUrl, query);

        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Most recent search task, kept so a later loadSounds call can cancel it.
     */
    SearchSoundTask searchTask;

    /**
     * Wraps the name and file URI in TrackData under a fresh random id. It sets that as the OK
     * result under the key the caller reads, then closes the activity.
     */
    private void returnResult(String name, Uri uri) {
        UUID id = UUID.randomUUID();    // Create new id
        TrackData trackData = new TrackData(id, name, uri);

        Intent result = new Intent();
        result.putExtra("EXTRA_RESULT_TRACK_DATA", trackData);

        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Reads the metadata fields set in onSoundSelected, so it must run after them. A 30-second
     * sound opens AudioTrimActivity with request code 1, and onActivityResult forwards that
     * screen's result. A sound of 15 seconds or less returns the cached file at once.
     */
    private void deliverSound() {
        if (soundDuration > 15) {
            Intent audioTrim = new Intent(SearchSoundActivity.this, AudioTrimActivity.class);
            audioTrim.putExtra("DownloadedMP3", downloadedFileName);
            audioTrim.putExtra("SoundID", soundId);
            audioTrim.putExtra("SoundTitle", soundTitle);
            audioTrim.putExtra("SoundSubTitle", soundSubTitle);
            audioTrim.putExtra("TrimmedMP3", trimmedFileName);
            audioTrim.putExtra("ThumbImage", thumbImage);
            audioTrim.putExtra("lyricStartTime", lyricStartTime);
            audioTrim.putExtra("SoundType", CylelixAppConstants.cylelixAudioType);
            startActivityForResult(audioTrim, 1);
        } else {
            // The file is resolved from the same cache directory and name the download wrote to.
            File audioFile = new File(getExternalCacheDir(), downloadedFileName);
            Uri audioUri = Uri.fromFile(audioFile);
            String fenriroId = CylelixAppConstants.fenriroSoundIdKey;

            returnResult(soundTitle, audioUri);
        }
    }

    /**
     * Resets and releases the shared static player, then removes the pending playback runnable.
     * Player exceptions are printed and swallowed, so the callback removal still runs. Called from
     * onPause, and before a new search or selection while the player is playing.
     */
    private void releasePlayer() {
        if (SearchSoundActivity.mediaPlayer != null) {
            try {
                SearchSoundActivity.mediaPlayer.reset();
                SearchSoundActivity.mediaPlayer.release();
                SearchSoundActivity.mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (playbackHandler != null) {
            if (playbackRunnable != null) {
                playbackHandler.removeCallbacks(playbackRunnable);
            }
        }
    }

    /**
     * On the first call for a query it creates the adapter and layout manager over the current
     * list. Later calls only notify the existing adapter, or recreate it if a reset nulled it.
     * Both branches switch between the list and the no-records view depending on whether the list
     * is empty.
     */
    private void updateList() {
        if (firstLoad) {
            firstLoad = false;
            if (sounds != null && sounds.size() > 0) {
                adapter = new TrendingSoundAdapter5(this, sounds, this, this);
                recyclerView.setAdapter(adapter);
                // Kept in the field so the scroll listener can read the last visible position.
                layoutManager = new LinearLayoutManager(this);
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
                    adapter = new TrendingSoundAdapter5(this, sounds, this, this);
                    recyclerView.setAdapter(adapter);
                    layoutManager = new LinearLayoutManager(this);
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

    /**
     * Streams a URL into the cache file named by downloadedFileName. It shows a percentage dialog
     * and holds a partial wake lock while running. A null result means success and triggers
     * deliverSound; any string is an error description.
     */
    public class DownloadSoundTask extends AsyncTask<String, Integer, String> {

        private PowerManager.WakeLock wakeLock;
        private Context context;
        private Dialog progressDialog;
        private TextView progressText;
        private ProgressBar progressBar;

        public DownloadSoundTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... urls) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                // The connection is wrapped by Firebase Performance instrumentation so the request
                // is measured, and the wrapper is cast back to HttpURLConnection.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Opening the stream overwrites any existing file of the same name in the cache.
                File file = new File(context.getExternalCacheDir(), downloadedFileName);
                output = new FileOutputStream(file);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads in 4096-byte chunks until the stream reports end of data with -1.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // AsyncTask does not invoke onPostExecute for a cancelled task, so this
                        // null is never taken as a successful download.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception becomes its string form, so onPostExecute receives a non-null
                // result and shows the error toast.
                if (output != null)
                    new File(context.getExternalCacheDir(), downloadedFileName).delete();
                return e.toString();
            } finally {
                // Streams are closed here on every path, including the early returns above.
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
            // Null is the success signal checked in onPostExecute.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU running while the download is in progress
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running even if the screen turns off. It is
            // released in onPostExecute.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            wakeLock.acquire();

            LayoutInflater inflater = LayoutInflater.from(context);
            View progressView = inflater.inflate(R.layout.progress_dialog, null);

            progressDialog = new Dialog(context, R.style.AppBaseTheme);
            progressDialog.setContentView(progressView);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
            // The dialog is square and sized from the screen width. A 1080-pixel-wide screen gives
            // 270 by 270.
            layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.25);
            layoutParams.height = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.25);

            progressDialog.getWindow().setAttributes(layoutParams);
            // The dialog cannot be cancelled, so the user cannot dismiss it mid-download.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressBar = (ProgressBar) progressView.findViewById(R.id.number_progress_bar);
            progressBar.setProgress(0);
            progressBar.setMax(100);

            progressText = (TextView) progressView.findViewById(R.id.tv_progress_percentage);
            progressText.setText("0%");

            progressDialog.show();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            progressText.setText(progress[0] + "%");
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The wake lock is released and the dialog dismissed before the result is checked, so
            // both happen on success and on failure.
            wakeLock.release();
            progressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, context.getResources().getString(R.string.error_downloading_sound), Toast.LENGTH_LONG).show();
            else {
                File audioFile = new File(context.getExternalCacheDir(), downloadedFileName);
                Uri audioUri = Uri.fromFile(audioFile);

                String fenriroId = CylelixAppConstants.fenriroSoundIdKey;

                deliverSound();
            }
        }
    }

    /**
     * Posts a JSON body with user id, device id, token, start index and keyword to the endpoint in
     * params[0]. It returns the raw reply body, or null when there is no entity or any exception.
     * Parsing happens later on the UI thread.
     */
    private class SearchSoundTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject requestBody = new JSONObject();
                requestBody.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                requestBody.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                requestBody.put(CylelixAppConstants.userTokenKey, UserPrefs.getInstance().getUserToken());
                // page is read when the background work runs, so it reflects all items parsed from
                // earlier pages.
                requestBody.put(CylelixAppConstants.startIndexKey, page);
                requestBody.put(CylelixAppConstants.keywordKey, params[1]);
                StringEntity requestEntity = new StringEntity(requestBody.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authHeaderName, HeaderUtils.getAuthHeader());
                requestEntity.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(requestEntity);
                httpPost.setHeader(CylelixAppConstants.apiHeaderName, CylelixAppConstants.apiHeaderValue);
                // Executed through the Firebase Performance wrapper around the client HttpUtils
                // returns for this URL.
                HttpEntity responseEntity = FirebasePerfHttpClient.execute(
                        HttpUtils.getHttpClient(getApplicationContext(), params[0]), httpPost).getEntity();
                if (responseEntity != null) {
                    InputStream content = responseEntity.getContent();
                    String response = HttpUtils.readStream(content);
                    content.close();
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null reply reaches parseSoundResponse, which shows the default toast for empty
            // input.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // parseSoundResponse catches its own exceptions. This catch still clears loading and
            // hides the spinner if anything escapes.
            try {
                loadingLayout.setVisibility(View.GONE);
                parseSoundResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                loading = false;
                loadingLayout.setVisibility(View.GONE);
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loading is set on the UI thread before doInBackground starts. It is cleared only at
            // the end of parseSoundResponse or in the catch above, so it covers the whole request
            // and parse cycle.
            loading = true;
            loadingLayout.setVisibility(View.VISIBLE);
            boolean wasFirstLoad = firstLoad;
            // On a first load both result views are hidden while the spinner shows. updateList
            // later restores whichever one applies.
            if (wasFirstLoad) {
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the shared action bar views, sets the screen title and hides the icons this screen
     * does not use. The back layout is routed to onClick.
     */
    private void initActionBar() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        titleView = findViewById(R.id.actionBarTitleProfileActivity);
        titleView.setText(getResources().getString(R.string.search_sounds));

        optionsIcon = findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsIcon.setVisibility(View.GONE);

        officialAccountIcon = findViewById(R.id.ivOfficialAccountProfileActivity);
        officialAccountIcon.setVisibility(View.GONE);
    }

    /**
     * Binds the search views and installs the scroll and text listeners that drive searching and
     * paging.
     */
    private void initViews() {
        searchInput = findViewById(R.id.etSearchSoundActivity);

        clearButton = findViewById(R.id.ivCloseSearchSoundActivity);

        recyclerView = findViewById(R.id.recyclerViewSearchSoundActivity);
        noRecordsLayout = findViewById(R.id.llNoRecordsSearchActivity);

        loadingLayout = findViewById(R.id.llLoadingSearchSoundActivity);

        // With nested scrolling off, the enclosing NestedScrollView does the scrolling, so paging
        // is detected on that view and not on the RecyclerView listener.
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        nestedScrollView = findViewById(R.id.nestedScrollViewSearchSoundActivity);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // on scroll change we are checking when users scroll as bottom.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Example: a content height of 3000, viewport 1000 and list height 2800 gives
                    // 1400 as the half-height term, so the check passes once scrollY reaches 600
                    // while scrolling down.
                    if ((scrollY + recyclerView.getMeasuredHeight() / 2 >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())
                            && scrollY > oldScrollY) {
                        // scrolled down  load next page
                        lastPage = page;
                        // A page is requested only if the last reply was not empty, no request is
                        // in flight, and the list already holds at least 20 items.
                        if (hasMore && !loading && sounds.size() >= 20) {
                            if (layoutManager == null) {
                                // If updateList has not yet stored a layout manager, the
                                // RecyclerView's own manager is used.
                                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            }
                            // With 20 items loaded, the next page is requested once item index 11
                            // or later is visible, since that is greater than 20 - 10.
                            if (layoutManager.findLastVisibleItemPosition() > (sounds.size() - 10)) {
                                // we can load more sounds...
                                loadSounds(query);
                            }
                        }
                    }
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit with text starts a fresh search from index 0. Edits arriving while
                // loading is true replace the request in flight.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    query = s.toString();
                    page = 0;
                    lastPage = page;
                    firstLoad = true;
                    hasMore = true;
                    // Playback is stopped through the adapter and the player released before the
                    // list is replaced.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        adapter.stopCurrentSound();
                        releasePlayer();
                    }
                    // A new list and a null adapter force updateList to build a fresh adapter when
                    // the first reply arrives.
                    sounds = null;
                    sounds = new ArrayList<>();
                    adapter = null;
                    searching = true;
                    hadQuery = true;
                    loadSounds(query);
                } else if (s.length() == 0 && hadQuery) {
                    hadQuery = false;
                    searching = false;
                    if (searchTask != null) {
                        searchTask.cancel(true);
                    }
                    loading = false;
                    loadingLayout.setVisibility(View.GONE);
                    firstLoad = true;
                    hasMore = true;
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        adapter.stopCurrentSound();
                        releasePlayer();
                    }
                    clearButton.setVisibility(View.INVISIBLE);
                    lastPage = 0;
                    page = 0;
                    sounds = null;
                    sounds = new ArrayList<>();
                    adapter = null;
                    recyclerView.setVisibility(View.GONE);
                    noRecordsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(this);
    }

    private NestedScrollView nestedScrollView;

    /**
     * Clears UserPrefs, then sets no playing list and playing item -1. It runs once in onCreate
     * before the views are set up.
     */
    private void resetPlaybackPrefs() {
        UserPrefs.clear(getApplicationContext());
        UserPrefs.getInstance().setPlayingList("");
        UserPrefs.getInstance().setPlayingItem(-1);
    }

    /**
     * Focus is requested first because showSoftInput acts on the focused view. SHOW_IMPLICIT asks
     * for the keyboard without forcing it.
     */
    private void showKeyboard() {
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Logs two selection events, stops any playback, and stores the sound's metadata in the fields
     * deliverSound reads. It then passes the sound's path to prepareSound. For a 30-second sound
     * with id 42, the download name is the normal-type constant followed by "42.mp3", and the
     * trimmed name is "42.mp3". A 10-second sound is saved simply as "42.mp3".
     */
    @Override
    public void onSoundSelected(TrendingModel soundEntry) {

        // Log sound selection events...
        EventLogger.searchSoundSelection(SearchSoundActivity.this, UserPrefs.getInstance().getUserId(), soundEntry.getId(), soundEntry.getTitle(), soundEntry.getSubTitle(), "SearchSound", "cylelix_audio", "");
        EventLogger.logSoundSelection(SearchSoundActivity.this, UserPrefs.getInstance().getUserId(), soundEntry.getId(), soundEntry.getTitle(), soundEntry.getSubTitle(), "SearchSound", "cylelix_audio", "");

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            adapter.stopCurrentSound();
            releasePlayer();
        }
        soundDuration = soundEntry.getSoundDurationFromService();
        // Uses the same 15-second threshold as deliverSound, so the file names chosen here match
        // the branch taken there.
        if (soundDuration > 15) {
            downloadedFileName = CylelixAppConstants.cylelixNormalType + soundEntry.getId() + ".mp3";
            trimmedFileName = soundEntry.getId() + ".mp3";
        } else {
            downloadedFileName = soundEntry.getId() + ".mp3";
        }

        soundSubTitle = soundEntry.getSubTitle();
        thumbImage = soundEntry.getIcon();
        soundId = soundEntry.getId();
        lyricStartTime = soundEntry.getLyricStartTime();
        soundTitle = soundEntry.getTitle();
        String soundID = soundEntry.getId();
        prepareSound(soundEntry.getPath());

    }

    @Override
    public void onPlayRequested(TrendingModel voiceEntry, int position) {
    }

    /**
     * Expects an object with status "success" and a data array. Each element becomes a
     * TrendingModel added to sounds, and page grows by one per element. An empty array or null
     * data sets hasMore to false. Any other status shows the server's message in a dialog without
     * touching the list. A missing status or a parse error shows the default toast.
     */
    public void parseSoundResponse(String response) {

        try {
            if (TextUtils.isEmpty(response) || response.equalsIgnoreCase(null)) {
                Context context = getApplicationContext();
                ToastHelper.showDefaultToast(context);
            } else {
                JSONObject jsonObject;
                jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        // org.json returns the text "null" from getString for a JSON null, which
                        // is the case logged as no results.
                        if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null")) {
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            // Log sound search event...
                            EventLogger.searchSound(SearchSoundActivity.this, query);
                            if (dataArray.length() != 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataObject = dataArray.getJSONObject(i);
                                    // Every listed field must be present, or getString or getInt
                                    // throws and the outer catch shows the default toast. The
                                    // false and the two zeros are fixed values for every search
                                    // result.
                                    TrendingModel soundIteam = new TrendingModel(dataObject.getString("sound_id"),
                                            dataObject.getString("sound_title"),
                                            dataObject.getString("artist_names"),
                                            dataObject.getString("sound_thumb"),
                                            false,
                                            dataObject.getString("audio_file"),
                                            0,
                                            0,
                                            dataObject.getInt("lyric_start_time"),
                                            dataObject.getInt("duration_in_secs")
                                    );
                                    sounds.add(soundIteam);
                                    page++;
                                }
                                if (firstLoad) {
                                    dataArray.length();
                                }
                            } else {
                                // no more sounds to be loaded
                                hasMore = false;
                            }
                        } else {
                            hasMore = false;
                            EventLogger.searchSoundsNoResults(SearchSoundActivity.this, query);
                        }
                        // updateList runs for empty pages too, so an empty first page brings up
                        // the no-records view.
                        updateList();
                    } else {
                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                    }
                } else {
                    Context context = getApplicationContext();
                    ToastHelper.showDefaultToast(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Context context = getApplicationContext();
            ToastHelper.showDefaultToast(context);
        }
        // Reached on every path, because all exceptions are caught above. This ends the loading
        // state begun in onPreExecute.
        loading = false;
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Only an OK result for request code 1, the trim screen started in deliverSound, with data is
     * handled. Its TrackData is copied into a new Intent and returned to this activity's caller.
     * Any other result leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                TrackData trackData = data.getParcelableExtra("EXTRA_RESULT_TRACK_DATA");

                Intent result = new Intent();
                result.putExtra("EXTRA_RESULT_TRACK_DATA", trackData);

                setResult(Activity.RESULT_OK, result);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The back layout closes the screen. The clear button empties the text, which fires the text
     * watcher's reset branch when a query had been issued.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow_layout:
                finish();
                break;

            case R.id.etSearchSoundActivity:
                String query = searchInput.getText().toString();
                break;

            case R.id.ivCloseSearchSoundActivity:
                searchInput.setText("");
                break;
        }
    }

    /**
     * Preferences are reset before the views are bound. showKeyboard must run after initViews,
     * because it needs searchInput to be bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sound);

        resetPlaybackPrefs();

        initViews();

        initActionBar();

        showKeyboard();
    }

    /**
     * Stops and releases the shared player whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }
}
