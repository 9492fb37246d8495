/*
 * Robolectric tests that drive the privacy screen against the in-process stub backend and check
 * both what it shows and what it stores. Each test signs a user in, starts BackendServer, builds
 * PrivacyActivity and waits for the content layout to turn visible, which is the tests' signal
 * that loading is done. The stored helper reads the user's row from the server's "privacy" table
 * while holding the server.state lock, the same lock the tests take when they seed rows. One test
 * starts with no row and expects the defaults to be written, then a switch change to be written;
 * the other seeds a full row and expects it to be shown and left as it was.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** F6: the privacy screen shows the stored settings, saves the defaults on a first visit and saves a switch. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /**
     * Yields null, not an exception, when the table has no entry for userId, because optJSONObject
     * is used; callers that chain getBoolean then fail with a NullPointerException.
     */
    private static JSONObject stored(BackendServer server, String userId) throws Exception {
        synchronized (server.state) {
            return server.state.table("privacy").optJSONObject(userId);
        }
    }

    @Test
    public void firstVisitSavesTheDefaultsAndASwitchIsSaved() throws Exception {
        String userId = AccountTestSupport.signIn(RuntimeEnvironment.getApplication()).getString("user_id");
        BackendServer server = BackendServer.start();

        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        View content = activity.findViewById(R.id.llTotalLayoutActivityPrivacy);
        // The defaults are read once with no polling, so the test needs them saved by the time the
        // content is visible.
        AccountTestSupport.waitFor(() -> content.getVisibility() == View.VISIBLE);
        JSONObject defaults = stored(server, userId);
        assertFalse(defaults.getBoolean("private_account"));
        assertTrue(defaults.getBoolean("suggest_account_to_others"));
        assertEquals("Everyone", defaults.getString("download_videos"));

        Switch privateAccount = activity.findViewById(R.id.switchPrivateAccount);
        assertFalse(privateAccount.isChecked());
        // The save happens asynchronously, so the stored row is polled until private_account turns
        // true; getBoolean throws the checked JSONException, which is wrapped in AssertionError so
        // it shows up as a test failure.
        privateAccount.setChecked(true);
        AccountTestSupport.waitFor(() -> {
            try {
                return stored(server, userId).getBoolean("private_account");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Saving one switch must keep the other stored fields, so suggest_account_to_others still
        // holds its default of true.
        assertTrue(stored(server, userId).getBoolean("suggest_account_to_others"));
    }

    @Test
    public void storedSettingsAreShown() throws Exception {
        String userId = AccountTestSupport.signIn(RuntimeEnvironment.getApplication()).getString("user_id");
        BackendServer server = BackendServer.start();
        // Each value the test later checks differs from the defaults of the other test (private
        // true, suggest false, download "Off"), so the assertions only pass if the screen reads
        // this row.
        JSONObject record = new JSONObject().put("private_account", true).put("suggest_account_to_others", false)
                .put("personalized_ads", true).put("download_videos", "Off").put("direct_messages_allowed", "Friends")
                .put("duet_videos_allowed", "No one").put("react_videos_allowed", "Everyone")
                .put("view_liked_videos_allowed", "Only me").put("comment_videos_allowed", "Friends")
                .put("filter_spam_comments", true).put("filter_keywords", false);
        // The row is seeded before the activity is built, so the screen's first load already finds
        // it.
        synchronized (server.state) {
            server.state.table("privacy").put(userId, record);
        }

        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        View content = activity.findViewById(R.id.llTotalLayoutActivityPrivacy);
        AccountTestSupport.waitFor(() -> content.getVisibility() == View.VISIBLE);
        assertTrue(((Switch) activity.findViewById(R.id.switchPrivateAccount)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switchSuggestAccount)).isChecked());
        // "Off" appears in the record only as download_videos, so the first answer field is
        // expected to show that setting.
        assertEquals("Off", ((TextView) activity.findViewById(R.id.tvSafetyOneAnswer)).getText().toString());
        assertEquals("Friends", ((TextView) activity.findViewById(R.id.tvSafetyTwoAnswer)).getText().toString());
        // Showing the stored record sends nothing back.
        assertEquals(record.toString(), stored(server, userId).toString());
    }
}
