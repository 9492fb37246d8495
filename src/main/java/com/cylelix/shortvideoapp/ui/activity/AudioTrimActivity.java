/*
 * Lets the user pick a fixed 15-second window of an audio file and cuts it out with FFmpeg, over a
 * live camera preview. onCreate reads the intent extras, binds views, prepares a MediaPlayer and
 * asks for camera permission if needed. Once the views are measured (first window focus, or a
 * granted permission), pixel-to-millisecond scales are computed and looped playback of the window
 * starts. Scrolling the strip moves the window start, and a 10 ms Handler loop draws progress and
 * restarts the window when it ends. Done releases the player, runs TrimTask in the background and
 * returns the trimmed file in a TrackData result.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.EventLogger;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import unnamed.CylelixAppConstants;
import unnamed.TrackData;
import unnamed.UserPrefs;

public class AudioTrimActivity extends LocaleActivity implements View.OnClickListener{

    private String downloadedPath ="";
    private String soundId ="";
    private String soundTitle ="";
    private String soundSubTitle ="";
    private String trimmedFileName ="";
    private String thumbnailUrl ="";
    private String soundType ="";
    private TextView titleView, subtitleView, doneView, choosePartLabel;
    private ImageView thumbnailView, deleteButton, fixMarkerView;
    private View audioStripView, progressView;
    private HorizontalScrollView scrollView;

    private MediaPlayer mediaPlayer;
    private Uri resultUri=null,sourceUri=null;
    private File sourceFile=null,trimmedFile=null;
    private int startPosition=0;
    private int endPosition=0;
    private int duration=0;
    /**
     * Fixed length of the selected window in milliseconds; the scales, the clamping in seekAndPlay
     * and the FFmpeg -t argument all derive from it.
     */
    private int trimLength=15000;
    /**
     * Playback must run this many ms past the window start before the label switches from the
     * scrolled time back to the "choose part" text.
     */
    private int thresholdMs = 500;
    /**
     * scrollScale is strip pixels per ms of window start; pixelsPerMs is marker pixels per ms of
     * playback inside the window. Both stay 0 until the first layout pass computes them.
     */
    private double scrollScale, pixelsPerMs;
    /**
     * Advanced by 10 on each progress tick and reset to 0 whenever a new window starts playing.
     */
    private int tickCounter=0;
    /**
     * Static, so the progress runnable posted here can be removed in releasePlayer from any
     * lifecycle callback.
     */
    private static Handler uiHandler;
    private static Runnable progressRunnable;
    private FrameLayout cameraContainer;
    private Camera camera;
    private PreviewSurface previewSurface;
    /**
     * True until view sizes have been used once to compute the scales; the permission-grant path
     * also clears it so the setup never runs twice.
     */
    private boolean firstLayout = true;
    /**
     * Suggested window start in ms; prepareAudio uses it only if a full trimLength window fits
     * after it.
     */
    private int lyricStartTime = 0;
    /**
     * Set once Done starts the trim, so onResume does not prepare the audio again.
     */
    private boolean trimStarted = false;

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called from onPause, onDestroy and before trimming; the null checks make a repeated call do
     * nothing. Removing the pending callback stops the 10 ms loop, which would otherwise keep
     * re-posting itself.
     */
    private void releasePlayer() {
        if (null != mediaPlayer) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (progressRunnable != null) {
            uiHandler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    /**
     * Camera.open() with no argument opens the first back-facing camera.
     */
    public static Camera openCamera() {
        Camera c = null;
        try {
            c = Camera.open();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    private void readIntentExtras() {
        downloadedPath = getIntent().getStringExtra("DownloadedMP3");
        soundId = getIntent().getStringExtra("SoundID");
        soundTitle =getIntent().getStringExtra("SoundTitle");
        soundSubTitle =getIntent().getStringExtra("SoundSubTitle");
        trimmedFileName =getIntent().getStringExtra("TrimmedMP3");
        thumbnailUrl =getIntent().getStringExtra("ThumbImage");
        soundType =getIntent().getStringExtra("SoundType");
        lyricStartTime = getIntent().getIntExtra("lyricStartTime", 0) * 1000; // seconds to ms
    }

    /**
     * Each tick checks whether the player is still inside the window. If so it widens the progress
     * bar by the elapsed time, e.g. position 32000, start 30000 and pixelsPerMs 0.02 give 40 px.
     * Otherwise it seeks back to startPosition so the window loops. The tick always re-posts
     * itself 10 ms later.
     */
    private Runnable createProgressRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < endPosition) {
                    double delta = ((mediaPlayer.getCurrentPosition() - startPosition) * pixelsPerMs);
                    updateProgressBar((float) delta);
                    tickCounter += 10;

                    if (mediaPlayer.getCurrentPosition() - startPosition > thresholdMs) {
                        showChoosePartLabel();
                    }
                } else {
                    // stopped or reached end of selection → restart
                    seekAndPlay(startPosition, endPosition);
                }
                if (progressRunnable == this) {
                    uiHandler.postDelayed(this, 10);
                }
            }
        };
    }


    /**
     * Wraps the title and the trimmed file's Uri in a TrackData with a fresh random UUID and
     * closes with RESULT_OK so the caller can read it under "EXTRA_RESULT_TRACK_DATA".
     */
    private void returnTrimResult(String soundTitle, Uri resultSoundUri) {
        TrackData trackData = new TrackData(UUID.randomUUID(), soundTitle, resultSoundUri);
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_RESULT_TRACK_DATA", trackData));
        finish();
    }

    /**
     * If no camera can be opened, no preview view is added and the screen runs without a camera
     * background.
     */
    private void startCameraPreview() {
        camera = openCamera();
        if (camera != null) {
            previewSurface = new PreviewSurface(this, camera);
            cameraContainer.addView(previewSurface);
        }
    }

    /**
     * Undoes the styling set by updateTimeLabel: white text, no background.
     */
    private void showChoosePartLabel() {
        choosePartLabel.setText(getResources().getString(R.string.tv_choose_part));
        choosePartLabel.setTextColor(getResources().getColor(R.color.white));
        choosePartLabel.setBackground(null);
    }

    /**
     * Local audio uses downloadedPath as a full path; any other type treats it as a name inside
     * the external cache directory.
     */
    private void prepareAudio() {
        sourceFile = soundType.equalsIgnoreCase(CylelixAppConstants.localAudioType) ? new File(downloadedPath) : new File(getExternalCacheDir(), downloadedPath);
        sourceUri = Uri.fromFile(sourceFile);

        // Deletes any cached file whose name matches the output name, ignoring case, so the FFmpeg
        // output starts from a clean path.
        File[] cachedFiles = getExternalCacheDir().listFiles();
        if (cachedFiles != null) {
            for (File f : cachedFiles) {
                if (f.getName().equalsIgnoreCase(trimmedFileName)) {
                    f.delete();
                }
            }
        }
        trimmedFile = new File(getExternalCacheDir(), trimmedFileName);
        resultUri = Uri.fromFile(trimmedFile);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(getApplicationContext(), sourceUri);
            mediaPlayer.prepare();
            // Uses the suggested start only if start plus trimLength is before the end. With a
            // 70000 ms track and lyricStartTime 60000, 75000 is not less than 70000, so the window
            // starts at 0.
            startPosition = (lyricStartTime + trimLength < mediaPlayer.getDuration()) ? lyricStartTime : 0;
            endPosition = mediaPlayer.getDuration();
            duration = mediaPlayer.getDuration();
            int selectedLength = trimLength;
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
            finish();
        }
    }

    /**
     * Pins the bar 4 px right of the marker's x and sets its width to delta pixels, truncated to
     * int, centred vertically.
     */
    private void updateProgressBar(float delta) {
        progressView.setX(fixMarkerView.getX() + 4);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                new FrameLayout.LayoutParams((int) (delta), progressView.getHeight())
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        progressView.setLayoutParams(params);
    }


    /**
     * Formats whole seconds as zero-padded mm:ss, e.g. 75 gives "01:15", and styles the label as a
     * time badge while the user scrolls.
     */
    private void updateTimeLabel(int seconds) {
        int minutes = seconds/60;
        int s = seconds%60;
        String minutesStr = (minutes >= 10) ? String.valueOf(minutes) : "0".concat (String.valueOf(minutes));
        String secondsStr = (s >= 10) ? String.valueOf(s) : "0".concat(String.valueOf(s));
        String currentTime = minutesStr + ":" + secondsStr;
        choosePartLabel.setText(currentTime);
        choosePartLabel.setTextColor(getResources().getColor(R.color.heading_color_dark));
        choosePartLabel.setBackground(getDrawable(R.drawable.bg_start_time_sound_count));
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvSoundTitleActivityAudioTrim);
        subtitleView = (TextView) findViewById(R.id.tvSoundSubTitleActivityAudioTrim);
        doneView = (TextView) findViewById(R.id.tvDoneActivityAudioTrim);
        thumbnailView = (ImageView) findViewById(R.id.ivPicActivityAudioTrim);
        deleteButton = (ImageView) findViewById(R.id.ivDeleteActivityAudioTrim);
        audioStripView = findViewById(R.id.viewAudioStripActivityAudioTrim);
        fixMarkerView = (ImageView) findViewById(R.id.ivAudioFix);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.llLayoutActivityAudioTrim);
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollActivityAudioTrim);
        progressView = findViewById(R.id.viewProgressActivityAudioTrim);
        choosePartLabel = (TextView) findViewById(R.id.tvChoosePartActivityAudioTrim);
        cameraContainer = (FrameLayout) findViewById(R.id.frameLayoutTotalCameraActivityAudioTrim);

        deleteButton.setOnClickListener(AudioTrimActivity.this);
        doneView.setOnClickListener(AudioTrimActivity.this);
        subtitleView.setText(soundSubTitle);

        // Local audio shows soundId as its title and loads no thumbnail; other types show
        // soundTitle and load thumbnailUrl with Glide.
        if (soundType.equalsIgnoreCase(CylelixAppConstants.localAudioType)) {
            titleView.setText(soundId);
        } else {
            titleView.setText(soundTitle);
            Glide.with(this).load(thumbnailUrl).circleCrop().into(thumbnailView);
        }
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Converts the scroll offset to a window start in ms. With a 1500 px strip, a 300
                // px marker and a 75000 ms track, scrollScale is 1200 / 60000 = 0.02, so scrolling
                // 600 px starts the window at 30000 ms.
                startPosition = (int) ((scrollX) / scrollScale);
                updateTimeLabel(startPosition / 1000);
                seekAndPlay(startPosition, 0);
            }
        });
    }

    /**
     * The only button dismisses the dialog and finishes the activity, so refusing camera
     * permission ends the trim screen.
     */
    private void showPermissionDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AudioTrimActivity.this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Clamps the start so a whole window fits inside the track, then derives the end from the
     * clamped start. With duration 20000, a start of 10000 moves back to 5000 with an end of
     * 20000. A track shorter than trimLength (e.g. 10000) plays from 0 to its end.
     */
    private void seekAndPlay(int startPosition, int endPosition) {
        this.startPosition = startPosition;

        if (this.startPosition + trimLength < duration) {
            this.endPosition = this.startPosition + trimLength;
        } else if (duration - trimLength > 0) {
            this.startPosition = duration - trimLength;
            this.endPosition = duration;
        } else {
            this.startPosition = 0;
            this.endPosition = duration;
        }

        tickCounter = 0;

        // A stopped player is started and gets a new progress loop. A playing one only seeks, so
        // its running loop keeps going.
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(this.startPosition);
                mediaPlayer.start();

                progressRunnable = createProgressRunnable();
                progressRunnable.run();
            } else {
                mediaPlayer.seekTo(this.startPosition);
            }
            // Redraws the bar straight away, since right after the seek the bar is about zero
            // width.
            updateProgressBar((float) ((mediaPlayer.getCurrentPosition() - this.startPosition) * pixelsPerMs));
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves without setting a result.
            case R.id.ivDeleteActivityAudioTrim:
                finish();
                break;
            case R.id.tvDoneActivityAudioTrim:
                // The player is released before trimming so the progress loop stops and playback
                // does not go on while FFmpeg reads the same file.
                releasePlayer();
                trimStarted = true;
                new TrimTask().execute();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_trim);
        // UserPrefs must be initialised before the user id is read for the screen-view event.
        UserPrefs.init(this);
        EventLogger.logScreenViewForUser(AudioTrimActivity.this,UserPrefs.getInstance().getUserId(),"Audio Trim");
        // Extras are read before bindViews, which needs soundType and the titles, and before
        // prepareAudio, which needs the paths.
        readIntentExtras();
        bindViews();
        // The handler must exist before any seekAndPlay or releasePlayer call touches uiHandler.
        uiHandler = new Handler();
        prepareAudio();
        if (hasCameraPermission()) {
            startCameraPreview();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player again in case onPause did not run first.
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is stopped and released here, not in PreviewSurface.surfaceDestroyed, so it
        // is freed whenever the screen leaves the foreground.
        releasePlayer();
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera and playback that onPause released.
        if (camera == null && previewSurface != null) {
            cameraContainer.removeView(previewSurface);
            startCameraPreview();
        }
        if (mediaPlayer == null && !firstLayout && !trimStarted && hasCameraPermission()) {
            int start = startPosition;
            prepareAudio();
            seekAndPlay(start, endPosition);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the camera request made in onCreate.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Does the same layout and scale setup as onWindowFocusChanged, then starts
                // playback and the preview. Clearing firstLayout stops the focus callback from
                // running it again.
                firstLayout = false;
                // The strip's scrollable width maps onto the track's valid start range (duration
                // minus trimLength), so the largest scroll puts the window at the end of the
                // track.
                scrollScale = (double) (audioStripView.getWidth() - fixMarkerView.getWidth()) / (double) (duration - trimLength);
                // The marker's width stands for one full window: with a 300 px marker and 15000
                // ms, each ms of playback adds 0.02 px of progress.
                pixelsPerMs = (double) fixMarkerView.getWidth()/ trimLength;
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                        new LinearLayout.LayoutParams(
                                audioStripView.getWidth(),
                                audioStripView.getLayoutParams().height));
                // Pads the strip on both sides by the marker's x offset, so with no scroll the
                // strip's left edge lines up under the marker.
                l.setMargins((int) fixMarkerView.getX(), 0, (int) fixMarkerView.getX(), 0);
                audioStripView.setLayoutParams(l);
                progressView.setX(fixMarkerView.getX());
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(getApplicationContext(), sourceUri);
                    mediaPlayer.prepare();
                    startPosition = (lyricStartTime + trimLength < mediaPlayer.getDuration()) ? lyricStartTime : 0;
                    endPosition = mediaPlayer.getDuration();
                    duration = mediaPlayer.getDuration();
                    int selectedLength = trimLength;
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Inverse of the scroll listener: a 12000 ms start with scrollScale 0.02 scrolls
                // to 240 px.
                scrollView.setScrollX((int) (scrollScale * startPosition));
                seekAndPlay(startPosition, endPosition);
                startCameraPreview();
            } else {
                showPermissionDialog(getResources().getString(R.string.provide_permission_camera), getResources().getString(R.string.provide_permission_camera_message));
            }
        }
    }

    /**
     * View widths are only known after layout, so the scales are computed on the first window
     * focus rather than in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstLayout) {
            firstLayout = false;

            scrollScale = (double) (audioStripView.getWidth() - fixMarkerView.getWidth()) / (double) (duration - trimLength);
            pixelsPerMs = (double) fixMarkerView.getWidth() / trimLength;
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                    new LinearLayout.LayoutParams(
                            audioStripView.getWidth(),
                            audioStripView.getLayoutParams().height));

            l.setMargins((int) fixMarkerView.getX(), 0, (int) fixMarkerView.getX(), 0);
            audioStripView.setLayoutParams(l);

            progressView.setX(fixMarkerView.getX());
            scrollView.setScrollX((int) (scrollScale * startPosition));

            // Without camera permission playback waits here; onRequestPermissionsResult starts it
            // once the permission is granted.
            if (hasCameraPermission() && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                seekAndPlay(startPosition, endPosition);
            }
        }
    }

    /**
     * onPreExecute shows a blocking dialog on the UI thread, doInBackground runs FFmpeg off it,
     * and onPostExecute dismisses the dialog and returns the result.
     */
    public class TrimTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... strings) {
            // -y overwrites the output, -map 0:a keeps only the input's audio streams, and -ss and
            // -t are whole seconds by integer division, so a 30500 ms start cuts from 30 s for 15
            // s.
            String[] command = {
                    "-y",
                    "-i", sourceUri.getPath(),
                    "-map", "0:a",
                    "-ss", String.valueOf(startPosition / 1000),
                    "-t" , String.valueOf(trimLength / 1000),
                    resultUri.getPath()
            };
            int rc = FFmpeg.execute(command);
            if (rc != Config.RETURN_CODE_SUCCESS && rc != Config.RETURN_CODE_CANCEL) {
                Config.printLastCommandOutput(Log.INFO);
            }
            // A null return tells onPostExecute that FFmpeg failed; it reads resultUri from the
            // activity.
            return rc == Config.RETURN_CODE_SUCCESS ? resultUri.getPath() : null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s == null) {
                finish();
                return;
            }
            // Logs the trim with the window start in milliseconds, before finishing with the
            // result.
            EventLogger.trimSound(AudioTrimActivity.this,UserPrefs.getInstance().getUserId(),soundId,soundTitle,soundSubTitle,soundType,String.valueOf(startPosition));
            returnTrimResult(soundTitle, resultUri);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(AudioTrimActivity.this, "", getResources().getString(R.string.preparing_audio));
        }
    }

    /**
     * A SurfaceView that registers itself as its own holder callback and drives the camera it was
     * given as the surface is created and changed.
     */
    public class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder surfaceHolder;
        private Camera camera;

        public PreviewSurface(Context context, Camera camera) {
            super(context);
            this.camera = camera;
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            try {
                // An IOException here leaves the screen without a preview and is otherwise
                // ignored.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (surfaceHolder.getSurface() == null) {
                // preview surface does not exist
                return;
            }
            // stop preview before making changes
            try {
                camera.stopPreview();
            } catch (Exception e) {
                // ignore: tried to stop a non-existent preview
            }

            // fixed portrait preview orientation
            camera.setDisplayOrientation(90);
            // start preview with new settings
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Exception e) {
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }
}
