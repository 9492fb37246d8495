/*
 * Seeds a token for user 7201 and one video owned by user 7202 whose title holds the search words.
 * It then signs in as 7201, opens the videos tab for "kite surfing", and waits up to about 10
 * seconds for the list's adapter. Exactly one row must come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import stubs.server.VideoRows;

/** D1: the explore search's videos tab lists the server's videos whose title matches. */
@RunWith(RobolectricTestRunner.class)
public class ExploreSearchVideosFragmentTest {

    @Test
    public void matchingVideosAreListed() throws Exception {
        BackendServer server = BackendServer.start();
        server.state.table("tokens").put("h23-videos-token", "7201");
        // The title contains "kite surfing" exactly as searched, and its owner differs from the
        // signed-in user.
        server.state.table("videos").put("V9201", VideoRows.video("V9201", "7202").put("title", "H23 kite surfing"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserPrefs.init(activity);
        UserPrefs.getInstance().setUserId("7201");
        UserPrefs.getInstance().setAccessToken("h23-videos-token");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ExploreSearchVideosFragment.newInstance("kite surfing")).commitNow();

        RecyclerView list = activity.findViewById(R.id.recyclerViewVideosFragmentExploreSearchVideos);
        // Up to 200 rounds of idling and a 50 ms sleep. On timeout getAdapter stays null, and the
        // count assertion below fails with a NullPointerException.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
