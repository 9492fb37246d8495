/*
 * Robolectric tests of ActivityFragment against an in-process stub backend. Each test seeds the
 * stub's tables for a new user and logs that user in through UserPrefs. It then commits the
 * fragment into a bare AppCompatActivity and polls the main looper against a wall-clock deadline
 * until the inbox reply has been handled. The first test counts the likes, followers and mentions
 * lists. The second makes the activities endpoint throw, then restores it in a finally block so
 * that later tests sharing the server get normal replies.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import stubs.server.VideoRows;

/** E3: the activity tab lists who liked the user's videos, who mentioned and who follows the user; empty sections show their empty state. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {

    @Test
    public void listsLikesAndFollowers() throws Exception {
        BackendServer server = BackendServer.start();
        // The nanoTime suffix gives this run keys of its own, so rows that other tests may have
        // left in the same tables do not collide with it.
        String me = "p04a-" + System.nanoTime();
        String fan = "fan-" + me;
        // The seeding happens while holding the state object's monitor, so other code that locks
        // the same object cannot interleave with these writes.
        synchronized (server.state) {
            server.state.table("users").put(me, new JSONObject().put("user_id", me).put("user_name", "chef_me"));
            server.state.table("users").put(fan, new JSONObject().put("user_id", fan).put("user_name", "fan_one").put("full_name", "Fan One"));
            server.state.table("tokens").put("token-" + me, me);
            server.state.table("videos").put("V-" + me, VideoRows.video("V-" + me, me));
            // A like row is keyed by video id and maps each liker's id to true. A follow row is
            // keyed by the follower and maps the followed user's id to true.
            server.state.table("likes").put("V-" + me, new JSONObject().put(fan, true));
            server.state.table("follows").put(fan, new JSONObject().put(me, true));
            // The comment text names @chef_me, which is the seeded user's user_name. This row is
            // the one mention the test expects in the mentions list.
            server.state.table("comments").put("m-" + me, new JSONObject().put("comment_id", "m-" + me).put("seq", 0)
                    .put("content_unique_id", "C002").put("parent_comment_id", "").put("comment", "look @chef_me")
                    .put("user_id", fan).put("user_name", "fan_one").put("user_pic", ""));
        }
        // UserPrefs must be initialised with the application before getInstance is used. The user
        // id, token and login flag must match the seeded rows.
        UserPrefs.initializeInstance(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setUserId(me);
        UserPrefs.getInstance().setAccessToken("token-" + me);
        UserPrefs.getInstance().setLoginFlag(true);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActivityFragment fragment = new ActivityFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView likes = fragment.getView().findViewById(R.id.recycler_view_likes);
        RecyclerView followers = fragment.getView().findViewById(R.id.recycler_view_followers);
        // Ten seconds of real time is allowed. Each pass runs the due main-looper tasks, then
        // sleeps 20 ms so the reply can arrive.
        long end = System.currentTimeMillis() + 10000;
        // Both adapters stay null until the fragment has handled the inbox reply, so their
        // presence marks the data as arrived.
        while (likes.getAdapter() == null || followers.getAdapter() == null) {
            assertTrue("the inbox did not arrive", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, likes.getAdapter().getItemCount());
        assertEquals(1, followers.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view_mentions)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, likes.getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layout_on_no_comments).getVisibility());
    }

    @Test
    public void aFailedRequestTakesTheLoadingViewAway() throws Exception {
        BackendServer server = BackendServer.start();
        String me = "p04b-" + System.nanoTime();
        synchronized (server.state) {
            server.state.table("users").put(me, new JSONObject().put("user_id", me).put("user_name", "chef_down"));
            server.state.table("tokens").put("token-" + me, me);
        }
        UserPrefs.initializeInstance(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setUserId(me);
        UserPrefs.getInstance().setAccessToken("token-" + me);
        UserPrefs.getInstance().setLoginFlag(true);
        // Replacing the handler makes every activities request fail, while the seeded user and
        // token stay valid.
        server.on("api/get_user_activities", (body, headers, state) -> {
            throw new IllegalStateException("the inbox is down");
        });
        try {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            ActivityFragment fragment = new ActivityFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

            View scroll = fragment.getView().findViewById(R.id.scrollview_activity_empty);
            long end = System.currentTimeMillis() + 10000;
            // This waits until the failure path has shown the empty scroll view, then checks that
            // the loading layout was hidden along with it.
            while (scroll.getVisibility() != View.VISIBLE) {
                assertTrue("the failure did not arrive", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(View.GONE, fragment.getView().findViewById(R.id.layout_loading).getVisibility());
        } finally {
            // The finally block puts the normal handler back, even if an assertion failed. It
            // looks up the stub's private activitySummary method by reflection, because the lambda
            // cannot call it directly.
            java.lang.reflect.Method summary = Class.forName("stubs.server.SocialEndpoints")
                    .getDeclaredMethod("activitySummary", JSONObject.class, stubs.server.State.class);
            summary.setAccessible(true);
            // The method is static, so invoke receives null as its target. The body and state from
            // each request are passed straight through.
            server.on("api/get_user_activities", (body, headers, state) -> (JSONObject) summary.invoke(null, body, state));
        }
    }
}
