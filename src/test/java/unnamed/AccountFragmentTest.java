/*
 * Seeds the shared backend server with a user, a token, a video and a follower, stores the session
 * in UserPrefs, and attaches AccountFragment or AllVideosFragment3 to a bare activity. Server
 * answers arrive asynchronously, so the tests poll: they idle the main looper, sleep 20 ms and
 * fail after 10 s. The draft tests swap MyApplication.feedNews for a private list and put the
 * original back in finally, because that list is a shared static.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import stubs.server.BackendServer;
import stubs.server.VideoRows;

/** F1: the account tab shows the signed-in user's name, the server's counts of posts, followers and following, and the published videos. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @Test
    public void showsTheSignedInUsersProfile() throws Exception {
        BackendServer server = BackendServer.start();
        // The nanoTime suffix keeps this test's rows apart from rows that other tests leave on the
        // same server.
        String userId = "account-" + System.nanoTime();
        // Seeding holds the state's lock, so these writes cannot interleave with other code that
        // locks the same object.
        synchronized (server.state) {
            server.state.table("users").put(userId, new JSONObject().put("user_id", userId)
                    .put("user_name", "maya_cooks").put("full_name", "Maya Rao"));
            server.state.table("tokens").put("token-" + userId, userId);
            // A full row from VideoRows with only the title changed, so feed parsing finds every
            // key it reads.
            server.state.table("videos").put("V-" + userId, VideoRows.video("V-" + userId, userId).put("title", "Curry"));
            server.state.table("users").put("fan-" + userId, new JSONObject().put("user_id", "fan-" + userId).put("user_name", ""));
            // The fan follows this user, which gives one follower and zero following for the
            // counts checked below.
            server.state.table("follows").put("fan-" + userId, new JSONObject().put(userId, true));
        }
        UserPrefs.initializeInstance(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setUserId(userId);
        UserPrefs.getInstance().setAccessToken("token-" + userId);
        // The session is in place before the fragment is created.
        UserPrefs.getInstance().setFlagN(true);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AccountFragment fragment = new AccountFragment();
        // commitNow attaches the fragment and creates its view at once, so getView is ready on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView name = fragment.getView().findViewById(R.id.tvProfileNameActivityProfile);
        long end = System.currentTimeMillis() + 10000;
        // Polls until the user name from the server is shown; each round idles the main looper so
        // posted results run, then sleeps 20 ms.
        while (!"maya_cooks".contentEquals(name.getText())) {
            assertTrue("the profile did not arrive", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("1", ((TextView) fragment.getView().findViewById(R.id.tv_posts_count)).getText().toString());
        assertEquals("1", ((TextView) fragment.getView().findViewById(R.id.tv_followers_count)).getText().toString());
        assertEquals("0", ((TextView) fragment.getView().findViewById(R.id.tv_following_count)).getText().toString());
        // Loading the profile also writes the user name into UserPrefs.
        assertEquals("maya_cooks", UserPrefs.getInstance().getUsername());
        end = System.currentTimeMillis() + 10000;
        // Each round looks the list up again from the host, and the loop waits until it exists as
        // a RecyclerView with an adapter set.
        while (!(host.findViewById(R.id.recyclerViewAllVideosAllVideosFragment) instanceof RecyclerView)
                || ((RecyclerView) host.findViewById(R.id.recyclerViewAllVideosAllVideosFragment)).getAdapter() == null) {
            assertTrue("the published videos did not arrive", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One item: the single video that was seeded.
        assertEquals(1, ((RecyclerView) host.findViewById(R.id.recyclerViewAllVideosAllVideosFragment)).getAdapter().getItemCount());
    }

    @Test
    public void signingInWhileTheTabIsOpenShowsTheUsersVideos() throws Exception {
        BackendServer server = BackendServer.start();
        String userId = "account-" + System.nanoTime();
        synchronized (server.state) {
            server.state.table("users").put(userId, new JSONObject().put("user_id", userId).put("user_name", "ravi_bakes"));
            server.state.table("tokens").put("token-" + userId, userId);
            server.state.table("videos").put("V-" + userId, VideoRows.video("V-" + userId, userId));
        }
        UserPrefs.initializeInstance(RuntimeEnvironment.getApplication());
        // Starts signed out, with an empty id and an empty token.
        UserPrefs.getInstance().setUserId("");
        UserPrefs.getInstance().setAccessToken("");
        UserPrefs.getInstance().setFlagN(false);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountFragment()).commitNow();
        // Lets the signed-out first load finish before the session changes.
        shadowOf(Looper.getMainLooper()).idle();

        // as the sign-up screen leaves them before the user comes back to the tab
        UserPrefs.getInstance().setUserId(userId);
        UserPrefs.getInstance().setAccessToken("token-" + userId);
        UserPrefs.getInstance().setFlagN(true);
        // Pausing and resuming the activity takes the fragment through onResume again, where the
        // new session has to be picked up for the wait below to pass.
        controller.pause().resume();

        long end = System.currentTimeMillis() + 10000;
        while (!(host.findViewById(R.id.recyclerViewAllVideosAllVideosFragment) instanceof RecyclerView)
                || ((RecyclerView) host.findViewById(R.id.recyclerViewAllVideosAllVideosFragment)).getAdapter() == null) {
            assertTrue("the signed-in user's videos did not arrive", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, ((RecyclerView) host.findViewById(R.id.recyclerViewAllVideosAllVideosFragment)).getAdapter().getItemCount());
    }

    @Test
    public void stoppingAtTheBottomOfTheDraftsShowsEachDraftOnce() {
        // The shared static list is replaced with an empty one and restored in finally, so other
        // tests see it unchanged.
        ArrayList<FeedNewsBeen> saved = MyApplication.feedNews;
        MyApplication.feedNews = new ArrayList<>();
        for (String id : new String[]{"draft-1", "draft-2"}) {
            // Two drafts that differ only in their id argument.
            MyApplication.feedNews.add(new FeedNewsBeen("t", "", "", "", "", "", "", true, true, 0, "0", 0, 0, "", "", id, "", "", "",
                    false, false, "", "", false, false, "", "", false, false, true));
        }
        try {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AllVideosFragment3.newInstance(new ArrayList<>(), "u")).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView drafts = host.findViewById(R.id.recyclerViewAllVideosAllVideosFragment);
            assertEquals(2, drafts.getAdapter().getItemCount());

            // a short scroll that ends where nothing lies below
            drafts.smoothScrollBy(0, 1);
            drafts.stopScroll();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, drafts.getAdapter().getItemCount());
        } finally {
            MyApplication.feedNews = saved;
        }
    }

    @Test
    public void suppliedDraftsShowWhileNothingIsCached() {
        ArrayList<FeedNewsBeen> saved = MyApplication.feedNews;
        // The static list is emptied, so the supplied list is the only source of items.
        MyApplication.feedNews = new ArrayList<>();
        ArrayList<FeedNewsBeen> drafts = new ArrayList<>();
        drafts.add(new FeedNewsBeen("t", "", "", "", "", "", "", true, true, 0, "0", 0, 0, "", "", "draft-1", "", "", "",
                false, false, "", "", false, false, "", "", false, false, true));
        try {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AllVideosFragment3.newInstance(drafts, "u")).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = host.findViewById(R.id.recyclerViewAllVideosAllVideosFragment);
            // The list is visible and holds the one supplied draft.
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            MyApplication.feedNews = saved;
        }
    }
}
