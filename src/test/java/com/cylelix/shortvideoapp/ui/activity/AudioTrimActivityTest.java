/*
 * Launches the trim screen with the file path, ids, titles and type as intent extras. The media
 * player shadow is given a 40000 ms duration for the file's data source, which sets the screen's
 * playback length. One test checks the progress bar's placement after window focus. The other
 * checks that a file ffmpeg cannot read ends the screen without RESULT_OK.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.cylelix.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/** A sound longer than the window opens the trim screen, which plays the window and draws its progress bar. */
@RunWith(RobolectricTestRunner.class)
public class AudioTrimActivityTest {

    @Test
    public void playsTheWindowWithItsProgressBar() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        File song = new File(app.getCacheDir(), "song.mp3");
        // The media info is keyed by the data source built from the file's uri, so the player
        // opens this path even though nothing is written to it. The 0 means no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(song)), new ShadowMediaPlayer.MediaInfo(40000, 0));
        Intent intent = new Intent(app, AudioTrimActivity.class).putExtra("DownloadedMP3", song.getPath())
                .putExtra("SoundID", "song.mp3").putExtra("SoundTitle", "Song").putExtra("SoundSubTitle", "Band")
                .putExtra("TrimmedMP3", "trimmed.mp3").putExtra("SoundType", "local");

        ActivityController<AudioTrimActivity> screen = Robolectric.buildActivity(AudioTrimActivity.class, intent).setup();
        // Window focus is given by a separate call, and the idle that follows runs the work the
        // screen posts to the main looper before the bar is checked.
        screen.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout.LayoutParams bar = (FrameLayout.LayoutParams) screen.get().findViewById(R.id.viewProgressActivityAudioTrim).getLayoutParams();
        // The progress bar's frame layout params must centre it vertically.
        assertEquals(Gravity.CENTER_VERTICAL, bar.gravity);
    }

    /** A sound file ffmpeg cannot read gives the caller no trimmed track. */
    @Test
    public void aTrimThatFailsReturnsNoTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        File song = new File(app.getCacheDir(), "broken.mp3");
        // The file holds plain text and no audio, so the trim fails. The registered media info
        // still lets the player open it.
        Files.write(song.toPath(), "no sound in here".getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(song)), new ShadowMediaPlayer.MediaInfo(40000, 0));
        Intent intent = new Intent(app, AudioTrimActivity.class).putExtra("DownloadedMP3", song.getPath())
                .putExtra("SoundID", "broken.mp3").putExtra("SoundTitle", "Song").putExtra("SoundSubTitle", "Band")
                .putExtra("TrimmedMP3", "trimmed.mp3").putExtra("SoundType", "local");
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor()); // a queue of its own (see SocialProfileTest)

        ActivityController<AudioTrimActivity> screen = Robolectric.buildActivity(AudioTrimActivity.class, intent).setup();
        screen.windowFocusChanged(true);
        // Tapping Done starts the trim, which runs on the single-thread executor set above.
        // waitFor keeps idling the main looper until the screen finishes.
        screen.get().findViewById(R.id.tvDoneActivityAudioTrim).performClick();
        AccountTestSupport.waitFor(screen.get()::isFinishing);

        // Any result code except RESULT_OK counts as passing, so a cancelled result and an unset
        // one both satisfy the test.
        assertNotEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
    }
}
