/*
 * Drives the explore search users tab against a stub backend. The server is seeded with a session
 * token, one user and one follow, the logged-in user is set in UserPrefs, and the fragment is
 * added with the query walker. The test waits for the list's adapter to appear and lays the list
 * out so a row exists. It then checks that row's user name and followers count, clicks it, and
 * reads the intent it starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.ui.activity.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/** D1: the explore search's users tab lists the server's users whose name matches, with their followers count; a row opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class SearchUsersFragmentTest {

    @Test
    public void matchingUsersAreListedWithFollowers() throws Exception {
        BackendServer server = BackendServer.start();
        // The token maps to user 7001, the same id set as the current user below, so the request
        // carries a known session.
        server.state.table("tokens").put("explore-users-token", "7001");
        server.state.table("users").put("7002", new JSONObject()
                .put("user_name", "p04walker").put("full_name", "Pat Walker").put("user_pic", ""));
        // User 7003 follows 7002, which gives 7002 a followers count of 1.
        server.state.table("follows").put("7003", new JSONObject().put("7002", true));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserPrefs.init(activity);
        UserPrefs.getInstance().setUserId("7001");
        UserPrefs.getInstance().setAccessToken("explore-users-token");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SearchUsersFragment.newInstance("walker")).commitNow();

        RecyclerView list = activity.findViewById(R.id.recyclerViewFragmentExploreSearchUsers);
        // Polls up to 200 times, 50 ms apart (about 10 seconds), running queued main-looper tasks
        // each time so the reply's main-thread callback can set the adapter.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // Without measure and layout the RecyclerView creates no child views, and getChildAt(0)
        // would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("p04walker", ((TextView) row.findViewById(R.id.tvUserNameListItemExploreSearchUser)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tvFollowersListItemExploreSearchUser)).getText().toString());

        row.performClick();
        // getNextStartedActivity returns the intent the click started, without launching the
        // activity.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extra carries the clicked user's id 7002, not the logged-in user's 7001.
        assertEquals("7002", profile.getStringExtra(CylelixAppConstants.profileIdKey));
    }
}
