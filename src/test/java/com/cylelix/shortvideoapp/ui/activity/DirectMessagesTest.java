/*
 * Has one user start a chat with a follower, then checks that both users find it in their
 * messages. The signed-in user is switched by rewriting the user id in UserPrefs, and each
 * messages screen is built fresh so it loads for whoever is set at that moment. Lists are laid out
 * by hand so their first row has a view holder to tap. The room id and receiver names in the
 * started intents show that both sides reach the same room.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.ui.chat.RoomActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** E4: a new chat with a follower opens a room that both people then find in their messages. */
@RunWith(RobolectricTestRunner.class)
public class DirectMessagesTest {

    /**
     * measure(0, 0) passes two UNSPECIFIED specs, and layout then fixes the list at 1080×1920.
     * Without this pass the list makes no view holders and findViewHolderForAdapterPosition(0)
     * returns null.
     */
    private static RecyclerView laidOut(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView_all_activities);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The messages screen of whoever is signed in: its one conversation, tapped, opens this room. */
    private static Intent onlyConversationOpens() throws Exception {
        DirectMessagesActivity messages = Robolectric.buildActivity(DirectMessagesActivity.class).setup().get();
        AccountTestSupport.waitFor(() -> ((RecyclerView) messages.findViewById(R.id.recyclerView_all_activities)).getAdapter() != null);
        RecyclerView list = laidOut(messages);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(messages).getNextStartedActivity();
    }

    @Test
    public void aChatWithAFollowerIsFoundByBoth() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        String myId = me.getString("user_id");
        // This full name is what the other user should later see as the receiver's name.
        UserPrefs.getInstance().setFullName("Mira Rao");
        String bobId = "bob-" + System.nanoTime();
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            server.state.table("users").put(bobId, new JSONObject().put("user_id", bobId).put("user_name", "bob").put("full_name", "Bob Das"));
            // The other user follows the signed-in user, and that is why they appear in the
            // followers picker.
            server.state.table("follows").put(bobId, new JSONObject().put(myId, true));
        }

        DirectMessagesActivity empty = Robolectric.buildActivity(DirectMessagesActivity.class).setup().get();
        // The control at the right end of the empty messages screen opens the followers picker.
        empty.findViewById(R.id.layout_right_end).performClick();
        Intent pick = shadowOf(empty).getNextStartedActivity();
        ChatFollowingActivity followers = Robolectric.buildActivity(ChatFollowingActivity.class, pick).setup().get();
        AccountTestSupport.waitFor(() -> ((RecyclerView) followers.findViewById(R.id.recyclerView_all_activities)).getAdapter() != null);
        laidOut(followers).findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent room = shadowOf(followers).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        // The room id is the starter's id, an underscore, then the follower's id. Ids "A" and "B"
        // give "A_B".
        assertEquals(myId + "_" + bobId, room.getStringExtra("INTENT_EXTRA_ROOMID"));
        assertEquals("Bob Das", room.getStringExtra("INTENT_EXTRA_RECIVERNAME"));

        Intent mine = onlyConversationOpens();
        assertEquals(myId + "_" + bobId, mine.getStringExtra("INTENT_EXTRA_ROOMID"));
        assertEquals("Bob Das", mine.getStringExtra("INTENT_EXTRA_RECIVERNAME"));

        // Only the user id is switched, so the next messages screen loads the other user's
        // conversations.
        UserPrefs.getInstance().setUserId(bobId);
        Intent bobs = onlyConversationOpens();
        assertEquals(myId + "_" + bobId, bobs.getStringExtra("INTENT_EXTRA_ROOMID"));
        // Seen from the other side, the receiver is the starter, whose full name was set before
        // the chat began.
        assertEquals("Mira Rao", bobs.getStringExtra("INTENT_EXTRA_RECIVERNAME"));
    }
}
