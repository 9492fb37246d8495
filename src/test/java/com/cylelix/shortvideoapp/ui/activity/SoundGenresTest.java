/*
 * Drives the genre screens under Robolectric against the test backend. The first test opens the
 * genre list and taps its second genre. It builds the sounds screen from the intent that tap
 * started, then gives the genre screen a cancelled result and a successful one; only the
 * successful one is passed back, with its track. The second test seeds a sound whose file the
 * server lacks and checks that the sounds screen stays open after the download error toast. The
 * third runs the sound adapter alone in a bare activity to check that a playing row's seek bar is
 * right again after the row scrolls off and back.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.TrendingModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import stubs.server.BackendServer;
import unnamed.AppConstants;
import unnamed.TrackData;
import unnamed.TrendingAdapter2;

/** G2: a genre opens its own sounds only; a sound chosen there goes back through the genres screen, a cancel does not. */
@RunWith(RobolectricTestRunner.class)
public class SoundGenresTest {

    /**
     * Measures with zero specs and lays the list out in a fixed 1080 by 1920 box so it creates
     * view holders; a list that was never laid out returns null from
     * findViewHolderForAdapterPosition.
     */
    private static void layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aGenreListsItsSoundsAndAChosenSoundIsHandedBack() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()); // a queue of its own (see SocialProfileTest)
        GenresActivity genres = Robolectric.buildActivity(GenresActivity.class).setup().get();
        RecyclerView genreList = genres.findViewById(R.id.recyclerViewGenresActivity);
        // Waits for the genre request to fill the adapter. The test backend is expected to serve
        // exactly two genres, and position 1 is the one named Pop.
        AccountTestSupport.waitFor(() -> genreList.getAdapter() != null && genreList.getAdapter().getItemCount() == 2);
        layOut(genreList);
        genreList.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The tap starts the sounds screen for a result. That same intent is reused to build the
        // sounds screen and to address the results delivered later.
        Intent open = shadowOf(genres).getNextStartedActivityForResult().intent;
        assertEquals("Pop", open.getStringExtra("name"));
        GetSoundsByGenresActivity pop = Robolectric.buildActivity(GetSoundsByGenresActivity.class, open).setup().get();
        RecyclerView sounds = pop.findViewById(R.id.recyclerViewGenresIndividualActivity);
        AccountTestSupport.waitFor(() -> sounds.getAdapter() != null);
        // Only Pop's one sound is listed, so a genre shows its own sounds and no others.
        assertEquals(1, sounds.getAdapter().getItemCount());
        layOut(sounds);
        assertEquals("Street Beat", ((TextView) sounds.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvTrendingTitleListItemTrendingAddSound)).getText().toString());

        // A cancel from the sounds screen must leave the genre screen open, unlike the OK result
        // below.
        shadowOf(genres).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertFalse(genres.isFinishing());
        TrackData track = new TrackData(UUID.randomUUID(), "Street Beat", Uri.parse("file:///sounds/street_beat.mp3"));
        // An OK result carrying a track makes the genre screen finish with RESULT_OK and the same
        // track under the same extra key. The track is compared by equality on the parcelable.
        shadowOf(genres).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_TRACK_DATA", track));
        assertTrue(genres.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(genres).getResultCode());
        assertEquals(track, shadowOf(genres).getResultIntent().getParcelableExtra("EXTRA_RESULT_TRACK_DATA"));
    }

    @Test
    public void aSoundThatFailsToDownloadIsNotHandedBack() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        // Writes under the state lock, the same lock the other tests take when they touch the
        // server's tables.
        synchronized (server.state) { // a sound whose file the server does not have (404)
            server.state.table("sounds").put("S190", new JSONObject().put("sound_title", "Lost Tune").put("artist_names", "Nobody")
                    .put("sound_thumb", "").put("audio_file", "media/S190.mp3").put("duration_in_secs", 8)
                    .put("lyric_start_time", 0).put("genre", "Lost"));
        }
        try {
            ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()); // as above
            // Opens the sounds screen directly on the Lost genre, which holds only the seeded
            // sound, so row 0 is S190.
            Intent open = new Intent(RuntimeEnvironment.getApplication(), GetSoundsByGenresActivity.class)
                    .putExtra("name", "Lost").putExtra(AppConstants.categoryCodeKey, "Lost");
            GetSoundsByGenresActivity lost = Robolectric.buildActivity(GetSoundsByGenresActivity.class, open).setup().get();
            RecyclerView sounds = lost.findViewById(R.id.recyclerViewGenresIndividualActivity);
            AccountTestSupport.waitFor(() -> sounds.getAdapter() != null);
            layOut(sounds);
            // Tapping the row's add-sound area starts the download, and the missing file makes it
            // fail.
            sounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llTrendingTitleListItemTrendingAddSound).performClick();
            String failed = lost.getString(R.string.error_downloading_sound);
            // The failure is detected by its toast text. After it the screen must still be open,
            // so nothing was handed back.
            AccountTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(lost.isFinishing());
        } finally {
            // Removes the seeded sound even when an assertion fails, so later tests that use the
            // same server tables don't see it.
            synchronized (server.state) {
                server.state.table("sounds").remove("S190");
            }
        }
    }

    /** A sound's row scrolled away while it plays shows its length and progress again when it is scrolled back. */
    @Test
    public void aPlayingSoundsProgressStaysOnItsOwnRow() {
        // Every media source reports a length of 30000 ms starting at 0, so a seek bar max of
        // 30000 shows the row got the playing sound's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<TrendingModel> tunes = new ArrayList<>();
        // Thirty rows are far more than one screen holds, so scrolling 1000 px down takes row 0
        // off screen and frees its view holder for reuse.
        for (int i = 0; i < 30; i++) {
            tunes.add(new TrendingModel("S" + i, "Tune " + i, "Band", "", false, "file:///sounds/tune" + i + ".mp3", 0, 0, 0, 8));
        }
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new TrendingAdapter2(host, tunes, null, null));
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first row's play area starts its sound, and one second of main looper time
        // lets its progress advance.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frameLayoutPlayListItem).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        for (int step = 0; step < 10; step++) {
            list.scrollBy(0, 100);
        }
        // The sound keeps playing for another second while its row is off screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int step = 0; step < 10; step++) {
            list.scrollBy(0, -100);
        }
        // After scrolling back, row 0 may be bound to a different holder. Its seek bar must still
        // show the full length and at least the 1000 ms played before scrolling.
        TrendingAdapter2.SoundViewHolder row = (TrendingAdapter2.SoundViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(30000f, row.seekBar.getMax(), 0f);
        assertTrue(row.seekBar.getProgress() >= 1000);
        row.itemView.findViewById(R.id.frameLayoutPlayListItem).performClick(); // stops it
    }
}
