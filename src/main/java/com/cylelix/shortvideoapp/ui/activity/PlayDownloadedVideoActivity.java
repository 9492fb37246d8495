/*
 * Plays a local video whose path comes in the video_path extra, shows the stored username, and
 * pauses or resumes when the video is tapped. The VideoView's prepare callback captures its
 * MediaPlayer and starts playback. The tap and completion listeners share the isPlaying flag with
 * that callback, and onDestroy releases the captured player.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cylelix.shortvideoapp.R;

import unnamed.UserPrefs;

public class PlayDownloadedVideoActivity extends LocaleActivity {

    private ImageView playPauseIcon;
    private TextView userNameView;
    private VideoView videoView;
    private MediaPlayer mediaPlayer;
    private boolean isPlaying;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_donwloaded_video);
        // UserPrefs is initialised here because bindViews reads the username from it right after.
        UserPrefs.init(this);


        videoPath = getIntent().getStringExtra("video_path");

        bindViews();
        setupPlayer();
    }

    private void bindViews() {

        playPauseIcon = (ImageView) findViewById(R.id.ivPlayPauseActivityPlayDownloadedVideo);
        videoView = (VideoView) findViewById(R.id.videoViewActivityPlayDownloadedVideo);


        LinearLayout topMetaLayout = (LinearLayout) findViewById(R.id.llMetaTopActivityPlayDownloadedVideo);

        userNameView = (TextView) findViewById(R.id.tvUserFullNameActivityPlayDownloadedVideo);
        userNameView.setText("@" + UserPrefs.getInstance().getUsername());
    }

    private void setupPlayer() {

        videoView.setVideoPath(videoPath);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // The player is kept only after preparation, so taps before that do nothing while
                // mediaPlayer is still null.
                mediaPlayer = mp;
                mediaPlayer.start();
                isPlaying = true;
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {

                    // The play icon is shown while paused and hidden while playing.
                    if (isPlaying) {
                        isPlaying = false;
                        mediaPlayer.pause();
                        playPauseIcon.setVisibility(View.VISIBLE);
                    } else {
                        isPlaying = true;
                        mediaPlayer.start();
                        playPauseIcon.setVisibility(View.GONE);
                    }
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // After completion isPlaying is false, so the next tap calls start, which plays
                // the video again from the beginning.
                isPlaying = false;
                playPauseIcon.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
