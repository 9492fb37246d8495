/*
 * Covers other users' profiles and their follower lists against the stub backend. Profile tests
 * build UserProfileActivity by creator id or by @name and wait until the header text and the
 * pager's adapter are in. They swap AsyncTask's executor before tapping follow or block, then read
 * the follows or blocks table in server.state under its monitor. List tests seed a fresh creator
 * through creatorWith, open FollowersFollowingActivity on a tab through openTab, and count rows
 * with assertRows, which also checks that the count holds after later replies. The last test
 * checks that the videos tab keeps its list when the activity is recreated.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import stubs.server.BackendServer;
import unnamed.AllVideosFragment2;
import unnamed.AppConstants;
import unnamed.FavouriteVideosFragment;
import unnamed.UserPrefs;

/** E1: another user's profile shows the server's header, a follow is kept and a confirmed block is kept; E2: their follower list. */
@RunWith(RobolectricTestRunner.class)
public class SocialProfileTest {

    /**
     * A profile counts as loaded once its pager has an adapter, and each profile test waits for
     * this as well as for the header text.
     */
    private static boolean profileLoaded(UserProfileActivity activity) {
        return ((ViewPager2) activity.findViewById(R.id.pagerActivityProfile)).getAdapter() != null;
    }

    /** A new creator whose followers (or, for false, whose followed accounts) are new users named with these words and a number. */
    private static String creatorWith(boolean followers, String... names) throws Exception {
        BackendServer server = BackendServer.start();
        // nanoTime makes each creator new, so rows seeded by other tests can't add to the counts.
        // The prefix is five characters long, which is what substring(5) drops below.
        String creator = "p04s-" + System.nanoTime();
        synchronized (server.state) {
            server.state.table("users").put(creator, new JSONObject().put("user_id", creator).put("user_name", "c" + creator));
            JSONObject followed = new JSONObject();
            for (String name : names) {
                String id = creator + name;
                // Each user name is the word followed by the creator's number. For example,
                // creator p04s-123 and word alma give id p04s-123alma and name alma123, so a
                // keyword such as al can only match on the word.
                server.state.table("users").put(id, new JSONObject().put("user_id", id).put("user_name", name + creator.substring(5)));
                if (followers) {
                    // The follows table is keyed by the follower. Each follower gets its own row
                    // naming the creator, while in the following case the creator's single row
                    // lists every account it follows and is written once, after the loop.
                    server.state.table("follows").put(id, new JSONObject().put(creator, true));
                } else {
                    followed.put(id, true);
                }
            }
            if (!followers) {
                server.state.table("follows").put(creator, followed);
            }
        }
        return creator;
    }

    /**
     * Tab 0 opens the followers list and tab 1 the following list, as the tests below use them;
     * the name extra matches the seeded creator's user name.
     */
    private static FollowersFollowingActivity openTab(String creator, int tab) {
        return Robolectric.buildActivity(FollowersFollowingActivity.class, new Intent(RuntimeEnvironment.getApplication(), FollowersFollowingActivity.class)
                .putExtra("KEY_CREATOR_ID", creator).putExtra("KEY_CREATOR_NAME", "c" + creator).putExtra("KEY_TAB", tab)).setup().get();
    }

    /** Lets the replies arrive until the list shows that many rows, and checks it still does once any later reply is in. */
    private static RecyclerView assertRows(FollowersFollowingActivity activity, int listId, int rows) throws Exception {
        AccountTestSupport.waitFor(() -> {
            RecyclerView list = activity.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        // After the count first matches, the main looper is run 25 more times about 20 ms apart,
        // roughly half a second. A late reply that would change the list therefore lands before
        // the final assert.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        RecyclerView list = activity.findViewById(listId);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void aProfileShowsTheCreatorAndFollowingIsKeptOnTheServer() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setLoggedOut(false);
        UserPrefs.getInstance().setLoggedIn(true); // following needs a signed-in user (not a flag left by an earlier test)
        BackendServer server = BackendServer.start();
        synchronized (server.state) { // 501 has liked a video of another creator (502's C002)
            JSONObject likers = server.state.table("likes").optJSONObject("C002");
            // The existing likers of C002 are kept and 501 is added to them, so the row is merged
            // rather than replaced.
            server.state.table("likes").put("C002", (likers == null ? new JSONObject() : likers).put("501", true));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra(AppConstants.KEY_CREATOR_ID, "501");
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tvProfileNameActivityProfile);
        // the videos page refills the header (and its follow state) after the header: the page is loaded before tapping
        AccountTestSupport.waitFor(() -> "Ravi Kumar".contentEquals(name.getText()) && profileLoaded(activity));

        // AsyncTask's one shared queue may still hold an earlier test's task: the follow gets a queue of its own
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        TextView followers = activity.findViewById(R.id.tvFollowersValueActivityProfile);
        // The follower count text is captured before the tap; a later change in it is taken as the
        // sign that the app has handled the follow reply.
        String before = followers.getText().toString();
        activity.findViewById(R.id.llProfileActionFollowActivityProfile).performClick();
        // The follow is proven on the server: the row under the signed-in user's id in follows
        // must map 501 to true.
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                JSONObject follows = server.state.db.optJSONObject("follows");
                return follows != null && follows.optJSONObject(me.optString("user_id")) != null
                        && follows.optJSONObject(me.optString("user_id")).optBoolean("501");
            }
        });

        // once the follow is confirmed, the liked video of the other creator opens still unfollowed
        AccountTestSupport.waitFor(() -> !before.contentEquals(followers.getText()));
        ((ViewPager2) activity.findViewById(R.id.pagerActivityProfile)).setCurrentItem(1, false);
        // A one-element array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] liked = new RecyclerView[1];
        AccountTestSupport.waitFor(() -> {
            // The liked-videos page is found by its fragment type among the activity's fragments;
            // only a fragment whose view exists has the list.
            for (androidx.fragment.app.Fragment tab : activity.getSupportFragmentManager().getFragments()) {
                if (tab instanceof FavouriteVideosFragment && tab.getView() != null) {
                    liked[0] = tab.getView().findViewById(R.id.recyclerViewFragmentFavouriteVideos);
                }
            }
            return liked[0] != null && liked[0].getChildCount() > 0;
        });
        liked[0].getChildAt(0).findViewById(R.id.llTotalLayoutItemVideo).performClick();
        // Clicking the first liked video starts an activity that carries the list under the mylist
        // extra, and its first entry must be the C002 video seeded above.
        ArrayList<?> opened = (ArrayList<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("mylist");
        assertEquals("C002", ((FeedNewsBeen) opened.get(0)).getContentID());
        assertFalse(((FeedNewsBeen) opened.get(0)).isFollowing());
    }

    @Test
    public void aProfileOpenedByMentionAfterOneByIdShowsAndFollowsTheMentionedUser() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setLoggedOut(false);
        UserPrefs.getInstance().setLoggedIn(true);
        BackendServer server = BackendServer.start();
        // The mentioned user is new on each run, and its user name is m plus that id, which is
        // what the @ text below names.
        String mentioned = "p04m-" + System.nanoTime();
        synchronized (server.state) {
            server.state.table("users").put(mentioned, new JSONObject().put("user_id", mentioned)
                    .put("user_name", "m" + mentioned).put("full_name", "Mentioned One"));
        }
        UserProfileActivity byId = Robolectric.buildActivity(UserProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserProfileActivity.class).putExtra(AppConstants.KEY_CREATOR_ID, "501")).setup().get();
        // A profile opened by id comes first, so the later profile opened by mention must show and
        // follow its own user, not 501.
        AccountTestSupport.waitFor(() -> profileLoaded(byId));
        // a caption's @mention opens the profile by name alone
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("KEY_USERNAME", "@m" + mentioned)
                .putExtra(AppConstants.KEY_SEARCH_TEXT, "@m" + mentioned).putExtra("KEY_MENTION_SEARCH_TYPE", "SEARCH_BY_NAME");
        // This intent carries no creator id, only the @name and the search type, so the user must
        // be found by name; the seeded full name in the header shows that it was.
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tvProfileNameActivityProfile);
        AccountTestSupport.waitFor(() -> "Mentioned One".contentEquals(name.getText()) && profileLoaded(activity));

        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()); // as above
        activity.findViewById(R.id.llProfileActionFollowActivityProfile).performClick();
        // The follow is checked on the server under the mentioned user's id, not under 501.
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                JSONObject follows = server.state.db.optJSONObject("follows");
                return follows != null && follows.optJSONObject(me.optString("user_id")) != null
                        && follows.optJSONObject(me.optString("user_id")).optBoolean(mentioned);
            }
        });
    }

    @Test
    public void theFollowersTabListsWhoFollowsTheCreator() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        String creator = "p04c-" + System.nanoTime();
        synchronized (server.state) {
            // The signed-in user gets a name tied to this creator and a single follows row naming
            // the creator, so the followers tab should list exactly one account.
            me.put("user_name", "fan_of_" + creator);
            server.state.table("users").put(creator, new JSONObject().put("user_id", creator).put("user_name", "c" + creator));
            server.state.table("follows").put(me.getString("user_id"), new JSONObject().put(creator, true));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowersFollowingActivity.class)
                .putExtra("KEY_CREATOR_ID", creator).putExtra("KEY_CREATOR_NAME", "c" + creator).putExtra("KEY_TAB", 0);
        FollowersFollowingActivity activity = Robolectric.buildActivity(FollowersFollowingActivity.class, intent).setup().get();
        AccountTestSupport.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerViewFragmentFollowers);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void aConfirmedBlockIsKeptOnTheServer() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setLoggedIn(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra(AppConstants.KEY_CREATOR_ID, "502");
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tvProfileNameActivityProfile);
        // Any non-empty name will do here; the test only needs the header and the pager in before
        // the menu is used.
        AccountTestSupport.waitFor(() -> name.getText().length() > 0 && profileLoaded(activity));
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()); // as above

        // Blocking takes two dialogs: the options menu offers block, and a second dialog confirms
        // it; getLatestDialog picks up each one in turn.
        activity.findViewById(R.id.ivOptionsMenuProfileActivity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBlockUserProfile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBlockBlockDialogUserProfile).performClick();
        BackendServer server = BackendServer.start();
        // The block counts only once the row under the signed-in user's id in blocks maps 502 to
        // true.
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                JSONObject blocks = server.state.db.optJSONObject("blocks");
                return blocks != null && blocks.optJSONObject(me.optString("user_id")) != null
                        && blocks.optJSONObject(me.optString("user_id")).optBoolean("502");
            }
        });
    }

    @Test
    public void followingAFollowerFoundByKeywordListsEachFollowerOnce() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setLoggedOut(false);
        UserPrefs.getInstance().setLoggedIn(true);
        // alma and bart follow a new creator, so the unfiltered list has 2 rows, and the keyword
        // al keeps only alma's row.
        FollowersFollowingActivity activity = openTab(creatorWith(true, "alma", "bart"), 0);
        assertRows(activity, R.id.recyclerViewFragmentFollowers, 2);
        ((EditText) activity.findViewById(R.id.etSearchFragmentFollowers)).setText("al");
        RecyclerView found = assertRows(activity, R.id.recyclerViewFragmentFollowers, 1);

        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()); // as above
        // measure(0, 0) passes the unspecified spec for both sides. Together with the layout after
        // it, this gives the adapter's first row a view holder that can be clicked.
        found.measure(0, 0);
        found.layout(0, 0, 1080, 1920);
        // The follow must not list anyone twice: afterwards 2 rows is the only count that passes,
        // and a duplicate would make it 3.
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_follower_follow).performClick();
        // the follow clears the keyword and lists the followers again
        assertRows(activity, R.id.recyclerViewFragmentFollowers, 2);
    }

    @Test
    public void aKeywordTypedQuicklyListsOnlyItsMatchesInTheFollowingTab() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        // Here the creator follows alma, alto and bart, so the following tab starts with 3 rows.
        FollowersFollowingActivity activity = openTab(creatorWith(false, "alma", "alto", "bart"), 1);
        assertRows(activity, R.id.recyclerViewFragmentFollowing, 3);
        EditText search = activity.findViewById(R.id.etSearchFragmentFollowing);
        // The second keyword is set with no looper run in between. The keyword a matches all three
        // names (bart has an a), while al matches only alma and alto, so a late answer to a would
        // show 3 rows and fail the check for 2.
        search.setText("a");
        search.setText("al");
        assertRows(activity, R.id.recyclerViewFragmentFollowing, 2);
    }

    @Test
    public void theVideosTabKeepsItsVideosWhenTheScreenIsRecreated() {
        // Two videos, with ids v-1 and v-2, are enough to tell a kept list (2 rows) apart from a
        // lost one (0).
        ArrayList<FeedNewsBeen> videos = new ArrayList<>();
        for (String id : new String[]{"v-1", "v-2"}) {
            videos.add(new FeedNewsBeen("t", "", "", "", "", "", "", true, true, 0, "0", 0, 0, "", "", id, "", "", "",
                    false, false, "", "", false, false, "", "", false, false, true));
        }
        // The tab is hosted alone in a bare FragmentActivity, so nothing else on the screen can
        // refill it after the rebuild.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AllVideosFragment2.newInstance(videos, "501")).commitNow();

        // a rotation: the tab is rebuilt through its empty constructor
        controller.recreate();
        // Idling the main looper lets the recreated fragment finish attaching its views before the
        // grid is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = controller.get().findViewById(R.id.recyclerViewAllVideosAllVideosFragment);
        // A missing adapter counts as 0 rows, so a lost list fails this assertion instead of
        // throwing.
        assertEquals(2, grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount());
    }
}
