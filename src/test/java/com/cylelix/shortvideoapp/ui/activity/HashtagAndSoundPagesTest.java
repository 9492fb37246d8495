/*
 * Checks the hashtag and sound pages under Robolectric against the local backend. What the pages
 * show is compared with counts taken from the server's videos table at run time, since other tests
 * may add videos. marked reads per-user flags from a server table and videosWhere counts matching
 * videos, both under server.state's lock. The sound tests cover the pages of the seeded original
 * sounds, keeping a favourite, downloading a catalogue sound into the external cache, and pausing
 * then resuming the screen while a catalogue sound plays or loads.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubs.server.BackendServer;
import unnamed.CylelixAppConstants;
import unnamed.UserPrefs;

/** D2: a hashtag page opened by name lists the tagged videos, and its follow shows on the page by id; D3: the sound page of each seeded video lists its videos and a favourite is kept, and a catalogue sound downloads for use. */
@RunWith(RobolectricTestRunner.class)
public class HashtagAndSoundPagesTest {

    /**
     * True only when the table exists, it has an object for the user, and the item in it is true.
     * A missing table or user gives false rather than an exception.
     */
    private static boolean marked(String table, String userId, String item) {
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            JSONObject set = server.state.db.optJSONObject(table) == null ? null
                    : server.state.db.optJSONObject(table).optJSONObject(userId);
            return set != null && set.optBoolean(item);
        }
    }

    @Test
    public void aHashtagPageListsItsVideosAndFollowsTheTag() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setLoggedOut(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreVideosActivity.class)
                .putExtra(CylelixAppConstants.moreVideosIdKey, "#dance").putExtra("HASH_TAG_BY_TYPE", "SEARCH_BY_NAME");
        MoreVideosActivity activity = Robolectric.buildActivity(MoreVideosActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewMoreVideosActivity);
        // #dance: C001 and C003 in the seed, and any video another test published with the tag
        int tagged = videosWhere(v -> java.util.Arrays.asList(v.optString("hash_tags").split("[\\s,]+")).contains("#dance"));
        // hash_tags is split on runs of spaces and commas, and "#dance" must match a piece
        // exactly: "#dance,#fun" counts, but "#dancer" does not.
        assertTrue(tagged >= 2);
        AccountTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == tagged);
        TextView title = activity.findViewById(R.id.tvTitleMoreVideosActivity);
        // The title shows the tag with a space after the #.
        AccountTestSupport.waitFor(() -> "# dance".contentEquals(title.getText()));

        activity.findViewById(R.id.llFollowMoreVideosActivity).performClick();
        // The follow is stored under the tag's id "1", not its name. The page opened again by that
        // id must then show the following label.
        AccountTestSupport.waitFor(() -> marked("hashtag_follows", me.optString("user_id"), "1"));
        MoreVideosActivity again = Robolectric.buildActivity(MoreVideosActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MoreVideosActivity.class).putExtra(CylelixAppConstants.moreVideosIdKey, "1")).setup().get();
        TextView follow = again.findViewById(R.id.tvFollowMoreVideosActivity);
        AccountTestSupport.waitFor(() -> again.getString(R.string.following).contentEquals(follow.getText()));
    }

    @Test
    public void anOriginalSoundPageListsItsVideosAndKeepsAFavourite() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setLoggedOut(false);
        SoundActivity activity = null;
        for (String id : new String[] {"S001", "S002", "S003"}) { // the original sounds of the seeded videos C001-C003
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundActivity.class)
                    .putExtra(CylelixAppConstants.soundIdParamKey, id)
                    .putExtra(CylelixAppConstants.originalSoundIdParamKey, id)
                    .putExtra(CylelixAppConstants.soundTypeKey, CylelixAppConstants.cylelixOriginalType)
                    .putExtra(CylelixAppConstants.videoFileParamKey, "http://localhost:8765/media/C" + id.substring(1) + ".mp4");
            activity = Robolectric.buildActivity(SoundActivity.class, intent).setup().get();
            TextView count = activity.findViewById(R.id.tvIndividualSoundVideosCountActivitySound);
            // Counts videos using the sound as either sound or original sound. The label is
            // singular for one: 1 gives "1 video", and 3 gives "3 videos".
            int withSound = videosWhere(v -> id.equals(v.optString("sound_id")) || id.equals(v.optString("original_sound_id")));
            AccountTestSupport.waitFor(() -> (withSound + (withSound == 1 ? " video" : " videos")).contentEquals(count.getText()));
        }

        // After the loop this is the S003 page, which is why S003 is the favourite checked.
        activity.findViewById(R.id.llIndividualSoundButtonAddToFavoriteActivitySound).performClick();
        AccountTestSupport.waitFor(() -> marked("favourite_sounds", me.optString("user_id"), "S003"));
    }

    @Test
    public void aCatalogueSoundIsDownloadedForUse() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setLoggedOut(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundActivity.class)
                .putExtra(CylelixAppConstants.soundIdParamKey, "S101")
                .putExtra(CylelixAppConstants.soundTypeKey, CylelixAppConstants.cylelixAudioType);
        SoundActivity activity = Robolectric.buildActivity(SoundActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tvIndividualSoundNameActivitySound);
        AccountTestSupport.waitFor(() -> "Morning Raga".contentEquals(title.getText()));

        // Using the sound saves it to the external cache as <id>.mp3.
        activity.findViewById(R.id.rlUseSoundActivitySound).performClick();
        java.io.File mp3 = new java.io.File(activity.getExternalCacheDir(), "S101.mp3");
        int size;
        // Reading the expected size from the bundled resource means the wait passes only when the
        // whole file is written, not when it is first created.
        try (java.io.InputStream in = BackendServer.class.getResourceAsStream("/server/media/S101.mp3")) {
            size = in.readAllBytes().length;
        }
        AccountTestSupport.waitFor(() -> mp3.length() == size);
    }

    /** A catalogue sound played, then left (its player let go) and played again, plays again. */
    @Test
    public void aCatalogueSoundPlaysAgainAfterTheScreenIsLeft() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setLoggedOut(false);
        // Every data source is reported as 30000 ms long with no preparation delay, so a player is
        // ready as soon as it is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each player created, so the test can tell the first from the one made after
        // returning.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<SoundActivity> controller = Robolectric.buildActivity(SoundActivity.class, catalogueSound()).setup();
        TextView title = controller.get().findViewById(R.id.tvIndividualSoundNameActivitySound);
        AccountTestSupport.waitFor(() -> "Morning Raga".contentEquals(title.getText()));
        View play = controller.get().findViewById(R.id.llPlayPauseActivitySound);

        play.performClick();
        AccountTestSupport.waitFor(() -> players.size() == 1 && players.get(0).isPlaying());
        // Pausing lets the first player go; the next play must create a new one.
        controller.pause().resume();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the new player is prepared
        // A second player must exist and be playing, not the released first one.
        assertTrue(players.size() == 2 && players.get(1).isPlaying());
    }

    /** Leaving the screen while a catalogue sound still loads closes the loading wait, so the screen is usable on return. */
    @Test
    public void leavingWhileASoundLoadsClosesTheWait() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setLoggedOut(false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ActivityController<SoundActivity> controller = Robolectric.buildActivity(SoundActivity.class, catalogueSound()).setup();
        TextView title = controller.get().findViewById(R.id.tvIndividualSoundNameActivitySound);
        AccountTestSupport.waitFor(() -> "Morning Raga".contentEquals(title.getText()));

        // The tap is not waited on, so the pause below lands while the sound is still loading.
        controller.get().findViewById(R.id.llPlayPauseActivitySound).performClick(); // the loading wait opens
        controller.pause().resume();
        // The loading dialog must already be closed after the pause and resume.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Intent for the catalogue sound S101, shared by the two play tests.
     */
    private static Intent catalogueSound() {
        return new Intent(RuntimeEnvironment.getApplication(), SoundActivity.class)
                .putExtra(CylelixAppConstants.soundIdParamKey, "S101")
                .putExtra(CylelixAppConstants.soundTypeKey, CylelixAppConstants.cylelixAudioType);
    }

    /** How many of the server's videos match, now (other tests in this JVM may have published more). */
    private static int videosWhere(java.util.function.Predicate<JSONObject> match) throws Exception {
        // Counted at the time of the call, since videos published by other tests in this JVM
        // change the totals.
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            JSONObject videos = server.state.table("videos");
            int n = 0;
            for (String id : videos.keySet()) {
                n += match.test(videos.getJSONObject(id)) ? 1 : 0;
            }
            return n;
        }
    }
}
