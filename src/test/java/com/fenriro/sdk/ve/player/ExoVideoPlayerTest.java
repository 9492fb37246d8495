/*
 * Drives ExoVideoPlayer under Robolectric with real clips copied from test resources into the
 * cache directory. The first test hands the player a Surface and two VideoRecords, then polls
 * getPlayerState until the first window reports its duration. It then calls setIndices and checks
 * that the window, position and duration follow the second clip. waitFor keeps the emulated main
 * looper moving while polling, and tearDown releases any player a test built. The second test
 * checks that setting a seek strategy before any clips exist leaves the player with no state.
 */
package com.fenriro.sdk.ve.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import unnamed.Recorder;
import unnamed.TimeBundle;
import unnamed.VideoRecord;

@RunWith(RobolectricTestRunner.class)
public class ExoVideoPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ExoVideoPlayer player;

    /**
     * Copies a resource from /media/ on the test classpath into the cache directory, so the player
     * can be given a file Uri; read returns -1 at end of stream, which ends the loop.
     */
    private Uri copyClip(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/media/" + name);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return Uri.fromFile(file);
    }

    /**
     * Polls for at most 10 seconds of wall time and returns quietly when the deadline passes, so a
     * timeout shows up as a failing assertion afterwards; each round advances emulated time by 10
     * ms and sleeps 5 ms of real time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The player's own thread runs on the emulated clock, which moves when the main
            // looper is idled forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Runs whatever is already queued on the main looper before the caller reads the player
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // player is still null if a test fails before constructing it.
        if (player != null) player.release();
    }

    @Test
    public void playsTheClipListAndReportsWindowPositionAndDuration() throws Exception {
        player = new ExoVideoPlayer(context, new Recorder() {
            @Override
            public boolean getActivated() {
                return false;
            }

            @Override
            public boolean getPressed() {
                return false;
            }
        });
        // Before any surface or clips are set, there is no state to report.
        assertNull(player.getPlayerState());

        player.setSurface(new Surface(new SurfaceTexture(0)), Arrays.asList(
                new VideoRecord(2000, 1f, copyClip("clip_a.mp4"), "video/mp4"),
                new VideoRecord(3000, 1f, copyClip("clip_b.mp4"), "video/mp4")));
        player.setMuted(false);

        // A duration above 100 ms counts as known, so an unset or zero duration keeps the loop
        // waiting.
        waitFor(() -> player.getPlayerState().getDuration() > 100);
        WindowPositionDuration state = player.getPlayerState();
        assertEquals(0, state.getWindow());
        // This allows up to 100 ms either side of the first record's 2000; for example 1950
        // passes, but 2100 fails because the difference is not below 100.
        assertTrue("duration " + state.getDuration(), Math.abs(state.getDuration() - 2000) < 100);

        // The checks below expect this to select window 1, with playback at or after 500 ms.
        player.setIndices(new int[]{1, 500});
        waitFor(() -> player.getPlayerState().getWindow() == 1 && player.getPlayerState().getDuration() > 100);
        TimeBundle frame = player.getListener();
        assertNotNull(frame);
        assertEquals(1, frame.getWindow());
        // The position must lie from 500 up to just under 3000, the second record's value.
        assertTrue("position " + frame.getTime(), frame.getTime() >= 500 && frame.getTime() < 3000);
        assertTrue(Math.abs(player.getPlayerState().getDuration() - 3000) < 100);
    }

    @Test
    public void aSeekModeChosenBeforeTheClipsAreSetIsAcceptedQuietly() {
        player = new ExoVideoPlayer(context, new Recorder() {
            @Override
            public boolean getActivated() {
                return false;
            }

            @Override
            public boolean getPressed() {
                return false;
            }
        });
        // the music editor sets its seek mode as it opens, before the preview surface exists
        player.setResolutionProvider(SeekStrategy.ACCURATE);
        // The seek strategy is accepted without error, and still no state exists.
        assertNull(player.getPlayerState());
    }
}
