/*
 * Drives the home screen under Robolectric against a BackendServer started per test, and checks
 * results in the server's state tables and in UserPrefs. Every test builds the screen through
 * home, which seeds a signed-in user on the server and sets the logged-in flag before the activity
 * exists, so the screen sees that account from its first frame. Server answers arrive
 * asynchronously, so checks that depend on them poll with SignInTestSupport.waitFor. homeFeed
 * finds the feed list by scanning the fragment manager for a HomeFeedFragment that has a view.
 * feedShown waits until that list is bound and has at least one laid-out row.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;

import stubs.server.BackendServer;
import unnamed.HomeFeedFragment;
import unnamed.UserPrefs;

/**
 * C1–C3: the home screen shows the server's feed, the following tab suggests creators and then shows the followed
 * one's videos, a like reaches the server, a guest's camera tab asks to sign up,
 * a report needs a reason and reaches the server, and a member without a gender is asked for it on every seventh
 * launch.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Starts the home screen with no start intent; member decides whether the seeded user gets a
     * user name and counts as logged in.
     */
    private static HomeActivity home(BackendServer server, boolean member) throws Exception {
        return home(server, member, null);
    }

    private static HomeActivity home(BackendServer server, boolean member, Intent start) throws Exception {
        // A member gets a name built from the server's watcher counter, so repeated calls in one
        // run do not share a name; a guest gets an empty name. The gender test seeds its own user
        // without a gender instead of using this helper.
        SignInTestSupport.signedInUser(server, "user_name", member ? "watcher" + server.state.nextId("watcher") : "",
                "interests", "1", "feed_languages", "en", "dob", "01 Jan 2000", "gender", "male");
        // Set after the user is seeded and before the activity is built, so the screen reads the
        // intended state while it sets up.
        UserPrefs.getInstance().setLoggedIn(member);
        Robolectric.setupContentProvider(PicassoProvider.class); // as the process start installs it
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen is already showing; start may be null, as the two-argument overload passes.
        return Robolectric.buildActivity(HomeActivity.class, start).setup().get();
    }

    /**
     * Polls until the list exists, has an adapter and has laid out at least one row, then looks it
     * up again to return it.
     */
    private static RecyclerView feedShown(HomeActivity screen) throws Exception {
        SignInTestSupport.waitFor(() -> {
            RecyclerView feed = homeFeed(screen);
            return feed != null && feed.getAdapter() != null && feed.getChildCount() > 0;
        });
        return homeFeed(screen);
    }

    /**
     * Returns the list of the first HomeFeedFragment that has a view, or null while none is
     * attached; fragments without a view are skipped.
     */
    private static RecyclerView homeFeed(HomeActivity screen) {
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFeedFragment && tab.getView() != null) {
                return tab.getView().findViewById(R.id.recyclerview_1);
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheServersFeed() throws Exception {
        BackendServer server = BackendServer.start();
        RecyclerView feed = feedShown(home(server, true));

        // Only the first laid-out row is read; the test does not fix which video comes first.
        String shown = ((TextView) feed.getChildAt(0).findViewById(R.id.tv_title_video)).getText().toString();
        boolean known = false;
        // Compares the shown title with every video title in the server's videos table; a match
        // with any entry passes.
        for (Iterator<String> ids = server.state.table("videos").keys(); ids.hasNext(); ) {
            // |= keeps known true once any title has matched.
            known |= shown.equals(server.state.table("videos").getJSONObject(ids.next()).optString("title"));
        }
        assertTrue("the first video's title comes from the server: " + shown, known);
    }

    @Test
    public void followingTabSuggestsCreatorsThenShowsTheFollowedCreatorsVideos() throws Exception {
        BackendServer server = BackendServer.start();
        HomeActivity screen = home(server, true);
        String me = UserPrefs.getInstance().getUserId();
        feedShown(screen);
        // The following tab sits outside the fragment's own views, so it is found from the list's
        // root view.
        View tab = homeFeed(screen).getRootView().findViewById(R.id.text_following);

        tab.performClick();
        RecyclerView suggested = homeFeed(screen).getRootView().findViewById(R.id.recyclerViewSuggestedFragmentFollowing);
        // The suggestion list fills asynchronously; the wait covers both the adapter being set and
        // it holding items.
        SignInTestSupport.waitFor(() -> suggested.getAdapter() != null && suggested.getAdapter().getItemCount() > 0);
        // Robolectric does not lay views out on its own; measuring and laying out against a 1080
        // by 1920 frame creates the view holders that findViewHolderForAdapterPosition needs,
        // otherwise it returns null.
        suggested.measure(0, 0);
        suggested.layout(0, 0, 1080, 1920);
        View meena = null;
        // Keeps the row whose user name text matches; if none matches, meena stays null and the
        // click below throws.
        for (int i = 0; i < suggested.getAdapter().getItemCount(); i++) {
            View row = suggested.findViewHolderForAdapterPosition(i).itemView;
            if ("meena_cooks".contentEquals(((TextView) row.findViewById(R.id.tv_follower_user_name)).getText())) {
                meena = row;
            }
        }
        meena.findViewById(R.id.tv_follower_follow).performClick();
        // The follow is stored in the server's follows object keyed by this user's id; the wait
        // ends once that entry marks key 502 true.
        SignInTestSupport.waitFor(() -> {
            JSONObject follows = server.state.db.optJSONObject("follows");
            return follows != null && follows.optJSONObject(me) != null && follows.optJSONObject(me).optBoolean("502");
        });

        // Clicked a second time, now that the follow is stored on the server.
        tab.performClick();
        // Title of the video stored under C002, the one the following feed is expected to show
        // alone.
        String followed = server.state.table("videos").getJSONObject("C002").getString("title");
        // the list is rebuilt when the following feed answers: until then it may still show the earlier one
        SignInTestSupport.waitFor(() -> {
            RecyclerView feed = homeFeed(screen);
            // Item count, child count and title are checked together so a list still holding the
            // earlier rows cannot pass.
            return feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1 && feed.getChildCount() == 1
                    && followed.contentEquals(((TextView) feed.getChildAt(0).findViewById(R.id.tv_title_video)).getText());
        });
        RecyclerView feed = homeFeed(screen);
        assertEquals(1, feed.getAdapter().getItemCount());
        assertEquals(followed, ((TextView) feed.getChildAt(0).findViewById(R.id.tv_title_video)).getText().toString());
    }

    @Test
    public void likingAVideoIsKeptOnTheServer() throws Exception {
        BackendServer server = BackendServer.start();
        HomeActivity screen = home(server, true);
        RecyclerView feed = feedShown(screen);
        String userId = UserPrefs.getInstance().getUserId();

        // fav_video is the like control on the first row; the server keeps likes as a table of
        // entries keyed by id, each an object keyed by the users who liked it.
        feed.getChildAt(0).findViewById(R.id.fav_video).performClick();
        SignInTestSupport.waitFor(() -> likedBy(server, userId) != null);

        assertTrue(likedBy(server, userId) != null);
    }

    /**
     * Returns the id of the first likes entry that has userId as a key, or null if none; any
     * exception while reading the table is rethrown as AssertionError, so callers handle no
     * checked exception.
     */
    private static String likedBy(BackendServer server, String userId) {
        try {
            JSONObject likes = server.state.table("likes");
            for (Iterator<String> ids = likes.keys(); ids.hasNext(); ) {
                String id = ids.next();
                if (likes.getJSONObject(id).has(userId)) {
                    return id;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    @Test
    public void guestsCameraTabOpensTheSignUpPrompt() throws Exception {
        // A guest: empty user name and the logged-in flag false.
        HomeActivity screen = home(BackendServer.start(), false);

        // bottomNavigationView is a static field of HomeActivity; selecting the camera item runs
        // the screen's navigation handling.
        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_camera);

        // getNextStartedActivity removes the intent from Robolectric's queue, so it can be read
        // only once.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignUpPopupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Camera", next.getStringExtra("KEY_SOURCE"));
    }

    @Test
    public void aReportNeedsAReasonAndReachesTheServer() throws Exception {
        BackendServer server = BackendServer.start();
        HomeActivity screen = home(server, true);
        UserPrefs.getInstance().setFlagN(true);
        MyApplication.reportReasons = server.state.table("settings").getJSONArray("report_types"); // as the preferences worker leaves them
        RecyclerView feed = feedShown(screen);
        String shown = ((TextView) feed.getChildAt(0).findViewById(R.id.tv_title_video)).getText().toString();

        // Opens the share dialog; its report entry opens a second dialog, so getLatestDialog is
        // read again after each click.
        feed.getChildAt(0).findViewById(R.id.layout_share_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // Submitting with no reason selected must show the select_a_report toast.
        report.findViewById(R.id.tv_submit_report).performClick();
        assertEquals(screen.getString(R.string.select_a_report), ShadowToast.getTextOfLatestToast());

        RecyclerView reasons = report.findViewById(R.id.recyclerview_reports);
        // Laid out for the same reason as the suggestion list, so the first reason's view holder
        // exists.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1080, 1920);
        // Picks the first reason, which the last checks compare with reportReasons entry 0.
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        report.findViewById(R.id.tv_submit_report).performClick();
        // Reports are kept as a list under reports in the server's db; the wait ends once it holds
        // any entry.
        SignInTestSupport.waitFor(() -> server.state.db.optJSONArray("reports") != null && server.state.db.optJSONArray("reports").length() > 0);
        // The newest report is the last entry; its content_unique_id keys back into the videos
        // table, linking it to the title shown in the first row.
        JSONObject kept = server.state.list("reports").getJSONObject(server.state.list("reports").length() - 1);
        assertEquals(MyApplication.reportReasons.getString(0), kept.getString("report_reason"));
        assertEquals(shown, server.state.table("videos").getJSONObject(kept.getString("content_unique_id")).getString("title"));
    }

    @Test
    public void theSeventhLaunchAsksForTheGenderAndTheChoiceIsKept() throws Exception {
        BackendServer server = BackendServer.start();
        // Seeded without a gender, and the local gender is blanked below as well.
        JSONObject me = SignInTestSupport.signedInUser(server, "user_name", "asked" + server.state.nextId("watcher"),
                "interests", "1", "feed_languages", "en", "dob", "01 Jan 2000");
        UserPrefs.getInstance().setLoggedIn(true);
        UserPrefs.getInstance().setGender("");
        // The count starts at 5: the first launch must raise it to 6 without showing the gender
        // sheet, and the second launch, the seventh counted, shows it.
        UserPrefs.getInstance().setGenderPromptCount(5);
        Robolectric.setupContentProvider(PicassoProvider.class);

        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog latest = ShadowDialog.getLatestDialog();
        // No dialog, or a dialog without the female option, passes, since other dialogs may open
        // at start.
        assertTrue(latest == null || latest.findViewById(R.id.layout_gender_female) == null);
        assertEquals(6, UserPrefs.getInstance().getGenderPromptCount());

        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Chooses female, then presses the update button of the same sheet.
        sheet.findViewById(R.id.layout_gender_female).performClick();
        sheet.findViewById(R.id.llUpdateGenderDialogUpdateGender).performClick();
        // The wait ends once the local gender is Female; me is the record returned by
        // signedInUser, and the check expects the server's write to appear in it.
        SignInTestSupport.waitFor(() -> "Female".equals(UserPrefs.getInstance().getGender()));
        assertEquals("Female", me.getString("gender"));
    }

    /** Tapping the home tab while the home feed shows keeps the feed on screen. */
    @Test
    public void tappingHomeOnHomeKeepsTheFeed() throws Exception {
        HomeActivity screen = home(BackendServer.start(), true);
        feedShown(screen);

        // Selects home while home is already showing; idling the main looper runs any fragment
        // work the selection posted.
        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_home);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The home fragment, looked up by its tag, must be added, not hidden, and still have its
        // feed list.
        Fragment feed = screen.getSupportFragmentManager().findFragmentByTag("tag_frag_home");
        assertTrue(feed != null && feed.isAdded() && !feed.isHidden() && homeFeed(screen) != null);
    }

    /** Opened on the messages tab, a first tap on home shows the feed in place of the messages list. */
    @Test
    public void homeAfterOpeningOnMessagesReplacesTheMessages() throws Exception {
        // The RedirectToActivity extra is what makes the screen open on the messages tab.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("RedirectToActivity", true);
        HomeActivity screen = home(BackendServer.start(), true, start);

        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_home);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Fragment messages = screen.getSupportFragmentManager().findFragmentByTag("tag_frag_activity");
        // Absent, removed or hidden all count as replaced; feedShown then waits for the feed to
        // have rows.
        assertTrue(messages == null || !messages.isAdded() || messages.isHidden());
        feedShown(screen);
    }

    /** An app at the configured minimum version is offered the update and may put it off. */
    @Test
    public void theMinimumVersionMayPutTheUpdateOff() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the in-app defaults give minimum 0 and latest 1
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // With the version code equal to the default minimum, the app is at the minimum and below
        // the latest.
        home(BackendServer.start(), true);

        Dialog[] update = new Dialog[1];
        // Scans every shown dialog for the install title, since other dialogs may also be open;
        // the one-element array carries the match out of the lambda.
        SignInTestSupport.waitFor(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                TextView title = shown.findViewById(R.id.tv_error_title);
                if (title != null && app.getString(R.string.label_version_install_title).contentEquals(title.getText())) {
                    update[0] = shown;
                }
            }
            return update[0] != null;
        });
        // A visible cancel button is what lets the user put the update off.
        assertEquals(View.VISIBLE, update[0].findViewById(R.id.btn_cancel).getVisibility());
    }
}
