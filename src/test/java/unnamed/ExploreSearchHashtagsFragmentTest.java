/*
 * Opens the hashtag search tab for a keyword in a bare activity signed in as explore-user, then
 * waits until the list gets an adapter or the empty view shows. One test checks the two matches,
 * the first row's title, and that a click starts the more-videos screen with an id that resolves
 * back to the tag in the server's hashtags table. The other test checks the empty view for an
 * unmatched keyword.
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
import com.cylelix.shortvideoapp.ui.activity.MoreVideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/** D1: the explore search's hashtag tab lists the server's tags that match the keyword (a row opens the tag's videos), or its empty view. */
@RunWith(RobolectricTestRunner.class)
public class ExploreSearchHashtagsFragmentTest {

    /**
     * The given token becomes the access token; explore-token is the one this method writes into
     * the server's tokens table.
     */
    private FragmentActivity open(String keyword, String token) throws Exception {
        BackendServer server = BackendServer.start();
        server.state.table("tokens").put("explore-token", "explore-user");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserPrefs.init(activity);
        UserPrefs.getInstance().setUserId("explore-user");
        UserPrefs.getInstance().setAccessToken(token);
        // newInstance carries the keyword; commitNow makes the views exist before waitForResult
        // looks them up.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ExploreSearchHashtagsFragment.newInstance(keyword)).commitNow();
        return activity;
    }

    /** Lets the search task and the looper run until the list has an adapter or the empty view shows. */
    private static void waitForResult(FragmentActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerViewFragmentExploreSearchHashtags);
        View empty = activity.findViewById(R.id.llNoRecordsFragmentExploreSearchHashtags);
        // At most 200 rounds of 50 ms, about 10 seconds. On timeout the loop ends without failing,
        // and the caller's assertions then fail.
        for (int i = 0; i < 200 && list.getAdapter() == null && empty.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void matchingHashtagsAreListed() throws Exception {
        FragmentActivity activity = open("dance", "explore-token");
        waitForResult(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerViewFragmentExploreSearchHashtags);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Exact 480 by 800 specs make the list lay out its children, so getChildAt(0) is the first
        // row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView title = list.getChildAt(0).findViewById(R.id.tvTitleListItemExploreSearchHashtag);
        assertEquals("#dance", title.getText().toString());

        list.getChildAt(0).performClick();
        Intent videos = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreVideosActivity.class.getName(), videos.getComponent().getClassName());
        // start() is called again here only to read the hashtags table.
        org.json.JSONObject tags = BackendServer.start().state.table("hashtags");
        // The extra is a key in the hashtags table. That row's hash_tag must be dance without the
        // "#", while the shown title has one.
        assertEquals("dance", tags.getJSONObject(videos.getStringExtra(CylelixAppConstants.moreVideosIdKey)).getString("hash_tag"));
    }

    @Test
    public void noMatchShowsTheEmptyView() throws Exception {
        FragmentActivity activity = open("nothing-like-this", "explore-token");
        waitForResult(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoRecordsFragmentExploreSearchHashtags).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewFragmentExploreSearchHashtags).getVisibility());
    }
}
