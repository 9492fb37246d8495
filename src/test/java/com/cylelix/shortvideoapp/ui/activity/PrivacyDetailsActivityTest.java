/*
 * Robolectric test of the blocked-accounts list on the privacy details screen, run against the
 * stub backend. Holding the server.state lock, it seeds a second user, a "blocks" entry marking
 * that user as blocked by the signed-in one, and a full privacy row, and then opens
 * PrivacyDetailsActivity with extras for the blocked-accounts view. It waits until the list's
 * adapter holds exactly one row, clicks that row's button, waits for the list to empty, and
 * finally checks that the server's blocks entry no longer has the blocked id.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** F6: the blocked accounts list shows whom the user blocked, and unblocking one removes it on the server and from the list. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDetailsActivityTest {

    @Test
    public void unblocksABlockedAccount() throws Exception {
        String userId = AccountTestSupport.signIn(RuntimeEnvironment.getApplication()).getString("user_id");
        BackendServer server = BackendServer.start();
        // Prefixing the signed-in id gives a blocked-user id tied to this user.
        String blocked = "blocked-" + userId;
        synchronized (server.state) {
            server.state.table("users").put(blocked, new JSONObject().put("user_id", blocked)
                    .put("user_name", "noisy_one").put("full_name", "Noisy One").put("user_pic", ""));
            // The "blocks" table maps a blocker's id to an object whose keys are the blocked ids;
            // the final check looks for that key's removal.
            server.state.table("blocks").put(userId, new JSONObject().put(blocked, true));
            server.state.table("privacy").put(userId, new JSONObject().put("private_account", false)
                    .put("suggest_account_to_others", true).put("personalized_ads", true).put("download_videos", "On")
                    .put("direct_messages_allowed", "Everyone").put("duet_videos_allowed", "Everyone")
                    .put("react_videos_allowed", "Everyone").put("view_liked_videos_allowed", "Everyone")
                    .put("comment_videos_allowed", "Everyone").put("filter_spam_comments", true).put("filter_keywords", false));
        }
        // All extras are strings, the two flags included, and they match the seeded row's
        // private_account false and suggest_account_to_others true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyDetailsActivity.class)
                .putExtra("ActivityTitle", "BlockedAccounts").putExtra("isPrivate", "false").putExtra("isSuggestToOthers", "true");
        PrivacyDetailsActivity activity = Robolectric.buildActivity(PrivacyDetailsActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recyclerViewBlockedAccountsPrivacyDetails);
        // The adapter can still be null before the data arrives, so both conditions are checked.
        AccountTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates view holders only once it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null before that; the 1080 by 1920 bounds leave
        // room for row 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_follower_follow).performClick();

        // The list empties only after the unblock reply, so the server's table can then be checked
        // directly.
        AccountTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        synchronized (server.state) {
            assertFalse(server.state.table("blocks").getJSONObject(userId).has(blocked));
        }
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
