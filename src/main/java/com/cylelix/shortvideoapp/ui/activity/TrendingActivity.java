/*
 * Shows a paged list of trending sounds from the server and lets the user pick one. Picking a
 * sound puts its audio file in the external cache, downloading it first if no cached file has the
 * same name. Sounds longer than 15 seconds then go to AudioTrimActivity; shorter ones are returned
 * at once as a TrackData result. Pages load through fetchTrendingList, TrendingFetchTask,
 * parseTrendingResponse and refreshAdapter, which share offset, isLoading, isFirstPage and
 * hasMorePages with the scroll listener. onItemClick copies the chosen sound into the download
 * fields before prepareSound runs, because the download task and openTrimOrReturn read those
 * fields.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.TrackData;
import unnamed.TrendingAdapter;
import unnamed.UserPrefs;

/**
 * Passes itself to TrendingAdapter as both the item-click and the play listener, and registers
 * itself as the click listener of the back arrow.
 */
public class TrendingActivity extends BaseActivity implements View.OnClickListener, TrendingAdapter.OnTrendingItemClickListener, TrendingAdapter.OnTrendingPlayListener {

    //Activity Variables
    private RelativeLayout backArrowLayout;
    private TextView titleView;
    private ImageView optionsMenuIcon;
    private ImageView officialIcon;

    LinearLayout loadingLayout;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsLayout;
    private TrendingAdapter adapter;
    /**
     * These are static, so they outlive any one activity instance. This class only stops, releases
     * and unhooks them, in stopPlayback, and never assigns them.
     */
    public static MediaPlayer previewPlayer;
    public static Handler progressHandler;
    public static Runnable progressRunnable;
    /**
     * Holds every page received so far. The adapter is built on this same list, so later pages
     * only need notifyDataSetChanged.
     */
    private ArrayList<TrendingModel> trendingModels = new ArrayList<>();

    /**
     * Number of items parsed so far, sent as the paging offset. It goes up by one per parsed
     * entry, so after two pages of 20 the next request sends 40.
     */
    private int offset = 0;
    /**
     * Stays true until the first response reaches refreshAdapter. While true, loading shows a
     * blocking progress dialog instead of the footer, and the adapter is created.
     */
    private boolean isFirstPage = true;
    /**
     * isLoading blocks scroll-triggered requests while one is in flight. hasMorePages is cleared
     * for good once the server returns an empty data array.
     */
    private boolean isLoading, hasMorePages = true;
    private int lastOffset;

    // Download variables
    private String soundFileName = "sound.mp3";
    private String soundTitle = "";
    /**
     * Set only for sounds longer than 15 seconds, and passed to the trim screen as the name of its
     * output file.
     */
    private String trimmedFileName = "";
    private String soundSubTitle = "";
    private String soundThumb = "";
    private String soundId = "";
    /**
     * Duration in seconds from duration_in_secs. Values above 15 send the sound through trimming.
     */
    private int soundDuration = 0;
    private int lyricStartTime = 0;




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Only the back arrow registers this listener, in bindTopBar.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.back_arrow_layout) {
            finish();
        }

    }

    /**
     * initViews must run before fetchTrendingList, because the fetch task's onPreExecute shows or
     * hides loadingLayout, which initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending);

        initViews();
        bindTopBar();

        fetchTrendingList();
    }

    /**
     * Stops any preview audio so it does not keep playing once the screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    public void onPlay(TrendingModel model, int position) {

    }

    /**
     * Logs the selection and stops a playing preview. It then copies the model's fields into the
     * activity's download fields, since the async download and the later intent read those fields,
     * not the model.
     */
    @Override
    public void onItemClick(TrendingModel model) {
        EventLogger.searchSoundSelection(this, UserPrefs.getInstance().getUserId(), model.getId(), model.getTitle(), model.getSubTitle(), "Trending", "sample_audio", "");
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            adapter.resetPlayingItem();
            stopPlayback();
        }

        soundDuration = model.getSoundDurationFromService();
        // Example: a 30-second sound with id 7 downloads as FULL_SOUND_PREFIX + "7.mp3" and trims
        // to "7.mp3". A 10-second sound downloads straight to "7.mp3" and is used as it is.
        if (soundDuration > 15) {
            soundFileName = AppConstants.FULL_SOUND_PREFIX + model.getId() + ".mp3";
            trimmedFileName = model.getId() + ".mp3";
        } else {
            soundFileName = model.getId() + ".mp3";
        }

        soundSubTitle = model.getSubTitle();
        soundThumb = model.getIcon();
        soundId = model.getId();
        lyricStartTime = model.getLyricStartTime();
        soundTitle = model.getTitle();

        String sound = model.getId();
        prepareSound(model.getPath());
    }

    /**
     * When offline it only shows a toast, so nothing further happens for this selection.
     */
    private void downloadIfConnected(Context context, String urlString) {

        if (NetworkUtils.isConnected(context)) {
            startDownload(context, urlString);
        } else {
            ToastHelper.showAltToast(context);
        }
    }

    /**
     * Matches cache file names against soundFileName, ignoring case. On a match it goes straight
     * to openTrimOrReturn; otherwise the download's onPostExecute makes that call once the file is
     * saved.
     */
    private void prepareSound(String urlString) {

        File[] filesContents = getExternalCacheDir().listFiles();
        boolean fileExists = false;

        /* Looks fo a file that matches the selected sound */
        if (filesContents != null) {
            for (File file : filesContents) {
                if (file.getName().equalsIgnoreCase(soundFileName)) {
                    fileExists = true;
                }
            }
        } else {
            downloadIfConnected(this, urlString);
            return;
        }


        /* Downloads sound, if it doesn't exists */
        if (!fileExists) {
            downloadIfConnected(this, urlString);
        } else {
            Uri uri = Uri.fromFile(new File(getExternalCacheDir(), soundFileName));
            String soundtrackId = AppConstants.SOUNDTRACK_ID;
            openTrimOrReturn();
        }
    }

    /**
     * A new task is built on every call, because an AsyncTask instance can be executed only once.
     */
    private void startDownload(Context context, String urlString) {
        TrendingActivity.SoundDownloadTask downloadTask = new TrendingActivity.SoundDownloadTask(context);
        downloadTask.execute(urlString);
    }

    /**
     * Inner class, so it reads soundFileName when it runs and calls the enclosing activity's
     * openTrimOrReturn. doInBackground returns null on success and an error text on failure.
     */
    public class SoundDownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock wakeLock;
        private ProgressBar progressBar;
        private TextView percentText;
        private Dialog dialog;

        public SoundDownloadTask(Context context) {
            this.context = context;

        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {

                URL url = new URL(sUrl[0]);

                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 status returns a message, which onPostExecute treats as failure,
                    // so no file is written for error responses.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Writes to the same cache path that prepareSound checks, replacing any existing
                // file of that name.
                File outputFile = new File(context.getExternalCacheDir(), soundFileName);
                output = new FileOutputStream(outputFile);

                // Copies in 4 KB chunks. The product total * 100 is computed in long before
                // dividing, so large files do not overflow. Example: 200,000 of 800,000 bytes
                // reports 25.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // When a task is cancelled, AsyncTask calls onCancelled instead of
                        // onPostExecute, so this null never reaches the success path.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception becomes its string form, which onPostExecute reads as failure.
                return e.toString();
            } finally {
                // Both streams are closed whatever the outcome, and close errors are ignored, so
                // the connection is still disconnected afterwards.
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

        // end doInBackground()


        @Override
        protected void onPostExecute(String result) {
            // Releases the wake lock and dismisses the dialog before checking the result, so both
            // success and failure clean up.
            wakeLock.release();
            dialog.dismiss();

            // A non-null result means an error text came back from doInBackground.
            if (result != null) {
                Toast.makeText(
                        context,
                        context.getResources().getString(R.string.error_downloading_sound),
                        Toast.LENGTH_LONG).show();
                // drop a partial file so it is not taken for a cached sound later
                new File(context.getExternalCacheDir(), soundFileName).delete();
                return;
            }

            // On success the complete file is in the cache, and openTrimOrReturn picks trimming or
            // a direct return from soundDuration.
            Uri uri = Uri.fromFile(new File(context.getExternalCacheDir(), soundFileName));
            String soundtrackId = AppConstants.SOUNDTRACK_ID;
            openTrimOrReturn();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            percentText.setText(progress[0] + "%");
            progressBar.setProgress(progress[0]);

        }

        /**
         * Runs on the UI thread before doInBackground. The partial wake lock lets the download
         * keep running if the screen turns off. The dialog cannot be cancelled, so it stays up
         * until onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU on while the download runs
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            wakeLock.acquire();

            /* Setups dialog */
            View alertDialogView = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);

            dialog = new Dialog(context, R.style.AppBaseTheme);
            dialog.setContentView(alertDialogView);

            WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
            lWindowParams.copyFrom(dialog.getWindow().getAttributes());
            // Width and height both take a quarter of the screen width, giving a square. A
            // 1080-pixel-wide screen gets a 270 by 270 dialog.
            lWindowParams.width = (int) ((context.getResources().getDisplayMetrics().widthPixels) * (0.25));
            lWindowParams.height = (int) ((context.getResources().getDisplayMetrics().widthPixels) * (0.25));
            dialog.getWindow().setAttributes(lWindowParams);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            progressBar = (ProgressBar) alertDialogView.findViewById(R.id.number_progress_bar);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            percentText = (TextView) alertDialogView.findViewById(R.id.tv_progress_percentage);
            percentText.setText("0%");

            dialog.show();
        }
    }

    // end of SoundDownloadTask


    private void fetchTrendingList() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            TrendingFetchTask fetchTask = new TrendingFetchTask();
            fetchTask.execute(AppConstants.TRENDING_URL);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }


    }

    /**
     * Wraps the title and file Uri in a TrackData with a random UUID, sets it as an OK result and
     * finishes.
     */
    private void returnTrackResult(String soundTittle, Uri contentUri) {

        UUID rndId = UUID.randomUUID();
        TrackData track = new TrackData(rndId, soundTittle, contentUri);
        Intent intent = new Intent();
        intent.putExtra("EXTRA_RESULT_TRACK_DATA", track);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Uses the same 15-second threshold as onItemClick, so the file names set there match the
     * branch taken here. Request code 1 is the one onActivityResult forwards.
     */
    private void openTrimOrReturn() {
        if (soundDuration > 15) {
            Intent intent = new Intent(TrendingActivity.this, AudioTrimActivity.class);
            intent.putExtra("DownloadedMP3", soundFileName);
            intent.putExtra("SoundID", soundId);
            intent.putExtra("SoundTitle", soundTitle);
            intent.putExtra("SoundSubTitle", soundSubTitle);
            intent.putExtra("TrimmedMP3", trimmedFileName);
            intent.putExtra("ThumbImage", soundThumb);
            intent.putExtra("lyricStartTime", lyricStartTime);
            intent.putExtra("SoundType", AppConstants.SOUND_TYPE);
            startActivityForResult(intent, 1);
        } else {
            Uri uri = Uri.fromFile(new File(getExternalCacheDir(), soundFileName));
            String soundtrackIdKey = AppConstants.SOUNDTRACK_ID;
            returnTrackResult(soundTitle, uri);
        }
    }



    /* Stops and releases the preview player and removes its progress callback */
    private void stopPlayback() {
        if (previewPlayer != null) {
            try {
                previewPlayer.reset();
                previewPlayer.release();
                previewPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (progressHandler != null && progressRunnable != null)
            progressHandler.removeCallbacks(progressRunnable);
    }

    /**
     * POSTs a JSON body with user id, device id, access token and offset. It returns the raw
     * response body, or null if there is no entity or any exception occurs.
     */
    private class TrendingFetchTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                HttpPost httppost = new HttpPost(strings[0]);
                JSONObject parameters = new JSONObject();

                parameters.put(AppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
                parameters.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
                parameters.put(AppConstants.KEY_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
                // offset is read on the background thread when the request is built, so it counts
                // the items parsed before this request.
                parameters.put(AppConstants.KEY_OFFSET, offset);

                StringEntity entity = new StringEntity(parameters.toString(), "UTF-8");
                httppost.setHeader(AppConstants.REQUEST_HEADER_NAME, HeaderUtils.getHeaderValue());
                entity.setContentType(AppConstants.CONTENT_TYPE);
                httppost.setEntity(entity);
                httppost.setHeader(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
                org.apache.http.client.HttpClient client = HttpUtils.getHttpClient(getApplicationContext(), strings[0]);
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(client, httppost);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    InputStream stream = httpEntity.getContent();
                    result = HttpUtils.readStream(stream);
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The dialog is dismissed before parsing. The catch branch resets the loading state only
         * if parsing itself throws, since parseTrendingResponse already catches its own errors.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                parseTrendingResponse(s);
            } catch (Exception e) {
                e.printStackTrace();

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                isLoading = false;
                loadingLayout.setVisibility(View.GONE);
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        /**
         * isLoading is set before the request starts, so scroll events arriving meanwhile do not
         * start a second fetch. The first page uses a modal dialog instead of the footer.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            loadingLayout.setVisibility(View.VISIBLE);
            if (isFirstPage) {
                loadingLayout.setVisibility(View.GONE);
                progressDialog = ProgressDialog.show(TrendingActivity.this, "", Messages.PleaseWait);
            }

        }
    }

    /**
     * Expects {status, message, data:[...]}. With status "success", each array entry becomes a
     * model and advances offset; an empty array ends paging. Any other status shows the server
     * message. A missing status, empty response or exception shows a default toast. Every path
     * finally clears isLoading and hides the footer.
     */
    public void parseTrendingResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null) ) {


                JSONObject jsonObject = new JSONObject(response);

                String status = "";
                JSONArray jsonArray;
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        // A JSON null in data reads back as the string "null", so that case skips
                        // the array but still refreshes the view.
                        if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null")) {
                            jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject soundJO = jsonArray.getJSONObject(i);
                                    // A missing or mistyped key throws into the catch below, so
                                    // entries already added from this page stay in the list, but
                                    // refreshAdapter is skipped for this response.
                                    TrendingModel model = new TrendingModel(soundJO.getString("sound_id"), soundJO.getString("sound_title"),
                                            soundJO.getString("artist_names"), soundJO.getString("sound_thumb"),
                                            false, soundJO.getString("audio_file"), 0, 0,
                                            soundJO.getInt("lyric_start_time"), soundJO.getInt("duration_in_secs"));
                                    trendingModels.add(model);
                                    offset++;
                                }
                                if (isFirstPage) {
                                    jsonArray.length();
                                }
                            } else {
                                hasMorePages = false;
                            }
                        }
                        // Runs even when no entries were added, so an empty first page shows the
                        // no-records view.
                        refreshAdapter();

                    } else {
                        //error in api response
                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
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
     * The first call clears isFirstPage and builds the adapter and layout manager. Later calls
     * only notify, or build them if the first page was empty. An empty list always shows the
     * no-records view instead of the list.
     */
    private void refreshAdapter() {

        if (isFirstPage) {
            isFirstPage = false;
            if (trendingModels != null && trendingModels.size() > 0) {
                adapter = new TrendingAdapter(this, trendingModels, this, this);
                recyclerView.setAdapter(adapter);
                layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                noRecordsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (trendingModels != null && trendingModels.size() > 0) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                else {
                    adapter = new TrendingAdapter(this, trendingModels, this, this);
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
     * The top-bar view ids are shared with the profile screen layout, and this screen hides the
     * options and official-account icons.
     */
    private void bindTopBar() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        titleView = findViewById(R.id.actionBarTitleProfileActivity);
        titleView.setText(getResources().getString(R.string.trending));

        optionsMenuIcon = findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsMenuIcon.setVisibility(View.GONE);

        officialIcon = findViewById(R.id.ivOfficialAccountProfileActivity);
        officialIcon.setVisibility(View.GONE);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerViewTrendingActivity);
        noRecordsLayout = findViewById(R.id.llNoRecordsTrendingActivity);
        loadingLayout = findViewById(R.id.llLoadingTrendingActivity);

        // Checks on each scroll-state change. A fetch starts when more pages exist, nothing is
        // loading, at least 20 items are loaded and the last visible position passes size - 10.
        // Example: with 20 items, position 11 triggers it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                lastOffset = offset;
                // load the next page when the end of the list comes near
                if (hasMorePages && !isLoading && trendingModels.size() >= 20) {
                    // layoutManager is null until refreshAdapter builds it, so the recycler's
                    // current manager is used instead.
                    if (layoutManager == null) {
                        layoutManager = (LinearLayoutManager) TrendingActivity.this.recyclerView.getLayoutManager();
                    }
                    if (layoutManager.findLastVisibleItemPosition() > trendingModels.size() - 10) {
                        fetchTrendingList();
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
     * An OK result from the trim screen (request code 1) is passed on unchanged as this activity's
     * result, and the activity finishes. A cancelled trim leaves the list open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                TrackData trackData = data.getParcelableExtra("EXTRA_RESULT_TRACK_DATA");
                Intent intent = new Intent();
                intent.putExtra("EXTRA_RESULT_TRACK_DATA", trackData);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }


}
