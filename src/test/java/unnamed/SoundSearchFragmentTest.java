/*
 * Drives the explore search's sounds tab under Robolectric against a stub backend that each test
 * starts and seeds through named tables. Each test signs in through UserPrefs with a user id and a
 * token that the tokens table pairs with that id. It then commits SoundSearchFragment with a query
 * and polls the main looper until the list has an adapter. It lays the list out at a fixed size so
 * rows exist to read and click. A row click is checked through the intent Robolectric records, and
 * the second test follows that intent into SoundActivity and on to the camera.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.ui.activity.SoundActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import stubs.server.VideoRows;

/** D1: the explore search's sounds tab lists the server's sounds whose title matches, with the count of videos made with them; a row opens the sound, and an original sound's page hands its audio to the camera. */
@RunWith(RobolectricTestRunner.class)
public class SoundSearchFragmentTest {

    @Test
    public void matchingSoundsAreListedWithVideoCounts() throws Exception {
        BackendServer server = BackendServer.start();
        // The tokens row maps the access token set below to user id 7101, the same id given to
        // setUserId.
        server.state.table("tokens").put("explore-sounds-token", "7101");
        // The query "sunrise" must find "Sunrise Beat", so the test expects title matching that
        // ignores case.
        server.state.table("sounds").put("8001", new JSONObject().put("sound_title", "Sunrise Beat")
                .put("playlist_name", "Morning").put("sound_thumb", "").put("duration_in_secs", 20).put("audio_file", "")
                .put("artist_names", "").put("lyric_start_time", 0));
        // One video names the sound through sound_id and the next one through original_sound_id,
        // both 8001, so the expected count of 2 counts both fields.
        server.state.table("videos").put("V9001", VideoRows.video("V9001", "7102").put("user_id", "7102").put("sound_id", "8001"));
        server.state.table("videos").put("V9002", VideoRows.video("V9002", "7102").put("user_id", "7102").put("original_sound_id", "8001"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // UserPrefs must be initialised with a context before getInstance is used.
        UserPrefs.init(activity);
        UserPrefs.getInstance().setUserId("7101");
        UserPrefs.getInstance().setAccessToken("explore-sounds-token");
        // commitNow creates the fragment's view at once, so the list can be looked up on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SoundSearchFragment.newInstance("sunrise")).commitNow();

        RecyclerView list = activity.findViewById(R.id.recyclerViewFragmentExploreSearchSounds);
        // The adapter is only present once the search reply is handled, so the loop runs posted
        // main-thread work and sleeps between tries. It stops after at most 200 × 50 ms, about 10
        // s. On timeout the adapter is still null and the next line fails with a
        // NullPointerException.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // Without an explicit measure and layout at 480×800 the RecyclerView binds no rows, and
        // getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Sunrise Beat", ((TextView) row.findViewById(R.id.tvTitleListItemExploreSearchSound)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.tvVideosListItemExploreSearchSound)).getText().toString());

        row.performClick();
        // getNextStartedActivity removes the recorded intent, so each click is read exactly once.
        Intent sound = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundActivity.class.getName(), sound.getComponent().getClassName());
        assertEquals("8001", sound.getStringExtra(CylelixAppConstants.soundIdParamKey));
    }

    /** A seeded original sound opened from the search hands its video's audio (served beside the video) to the camera. */
    @Test
    public void anOriginalSoundFoundBySearchHandsItsVideosAudioToTheCamera() throws Exception {
        // No sounds or videos are put in the tables here, so the rows S001 to S003 come from the
        // data the stub server starts with.
        BackendServer server = BackendServer.start();
        server.state.table("tokens").put("explore-original-token", "7103");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserPrefs.init(activity);
        UserPrefs.getInstance().setUserId("7103");
        UserPrefs.getInstance().setAccessToken("explore-original-token");
        // Only this test marks the user as logged in, before the path that leads to the camera is
        // taken.
        UserPrefs.getInstance().setLoggedIn(true);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SoundSearchFragment.newInstance("original sound")).commitNow();
        RecyclerView list = activity.findViewById(R.id.recyclerViewFragmentExploreSearchSounds);
        idleUntil(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Row index r opens id "S00" + (r + 1): row 1 gives S002 and row 2 gives S003, while row 0
        // (S001) is never clicked.
        for (int row = 1; row <= 2; row++) { // S002 and S003, after S001
            list.getChildAt(row).performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            String id = "S00" + (row + 1);
            assertEquals(id, open.getStringExtra(CylelixAppConstants.soundIdParamKey));
            // Robolectric records started activities without launching them, so the recorded
            // intent is used to build SoundActivity directly.
            SoundActivity page = Robolectric.buildActivity(SoundActivity.class, open).setup().get();
            TextView title = page.findViewById(R.id.tvIndividualSoundNameActivitySound);
            // The page fills its title after loading, so the test waits until the title starts
            // with "original sound".
            idleUntil(() -> title.getText().toString().startsWith("original sound"));
            page.findViewById(R.id.rlUseSoundActivitySound).performClick();
            // peek leaves the intent in place, so the wait does not consume what the next line
            // reads.
            idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
            TrackData track = shadowOf(page).getNextStartedActivity().getParcelableExtra("EXTRA_AUDIO_TRACK_DATA");
            byte[] audio;
            // The expected bytes come from the same-named classpath resource; try-with-resources
            // closes the stream, and a missing resource would make in null.
            try (java.io.InputStream in = BackendServer.class.getResourceAsStream("/server/media/" + id + ".mp3")) {
                audio = in.readAllBytes();
            }
            // The track must point at a local file whose bytes equal the resource, so the audio
            // has to be written to disk before the camera is started.
            assertArrayEquals(audio, java.nio.file.Files.readAllBytes(new java.io.File(track.getLocalUri().getPath()).toPath()));
        }
    }

    /**
     * This is the same bounded polling as the first test's loop. It returns quietly on timeout and
     * leaves the caller's next check to fail.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
