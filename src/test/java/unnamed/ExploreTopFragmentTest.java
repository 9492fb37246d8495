/*
 * Signs in as explore-top-user, opens the top tab with "#dance", and waits for the accounts list's
 * adapter. It then checks that one account matches and reads the hashtag's view count text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/** D1: the explore search's top tab shows the matching hashtag with its views and the matching accounts (a hashtag's "#" aside). */
@RunWith(RobolectricTestRunner.class)
public class ExploreTopFragmentTest {

    @Test
    public void topHashtagAndAccountsOfTheKeyword() throws Exception {
        BackendServer server = BackendServer.start();
        server.state.table("tokens").put("explore-top-token", "explore-top-user");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserPrefs.init(activity);
        UserPrefs.getInstance().setUserId("explore-top-user");
        UserPrefs.getInstance().setAccessToken("explore-top-token");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ExploreTopFragment.newInstance("#dance")).commitNow();

        RecyclerView accounts = activity.findViewById(R.id.recyclerViewAccountsSectionFragmentExploreTop);
        // Only the accounts adapter is waited for; the views text is read right after, so it must
        // already be set by then.
        for (int i = 0; i < 200 && accounts.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(1, accounts.getAdapter().getItemCount()); // ravi_dance
        TextView views = activity.findViewById(R.id.tvHashtagViewsCountFragmentExploreTop);
        // The text is the count, a space, then the views string resource, so a count of 1200 reads
        // "1200 " followed by that string.
        assertEquals("1200 " + activity.getString(R.string.views), views.getText().toString());
    }
}
