/*
 * Lets the user pick a cover image for a video, either a frame from the video or an image from the
 * gallery, and returns its path as the "ChosenCover" result. onCreate reads the intent extras to
 * find the video path and its duration. Frame work waits for the first window focus. At that point
 * draft videos are re-encoded into the cache and six preview frames plus a default cover are
 * extracted with FFmpeg on a background thread; then, on the UI thread, the strip's pixel-to-time
 * scale is computed. Dragging the handle over the strip seeks the VideoView and records a
 * position, which Done extracts into chosencover.png.
 * onDestroy removes the preview frames and the re-encoded copy from the cache.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.UserPrefs;

// Activity responsible to facilitate user to choose video cover in video.
public class ChooseCoverActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private TextView doneView, cancelView, loadingView, coverMetaView;
    private ImageView frame1View, frame2View, frame3View, frame4View, frame5View, frame6View, draggerView, cameraImageView;
    private View dividerView, topDividerView;
    private String exportFileName = "";
    private String videoPath;
    /**
     * pixelsPerMs converts the handle's x position on the frame strip into a video time.
     * dragOffset is the gap between the handle's left edge and the finger, captured at touch down
     * so the handle does not jump under the finger.
     */
    private float pixelsPerMs, dragOffset;
    private VideoView videoView;
    private FrameLayout frameStripLayout;
    /**
     * chosenPositionMs is set to 100 by setupVideoPlayer and then updated by drags;
     * saveChosenCover reads it. videoDurationMs stays 0 unless FFprobe returns a usable value.
     * frameStripWidth is the distance the handle can travel.
     */
    private long chosenPositionMs, videoDurationMs,frameStripWidth;
    private LinearLayout progressLayout, addFromGalleryLayout;
    /**
     * Path sent back as the result. It is set by the default frame extraction, by a successful
     * Done extraction or by the gallery pick.
     */
    private String thumbPath = "";
    private String coverFrame1Name = "coverframe1.png";
    private String coverFrame2Name = "coverframe2.png";
    private String coverFrame3Name = "coverframe3.png";
    private String coverFrame4Name = "coverframe4.png";
    private String coverFrame5Name = "coverframe5.png";
    private String coverFrame6Name = "coverframe6.png";
    File chosenCoverFile;
    private String chosenCoverName = "chosencover.png";
    /**
     * The value "draft" (any case) selects a different path resolution in loadVideoInfo and a
     * re-encode step in prepareVideoFile; any other value uses the file in place.
     */
    private String sourceType = "";
    /**
     * Makes prepareVideoFile run on the first focus gain only. Later gains, such as returning from
     * the gallery picker, do not repeat the extraction.
     */
    private boolean isFirstFocus = true;
    /**
     * Set in prepareVideoFile. The frame extractions, the VideoView and saveChosenCover all read
     * from this file, so it must be set before any of them run.
     */
    private File videoFile;

    // Function executed to check for READ_EXTERNAL_STORAGE runtime permission
    // Returns TRUE if granted.

    private boolean hasStoragePermission() {
        // Only the gallery option is gated by this check; choosing a frame from the video does not
        // need it.
        return (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void prepareVideoFile() {
        // Case when activity has been launched from Draft videos so video will be located
        // a different place.
        if (sourceType.equalsIgnoreCase("draft")) {

            // create a new cache file for supplied draft video
            videoFile = new File(getExternalCacheDir(), "downloadedvideo.mp4");
            // The cache copy is deleted and recreated empty before the re-encode writes to it;
            // "-y" also lets FFmpeg overwrite an existing output.
            if (videoFile.exists()) {
                Log.e("video exising url", "here");
                videoFile.delete();
            }
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // download and re-encode video into our cache folder, then extract thumbs of video
            int rc = FFmpeg.execute(new String[]{"-y", "-i", videoPath, "-c:v", "libx264", "-preset", "superfast", "-x264opts",
                    "keyint=2", "-acodec", "copy", "-f", "mp4", Uri.fromFile(videoFile).getPath()});
            // The re-encode above uses libx264 with a keyframe at least every two frames and
            // copies the audio stream unchanged. Frames are extracted only when it returns
            // success; otherwise the progress layout stays on screen.
            if (rc == Config.RETURN_CODE_SUCCESS) {
                Log.e("downloaded video", "success");
                extractCoverFrames();
            }
        } else {
            // case when video was passed from recording or from published files, so simply
            // use its present place

            videoFile = new File(videoPath);
            // The existence check only logs; extraction runs on videoPath whether or not the file
            // is there.
            if (videoFile.exists()) {
                Log.e("video exising publshed", "here");
            }
            extractCoverFrames();
        }
    }

    // Collect video data passed as extras
    private void loadVideoInfo() {

        // The "draftOrNotPublished" extra must be present, because its value is dereferenced at
        // once by equalsIgnoreCase.
        sourceType = getIntent().getExtras().getString("draftOrNotPublished");

        // If activity has been launched from Drafts, video location is given by "videoDownloadURL"
        if (sourceType.equalsIgnoreCase("draft")) {

            // By default both the video path and exportFileName come from "videoDownloadURL", and
            // FFmpeg later reads that location directly.
            videoPath = exportFileName = getIntent().getExtras().getString("videoDownloadURL");

            // Case when navigated from drafts, video is stored in the export folder
            if (getIntent().hasExtra("NavigatedFromDraft")) {

                exportFileName = getIntent().getExtras().getString("fileName");
                // The part after "/export" is resolved under the app's export directory. For
                // example, "/x/files/export/clip.mp4" splits into "/x/files" and "/clip.mp4",
                // giving exportDir/clip.mp4.
                File exportedFile = new File(getExternalFilesDir("export"), exportFileName.split("/export")[1]);
                videoPath = Uri.fromFile(exportedFile).getPath();
            }

            // otherwise video is located in the export folder

        } else {
            // Recorded or published videos are identified by a bare "fileName" that is looked up
            // in the export directory.
            String fileName = getIntent().getExtras().getString("fileName");
            File publishedFile = new File(getExternalFilesDir("export"), fileName);
            videoPath = Uri.fromFile(publishedFile).getPath();
        }

        // get and save video duration in milliseconds through FFprobe
        MediaInformation info = FFprobe.getMediaInformation(videoPath);
        // The string is parsed as seconds, and its whole part times 1000 is added to the three
        // characters after the dot. For example, "12.345678" gives 12 * 1000 + 345 = 12345 ms. If
        // there is no result, videoDurationMs keeps its previous value.
        if (info != null && info.getDuration() != null) {

            double streamDurationInSeconds;
            streamDurationInSeconds = Double.parseDouble(info.getDuration());
            videoDurationMs =
                    (long) streamDurationInSeconds * 1000 + Long.valueOf(info.getDuration()
                            .substring(info.getDuration().indexOf(".") + 1, info.getDuration().indexOf(".") + 4));
        }
    }


    // Function executed to request READ_EXTERNAL_STORAGE runtime permission
    private void requestStoragePermission() {
        // When a rationale should be shown, only a toast appears and no request is made. Request
        // code 1 is the one checked in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ChooseCoverActivity.this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(getApplicationContext(),
                    "Read External Storage permission allows us to pick images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

    }

    private void saveChosenCover() {

        // chosencover.png in the external cache is either deleted or created empty before FFmpeg
        // writes the chosen frame into it.
        chosenCoverFile = new File(getExternalCacheDir(), chosenCoverName);
        if (chosenCoverFile.exists()) {
            Log.e("deleting chosen file", "here");
            chosenCoverFile.delete();
        } else {
            try {
                chosenCoverFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String chosenSecs, chosenMillis, chosenMins;

        int min,sec;
        // Whole seconds of the chosen position; 75250 ms gives 75 and 4200 ms gives 4.
        sec = (int) (chosenPositionMs / 1000);
        min = 0;
        chosenMins = "00";

        // Builds the minutes and seconds of the -ss timestamp. Values under 10 are zero-padded (4
        // becomes "04"). Values over 60 are split into minutes and a padded remainder (75 becomes
        // "1" and "15"). Otherwise minutes stay "00".
        if (sec >= 10) {
            if (sec > 60) {
                min = sec / 60;
                chosenMins = String.valueOf(min);
                sec = sec % 60;
                if (sec < 10) {
                    chosenSecs = ("0" + String.valueOf(sec));
                } else {
                    chosenSecs = String.valueOf(sec);
                }
            } else {
                chosenSecs = String.valueOf(sec);
            }
        } else {
            chosenSecs = ("0" + String.valueOf(sec));
        }

        // milliseconds padded to three digits so that the fraction of the timestamp is right
        chosenMillis = String.format(Locale.US, "%03d", (int) (chosenPositionMs % 1000));

        Log.e("chosenmillisec", String.valueOf(chosenPositionMs));
        Log.e("chosen sec", chosenSecs);
        Log.e("chosen milli", chosenMillis);
        Log.e("chosen minute", chosenMins);

        // Save frame as thumbnail using FFmpeg

        int rc = FFmpeg.execute(new String[]{"-y", "-i", Uri.fromFile(videoFile).getPath(),
                "-ss", "00:" + chosenMins + ":" + chosenSecs + "." + chosenMillis, "-vframes", "1",
                Uri.fromFile(chosenCoverFile).getPath()});

        // For 75250 ms the seek string is "00:1:15.250", and for the untouched default of 100 ms
        // it is "00:00:00.100". Only on success does thumbPath switch to chosencover.png, a cover
        // event get logged and the activity finish; on failure a toast appears and thumbPath is
        // unchanged.
        if (rc == Config.RETURN_CODE_SUCCESS) {

            thumbPath = Uri.fromFile(chosenCoverFile).getPath();
            Log.e("saved thumb", String.valueOf(thumbPath));

            // Fire Log Event for cover chosen from video
            EventLogger.logCoverSelected(this, UserPrefs.getInstance()
                    .getUserId(), "PublishedVideo");
            finishWithCover();

        } else {
            Log.e("failed thumb", String.valueOf(thumbPath));
            Toast.makeText(this, "Failed to save thumb", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared end point for both the video-frame path and the gallery path. It shows thumbPath in
     * cameraImageView with Glide, returns it under "ChosenCover" with RESULT_OK, and closes the
     * activity.
     */
    private void finishWithCover() {

        Log.e("sending intent ok", "here");

        Log.e("image to send", thumbPath);

        // send thumb back to the activity it was called from
        Glide.with(ChooseCoverActivity.this).load(thumbPath)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(cameraImageView);
        setResult(RESULT_OK, new Intent().putExtra("ChosenCover", thumbPath));
        finish();
    }

    // Function to extract 6 frames from video.
    private void extractCoverFrames() {

        // Reset the chosen cover file in cache
        chosenCoverFile = new File(getExternalCacheDir(), chosenCoverName);
        // Every cache file written below is first deleted if it exists or created empty if it does
        // not, so each FFmpeg run writes a fresh output.
        if (chosenCoverFile.exists()) {
            chosenCoverFile.delete();
        } else {
            try {
                chosenCoverFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reset the 6 frame files in cache

        // Frame 1

        File coverFile1 = new File(getExternalCacheDir(), coverFrame1Name);
        // Frames 1 to 6 use fixed names in the external cache; onDestroy later finds them by their
        // "coverframe" prefix.
        if (coverFile1.exists()) {
            coverFile1.delete();
        } else {
            try {
                coverFile1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Frame 2

        File coverFile2 = new File(getExternalCacheDir(), coverFrame2Name);
        if (coverFile2.exists()) {
            coverFile2.delete();
        } else {
            try {
                coverFile2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Frame 3

        File coverFile3 = new File(getExternalCacheDir(), coverFrame3Name);
        if (coverFile3.exists()) {
            coverFile3.delete();
        } else {
            try {
                coverFile3.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Frame 4

        File coverFile4 = new File(getExternalCacheDir(), coverFrame4Name);
        if (coverFile4.exists()) {
            coverFile4.delete();
        } else {
            try {
                coverFile4.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Frame 5

        File coverFile5 = new File(getExternalCacheDir(), coverFrame5Name);
        if (coverFile5.exists()) {
            coverFile5.delete();
        } else {
            try {
                coverFile5.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Frame 6

        File coverFile6 = new File(getExternalCacheDir(), coverFrame6Name);
        if (coverFile6.exists()) {
            coverFile6.delete();
        } else {
            try {
                coverFile6.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Config.resetStatistics();

        // Extract 6 frames, 500ms apart, into our 6 files using FFmpeg

        // Frame 1
        int rc1 = FFmpeg.execute(new String[]{"-y", "-i", Uri.fromFile(videoFile).getPath(),
                "-ss", "00:00:00.000", "-vframes", "1",
                Uri.fromFile(coverFile1).getPath()});

        // Frame 2
        int rc2 = FFmpeg.execute(new String[]{"-y", "-i", Uri.fromFile(videoFile).getPath(),
                "-ss", "00:00:00.500", "-vframes", "1",
                Uri.fromFile(coverFile2).getPath()});

        // Frame 3
        int rc3 = FFmpeg.execute(new String[]{"-y", "-i", Uri.fromFile(videoFile).getPath(),
                "-ss", "00:00:01.000", "-vframes", "1",
                Uri.fromFile(coverFile3).getPath()});

        // Frame 4
        int rc4 = FFmpeg.execute(new String[]{"-y", "-i", Uri.fromFile(videoFile).getPath(),
                "-ss", "00:00:01.500", "-vframes", "1",
                Uri.fromFile(coverFile4).getPath()});

        // Frame  5
        int rc5 = FFmpeg.execute(new String[]{"-y", "-i", Uri.fromFile(videoFile).getPath(),
                "-ss", "00:00:02.000", "-vframes", "1",
                Uri.fromFile(coverFile5).getPath()});

        // Frame 6
        int rc6 = FFmpeg.execute(new String[]{"-y", "-i", Uri.fromFile(videoFile).getPath(),
                "-ss", "00:00:02.500", "-vframes", "1",
                Uri.fromFile(coverFile6).getPath()});


        // Frame 7 (Default Chosen Frame)
        int rc7 = FFmpeg.execute(new String[]{"-y", "-i", Uri.fromFile(videoFile).getPath(),
                "-ss", "00:00:00.000", "-vframes", "1",
                Uri.fromFile(chosenCoverFile).getPath()});

        // Execute UI Views updates based on extraction results, back on the UI thread, unless the
        // screen has been closed meanwhile

        runOnUiThread(() -> {
            if (isDestroyed())
                return;
            if (rc1 == Config.RETURN_CODE_SUCCESS) {
                // Only the first frame's success reveals the chooser UI. Done and Cancel become
                // visible but stay disabled until setupVideoPlayer enables them, so nothing can be
                // saved before the strip scale is computed.
                progressLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                draggerView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                doneView.setVisibility(View.VISIBLE);
                cancelView.setEnabled(false);
                cancelView.setClickable(false);
                doneView.setClickable(false);
                doneView.setEnabled(false);
                topDividerView.setVisibility(View.VISIBLE);
                addFromGalleryLayout.setVisibility(View.VISIBLE);
                coverMetaView.setVisibility(View.VISIBLE);
                Log.e("image1", "success");

                Glide.with(ChooseCoverActivity.this).load(Uri.fromFile(coverFile1))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(frame1View);
            }

            // Frames 2 to 6 are loaded independently, at 0.5 s steps from 0 to 2.5 s; a failed
            // extraction leaves that ImageView unchanged.
            if (rc2 == Config.RETURN_CODE_SUCCESS) {
                Log.e("image2", "success");
                Glide.with(ChooseCoverActivity.this).load(Uri.fromFile(coverFile2))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(frame2View);
            }
            if (rc3 == Config.RETURN_CODE_SUCCESS) {
                Log.e("image3", "success");
                Glide.with(ChooseCoverActivity.this).load(Uri.fromFile(coverFile3))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(frame3View);
            }
            if (rc4 == Config.RETURN_CODE_SUCCESS) {
                Log.e("image4", "success");
                Glide.with(ChooseCoverActivity.this).load(Uri.fromFile(coverFile4))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(frame4View);
            }
            if (rc5 == Config.RETURN_CODE_SUCCESS) {
                Log.e("image5", "success");
                Glide.with(ChooseCoverActivity.this).load(Uri.fromFile(coverFile5))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(frame5View);
            }
            if (rc6 == Config.RETURN_CODE_SUCCESS) {
                Log.e("image6", "success");
                Glide.with(ChooseCoverActivity.this).load(Uri.fromFile(coverFile6))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(frame6View);
            }
            // The frame at 0 ms written to chosencover.png gives thumbPath a value before the user
            // makes any choice.
            if (rc7 == Config.RETURN_CODE_SUCCESS) {
                Log.e("imageDefault", "success");
                thumbPath = Uri.fromFile(chosenCoverFile).getPath();
            }
            // Runs whatever the extraction results were, so the VideoView and the scale are set up
            // even if no frame loaded.
            setupVideoPlayer();
        });
    }


    // Compute the pixels-per-millisecond scale of the frame strip, set the VideoView URI and seek it to 100ms
    private void setupVideoPlayer() {
        // Strip travel is six frame widths minus the handle width, for example 6 * 120 - 40 = 680
        // px. getWidth is only non-zero after layout, which is why this chain starts from
        // onWindowFocusChanged.
        frameStripWidth = ((frame1View.getWidth()) * 6) - draggerView.getWidth();

        // With 680 px and a duration of 3000 ms this gives about 0.2267 px per ms, so a handle at
        // x = 340 maps to about 1500 ms.
        pixelsPerMs = (float) frameStripWidth / videoDurationMs;
        videoView.setVideoURI(Uri.fromFile(videoFile));
        // The VideoView seek and chosenPositionMs both start at 100 ms, so pressing Done without
        // dragging extracts the frame at 00:00:00.100.
        videoView.seekTo(100);
        chosenPositionMs = 100;
        cancelView.setEnabled(true);
        cancelView.setClickable(true);
        doneView.setClickable(true);
        doneView.setEnabled(true);
    }

    // Identify views and make onCLick listeners for relavant views
    private void bindViews() {
        cancelView = findViewById(R.id.tvCancelChooseCoverActivity);
        doneView = findViewById(R.id.tvDoneChooseCoverActivity);
        cancelView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        draggerView = findViewById(R.id.ivDraggerChooseCoverActivity);
        frame1View = findViewById(R.id.ivFrame1ChooseCoverActivity);
        frame2View = findViewById(R.id.ivFrame2ChooseCoverActivity);
        frame3View = findViewById(R.id.ivFrame3ChooseCoverActivity);
        frame4View = findViewById(R.id.ivFrame4ChooseCoverActivity);
        frame5View = findViewById(R.id.ivFrame5ChooseCoverActivity);
        frame6View = findViewById(R.id.ivFrame6ChooseCoverActivity);
        videoView = findViewById(R.id.videoViewChooseCoverActivity);
        progressLayout = findViewById(R.id.llProgressForCoverChooseCoverActivity);
        coverMetaView = findViewById(R.id.tvCoverMetaChooseCoverActivity);
        addFromGalleryLayout = findViewById(R.id.llAddFromCameraChooseCoverActivity);
        dividerView = findViewById(R.id.viewDividerChooseCoverActivity);
        topDividerView = findViewById(R.id.viewTopDividerChooseCoverActivity);
        cameraImageView = findViewById(R.id.ivCameraChooseCoverActivity);
        loadingView = findViewById(R.id.tvLoadingChooseCoverActivity);
        frameStripLayout = findViewById(R.id.frameLayoutSixImagesChooseCoverActivity);
        // The gallery row, Done and Cancel share the onClick switch; only the handle gets touch
        // handling.
        addFromGalleryLayout.setOnClickListener(this);
        draggerView.setOnTouchListener(this);
    }

    // Collect results from the gallery picker started by startActivityForResult() and
    // receive chosen thumbnail.

    // If all goes well, send the chosen thumbnail back to the calling activity

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.e("gallery result", "0");
            // Request code 3 is the one used for the gallery pick, both in onClick and after the
            // permission grant.
            if (requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    Log.e("gallery result", "1");
                    Uri uri = data.getData();
                    // The picked image's file path is read from the MediaStore DATA column of the
                    // returned content URI and returned as-is, without copying.
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c =
                            getContentResolver().query(uri, filePath, null, null,
                                    null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    thumbPath = c.getString(columnIndex);
                    c.close();
                    Log.e("chosen path from galry", thumbPath);

                    // Fire Log Event for cover chosen from gallery
                    EventLogger.logCoverSelected(this, UserPrefs.getInstance()
                            .getUserId(), "Gallery");

                    // A gallery image skips FFmpeg entirely; its original file path becomes the
                    // result.
                    finishWithCover();
                } else {
                    Log.e("gallery result", "2");
                    Log.e("gallery result", String.valueOf(resultCode));
                }
            } else {
                Log.e("gallery result", "3");
            }
        } catch (Exception e) {
            // Any exception on this path, such as a missing cursor or row, ends in the toast; the
            // activity stays open.
            e.printStackTrace();
            ToastHelper.showToast(getApplicationContext(), "There was an error, Please try again");
        }
    }

    // Implement three onCLick events
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAddFromCameraChooseCoverActivity:
                // Without the permission, the picker opens only from onRequestPermissionsResult
                // after the user grants it.
                if (hasStoragePermission()) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
                } else {
                    requestStoragePermission();
                }
                break;

            case R.id.tvCancelChooseCoverActivity:

                // Fire Cancel Event
                EventLogger.logCoverCancelled(this, UserPrefs.getInstance()
                        .getUserId());
                // Finishing without setResult returns RESULT_CANCELED to the caller, so no cover
                // path is sent.
                finish();

                break;

            case R.id.tvDoneChooseCoverActivity:
                // Controls are disabled and everything but the progress text is hidden before the
                // save. This stops a second Done or a Cancel from running while the FFmpeg save is
                // in progress.
                doneView.setClickable(false);
                doneView.setEnabled(false);
                cancelView.setClickable(false);
                cancelView.setEnabled(false);
                progressLayout.setVisibility(View.VISIBLE);
                loadingView.setText(getResources().getString(R.string.saving));
                videoView.setVisibility(View.GONE);
                draggerView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                topDividerView.setVisibility(View.GONE);
                addFromGalleryLayout.setVisibility(View.GONE);
                coverMetaView.setVisibility(View.GONE);
                doneView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                frameStripLayout.setVisibility(View.GONE);
                saveChosenCover();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadVideoInfo runs before bindViews and needs no views; all FFmpeg frame work waits for
        // onWindowFocusChanged.
        setContentView(R.layout.activity_choose_cover);

        // Collect video data for choosing thumb, including setting its duration in milliseconds
        loadVideoInfo();

        // identify views
        bindViews();

        // Initialise UserPrefs Object for Log Event Receiving
        UserPrefs.init(this);

        // Fire Log Event for Choose Cover Screen
        EventLogger.logScreenViewForUser(this, UserPrefs.getInstance()
                .getUserId(), "Choose Cover");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // On activity destroy delete all our cover images created(including downloaded file)
        File dir = getExternalCacheDir();
        // listFiles can return null, for example when the directory cannot be read, hence the null
        // check.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only the preview frames and the re-encoded draft copy match these prefixes.
                // chosencover.png is kept, so a path returned as ChosenCover still points to an
                // existing file.
                if (file.getName().startsWith("coverframe")
                        || (file.getName().startsWith("downloadedvideo"))) {
                    Log.e(" del cover images", file.getName());
                    file.delete();
                }
            }
        }
    }

    // After getting callback from runtime permission request, if permission was granted, then
    // request gallery intent by startActivityForResult()
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches requestStoragePermission; on a grant the gallery picker opens
        // with request code 3.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Read External Storage permission allows us to pick images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
            }
        }
    }


    // Detect the location on seekbar on user's drag
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (view.getId() == R.id.ivDraggerChooseCoverActivity) {
            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    Log.e("start action down getx", String.valueOf(view.getX()));
                    Log.e("start action down gety", String.valueOf(view.getY()));
                    Log.e("start action down rawx", String.valueOf(event.getRawX()));
                    Log.e("start action down rawy", String.valueOf(event.getRawY()));

                    // For example, with the handle at x = 200 and the finger at raw x = 250, the
                    // offset is -50. Moving the finger to 300 then places the handle at 250,
                    // keeping the same grip.
                    dragOffset = view.getX() - event.getRawX();
                    event.getRawY();
                    view.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.e("start action down getx1", String.valueOf(view.getX()));
                    Log.e("start action down gety2", String.valueOf(view.getY()));
                    Log.e("start action down rawx1", String.valueOf(event.getRawX()));
                    Log.e("start action down rawy2", String.valueOf(event.getRawY()));

                    // A move is applied only while the handle's right edge would stay left of
                    // frame 6's right edge. Moves past that edge are ignored rather than clamped,
                    // so the handle stops where it last was.
                    if ((event.getRawX() + draggerView.getWidth() + dragOffset) < frame6View.getX() + frame6View.getWidth()) {

                        view.setX(event.getRawX() + dragOffset);
                        // Handle positions left of the strip start are clamped to 0, which maps to
                        // 0 ms.
                        if (view.getX() < 0) {
                            Log.e("start x", String.valueOf(view.getX()));
                            view.setX(0);
                        }
                        Log.e("view get x", String.valueOf(view.getX()));
                        Log.e("seeek x", String.valueOf((int) ((view.getX()) / pixelsPerMs)));
                        // The handle x is divided by pixelsPerMs to get the time; at about 0.2267
                        // px/ms, x = 340 seeks to about 1500 ms. The same value is stored as
                        // chosenPositionMs for Done.
                        videoView.seekTo((int) ((view.getX()) / pixelsPerMs));
                        chosenPositionMs = (int) ((view.getX()) / pixelsPerMs);
                    }
                    break;

                default:
                    // Returning true for ACTION_DOWN is what makes the following MOVE events
                    // arrive. Other actions, such as UP, are reported as not handled.
                    return false;
            }
        }
        return true;
    }

    // Execute prepareVideoFile() only after activity's window has got focus

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus gain is after layout, so frame and handle widths are available to
        // setupVideoPlayer. The flag stops extraction from repeating on later focus gains. The
        // re-encode and the extractions run on their own thread, so the screen stays responsive.
        if (isFirstFocus) {
            isFirstFocus = false;
            new Thread(this::prepareVideoFile).start();
        }
    }
}
