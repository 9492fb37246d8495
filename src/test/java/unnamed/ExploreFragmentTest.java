package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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

import stubs.server.BackendServer;

/** D1: typing in the explore search lists the matching users and hashtags; a user opens that profile; no match shows the empty view. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

    @Test
    public void searchListsMatchesAndAUserOpensTheProfile() throws Exception {
        BackendServer server = BackendServer.start();
        String userId = "p04-" + System.nanoTime();
        synchronized (server.state) {
            server.state.table("users").put(userId, new JSONObject().put("user_id", userId).put("user_name", ""));
            server.state.table("tokens").put("token-" + userId, userId);
        }
        UserPrefs.initializeInstance(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setUserId(userId);
        UserPrefs.getInstance().setAccessToken("token-" + userId);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExploreFragment fragment = new ExploreFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The trends load first (a search typed while a request runs is not sent).
        RecyclerView trends = fragment.getView().findViewById(R.id.recyclerViewTrendsFragmentExplore);
        long end = System.currentTimeMillis() + 10000;
        while (trends.getAdapter() == null) {
            assertTrue("the trends did not arrive", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        EditText search = fragment.getView().findViewById(R.id.etSearchFragmentExplore);
        search.setText("dance");
        RecyclerView results = fragment.getView().findViewById(R.id.recyclerViewSearchResultsFragmentExplore);
        end = System.currentTimeMillis() + 10000;
        while (results.getAdapter() == null || results.getAdapter().getItemCount() == 0) {
            assertTrue("no search results arrived", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // ravi_dance (user 501) and the hashtags #dance and #dancechallenge
        assertEquals(3, results.getAdapter().getItemCount());
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(UserProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("501", started.getStringExtra(AppConstants.profileIdKey));

        search.setText("zqxjnothing");
        View noRecords = fragment.getView().findViewById(R.id.llNoRecordsFragmentExplore);
        end = System.currentTimeMillis() + 10000;
        while (noRecords.getVisibility() != View.VISIBLE) {
            assertTrue("no match did not show the empty view", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
