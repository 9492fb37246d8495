/*
 * Opens the inbox's list screen with the KEY_TYPE extra set to "comments" or "followers", after
 * seeding the backend replacement's tables under its state lock. Each test then waits until the
 * list holds exactly one row. Row keys end in the signed-in user's id, so rows from other tests on
 * the same server stay apart.
 */
package com.cylelix.shortvideoapp.ui.activity;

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
import stubs.server.VideoRows;

/** E3: the inbox's comments list shows who commented on the user's videos, and not comments on others' videos; the followers list who follows. */
@RunWith(RobolectricTestRunner.class)
public class AllActivitiesActivityTest {

    @Test
    public void theCommentsListShowsCommentsOnTheUsersVideos() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        String id = me.getString("user_id");
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // The video's id is "V" plus the user id, and VideoRows.video gives it the user as
            // owner. Its thumbnail is set to an empty string.
            server.state.table("videos").put("V" + id, VideoRows.video("V" + id, id).put("thumb_image", ""));
            // The first comment points at the user's own video by content_unique_id. The second
            // points at another content id, and the test expects it to be left out.
            server.state.table("comments").put("c1" + id, new JSONObject().put("content_unique_id", "V" + id)
                    .put("user_id", "501").put("comment", "nice one"));
            server.state.table("comments").put("c2" + id, new JSONObject().put("content_unique_id", "C002")
                    .put("user_id", "501").put("comment", "not on my video"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllActivitiesActivity.class).putExtra("KEY_TYPE", "comments");
        AllActivitiesActivity activity = Robolectric.buildActivity(AllActivitiesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_all_activities);
        // Exactly one row means the comment on the user's video is listed and the comment on the
        // other content is not.
        AccountTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theFollowersListShowsWhoFollowsTheUser() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // A follows row is keyed by the follower, and its object holds the followed user's id
            // set to true. This row therefore says the new user follows the signed-in user.
            server.state.table("follows").put("fan-" + me.getString("user_id"), new JSONObject().put(me.getString("user_id"), true));
            // The follower also gets a users row, so the list has a name and user name to show.
            server.state.table("users").put("fan-" + me.getString("user_id"), new JSONObject().put("user_id", "fan-" + me.getString("user_id"))
                    .put("user_name", "fan_of_mine").put("full_name", "Fan"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllActivitiesActivity.class).putExtra("KEY_TYPE", "followers");
        AllActivitiesActivity activity = Robolectric.buildActivity(AllActivitiesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_all_activities);
        // The wait passes at exactly one row, the single follower seeded above.
        AccountTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }
}
