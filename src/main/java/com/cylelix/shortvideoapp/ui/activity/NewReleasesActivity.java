/*
 * Fetches pages of newly released sounds from a server, shows them in a RecyclerView, and returns
 * the sound the user picks as a track to the calling activity. loadReleases starts
 * FetchReleasesTask, whose JSON reply goes to parseReleases; it appends items to releases and
 * moves offset forward, and updateList then binds or refreshes the adapter. The scroll listener
 * asks for the next page when the user nears the end of the list. Selecting a sound copies its
 * fields into shared instance fields, then looks for the file in the external cache and downloads
 * it with DownloadSoundTask if it is not there. proceedWithSound then sends sounds longer than 15
 * seconds to AudioTrimActivity and relays its result, or returns shorter ones directly with
 * setResult and finish.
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
import com.cylelix.shortvideoapp.model.NewReleasesModel;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.TrackData;
import unnamed.TrendingSoundAdapter4;
import unnamed.UserPrefs;

/**
 * Listens for its own back-arrow clicks and for the adapter's select and play callbacks, so the
 * adapter it creates is given this activity twice.
 */
public class NewReleasesActivity extends LocaleActivity implements View.OnClickListener, TrendingSoundAdapter4.SelectListener, TrendingSoundAdapter4.PlayListener {

    LinearLayout loadingLayout;
    private LinearLayout noRecordsLayout;
    private RelativeLayout backArrowLayout;
    private ImageView optionsMenuIcon, officialAccountIcon;
    private TextView titleText;
    private RecyclerView recyclerView;
    /**
     * Set while a page request is running so the scroll listener does not start a second one; it
     * is cleared at the end of parseReleases or in FetchReleasesTask's failure path.
     */
    private boolean isLoading;
    /**
     * Start index sent with each page request; it grows by one for every parsed item, so after a
     * first page of 20 items the next request asks from 20.
     */
    private int offset = 0;
    /**
     * True until the first reply is processed; it chooses the blocking progress dialog over the
     * inline loading layout and decides whether updateList builds the adapter.
     */
    private boolean isFirstLoad = true;
    private TrendingSoundAdapter4 adapter;

    /**
     * Details of the selected sound, written by onSelect and read later by checkCachedSound,
     * DownloadSoundTask and proceedWithSound, so they must be set before a lookup or download
     * starts.
     */
    private String soundFileName = "sound.mp3";
    private String soundTitle = "";
    private int soundDuration = 0;
    private int lyricStartTime = 0;
    private String soundSubTitle = "";
    private String trimmedFileName = "";
    private String thumbImage = "";
    private String soundId = "";

    /**
     * Static preview state; stopPlayback releases and nulls mediaPlayer and removes
     * pendingRunnable from handler.
     */
    public static MediaPlayer mediaPlayer;
    public static Handler handler;
    public static Runnable pendingRunnable;

    /**
     * Backing list handed to the adapter; pages are only appended to it, so notifyDataSetChanged
     * shows the whole accumulated list.
     */
    private ArrayList<NewReleasesModel> releases = new ArrayList<>();
    LinearLayoutManager layoutManager;
    /**
     * Cleared when the server returns an empty data array, which stops the scroll listener from
     * asking for more.
     */
    private boolean hasMorePages = true;
    private int lastOffset;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_arrow_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_releases);

        // Views and the action bar must be bound before loadReleases, because
        // FetchReleasesTask.onPreExecute changes loadingLayout.
        bindViews();
        bindActionBar();

        loadReleases();
    }

    private void bindViews() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewNewReleasesActivity);
        noRecordsLayout = (LinearLayout) findViewById(R.id.llNoRecordsNewReleasesActivity);
        loadingLayout = (LinearLayout) findViewById(R.id.llLoadingNewReleasesActivity);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                lastOffset = offset;
                // Loads the next page only if more pages may exist, no request is running, at
                // least 20 items are held, and the last visible position is within the final 10.
                // With 20 items, position 10 does not trigger a load (10 > 10 is false) but
                // position 11 does.
                if (hasMorePages && !isLoading && releases.size() >= 20) {
                    // updateList normally sets layoutManager; this fallback reads it from the view
                    // if it is still null.
                    if (layoutManager == null) {
                        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    }
                    if (layoutManager.findLastVisibleItemPosition() > releases.size() - 10) {
                        loadReleases();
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
     * Uses the shared action bar layout: only the back arrow and the title stay visible, and the
     * options and official-account icons are hidden.
     */
    private void bindActionBar() {

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.actionBarTitleProfileActivity);
        titleText.setText(getResources().getString(com.cylelix.shortvideoapp.R.string.new_releases));

        optionsMenuIcon = (ImageView) findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsMenuIcon.setVisibility(View.GONE);

        officialAccountIcon = (ImageView) findViewById(R.id.ivOfficialAccountProfileActivity);
        officialAccountIcon.setVisibility(View.GONE);
    }

    @Override
    public void onSelect(NewReleasesModel selectedSoundObject) {


        // The selection is logged with its source labels before any state changes.
        EventLogger.searchSoundSelection(NewReleasesActivity.this, UserPrefs.getInstance().getUserId(),
                selectedSoundObject.getId(), selectedSoundObject.getTitle(), selectedSoundObject.getSubTitle(),
                "NewReleases", "cylelix_audio", "");

        // A preview that is still playing is stopped in both the adapter and this activity before
        // the new sound is prepared.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            adapter.stopPlayback();
            stopPlayback();
        }

        soundDuration = selectedSoundObject.getSoundDurationFromService();


        // Sounds longer than 15 seconds are saved under a name prefixed with cylelixNormalType and
        // also get a plain trimmed name for AudioTrimActivity. Shorter ones are saved only as the
        // id plus .mp3, so id 42 gives 42.mp3.
        if (soundDuration > 15) {

            soundFileName = CylelixAppConstants.cylelixNormalType + selectedSoundObject.getId() + ".mp3";
            trimmedFileName = selectedSoundObject.getId() + ".mp3";

        } else {
            soundFileName = selectedSoundObject.getId() + ".mp3";

        }

        soundSubTitle = selectedSoundObject.getSubTitle();
        thumbImage = selectedSoundObject.getIcon();
        soundId = selectedSoundObject.getId();
        lyricStartTime = selectedSoundObject.getLyricStartTime();
        soundTitle = selectedSoundObject.getTitle();

        String fenriroSoundId = selectedSoundObject.getId();
        // getPath supplies the URL that DownloadSoundTask fetches when the file is not cached.
        String soundThumb = selectedSoundObject.getPath();
        checkCachedSound(soundThumb);

    }

    @Override
    public void onPlay(NewReleasesModel object, int position) {

    }

    private void startDownload(Context context, String url) {
        new DownloadSoundTask(context).execute(url);
    }

    /**
     * Checks the external cache for a file named soundFileName, ignoring case. If one is found,
     * proceedWithSound runs at once. Otherwise the sound is downloaded, and DownloadSoundTask
     * continues the flow once the download finishes.
     */
    private void checkCachedSound(String soundThumb) {
        boolean soundFileDownloaded = false;

        File cacheDir = new File(getExternalCacheDir().getAbsolutePath());
        File cachedFiles[] = cacheDir.listFiles();
        if (cachedFiles != null) {
            for (int i = 0; i < cachedFiles.length; i++) {
                if (cachedFiles[i].getName().equalsIgnoreCase(soundFileName)) {
                    soundFileDownloaded = true;
                }
            }
        } else {
            downloadIfOnline(this, soundThumb);
            return;
        }
        if (!soundFileDownloaded) {
            downloadIfOnline(this, soundThumb);
        } else {
            Uri localUri = Uri.fromFile(new File(getExternalCacheDir(), soundFileName));
            String fenriroSoundId = CylelixAppConstants.fenriroSoundIdKey;
            proceedWithSound();
        }
    }

    /**
     * When offline only a toast is shown, so proceedWithSound is never reached for this selection.
     */
    private void downloadIfOnline(Context context, String soundThumb) {
        if (NetworkUtils.isOnline(context)) {
            startDownload(context, soundThumb);
        } else {
            ToastHelper.showAltToast(context);
        }
    }

    /**
     * Requests the page that starts at the current offset; when offline it only shows a toast and
     * sends no request.
     */
    private void loadReleases() {

        if (NetworkUtils.isOnline(getApplicationContext())) {

            new FetchReleasesTask().execute(CylelixAppConstants.getLatestSoundsUrl);

        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Posts the paging request off the main thread and passes the raw reply, or null on any
     * failure, to parseReleases on the main thread.
     */
    private class FetchReleasesTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isLoading is set on the main thread before the work starts, so a scroll event fired
            // in the meantime is ignored.
            isLoading = true;
            loadingLayout.setVisibility(View.VISIBLE);
            // The first load blocks with a progress dialog and hides the inline loading layout;
            // later pages show only the inline layout.
            if (isFirstLoad) {
                loadingLayout.setVisibility(View.GONE);
                progressDialog = ProgressDialog.show(NewReleasesActivity.this, "", Messages.PleaseWait);

            }
        }

        @Override
        protected String doInBackground(String... url) {


            String content = null;

            try {

                // The body is a JSON object holding the user id, device id, access token and
                // offset as the start index, sent as UTF-8 JSON with an authorization header.
                HttpPost httppost = new HttpPost(url[0]);
                JSONObject jsonOb = new JSONObject();
                String userId = UserPrefs.getInstance().getUserId();
                jsonOb.put(CylelixAppConstants.userIdKey, userId);
                String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
                jsonOb.put(CylelixAppConstants.deviceIdKey, deviceId);
                String userAccessToken = UserPrefs.getInstance().getAccessToken();
                jsonOb.put(CylelixAppConstants.userAccessTokenKey, userAccessToken);
                jsonOb.put(CylelixAppConstants.startIndexParamKey, offset);

                StringEntity se = new StringEntity(jsonOb.toString(), "UTF-8");

                httppost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getHeaders());

                se.setContentType(CylelixAppConstants.jsonContentType);
                httppost.setEntity(se);
                httppost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);

                // The request runs through Firebase Performance's wrapper so it is measured; any
                // exception is printed and leads to a null result.
                DefaultHttpClient client = HttpUtils.createClient(getApplicationContext(), url[0]);
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(client, httppost);

                HttpEntity httpEntity = httpResponse.getEntity();

                // A response without an entity also returns null, and parseReleases treats that as
                // a failure.
                if (httpEntity != null) {
                    InputStream inputStream = httpEntity.getContent();
                    content = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return content;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The catch repeats the cleanup, so the dialog is dismissed and isLoading is cleared
            // even if this block throws.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                parseReleases(result);

            } catch (Exception e) {
                e.printStackTrace();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                isLoading = false;
                loadingLayout.setVisibility(View.GONE);
                ToastHelper.showDefaultToast(getApplicationContext());
            }

        }
    }

    /**
     * Only a reply whose status is success adds data: each item in data becomes a NewReleasesModel
     * appended to releases, and offset advances by one per item, so an 18-item page moves offset
     * from 20 to 38. An empty data array sets hasMorePages to false. Any other status shows the
     * server's message in a dialog, while a missing status, an empty reply or a parse error shows
     * the default toast. On every path, loadingLayout is hidden and isLoading is cleared at the
     * end.
     */
    public void parseReleases(String result) {

        try {

            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.has("status")) {

                    String status = jsonObject.getString("status");

                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        if (!String.valueOf(jsonObject.getString("data")).equalsIgnoreCase("null")) {
                            JSONArray objectArray = jsonObject.getJSONArray("data");
                            if (objectArray.length() != 0) {
                                for (int i = 0; i < objectArray.length(); i++) {

                                    JSONObject object = objectArray.getJSONObject(i);

                                    // The false flag and the two zeros are the same for every
                                    // item; duration_in_secs later decides whether the sound needs
                                    // trimming.
                                    NewReleasesModel soundObject = new NewReleasesModel(object.getString("sound_id"), object.getString("sound_title"), object.getString("artist_names"), object.getString("sound_thumb"), false, object.getString("audio_file"),
                                            0, 0, object.getInt("duration_in_secs"), object.getInt("lyric_start_time"));

                                    releases.add(soundObject);

                                    offset += 1;
                                }

                                if (isFirstLoad) {
                                    objectArray.length();
                                }
                            } else {
                                hasMorePages = false;
                            }
                        }

                        // updateList also runs when data is empty, so the first load can switch to
                        // the no-records layout.
                        updateList();
                    } else {
                        AlertDialogHelper.showMessageDialog(NewReleasesActivity.this,
                                jsonObject.getString("message"));
                    }
                } else {
                    Context context = getApplicationContext();
                    ToastHelper.showDefaultToast(context);
                }

            } else {
                Context context = getApplicationContext();
                ToastHelper.showDefaultToast(context);
            }
        } catch (Exception e) {

            e.printStackTrace();
            Context context = getApplicationContext();
            ToastHelper.showDefaultToast(context);
        }

        loadingLayout.setVisibility(View.GONE);
        isLoading = false;

    }

    /**
     * On the first call it creates the adapter over releases together with a new
     * LinearLayoutManager, or shows the no-records layout if nothing arrived. Later calls only
     * notify the existing adapter, and they create one only if the earlier pages were empty.
     */
    private void updateList() {

        if (isFirstLoad) {
            isFirstLoad = false;

            if (releases != null && releases.size() > 0) {

                adapter = new TrendingSoundAdapter4(this, releases, this, this);
                recyclerView.setAdapter(adapter);
                layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setVisibility(View.VISIBLE);
                noRecordsLayout.setVisibility(View.GONE);

            } else {
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (releases != null && releases.size() > 0) {

                if (adapter != null) {

                    adapter.notifyDataSetChanged();

                } else {

                    adapter = new TrendingSoundAdapter4(this, releases, this, this);
                    recyclerView.setAdapter(adapter);
                    layoutManager = new LinearLayoutManager(this);
                    recyclerView.setLayoutManager(layoutManager);
                }

                recyclerView.setVisibility(View.VISIBLE);
                noRecordsLayout.setVisibility(View.GONE);

            } else {
                recyclerView.setVisibility(View.GONE);
                noRecordsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Downloads one URL into the external cache as soundFileName while showing a percentage
     * dialog, then calls proceedWithSound on the main thread. doInBackground returns null on
     * success and an error text otherwise.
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
        protected String doInBackground(String... soundThumb) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(soundThumb[0]);
                // The connection is instrumented by Firebase Performance before it connects.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report  instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The file name is read from the activity field while the background work runs, so
                // a selection made during a download would change the target.
                output = new FileOutputStream(new File(context.getExternalCacheDir(), soundFileName));

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 stays exact for large files; 1,048,576 of
                    // 4,194,304 bytes publishes 25.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure removes the partly written file and returns its text, which
                // onPostExecute treats as an error.
                new File(context.getExternalCacheDir(), soundFileName).delete();
                return e.toString();
            } finally {
                // The streams and the connection are closed on every path, including the early
                // returns above.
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
            // keep the CPU awake while the download runs
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The lock is tagged with this task's class name and is released in onPostExecute.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View promptView = layoutInflater.inflate(com.cylelix.shortvideoapp.R.layout.progress_dialog, null);

            progressDialog = new Dialog(context, com.cylelix.shortvideoapp.R.style.AppBaseTheme);
            progressDialog.setContentView(promptView);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(progressDialog.getWindow().getAttributes());
            // The dialog is a square whose sides are both a quarter of the screen width, so a
            // 1080-pixel-wide screen gives 270 by 270 pixels.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.25);
            params.height = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.25);
            progressDialog.getWindow().setAttributes(params);

            // Back presses and outside touches cannot close it, so the dialog stays until
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressBar = (ProgressBar) promptView.findViewById(com.cylelix.shortvideoapp.R.id.number_progress_bar);
            progressBar.setProgress(0);
            progressBar.setMax(100);

            percentText = (TextView) promptView.findViewById(R.id.tv_progress_percentage);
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

            // The wake lock is released and the dialog dismissed first; a non-null result is an
            // error text and is reported with a long toast.
            wakeLock.release();
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(context, context.getResources().getString(com.cylelix.shortvideoapp.R.string.error_downloading_sound), Toast.LENGTH_LONG).show();
                return;
            }

            Uri localUri = Uri.fromFile(new File(context.getExternalCacheDir(), soundFileName));
            String fenriroSoundId = CylelixAppConstants.fenriroSoundIdKey;
            proceedWithSound();
        }
    }

    /**
     * Wraps the title and the file Uri in a TrackData with a random UUID, returns it as
     * EXTRA_RESULT_TRACK_DATA with code -1, which equals RESULT_OK, and closes the screen.
     */
    private void returnTrackResult(String title, Uri path) {
        TrackData localTrackData = new TrackData(UUID.randomUUID(), title, path);
        Intent localIntent = new Intent().putExtra("EXTRA_RESULT_TRACK_DATA", localTrackData);
        setResult(RESULT_OK, localIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                if (data == null)
                    return;
                TrackData localTrackData = (TrackData) data.getParcelableExtra("EXTRA_RESULT_TRACK_DATA");
                Intent localIntent = new Intent().putExtra("EXTRA_RESULT_TRACK_DATA", localTrackData);
                setResult(RESULT_OK, localIntent);
                finish();
            }
        }
    }

    /**
     * Uses the same 15-second threshold as onSelect. Longer sounds go to AudioTrimActivity with
     * the downloaded and trimmed file names, title, subtitle, thumbnail, lyric start and type, and
     * come back through onActivityResult. Shorter ones return at once with the cached file's Uri.
     */
    private void proceedWithSound() {

        if (soundDuration > 15) {


            Intent intent = new Intent(this, AudioTrimActivity.class);
            intent.putExtra("DownloadedMP3", soundFileName);
            intent.putExtra("SoundID", soundId);
            intent.putExtra("SoundTitle", soundTitle);
            intent.putExtra("SoundSubTitle", soundSubTitle);
            intent.putExtra("TrimmedMP3", trimmedFileName);
            intent.putExtra("ThumbImage", thumbImage);
            intent.putExtra("lyricStartTime", lyricStartTime);
            intent.putExtra("SoundType", CylelixAppConstants.cylelixAudioType);
            //To get data back from the activity
            startActivityForResult(intent, 1);

        } else {

            Uri localUri = Uri.fromFile(new File(getExternalCacheDir(), soundFileName));
            String fenriroSoundId = CylelixAppConstants.fenriroSoundIdKey;
            returnTrackResult(soundTitle, localUri);
        }
    }

    /**
     * reset runs before release, and the field is nulled so later checks see no player; pending
     * handler callbacks are removed even when there is no player.
     */
    private void stopPlayback() {

        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (handler != null && pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }
}
