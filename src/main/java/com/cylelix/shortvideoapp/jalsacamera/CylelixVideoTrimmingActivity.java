/*
 * Lets the user preview a list of picked video files one after another and trim each one with two
 * draggable handles over a strip. The list arrives as an intent extra and is shown in a
 * horizontal, drag-reorderable RecyclerView. One player loops through the files, each clipped to
 * its stored in and out points. Tapping an item switches to edit mode, where handle positions are
 * turned into milliseconds through pixelsPerMs and written back to the model by updateTrimRange. A
 * static Handler runs a 10 ms loop that moves the progress marker and restarts the range when
 * playback passes its end, until Done or Cancel returns to list mode.
 */
package com.cylelix.shortvideoapp.jalsacamera;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.UploadFilesModel;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;

import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import unnamed.ItemMoveCallback;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.cylelix.shortvideoapp.jalsacamera.SegmentActionListener;
import unnamed.SelectedFilesAdapter2;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;

/**
 * Acts as its own listener for list item events, button clicks, segment actions and handle
 * touches, so every UI callback lands on this one instance and shares its fields.
 */
public class CylelixVideoTrimmingActivity extends AppCompatActivity implements SelectedFilesAdapter2.SelectionListener, View.OnClickListener, SegmentActionListener, View.OnTouchListener {


    /**
     * Holds each file's trim state; every trim, duration and playback method reads the entry at
     * currentIndex.
     */
    private ArrayList<UploadFilesModel> selectedFiles = new ArrayList<>();
    private RecyclerView recyclerView;
    private SelectedFilesAdapter2 adapter;
    private ItemTouchHelper itemTouchHelper;

    private ImageView backButton, addMoreButton;
    private TextView nextButton;

    private DataSource.Factory dataSourceFactory;
    private Uri mediaUri;
    PlayerView playerView;
    private ExoPlayer player;
    private TextView cancelButton, doneButton;
    ItemTouchHelper.Callback touchCallback;
    /**
     * Index of the file now loaded in the player; trim, duration and progress code all index
     * selectedFiles with it, so it must stay within the list bounds.
     */
    private int currentIndex = 0;
    /**
     * Sum of all file lengths in milliseconds, recomputed by loadDurations.
     */
    private int totalDuration = 0;
    private TextView totalDurationText; //total duration of all files in trimming activity
    private TextView currentDurationText; //duration of current file
    private FrameLayout editLayout;
    private FrameLayout musicTotalLayout;
    private LinearLayout recyclerContainer;
    /**
     * Start and end are the draggable trim handles, top and bottom lines span between them, and
     * progressView is the playback marker, all placed by x within musicTotalLayout.
     */
    private View startTimeView, endTimeView, topLineView, bottomLineView, progressView;
    /**
     * Cached width in pixels of musicTotalLayout; zero until the first layout pass, after which
     * initTrimRatio keeps reusing it.
     */
    private double layoutWidthValue = 0;

    /**
     * Difference between a handle's x and the finger's raw x, taken on ACTION_DOWN so the handle
     * keeps the same grab point while dragging.
     */
    private float startTouchOffset, endTouchOffset;
    /**
     * Strip pixels per millisecond of the current file's full length; x / pixelsPerMs gives a time
     * in ms and time * pixelsPerMs gives an x.
     */
    private double pixelsPerMs;

    /**
     * Both are static, so they belong to the class rather than one activity instance;
     * progressRunnable is null whenever no progress loop is running, which is how updateTrimRange
     * decides to start one.
     */
    private static Handler handler;
    private static Runnable progressRunnable; // A Runnable to update the progress bar regularly
    private ProgressiveMediaSource mediaSource;

    /**
     * When true, the end of playback replays the same file instead of advancing; set by
     * playFromSelection and cleared when Done or Cancel leaves edit mode.
     */
    private boolean fromItemSelection;

    /**
     * Needs dataSourceFactory, which initPlayer sets, and keeps the last built source in
     * mediaSource as well as returning it.
     */
    private MediaSource buildMediaSource(Uri mediaUri) {
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
        return mediaSource;
    }

    /**
     * Fills in each file's length and resets its trim to the whole file, so any earlier trim is
     * lost whenever this runs. The retriever reports duration as a string of milliseconds; a file
     * with no readable duration makes parseInt throw, which nothing here catches. Example: files
     * of 12500 and 7250 ms give totalDuration 19750 and the label Total Duration: 19.750 sec.
     */
    private void loadDurations() {
        if (selectedFiles.size() > 0) {
            int tempDuration = 0;
            //calculate total duration
            for (int i = 0; i < selectedFiles.size(); i++) {
                String path = selectedFiles.get(i).getMediaPath();
                Uri uri = Uri.parse(path);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, uri);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int timeInMillisec = Integer.parseInt(time);
                selectedFiles.get(i).setOriginalDuration((double) timeInMillisec);
                selectedFiles.get(i).setSelectedIn((long) 0); //start time in microsecond
                // Milliseconds times 1000 so the out point uses the same microsecond unit as
                // selectedIn and the clip bounds.
                selectedFiles.get(i).setSelectedOut((long) timeInMillisec * 1000); //end time to trim
                selectedFiles.get(i).setSelectedDuration((double) timeInMillisec); //trimmed duration in millisecond, default is original duration
                tempDuration = tempDuration + timeInMillisec;

            }
            totalDuration = tempDuration;
        } else {
            totalDuration = 0;
        }
        float seconds = (float) totalDuration / 1000;
        String durationString = String.format("%.3f", seconds);
        totalDurationText.setText("Total Duration: " + durationString + " sec");
    }

    /**
     * Nulling player makes the null checks in setClipAndPlay and updateTrimRange skip their work
     * afterwards; the runnable is removed and nulled so no stale loop keeps posting.
     */
    private void releasePlayer() {

        if (player != null) {
            player.release();
            player = null;
        }
        if (handler != null && progressRunnable != null) {
            Log.e("removing callback", "here");
            handler.removeCallbacks(progressRunnable);
            progressRunnable=null;
        }
    }

    /**
     * Callers pass the stored selectedIn and selectedOut, which are in microseconds despite the
     * parameter names. A null player or source does nothing. Even with autoplay false, the
     * STATE_READY handler in initPlayer sets playWhenReady back to true.
     */
    private void setClipAndPlay(MediaSource mediaSource, long startMs, long endMs, boolean autoplay) {

        if (player != null && mediaSource != null) {
            // Create the clipping media source with start and end times
            MediaSource clippedSource = new ClippingMediaSource(mediaSource, startMs, endMs);

            // Play the clipped video
            player.prepare(clippedSource, true, false);

            // Set the player to start playing when prepared
            player.setPlayWhenReady(autoplay);
        }

    }

    private void readSelectedFiles() {

        // Expects the launching intent to carry extras with an ArrayList of UploadFilesModel under
        // SelectedFiles; without extras this throws before any view is bound.
        selectedFiles = (ArrayList<UploadFilesModel>) getIntent().getExtras().get("SelectedFiles");
        Log.e("Receivedfiles", String.valueOf(selectedFiles.size()));
    }

    /**
     * Every 10 ms: if the player is playing and still before the out point (microseconds / 1000
     * gives ms), the marker moves to (in point + clip position) * pixelsPerMs; once playing past
     * it, updateTrimRange is called with the current bounds, which restarts the clip at the in
     * point, so the selected range loops; while buffering or paused nothing is done.
     * Example: pixelsPerMs 0.05, in point 0 and position 8000 ms put the marker at x 400. The loop reposts
     * itself until handler.removeCallbacks is called with this instance.
     */
    private Runnable createProgressRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (player != null && player.isPlaying()
                        && player.getCurrentPosition() < (selectedFiles.get(currentIndex).getSelectedOut() - selectedFiles.get(currentIndex).getSelectedIn()) / 1000) {
                    double calculatedX = (player.getCurrentPosition() + selectedFiles.get(currentIndex).getSelectedIn() / 1000) * pixelsPerMs;
                    setProgressX((float) calculatedX);
                } else if (player != null && player.isPlaying()) {
                    updateTrimRange(selectedFiles.get(currentIndex).getSelectedIn() / 1000, selectedFiles.get(currentIndex).getSelectedOut() / 1000);
                }

                // Schedule the next update
                handler.postDelayed(this, 10);
            }
        };
    }

    /**
     * Plays the file at position with its stored trim, wrapping a position past the end to 0; an
     * empty list finishes the activity. Example: with 3 files, position 3 plays file 0.
     */
    private void playFileAt(int position) {
        if (selectedFiles.size() > 0) {
            currentIndex = position;
            if (currentIndex >= selectedFiles.size()) {
                currentIndex = 0;
            }
            mediaUri = Uri.parse(selectedFiles.get(currentIndex).getMediaPath());
            MediaSource mediaSourceToPlay = buildMediaSource(mediaUri);
            setClipAndPlay(mediaSourceToPlay, selectedFiles.get(currentIndex).getSelectedIn(), selectedFiles.get(currentIndex).getSelectedOut(), true);
            updateCurrentDuration();
        } else {
            finish();
        }
    }


    /**
     * Advances currentIndex with wraparound, e.g. from 2 to 0 in a three-file list, then plays
     * that file clipped to its trim; called on STATE_ENDED outside edit mode.
     */
    private void playNextFile() {
        if (selectedFiles.size() > 0) {
            if (currentIndex + 1 >= selectedFiles.size()) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
            mediaUri = Uri.parse(selectedFiles.get(currentIndex).getMediaPath());
            MediaSource mediaSourceToPlay = buildMediaSource(mediaUri);
            setClipAndPlay(mediaSourceToPlay, selectedFiles.get(currentIndex).getSelectedIn(), selectedFiles.get(currentIndex).getSelectedOut(), true);
            updateCurrentDuration();
        } else {
            finish();
        }
    }

    /**
     * Sets fromItemSelection first so STATE_ENDED replays this same file. Unlike playFileAt it
     * does not wrap position, so the caller must pass a valid index.
     */
    private void playFromSelection(int position) {
        fromItemSelection = true;
        if (selectedFiles.size() > 0) {
            currentIndex = position;
            mediaUri = Uri.parse(selectedFiles.get(position).getMediaPath());
            MediaSource mediaSourceToPlay = buildMediaSource(mediaUri);
            setClipAndPlay(mediaSourceToPlay, selectedFiles.get(currentIndex).getSelectedIn(), selectedFiles.get(currentIndex).getSelectedOut(), true);
            Log.e("getSelcIn", String.valueOf(selectedFiles.get(currentIndex).getSelectedIn()));
            Log.e("getSelcUt", String.valueOf(selectedFiles.get(currentIndex).getSelectedOut()));
            updateCurrentDuration();
        } else {
            finish();
        }
    }

    /**
     * Lays the list out horizontally and attaches an ItemTouchHelper built from
     * ItemTouchHelperCallback around the adapter, which startDrag relies on. With an empty list
     * itemTouchHelper stays null and the activity finishes after a toast.
     */
    private void setupRecyclerView() {
        if(selectedFiles.size() > 0) {
            // The activity is passed twice, as the adapter's listeners; the overridden callbacks
            // further down are how the list reports back.
            adapter = new SelectedFilesAdapter2(CylelixVideoTrimmingActivity.this, selectedFiles, this, this);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CylelixVideoTrimmingActivity.this, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            touchCallback = new ItemMoveCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(touchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        else {
            ToastHelper.showToast(CylelixVideoTrimmingActivity.this, "No files!");
            finish();
        }
    }

    /**
     * Shows the current file's selectedDuration, kept in milliseconds, as seconds to three places,
     * e.g. 10000 becomes 10.000 sec; needs currentIndex to be a valid index.
     */
    private void updateCurrentDuration() {
        double seconds = selectedFiles.get(currentIndex).getSelectedDuration() / 1000.0;
        String text = "";
        text = String.format("%.3f", seconds);
        currentDurationText.setText("" + text + " sec");
    }

    private void setProgressX(float x) {
        progressView.setX(x);
    }

    /**
     * Sets pixelsPerMs so the full strip width maps to the current file's whole original length,
     * then places the trim through updateTrimRange. If the strip is not measured yet, it waits for
     * one global layout pass; the listener removes itself first so it fires once, and if the width
     * is still zero pixelsPerMs keeps its old value. Example: 1000 px over 20000 ms gives 0.05 px
     * per ms.
     */
    private void initTrimRatio() {
        if (layoutWidthValue > 0) {
            Log.e("first frame laywidth2", String.valueOf(musicTotalLayout.getWidth()));
            Log.e("first frame laywidth22", String.valueOf(layoutWidthValue));

            pixelsPerMs = layoutWidthValue / selectedFiles.get(currentIndex).getOriginalDuration();
            Log.e("ratio2", String.valueOf(pixelsPerMs));
            updateTrimRange(selectedFiles.get(currentIndex).getSelectedIn() / 1000, selectedFiles.get(currentIndex).getSelectedOut() / 1000);
        } else {
            Log.e("ratio is zero", String.valueOf(pixelsPerMs));
            musicTotalLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    musicTotalLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // After this point, width and height will be properly updated
                   layoutWidthValue = musicTotalLayout.getWidth();
                    Log.e("layoutwidthready", String.valueOf(layoutWidthValue));
                    if (layoutWidthValue > 0) {
                        Log.e("first frame laywidth3", String.valueOf(musicTotalLayout.getWidth()));
                        Log.e("first frame laywidth33", String.valueOf(layoutWidthValue));

                        pixelsPerMs = layoutWidthValue / selectedFiles.get(currentIndex).getOriginalDuration();
                        Log.e("ratio3", String.valueOf(pixelsPerMs));
                        updateTrimRange(selectedFiles.get(currentIndex).getSelectedIn() / 1000, selectedFiles.get(currentIndex).getSelectedOut() / 1000);
                    } else {
                        Log.e("framelayoutstillzero", "here");
                    }

                }
            });
        }
    }

    /**
     * Must run after setContentView and before any method that touches these fields; the two
     * handles get this activity as touch listener and the buttons as click listener.
     */
    private void bindViews() {
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollActivityAudioTrim);
        View viewAudioStripActivityAudioTrim = findViewById(R.id.viewAudioStripActivityAudioTrim);
        startTimeView = findViewById(R.id.viewStartTimeActivityTrim);
        endTimeView = findViewById(R.id.viewEndTimeActivityTrim);
        startTimeView.setOnTouchListener(this);
        endTimeView.setOnTouchListener(this);

        topLineView = findViewById(R.id.viewTopLineActivityTrim);
        bottomLineView = findViewById(R.id.viewBottomLineActivityTrim);
        progressView = findViewById(R.id.viewProgressActivityTrim);

        musicTotalLayout = (FrameLayout) findViewById(R.id.frameLayoutMusicTotalActivityTrim);
        editLayout = (FrameLayout) findViewById(R.id.frameLayoutVideoEditActivityCylelixVideoTrimming);
        recyclerContainer = (LinearLayout) findViewById(R.id.llRecyclerViewActivityCylelixVideoTrimming);

        cancelButton = (TextView) findViewById(R.id.tvCancelCylelixVideoTrimmingActivity);
        doneButton = (TextView) findViewById(R.id.tvDoneCylelixVideoTrimmingActivity);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        playerView = (PlayerView) findViewById(R.id.exoplayer2);
        backButton = (ImageView) findViewById(R.id.ivBackCylelixVideoTrimmingActivity);
        backButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.tvNextCylelixVideoTrimmingActivity);
        nextButton.setOnClickListener(this);
        totalDurationText = (TextView) findViewById(R.id.tvTotalDurationCylelixVideoTrimmingActivity);
        currentDurationText = (TextView) findViewById(R.id.tvCurrentVideoDurationCylelixVideoTrimmingActivity);
        addMoreButton = (ImageView) findViewById(R.id.ivAddMoreActivityCylelixVideoTrimming);
        addMoreButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewSelectedVideosActivityCylelixVideoTrimming);
    }

    /**
     * Releases any earlier player, builds a new one and creates dataSourceFactory, which
     * buildMediaSource needs, before preparing the current file unclipped. Any exception, such as
     * one from an empty list, is caught and shown only as a generic toast, which can leave player
     * null.
     */
    private void initPlayer() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
            player = new SimpleExoPlayer.Builder(getApplicationContext()).build();
            dataSourceFactory = new DefaultDataSourceFactory(CylelixVideoTrimmingActivity.this, Util.getUserAgent(CylelixVideoTrimmingActivity.this, getString(R.string.app_name)));
            mediaUri = Uri.parse(selectedFiles.get(currentIndex).getMediaPath());
            player.addListener(new Player.EventListener() {
                @Override
                public void onIsPlayingChanged(boolean b) {

                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int i) {

                }

                @Override
                public void onLoadingChanged(boolean b) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean b) {

                }

                @Override
                public void onPlayerStateChanged(boolean b, int i) {
                    // Only READY and ENDED act: READY forces playback on, and ENDED either replays
                    // the selected file in edit mode or moves to the next file, so list mode
                    // cycles through all files without stopping.
                    switch (i) {
                        case Player.STATE_READY:
                            // The player is ready to start playing
                            player.setPlayWhenReady(true);
                            break;
                        case Player.STATE_BUFFERING:
                            // The player is buffering, which means it might pause playback to wait for data to load
                            break;
                        case Player.STATE_ENDED:
                            // Playback has ended, which means the current video has finished playing
                            if (fromItemSelection) {
                                playFromSelection(currentIndex);
                            } else {
                                playNextFile();
                            }

                            break;
                        case Player.STATE_IDLE:
                            // The player is idle, which can happen if it's not prepared or if it was stopped
                            break;
                    }


                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, int i) {

                }

                @Override
                public void onPlaybackStateChanged(int i) {

                }

                @Override
                public void onRepeatModeChanged(int i) {

                }
            });
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            player.prepare(buildMediaSource(Uri.parse(selectedFiles.get(currentIndex).getMediaPath())), true, false);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(CylelixVideoTrimmingActivity.this);
        }
    }

    /**
     * true shows Next and Back for the file list; false shows Done and Cancel, which onItemClicked
     * uses while the trim strip is visible.
     */
    private void setEditMode(boolean isEditMode) {
        if (isEditMode) {
            nextButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Takes times in milliseconds and stores in and out in microseconds and the duration in
     * milliseconds. Example: 5000 and 15000 store 5000000, 15000000 and 10000, shown as 10.000
     * sec. It then clips playback to the range from startTime, resumes playback if paused, starts
     * the progress loop if none is running, and moves the marker to startTime.
     */
    private void updateTrimRange(long startTime, long endTime) {
        selectedFiles.get(currentIndex).setSelectedIn(startTime * 1000); //start time in microsecond
        selectedFiles.get(currentIndex).setSelectedOut(endTime * 1000); //end time to trim
        selectedFiles.get(currentIndex).setSelectedDuration((double) endTime - startTime); //trimmed duration in millisecond
        updateCurrentDuration();
        Log.e("trimmed duration", String.valueOf(endTime - startTime));
        Log.e("start time to trim", String.valueOf(startTime * 1000));
        Log.e("end time to trim", String.valueOf(endTime * 1000));
        if (player != null) {
            if (!player.isPlaying()) {
                setClipAndPlay(buildMediaSource(mediaUri), startTime * 1000, endTime * 1000, true);
                player.setPlayWhenReady(true);
                if (progressRunnable == null) {
                    progressRunnable = createProgressRunnable();
                    progressRunnable.run();
                }

            } else {
                setClipAndPlay(buildMediaSource(mediaUri), startTime * 1000, endTime * 1000, true);
                if (progressRunnable == null) {
                    progressRunnable = createProgressRunnable();
                    progressRunnable.run();
                }
            }
            setProgressX((float) ((player.getCurrentPosition() + startTime) * pixelsPerMs));
        }
        setProgressX((float) (startTime * pixelsPerMs));
    }

    /**
     * Forwards a drag request from the list to itemTouchHelper, which exists only when
     * setupRecyclerView found files.
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Enters edit mode for the tapped file: plays it clipped, swaps the list for the trim strip
     * and computes pixelsPerMs.
     */
    @Override
    public void onItemClicked(UploadFilesModel item, int position) {
        setEditMode(false);
        playFromSelection(position);
        recyclerContainer.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        totalDurationText.setVisibility(View.GONE);

        initTrimRatio();

        // Stops any progress loop, including one initTrimRatio may have just started, and nulls it
        // so the next updateTrimRange call, such as from a handle drag, starts a fresh one.
        if (handler != null && progressRunnable != null) {
            Log.e("removing callback1", "here");
            handler.removeCallbacks(progressRunnable);
            progressRunnable=null;
        }
        setProgressX((float) ((player.getCurrentPosition() + selectedFiles.get(currentIndex).getSelectedIn() / 1000) * pixelsPerMs));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBackCylelixVideoTrimmingActivity:
                finish();
                break;
            case R.id.tvNextCylelixVideoTrimmingActivity:
                ToastHelper.showToast(CylelixVideoTrimmingActivity.this, "Building video...");
                break;
            // Cancel and Done run the same steps: the trim already written to the model by
            // updateTrimRange is kept and playback of the current file restarts with it.
            // fromItemSelection is cleared so ENDED advances again, the list view returns, and the
            // progress loop stops.
            case R.id.tvCancelCylelixVideoTrimmingActivity:
                ToastHelper.showToast(CylelixVideoTrimmingActivity.this, "Cancelling editing video...");
                setEditMode(true);
                playFileAt(currentIndex);
                fromItemSelection = false;
                recyclerContainer.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                totalDurationText.setVisibility(View.VISIBLE);
                if (handler != null && progressRunnable != null) {
                    Log.e("removing callback", "here");
                    handler.removeCallbacks(progressRunnable);
                    progressRunnable=null;
                }
                break;
            case R.id.tvDoneCylelixVideoTrimmingActivity:
                ToastHelper.showToast(CylelixVideoTrimmingActivity.this, "Done editing video...");
                setEditMode(true);
                playFileAt(currentIndex);
                fromItemSelection = false;
                recyclerContainer.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                totalDurationText.setVisibility(View.VISIBLE);
                if (handler != null && progressRunnable != null) {
                    Log.e("removing callback", "here");
                    handler.removeCallbacks(progressRunnable);
                    progressRunnable=null;
                }
                break;
            case R.id.ivAddMoreActivityCylelixVideoTrimming:
                ToastHelper.showToast(CylelixVideoTrimmingActivity.this, "Add more files...");
                finish();
                break;
        }
    }

    /**
     * Order matters: files are read before anything indexes the list, views are bound before any
     * method writes to them, and loadDurations runs before updateCurrentDuration because it sets
     * each selectedDuration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cylelix_video_trimming);
        readSelectedFiles();
        bindViews();

        // Created on the main thread with no looper argument, so it posts the progress loop to the
        // UI thread; it must exist before any updateTrimRange call.
        handler = new Handler();

        setupRecyclerView();
        initPlayer();
        loadDurations();
        updateCurrentDuration();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player and stops the progress loop whenever the activity leaves the
        // foreground.
        releasePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the player released in onPause and restarts the current file.
        if (player == null) {
            initPlayer();
            if (fromItemSelection) {
                playFromSelection(currentIndex);
            } else {
                playFileAt(currentIndex);
            }
        }
    }

    /**
     * Moves the start or end handle with the finger, keeping at least one handle width between
     * them and both inside the strip. It stretches the top and bottom lines between the two
     * handles and turns the handles' x values into a trim range. Down and move return true so the
     * gesture keeps arriving; other actions return false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.viewStartTimeActivityTrim: {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("start action down getx", String.valueOf(view.getX()));
                        Log.e("start action down gety", String.valueOf(view.getY()));
                        Log.e("start action down rawx", String.valueOf(event.getRawX()));
                        Log.e("start action down rawy", String.valueOf(event.getRawY()));
                        startTouchOffset = view.getX() - event.getRawX(); //touch offset is required to ensure that when screen continues to move view
                        // is in the same position as the users motion event
                        view.getY();
                        event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        Log.e("start action down getx1", String.valueOf(view.getX()));
                        Log.e("start action down gety2", String.valueOf(view.getY()));
                        Log.e("start action down rawx1", String.valueOf(event.getRawX()));
                        Log.e("start action down rawy2", String.valueOf(event.getRawY()));
                        // Accepts the move only if the start handle's right edge would stay left
                        // of the end handle's x; a rejected move still returns true, so the drag
                        // continues.
                        if (event.getRawX() + startTimeView.getWidth() + startTouchOffset < endTimeView.getX()) {
                            view.setX(event.getRawX() + startTouchOffset);
                            topLineView.setX(event.getRawX() + startTouchOffset);
                            // Both lines span from the start handle's new x to the end handle's x.
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams((int) endTimeView.getX() - (int) startTimeView.getX(),
                                    topLineView.getLayoutParams().height));
                            topLineView.setLayoutParams(layoutParams);
                            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams((int) endTimeView.getX() - (int) startTimeView.getX(),
                                    bottomLineView.getLayoutParams().height));
                            // A top margin of handle height minus line height puts the bottom line
                            // at the bottom edge of the handles.
                            layoutParams2.setMargins(0, startTimeView.getLayoutParams().height - bottomLineView.getLayoutParams().height, 0, 0);
                            bottomLineView.setX(event.getRawX() + startTouchOffset);
                            bottomLineView.setLayoutParams(layoutParams2);
                            // Clamps the handle to the strip's left edge; the lines were placed
                            // before this check.
                            if (view.getX() < 0) {
                                Log.e("start x", String.valueOf(view.getX()));
                                view.setX(0);
                            }
                            // Pixel positions become milliseconds: with pixelsPerMs 0.05, start x
                            // 250 and end x 750 give 5000 and 15000 ms.
                            updateTrimRange((int) (startTimeView.getX() / pixelsPerMs), (int) (endTimeView.getX() / pixelsPerMs));
                            return true;
                        } else {
                            return true;
                        }


                    default:
                        return false;
                }
            }

            case R.id.viewEndTimeActivityTrim: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("end action down getx", String.valueOf(view.getX()));
                        Log.e("end action down gety", String.valueOf(view.getY()));
                        Log.e("end action down rawx", String.valueOf(event.getRawX()));
                        Log.e("end action down rawy", String.valueOf(event.getRawY()));
                        endTouchOffset = view.getX() - event.getRawX(); //touch offset is required to ensure that when screen continues to move view
                        // is in the same position as the users motion event
                        view.getY();
                        event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        Log.e("end action down getx1", String.valueOf(view.getX()));
                        Log.e("end action down gety2", String.valueOf(view.getY()));
                        Log.e("end action down rawx1", String.valueOf(event.getRawX()));
                        Log.e("end action down rawy2", String.valueOf(event.getRawY()));
                        Log.e("end frame getx", String.valueOf((musicTotalLayout.getX())));
                        Log.e("end frame width", String.valueOf((musicTotalLayout.getWidth())));
                        Log.e("endtime width", String.valueOf(endTimeView.getWidth()));

                        // Accepts the move only if the end handle stays right of the start
                        // handle's right edge.
                        if ((event.getRawX() + endTouchOffset) > (startTimeView.getX() + startTimeView.getWidth())) {
                            view.setX(event.getRawX() + endTouchOffset);
                            topLineView.setX(startTimeView.getX());
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) endTimeView.getX() - (int) startTimeView.getX(),
                                    topLineView.getLayoutParams().height);

                            topLineView.setLayoutParams(layoutParams);
                            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams((int) endTimeView.getX() - (int) startTimeView.getX(),
                                    bottomLineView.getLayoutParams().height));
                            layoutParams2.setMargins(0, startTimeView.getLayoutParams().height - bottomLineView.getLayoutParams().height, 0, 0);
                            bottomLineView.setX(startTimeView.getX());
                            bottomLineView.setLayoutParams(layoutParams2);

                            // Keeps the end handle's right edge inside the strip width.
                            if ((view.getX() + endTimeView.getWidth()) > musicTotalLayout.getWidth()) {
                                Log.e("end x", String.valueOf((view.getX() + endTimeView.getWidth())));
                                view.setX(musicTotalLayout.getWidth() - endTimeView.getWidth());
                            }

                            // End time comes from the end handle's left edge, so a handle pushed
                            // to the strip's right end maps to the full length minus one handle
                            // width in ms.
                            updateTrimRange((int) (startTimeView.getX() / pixelsPerMs), (int) (endTimeView.getX() / pixelsPerMs));
                            return true;
                        } else {
                            return true;
                        }

                    default:
                        return false;
                }
            }
            // Other views consume the touch.
            default:
                return true;
        }
    }

    /**
     * Only logs the strip width and the ratio; nothing is computed here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e("windowfocushere", "here");
        Log.e("first frame laywidth1", String.valueOf(musicTotalLayout.getWidth()));
        Log.e("first frame laywidth1xx", String.valueOf(musicTotalLayout.getMeasuredWidth()));

        Log.e("ratio1", String.valueOf(pixelsPerMs));
    }

    /**
     * Removes the file and recounts the total through loadDurations, which also resets every
     * remaining file's trim to full length. If the removed file was playing, whatever now sits at
     * that position plays, wrapping to 0, or the activity finishes when the list is empty.
     */
    @Override
    public void onItemRemoved(UploadFilesModel fileToRemove, int position) {
        selectedFiles.remove(fileToRemove);
        adapter.notifyDataSetChanged();
        loadDurations();
        if (currentIndex == position) {
            playFileAt(position);
        }
    }

    /**
     * Restarts playback from the first file whenever the adapter reports a data change.
     */
    @Override
    public void onDataChanged() {
        playFileAt(0);
    }
}
