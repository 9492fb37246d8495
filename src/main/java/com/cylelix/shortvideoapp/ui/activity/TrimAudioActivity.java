/*
 * Lets the user pick a start and end point on a sound file by dragging two handles, loops playback
 * of the chosen range, then cuts that range into a second cached file and closes. onCreate reads
 * the extras, binds the views and prepares a MediaPlayer on the downloaded file. Once the window
 * has focus, the frame width is known, so a pixels-per-millisecond ratio is fixed then. Every
 * handle drag converts handle positions back to milliseconds through updateTrimRange, which
 * updates the labels and the shared startTime and endTime. A self-reposting runnable moves the
 * progress marker. On trim, the player is released and TrimAudioTask remuxes the range off the UI
 * thread.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.MediaRemuxer;

import java.io.File;
import java.io.IOException;

import unnamed.AppConstants;

public class TrimAudioActivity extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener {

    private TextView tvSoundTitle,tvSoundSubTitle,tvCancel,tvStartTime,tvEndTime,tvMiddleTime;
    private String soundTitle="",soundSubTitle="",thumbImage="";
    private LinearLayout trimButtonLayout;
    private ImageView soundPicture;
    private MediaPlayer mediaPlayer;
    private View startTimeView,endTimeView,topLineView,bottomLineView,progressView;
    private float startTouchOffset,endTouchOffset;
    private static Handler handler;
    private static Runnable progressRunnable;
    private FrameLayout musicFrame;
    private LinearLayout musicLayout;
    private Uri trimmedUri=null,downloadedUri=null;
    private String downloadedMp3Name="",trimmedMp3Name="";
    private File downloadedFile=null,trimmedFile=null;
    /**
     * All times are in milliseconds. endTime and trimmedDuration start equal to originalDuration
     * once the player is prepared; trimmedDuration is always endTime minus startTime.
     */
    private int startTime=0,endTime=0,originalDuration=0,trimmedDuration=0;
    /**
     * Pixels per millisecond of the music frame. It stays 0 until onWindowFocusChanged runs, so
     * dividing by it before then is not meaningful.
     */
    private double scaleRatio;
    private String soundType = "";
    /**
     * Callbacks are removed only inside the null check on mediaPlayer, so a second call after
     * release leaves any pending runnable alone. Called from onPause, onDestroy and before
     * trimming, so the player never outlives the visible screen.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            if(handler!=null) {
                if(progressRunnable!=null){
                    Log.e("removing callback","here");
                    handler.removeCallbacks(progressRunnable);
                    progressRunnable = null;
                }

            }
        }
    }

    /**
     * Missing extras come back as null and replace the empty-string defaults. The file names are
     * resolved against the external cache dir in prepareOriginalPlayer.
     */
    private void readIntentExtras(){
        downloadedMp3Name= getIntent().getStringExtra("DownloadedMP3");
        getIntent().getStringExtra("SoundID");
        soundTitle = getIntent().getStringExtra("SoundTitle");
        soundSubTitle = getIntent().getStringExtra("SoundSubTitle");
        trimmedMp3Name = getIntent().getStringExtra("TrimmedMP3");
        thumbImage= getIntent().getStringExtra("ThumbImage");
        soundType= getIntent().getStringExtra("SoundType");

    }

        /**
         * Polls every 10 ms. While the player is inside the range, the marker is placed at
         * position times scaleRatio. Once playback passes endTime or stops,
         * updateTrimRange(startTime, endTime) seeks back to startTime, so only the selected range
         * keeps repeating.
         */
        private Runnable createProgressRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if ((mediaPlayer!=null) && (mediaPlayer.isPlaying()) && (mediaPlayer.getCurrentPosition() < endTime)) {
                    double finalMcurrentPos = mediaPlayer.getCurrentPosition() * scaleRatio;
                    setProgressPosition((float) finalMcurrentPos);
                }
                else{
                    updateTrimRange(startTime,endTime);
                }
                handler.postDelayed(this, 10);
            }
        };
    }
    private void onTrimFinished(String soundTitle, Uri soundFileUri){
        finish();
    }
    /**
     * Both the source and the target file live in the external cache dir. prepare() is
     * synchronous, so the duration is ready on the next line. If it throws IOException, the
     * player is released and no duration is set.
     */
    private void prepareOriginalPlayer(){
        downloadedFile = new File(getExternalCacheDir(),downloadedMp3Name);
        downloadedUri=Uri.fromFile(downloadedFile);
        trimmedFile = new File(getExternalCacheDir(),trimmedMp3Name);
        trimmedUri=Uri.fromFile(trimmedFile);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(getApplicationContext(), downloadedUri);
            mediaPlayer.prepare();
            Log.e("Trim Orig Length", String.valueOf(mediaPlayer.getDuration()));
            startTime=0;
            originalDuration=mediaPlayer.getDuration();
            endTime=mediaPlayer.getDuration();
            trimmedDuration=mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaPlayer();
        }
    }

    private void restorePlayer() {
        int selectedStart = startTime, selectedEnd = endTime;
        prepareOriginalPlayer();
        if (mediaPlayer != null && selectedEnd > 0) {
            updateTrimRange(selectedStart, selectedEnd);
        }
    }

    private void setProgressPosition(float position){
            progressView.setX(position);
    }

    /**
     * Must run after readIntentExtras, because it shows the title, subtitle and thumbnail from
     * those fields. Layout widths logged here are not measured yet, which is why the scale is
     * computed in onWindowFocusChanged.
     */
    private void initViews() {
        tvSoundTitle = findViewById(R.id.tvSoundTitleActivityTrim);
        tvSoundSubTitle = findViewById(R.id.tvSoundSubTitleActivityTrim);
        tvCancel = findViewById(R.id.tvCancelActivityTrim);
        trimButtonLayout = findViewById(R.id.llStartRecordingActivityTrim);
        soundPicture = findViewById(R.id.ivSoundPicActivityTrimAudio);
        tvStartTime = findViewById(R.id.tvStartTimeActivityTrim);
        tvMiddleTime = findViewById(R.id.tvMiddleTimeActivityTrim);
        tvEndTime = findViewById(R.id.tvEndTimeActivityTrim);
        tvCancel.setOnClickListener(this);
        trimButtonLayout.setOnClickListener(this);
        tvSoundTitle.setText(soundTitle);
        tvSoundSubTitle.setText(soundSubTitle);
        Glide.with(this).load(thumbImage).into(soundPicture);
        startTimeView = findViewById(R.id.viewStartTimeActivityTrim);
        endTimeView = findViewById(R.id.viewEndTimeActivityTrim);
        startTimeView.setOnTouchListener(this);
        endTimeView.setOnTouchListener(this);
        topLineView = findViewById(R.id.viewTopLineActivityTrim);
        bottomLineView = findViewById(R.id.viewBottomLineActivityTrim);
        progressView = findViewById(R.id.viewProgressActivityTrim);
        musicFrame = findViewById(R.id.frameLayoutMusicTotalActivityTrim);
        musicLayout = findViewById(R.id.lllMusicActivityTrim);
        Log.e("Linear Music x", String.valueOf(musicLayout.getX()));
        Log.e("first frame laywidth", String.valueOf(musicFrame.getMeasuredWidth()));
        Log.e("first frame laywidth2", String.valueOf(musicFrame.getLayoutParams().width));
        Log.e("end xxxxx", String.valueOf(endTimeView.getX()));
    }


    /**
     * Labels use integer division, so 12999 ms shows as 12s. The middle label shows the range
     * length, e.g. 5000 to 17000 ms gives 12s. If the player is idle it is started in looping mode
     * from minProgress and a fresh progress runnable begins. Otherwise it only seeks, so dragging
     * a handle restarts playback at the new start. Nothing plays once the player has been
     * released.
     */
    private void updateTrimRange(int minProgress, int maxProgress){
        tvStartTime.setText(String.valueOf(minProgress/1000)+"s");
        tvEndTime.setText(String.valueOf(maxProgress/1000)+"s");
        tvMiddleTime.setText(String.valueOf((maxProgress-minProgress)/1000)+"s");
        trimmedDuration=maxProgress-minProgress;
        Log.e("trimmed duration",String.valueOf(trimmedDuration));
        Log.e("start time to trim",String.valueOf(minProgress));
        Log.e("end time to trim",String.valueOf(maxProgress));
        startTime=minProgress;
        endTime=maxProgress;
        if(mediaPlayer!=null) {
            if(!mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(minProgress);
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
                progressRunnable = createProgressRunnable();
                progressRunnable.run();
            }
            else{
                mediaPlayer.seekTo(minProgress);
            }
            setProgressPosition((float) (mediaPlayer.getCurrentPosition()*scaleRatio));
        }
    }

    /**
     * For the no-trim sound type no task runs, so the screen is not closed from here. Otherwise
     * the source path, target path and both millisecond bounds are passed as strings to
     * TrimAudioTask.
     */
    private void trimAudio() throws IOException {
        releaseMediaPlayer();
        if(!soundType.equalsIgnoreCase(AppConstants.noTrimSoundType)) {
            new TrimAudioTask().execute(new String[]{downloadedUri.getPath(), trimmedUri.getPath(), String.valueOf(startTime), String.valueOf(endTime)});
            Log.e("org sound uri", String.valueOf(downloadedUri));
            Log.e("trimmed sound uri", String.valueOf(trimmedUri));
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvCancelActivityTrim:
                finish();
                break;
            // Releasing first stops playback and the progress runnable before the file is read for
            // remuxing.
            case R.id.llStartRecordingActivityTrim:
                releaseMediaPlayer();
                try {
                    trimAudio();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_audio);
        readIntentExtras();
        initViews();
        // The handler is created before any updateTrimRange call, because the progress runnable
        // reposts itself through it.
        handler = new Handler();
        prepareOriginalPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseMediaPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer == null) {
            restorePlayer();
        }
    }

    /**
     * On ACTION_DOWN the offset between the handle's left edge and the finger is stored, so that
     * on move the handle keeps the same grip instead of jumping its edge under the finger. Actions
     * other than down and move return false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {

            case R.id.viewEndTimeActivityTrim:
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        Log.e("end action down getx", String.valueOf(view.getX()));
                        Log.e("end action down gety", String.valueOf(view.getY()));
                        Log.e("end action down rawx", String.valueOf(motionEvent.getRawX()));
                        Log.e("end action down rawy", String.valueOf(motionEvent.getRawY()));
                        endTouchOffset=view.getX()-motionEvent.getRawX();
                        view.getY();
                        motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e("end action down getx1", String.valueOf(view.getX()));
                        Log.e("end action down gety2", String.valueOf(view.getY()));
                        Log.e("end action down rawx1", String.valueOf(motionEvent.getRawX()));
                        Log.e("end action down rawy2", String.valueOf(motionEvent.getRawY()));
                        Log.e("end frame getx", String.valueOf(musicFrame.getX()));
                        Log.e("end frame width", String.valueOf(musicFrame.getWidth()));
                        Log.e("endtime width", String.valueOf(endTimeView.getWidth()));
                        // The end handle moves only while its left edge stays right of the start
                        // handle's right edge, so the handles cannot overlap.
                        if((motionEvent.getRawX()+endTouchOffset)>(startTimeView.getX()+startTimeView.getWidth())) {
                            view.setX(motionEvent.getRawX() + endTouchOffset);
                            topLineView.setX(startTimeView.getX());
                            // The top and bottom lines are stretched to span from the start
                            // handle's x to the end handle's x. The bottom line's top margin is
                            // the handle height minus its own height, which keeps it on the lower
                            // edge of the handles.
                            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int) endTimeView.getX() - (int) startTimeView.getX(), topLineView.getLayoutParams().height);
                            topLineView.setLayoutParams(params3);
                            FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams((int) endTimeView.getX() - (int) startTimeView.getX(), bottomLineView.getLayoutParams().height);
                            params4.setMargins(0, startTimeView.getLayoutParams().height - bottomLineView.getLayoutParams().height, 0, 0);
                            bottomLineView.setX(startTimeView.getX());
                            bottomLineView.setLayoutParams(params4);
                            // Clamps the end handle inside the frame: with a 1000 px frame and a
                            // 40 px handle, x is capped at 960.
                            if (view.getX() + endTimeView.getWidth() > musicFrame.getWidth()) {
                                Log.e("end x", String.valueOf((view.getX() + endTimeView.getWidth())));
                                view.setX(musicFrame.getWidth() - endTimeView.getWidth());
                            }

                            // Pixels are turned back into milliseconds. With a 1000 px frame and
                            // 20000 ms of audio the ratio is 0.05, so x = 250 gives 5000 ms.
                            updateTrimRange((int) (startTimeView.getX() / scaleRatio), (int) ((endTimeView.getX() + endTimeView.getWidth()) / scaleRatio));

                        }
                        break;
                    default:
                        return false;
                }
                break;
            case R.id.viewStartTimeActivityTrim:
                switch (motionEvent.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        Log.e("start action down getx", String.valueOf(view.getX()));
                        Log.e("start action down gety", String.valueOf(view.getY()));
                        Log.e("start action down rawx", String.valueOf(motionEvent.getRawX()));
                        Log.e("start action down rawy", String.valueOf(motionEvent.getRawY()));
                        startTouchOffset=view.getX()-motionEvent.getRawX();
                        view.getY();
                        motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e("start action down getx1", String.valueOf(view.getX()));
                        Log.e("start action down gety2", String.valueOf(view.getY()));
                        Log.e("start action down rawx1", String.valueOf(motionEvent.getRawX()));
                        Log.e("start action down rawy2", String.valueOf(motionEvent.getRawY()));
                        // The start handle moves only while its right edge stays left of the end
                        // handle's x.
                        if((motionEvent.getRawX()+startTimeView.getWidth()+startTouchOffset)<endTimeView.getX()) {
                            view.setX(motionEvent.getRawX() + startTouchOffset);
                            topLineView.setX(motionEvent.getRawX() + startTouchOffset);

                            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) endTimeView.getX() - (int) startTimeView.getX(), topLineView.getLayoutParams().height);
                            topLineView.setLayoutParams(params1);
                            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int) endTimeView.getX() - (int) startTimeView.getX(), bottomLineView.getLayoutParams().height);
                            params2.setMargins(0, startTimeView.getLayoutParams().height - bottomLineView.getLayoutParams().height, 0, 0);
                            bottomLineView.setX((motionEvent.getRawX() + startTouchOffset));
                            bottomLineView.setLayoutParams(params2);
                            // Keeps the start handle from leaving the frame on the left.
                            if (view.getX() < 0) {
                                Log.e("start x", String.valueOf(view.getX()));
                                view.setX(0);
                            }
                            updateTrimRange((int) (startTimeView.getX() / scaleRatio), (int) ((endTimeView.getX() + endTimeView.getWidth()) / scaleRatio));

                        }
                        break;
                    default:
                        return false;
                }
                break;
        }
        return  true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e("first frame laywidth3", String.valueOf(musicFrame.getWidth()));
        // Width over duration gives pixels per millisecond, e.g. 1000 px / 20000 ms = 0.05. The
        // following updateTrimRange starts looping playback of the current range.
        scaleRatio=(double)musicFrame.getWidth()/originalDuration;
        Log.e("ratio", String.valueOf(scaleRatio));
        updateTrimRange(startTime,endTime);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread. The progress dialog therefore covers the whole remux.
     */
    public class TrimAudioTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(TrimAudioActivity.this, "", getResources().getString(R.string.extracting_audio));
        }
        @Override
        protected String doInBackground(String... strings) {
            MediaRemuxer mediaRemuxer = new MediaRemuxer();
            try {
                // The start and end strings are parsed back to millisecond ints. An IOException is
                // printed and reported to onPostExecute, which then keeps the screen open.
                mediaRemuxer.remux(strings[0],strings[1],Integer.valueOf(strings[2]),Integer.valueOf(strings[3]),true, false);
            } catch (IOException e) {
                e.printStackTrace();
                return "error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String contentType) {
            super.onPostExecute(contentType);
            progressDialog.dismiss();
            // A player that onResume restored while the task ran is released first.
            releaseMediaPlayer();
            if (contentType != null) {
                restorePlayer();
                return;
            }
            // Prepares a player on the trimmed file so that its length can be logged before the
            // activity finishes.
            mediaPlayer= new MediaPlayer();
            try {
                mediaPlayer.setDataSource(getApplicationContext(), trimmedUri);
                mediaPlayer.prepare();
                Log.e("Trim trim length", String.valueOf(mediaPlayer.getDuration()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            onTrimFinished(soundTitle,trimmedUri);
        }
    }
}
