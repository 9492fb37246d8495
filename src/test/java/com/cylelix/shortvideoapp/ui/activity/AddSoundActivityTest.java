/*
 * Exercises the sound-picking screen and its search and trim follow-ups under Robolectric, with
 * native graphics so text is measured for real. Each test signs a new user in with
 * AccountTestSupport.signIn, seeds the backend replacement's tables while holding its state lock,
 * builds the activity, then polls with AccountTestSupport.waitFor, which idles the main looper
 * every 20 ms for up to 10 s until the reply-driven condition holds. Touch tests turn window
 * positions into coordinates inside the list and dispatch a down and an up event there. Playback
 * tests set the media player shadow's media info, register a one-song media store provider and
 * read the activity's static mediaPlayer field.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.videoeditor.FenriroSdkBootstrap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.koin.core.qualifier.QualifierKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import kotlin.Unit;
import stubs.server.BackendServer;
import unnamed.HostedComponent;
import unnamed.TrackData;

/**
 * G2: the sound screen shows the server's catalogue, finds another exclusive sound and lists the user's favourites;
 * the editor's sound picker opens it by the SDK's intent and gets the chosen track back; its tabs read whole at 320dp,
 * and its search screen has Back and a hint and says when nothing matches; a finger on a sound row's title picks it;
 * a finger on a trending or My sounds row's play area plays the sound and a second one pauses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
public class AddSoundActivityTest {

    /**
     * Seeds one favourite, derives the expected catalogue from the server's own sounds table, then
     * checks the exclusive label, the trending count, the "find another" step and the favourites
     * tab in turn.
     */
    @Test
    public void exploreShowsTheCatalogueAnotherSoundAndTheFavourites() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        // start() is called again only to reach the server's state; signIn has already started it
        // and written the user and token rows.
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // The favourites row is keyed by the user id and holds one sound id set to true, which
            // is why the favourites list is later awaited at exactly one row.
            server.state.table("favourite_sounds").put(me.getString("user_id"), new JSONObject().put("S102", true));
        }
        // the catalogue in id order (other tests may add sounds to the shared server): the first is the exclusive one
        List<String> catalogue = new ArrayList<>();
        synchronized (server.state) {
            // The TreeSet sorts the ids as strings, so the list's order does not depend on the
            // table's iteration order and catalogue.get(0) and get(1) name the first and second
            // exclusive sounds.
            for (String id : new TreeSet<>(server.state.table("sounds").keySet())) {
                JSONObject sound = server.state.table("sounds").getJSONObject(id);
                // Rows whose sound_type is original_audio are left out because the trending count
                // below is compared with this list's size. optString gives "" when sound_type is
                // missing, so such rows stay in.
                if (!"original_audio".equals(sound.optString("sound_type"))) {
                    catalogue.add(sound.getString("sound_title"));
                }
            }
        }
        AddSoundActivity activity = Robolectric.buildActivity(AddSoundActivity.class).setup().get();
        TextView exclusive = activity.findViewById(R.id.tvUniqueSoundNameAddSound);
        RecyclerView trending = activity.findViewById(R.id.recyclerViewTrendingAddSound);
        // Both parts must hold at once. The label has to contain the first title and the trending
        // adapter has to hold exactly as many rows as the filtered catalogue.
        AccountTestSupport.waitFor(() -> exclusive.getText().toString().contains(catalogue.get(0))
                && trending.getAdapter() != null && trending.getAdapter().getItemCount() == catalogue.size());

        // The wait below reads catalogue.get(1), so the server must hold at least two sounds that
        // pass the filter, or the condition throws IndexOutOfBoundsException on its first check.
        activity.findViewById(R.id.llFindAnotherSoundAddSound).performClick();
        AccountTestSupport.waitFor(() -> exclusive.getText().toString().contains(catalogue.get(1)));

        // The favourites tab loads its list from the server only after this click, so the adapter
        // is awaited rather than read at once.
        activity.findViewById(R.id.btnFavoriteAddSound).performClick();
        RecyclerView favourites = activity.findViewById(R.id.recyclerViewFavoritesAddSound);
        AccountTestSupport.waitFor(() -> favourites.getAdapter() != null && favourites.getAdapter().getItemCount() == 1);
    }

    /**
     * Goes the whole way from the editor's SDK picker into this screen and back. It resolves the
     * picker from dependency injection, lets it start this screen for result, answers any trim
     * step, then hands the result back to the editor.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void theEditorsPickerOpensThisScreenAndGetsTheTrack() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        // Any running Koin context is stopped first, so the SDK's bootstrap below sets up its own
        // dependency graph in this test.
        DefaultContextExtKt.stopKoin();
        FenriroSdkBootstrap.initDependencies(RuntimeEnvironment.getApplication());
        // The component is looked up by its raw class under the musicTrackProvider qualifier, so
        // the generic type is unchecked and the method suppresses the warning.
        HostedComponent<TrackData, Fragment> picker = KoinJavaComponent.get(HostedComponent.class, QualifierKt.named("musicTrackProvider"));
        Fragment musicEditor = new Fragment();
        picker.attachHost(new WeakReference<>(musicEditor));
        AppCompatActivity editor = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the host fragment to the editor activity at once, before
        // dispatchIntent runs. The start-for-result call is then recorded on the editor's shadow,
        // where the test reads it below.
        editor.getSupportFragmentManager().beginTransaction().add(musicEditor, "music").commitNow();
        // A one-element array lets the callback lambda store the picked track, since the lambda
        // cannot assign a local variable.
        TrackData[] picked = new TrackData[1];
        // prepareState is expected to ask for a UI here. The cast to RequestUi fails with
        // ClassCastException if it returns another state, and its intent is the SDK's request as
        // built by the picker.
        Intent ask = ((HostedComponent.UiState.RequestUi<TrackData>) picker.prepareState(editor, new Bundle())).getIntent();
        // The callback is a Kotlin function type, so it must return Unit.INSTANCE.
        picker.dispatchIntent(new WeakReference<>(musicEditor), ask, track -> {
            picked[0] = track;
            return Unit.INSTANCE;
        });

        Intent open = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The manifest must resolve the SDK's request intent to AddSoundActivity. That is proved
        // through the package manager and not by reading the intent's component.
        assertEquals(AddSoundActivity.class.getName(),
                editor.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // The screen is built from a copy of the request, so extras the screen may change do not
        // alter the intent used below as the result key.
        AddSoundActivity sounds = Robolectric.buildActivity(AddSoundActivity.class, new Intent(open)).setup().get();
        TextView exclusive = sounds.findViewById(R.id.tvUniqueSoundNameAddSound);
        // Any text in the exclusive label means a sound has loaded and can be used.
        AccountTestSupport.waitFor(() -> exclusive.getText().length() > 0);
        sounds.findViewById(R.id.llUseThisSoundAddSound).performClick();
        // Using the sound has two outcomes. Either the screen finishes with its result at once, or
        // it first starts the trim screen for result, and the branch below handles the second
        // case.
        AccountTestSupport.waitFor(() -> sounds.isFinishing() || shadowOf(sounds).peekNextStartedActivityForResult() != null);
        if (!sounds.isFinishing()) {
            // a sound longer than the 15 s the editor takes goes through the trim screen, which answers with the trimmed part
            TrackData trimmed = new TrackData(UUID.randomUUID(), exclusive.getText().toString(), Uri.parse("file:///sounds/trimmed.mp3"));
            shadowOf(sounds).receiveResult(shadowOf(sounds).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("EXTRA_RESULT_TRACK_DATA", trimmed));
        }
        // The sound screen's result code and intent go back to the editor under the original
        // request intent, and that delivery is what runs the picker's callback and fills
        // picked[0].
        shadowOf(editor).receiveResult(open, shadowOf(sounds).getResultCode(), shadowOf(sounds).getResultIntent());

        assertEquals(exclusive.getText().toString(), picked[0].getTitle());
    }

    /**
     * Checks that the two tab labels each fit on one line, then opens search and checks its hint,
     * its empty-result message and its Back control.
     */
    @Test
    public void tabsReadWholeAndTheSearchSaysWhenNothingMatches() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        AddSoundActivity activity = Robolectric.buildActivity(AddSoundActivity.class).setup().get();
        for (int id : new int[] {R.id.btnFavoriteAddSound, R.id.btnMySoundsAddSound}) {
            TextView tab = activity.findViewById(id);
            // The first layout line ends at the label's last character only when the whole label
            // fits on one line. For a 9-character label wrapped after 5 characters, getLineEnd(0)
            // would be 5 and not 9.
            assertEquals(tab.length(), tab.getLayout().getLineEnd(0));
        }

        activity.findViewById(R.id.tvSearchSoundAddSound).performClick();
        // Search is started for result from the sound screen, and its recorded intent is used to
        // build the search activity.
        SearchSoundActivity search = Robolectric.buildActivity(SearchSoundActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        EditText field = search.findViewById(R.id.etSearchSoundActivity);
        assertEquals(search.getString(R.string.search_sounds), field.getHint().toString());
        // The search runs from the text change. This text matches no sound, so the no-records
        // group is awaited.
        field.setText("no such sound");
        ViewGroup none = search.findViewById(R.id.llNoRecordsSearchActivity);
        AccountTestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
        // The empty view's first child is the text view that holds the no-records message.
        assertEquals(search.getString(R.string.no_records), ((TextView) none.getChildAt(0)).getText().toString());
        View back = search.findViewById(R.id.back_arrow_layout);
        // A height above zero shows that Back was laid out and takes room on screen.
        assertTrue(back.getHeight() > 0);
        back.performClick();
        assertTrue(search.isFinishing());
    }

    /** Text typed on while the first search is still loading is what gets searched. */
    @Test
    public void theSearchFollowsTextTypedWhileItLoads() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        AddSoundActivity activity = Robolectric.buildActivity(AddSoundActivity.class).setup().get();
        activity.findViewById(R.id.tvSearchSoundAddSound).performClick();
        SearchSoundActivity search = Robolectric.buildActivity(SearchSoundActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        EditText field = search.findViewById(R.id.etSearchSoundActivity);
        // The second setText comes straight after the first, while the request for "s" is still
        // pending.
        field.setText("s");
        field.setText("street");
        RecyclerView list = search.findViewById(R.id.recyclerViewSearchSoundActivity);
        // Only an adapter is awaited before the count is asserted, so the first adapter the list
        // receives must already hold the one match for "street".
        AccountTestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aFingerOnASoundRowsTitlePicksTheSound() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        AddSoundActivity activity = Robolectric.buildActivity(AddSoundActivity.class).setup().get();
        RecyclerView trending = activity.findViewById(R.id.recyclerViewTrendingAddSound);
        AccountTestSupport.waitFor(() -> trending.findViewHolderForAdapterPosition(0) != null);
        View row = trending.findViewHolderForAdapterPosition(0).itemView;
        // A laid-out row with a play area of nonzero height means the window positions read below
        // are real.
        assertTrue(row.findViewById(R.id.frameLayoutPlayListItem).getHeight() > 0);
        View title = row.findViewById(R.id.tvTrendingTitleListItemTrendingAddSound);
        // Each coordinate is the title's window position minus the list's, plus 4 px so the touch
        // lands inside the title. A title at (100, 300) in a list at (0, 200) gets touched at
        // (104, 104).
        int[] at = new int[2], list = new int[2];
        title.getLocationInWindow(at);
        trending.getLocationInWindow(list);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The events are given to the list itself, so they take the same touch route a finger
            // would and do not call the title's click directly.
            trending.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] - list[0] + 4, at[1] - list[1] + 4, 0));
        }
        // Picking a sound either finishes the screen or starts the trim screen for result, so the
        // test accepts either.
        AccountTestSupport.waitFor(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivityForResult() != null);
    }

    /** The device's media store: one song. */
    public static class DeviceSongs extends QueryOnlyProvider {
        /**
         * The query ignores the uri, selection, arguments and order and always returns one row.
         * The cursor uses the caller's projection, so the screen must ask for exactly five columns
         * in the order noted, or addRow throws IllegalArgumentException.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection); // data, album, artist, id, duration
            rows.addRow(new Object[] {"/sdcard/Music/song.mp3", "Album", "Artist", 7L, 30000});
            return rows;
        }
    }

    /**
     * Starts playback with a centred tap on the first row's play area, then pauses it with a
     * second tap. It does this on the trending tab and then on My sounds.
     */
    @Test
    public void aSecondFingerOnAPlayingRowsPlayAreaPausesIt() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        // Every data source reports a 30000 ms duration and no preparation delay, so the tapped
        // sound starts to play as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Registering the provider under the media store authority sends the My sounds query to
        // DeviceSongs, and the granted read permission lets the screen make that query.
        Robolectric.setupContentProvider(DeviceSongs.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AddSoundActivity activity = Robolectric.buildActivity(AddSoundActivity.class).setup().get();
        // Each row holds the tab button to click, or 0 for the explore tab already shown, then the
        // list id and the play area id inside a row.
        int[][] tabs = {{0, R.id.recyclerViewTrendingAddSound, R.id.frameLayoutPlayListItem},
                {R.id.btnMySoundsAddSound, R.id.recyclerViewMySoundsAddSound, R.id.frameLayoutPlayListItemMySounds}};
        for (int[] tab : tabs) { // explore (open already), then My sounds
            if (tab[0] != 0) {
                activity.findViewById(tab[0]).performClick();
            }
            RecyclerView list = activity.findViewById(tab[1]);
            AccountTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
            View play = list.findViewHolderForAdapterPosition(0).itemView.findViewById(tab[2]);
            for (boolean playing : new boolean[] {true, false}) {
                int[] at = new int[2], in = new int[2];
                play.getLocationInWindow(at);
                list.getLocationInWindow(in);
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    // The tap lands at the play area's centre inside the list. A 96-pixel-square
                    // area at (50, 400) in a list at (0, 300) is touched at (98, 148).
                    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] - in[0] + play.getWidth() / 2f,
                            at[1] - in[1] + play.getHeight() / 2f, 0));
                }
                // On the first pass the player must exist and play. On the second pass it may be
                // paused or already gone.
                AccountTestSupport.waitFor(() -> playing == (AddSoundActivity.mediaPlayer != null
                        && AddSoundActivity.mediaPlayer.isPlaying()));
            }
            // After the pausing tap the static player is null, so the same tap also clears it, and
            // the play area's first child, its ring, is hidden.
            assertEquals(null, AddSoundActivity.mediaPlayer);
            assertEquals(View.GONE, ((ViewGroup) play).getChildAt(0).getVisibility()); // the ring
        }
    }

    /** A trending sound whose file the player cannot open leaves the screen usable: the wait closes and the row stays idle. */
    @Test
    public void aSoundThePlayerCannotOpenLeavesTheRowIdle() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication()); // no media info: the player refuses every file
        AddSoundActivity activity = Robolectric.buildActivity(AddSoundActivity.class).setup().get();
        RecyclerView trending = activity.findViewById(R.id.recyclerViewTrendingAddSound);
        AccountTestSupport.waitFor(() -> trending.findViewHolderForAdapterPosition(0) != null);
        View row = trending.findViewHolderForAdapterPosition(0).itemView;
        // The play area is clicked directly, and the idle then runs the player's callbacks that
        // the click set off.
        row.findViewById(R.id.frameLayoutPlayListItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the loading dialog the tap opened. If no dialog had been shown
        // it would return null and this line would throw.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, row.findViewById(R.id.circularSeekBar).getVisibility());
        assertEquals(null, AddSoundActivity.mediaPlayer);
    }

    /** After a song of My sounds has played to its end, a trending sound tapped next still loads and plays. */
    @Test
    public void aSoundTappedAfterAMySoundEndedStillPlays() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        // Every source reports 1000 ms of sound and a 500 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 500));
        Robolectric.setupContentProvider(DeviceSongs.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AddSoundActivity activity = Robolectric.buildActivity(AddSoundActivity.class).setup().get();
        RecyclerView trending = activity.findViewById(R.id.recyclerViewTrendingAddSound);
        AccountTestSupport.waitFor(() -> trending.getAdapter() != null);
        activity.findViewById(R.id.btnMySoundsAddSound).performClick();
        RecyclerView mine = activity.findViewById(R.id.recyclerViewMySoundsAddSound);
        AccountTestSupport.waitFor(() -> mine.findViewHolderForAdapterPosition(0) != null);
        mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frameLayoutPlayListItemMySounds).performClick();
        // Two seconds covers 500 ms of preparation plus 1000 ms of playing, so the completion
        // callback runs and clears the static player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the song ends
        assertEquals(null, AddSoundActivity.mediaPlayer);

        // The old adapter is kept so the wait below can see that the explore tab has set a new
        // one.
        RecyclerView.Adapter<?> before = trending.getAdapter();
        activity.findViewById(R.id.btnExploreAddSound).performClick();
        AccountTestSupport.waitFor(() -> trending.getAdapter() != before && trending.findViewHolderForAdapterPosition(0) != null);
        trending.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frameLayoutPlayListItem).performClick();
        // One second of idle covers the 500 ms preparation delay, so the sound is playing and its
        // loading dialog is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sound is prepared
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AddSoundActivity.mediaPlayer != null && AddSoundActivity.mediaPlayer.isPlaying());
    }
}
