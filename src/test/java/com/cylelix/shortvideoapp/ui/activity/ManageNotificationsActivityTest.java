/*
 * Seeds the server's notification_settings for the signed-in user with every flag on except
 * notify_likes, opens the settings screen and waits until UserPrefs holds the fetched likes value.
 * It then flips two switches and presses back, which must write the new flags to the server,
 * update the local preferences and finish the activity. Server state is read and written only
 * while holding its lock.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;
import org.robolectric.RuntimeEnvironment;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** F7: the notification switches show the server's flags, and leaving the screen saves them. */
@RunWith(RobolectricTestRunner.class)
public class ManageNotificationsActivityTest {

    @Test
    public void showsAndSavesTheFlags() throws Exception {
        JSONObject user = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        String userId = user.getString("user_id");
        JSONObject saved = new JSONObject();
        for (String flag : new String[]{"enable_push_notifications", "notify_likes", "notify_comments",
                "notify_followers", "notify_mentions", "notify_direct_messages", "notify_videos_followed",
                "notify_videos_suggestions"}) {
            // Every flag true except notify_likes, so the two switches checked below start in
            // opposite states.
            saved.put(flag, !flag.equals("notify_likes"));
        }
        synchronized (server.state) {
            server.state.table("notification_settings").put(userId, saved);
        }
        // Blanked so the wait below ends only after the fetched value has been written.
        UserPrefs.getInstance().setLikesNotifications("");

        ManageNotificationsActivity activity = Robolectric.buildActivity(ManageNotificationsActivity.class).setup().get();
        // Preferences hold these flags as the strings "true" and "false".
        AccountTestSupport.waitFor(() -> "false".equals(UserPrefs.getInstance().getLikesNotifications()));
        SwitchCompat likes = activity.findViewById(R.id.push_likes_switch);
        SwitchCompat comments = activity.findViewById(R.id.push_comments_switch);
        assertFalse(likes.isChecked());
        assertTrue(comments.isChecked());

        // Comments goes off and likes on, the reverse of the seeded values, so a saved change
        // shows for both.
        comments.setChecked(false);
        likes.setChecked(true);
        activity.findViewById(R.id.back_arrow_layout).performClick();
        // Waiting on the comments preference marks the save as done before the server table is
        // read.
        AccountTestSupport.waitFor(() -> "false".equals(UserPrefs.getInstance().getCommentsNotifications()));
        synchronized (server.state) {
            JSONObject now = server.state.table("notification_settings").getJSONObject(userId);
            assertFalse(now.getBoolean("notify_comments"));
            assertTrue(now.getBoolean("notify_likes"));
        }
        assertEquals("true", UserPrefs.getInstance().getLikesNotifications());
        // Pressing back must also finish the screen.
        assertTrue(activity.isFinishing());
    }
}
