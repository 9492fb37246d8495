/*
 * Drives the explore fragment against the stub backend. A fresh user and token are written into
 * the server's tables, and the same pair goes into UserPrefs so that requests carry a token the
 * server knows. search adds the fragment, waits for the trends adapter, types the query, waits for
 * results, and lays out the list so its rows exist to be clicked. waitFor idles the main looper
 * between polls so that work posted there gets delivered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.ui.activity.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;

/** D1: typing in the explore search lists the matching users and hashtags; a user opens that profile; no match shows the empty view. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

    /**
     * Builds a signed-in host activity; nanoTime gives each call its own user id, so tests that
     * share a server do not collide.
     */
    private static AppCompatActivity signedInHost(BackendServer server) throws Exception {
        String userId = "explore-" + System.nanoTime();
        // Both rows are written while holding the lock on server.state, so any reader that takes
        // the same lock sees the user and its token together.
        synchronized (server.state) {
            server.state.table("users").put(userId, new JSONObject().put("user_id", userId).put("user_name", ""));
            server.state.table("tokens").put("token-" + userId, userId);
        }
        // UserPrefs must be initialized before getInstance is used below.
        UserPrefs.initializeInstance(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setUserId(userId);
        UserPrefs.getInstance().setAccessToken("token-" + userId);
        // setup() takes the activity through create, start and resume, so the fragment manager can
        // commit right away.
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Polls for up to 10 seconds. On each miss it first checks the deadline and fails with the
     * given message, then runs queued main-looper work and sleeps 20 ms.
     */
    private static void waitFor(String failure, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue(failure, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Shows the fragment, lets the trends load (a search typed while a request runs is not sent), then types the query. */
    private static RecyclerView search(AppCompatActivity host, ExploreFragment fragment, String query) throws Exception {
        // commitNow attaches the fragment at once, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView trends = fragment.getView().findViewById(R.id.recyclerViewTrendsFragmentExplore);
        // A set trends adapter shows that the first request has finished, so typing can start.
        waitFor("the trends did not arrive", () -> trends.getAdapter() != null);
        ((EditText) fragment.getView().findViewById(R.id.etSearchFragmentExplore)).setText(query);
        RecyclerView results = fragment.getView().findViewById(R.id.recyclerViewSearchResultsFragmentExplore);
        // The wait needs at least one item, so a query with no match never satisfies it and fails
        // after 10 seconds.
        waitFor("no search results arrived", () -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        // Unspecified measure specs followed by a 1080 by 1920 layout create the view holders that
        // findViewHolderForAdapterPosition returns.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        return results;
    }

    /** Picks the result at that row; returns the hashtag its Top tab shows. */
    private static String topTabFor(ExploreFragment fragment, RecyclerView results, int row) throws Exception {
        // The title view is looked up again on every poll because it appears only after the click.
        results.findViewHolderForAdapterPosition(row).itemView.performClick();
        waitFor("the Top tab showed nothing", () -> fragment.getView().findViewById(R.id.tvHashTitleFragmentExploreTop) != null);
        return ((TextView) fragment.getView().findViewById(R.id.tvHashTitleFragmentExploreTop)).getText().toString();
    }

    @Test
    public void searchListsMatchesAndAUserOpensTheProfile() throws Exception {
        AppCompatActivity host = signedInHost(BackendServer.start());
        ExploreFragment fragment = new ExploreFragment();
        RecyclerView results = search(host, fragment, "dance");
        EditText search = fragment.getView().findViewById(R.id.etSearchFragmentExplore);
        // ravi_dance (user 501) and the hashtags #dance and #dancechallenge
        assertEquals(3, results.getAdapter().getItemCount());
        // Row 0 is the user, so the click must start UserProfileActivity with 501 in the profile
        // id extra.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(UserProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("501", started.getStringExtra(AppConstants.profileIdKey));

        // A query with no match; the empty view must become visible in place of the results.
        search.setText("zqxjnothing");
        View noRecords = fragment.getView().findViewById(R.id.llNoRecordsFragmentExplore);
        waitFor("no match did not show the empty view", () -> noRecords.getVisibility() == View.VISIBLE);
    }

    /** The home tabs remove Explore and add the same instance back: the next picked hashtag's tabs show that hashtag. */
    @Test
    public void aSearchAfterComingBackShowsItsOwnTabs() throws Exception {
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // Adds hashtag row 4 so that "party" has a match, written under the same lock as the
            // other rows.
            server.state.table("hashtags").put("4", new JSONObject().put("hash_tag", "party"));
        }
        AppCompatActivity host = signedInHost(server);
        ExploreFragment fragment = new ExploreFragment();
        // row 1 is #dance
        assertEquals("#dance", topTabFor(fragment, search(host, fragment, "dance"), 1));

        // The same instance is removed here and added back by search, so the fragment builds its
        // view a second time.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // #party is the only match
        assertEquals("#party", topTabFor(fragment, search(host, fragment, "party"), 0));
    }

    /** The keyboard's next key comes without a key event: the search box passes it on and the trends stay. */
    @Test
    public void aNextKeyWithoutAKeyEventLeavesTheTrends() throws Exception {
        AppCompatActivity host = signedInHost(BackendServer.start());
        ExploreFragment fragment = new ExploreFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView trends = fragment.getView().findViewById(R.id.recyclerViewTrendsFragmentExplore);
        waitFor("the trends did not arrive", () -> trends.getAdapter() != null);
        ((EditText) fragment.getView().findViewById(R.id.etSearchFragmentExplore)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.llTrendsForYouFragmentExplore).getVisibility());
    }
}
