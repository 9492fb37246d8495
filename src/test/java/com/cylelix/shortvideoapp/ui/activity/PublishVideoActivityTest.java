package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** G4: editing one's published post: the server's caption fills the form, and the new caption is stored with its hashtags. */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoActivityTest {

    @Test
    public void anEditedCaptionIsStored() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setLoggedIn(true);
        BackendServer server = BackendServer.start();
        JSONObject post;
        synchronized (server.state) {
            post = new JSONObject(server.state.table("videos").getJSONObject("C001").toString())
                    .put("content_unique_id", "C-edit-" + me.getString("user_id"))
                    .put("creator_id", me.getString("user_id")).put("title", "first caption");
            server.state.table("videos").put(post.getString("content_unique_id"), post);
        }
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PublishVideoActivity.class)
                .putExtra("KEY_CONTENT_ID", post.getString("content_unique_id")).putExtra("KEY_POSITION", 0);

        PublishVideoActivity screen = Robolectric.buildActivity(PublishVideoActivity.class, edit).setup().get();
        TextView caption = screen.findViewById(R.id.tv_autocompetetv);
        AccountTestSupport.waitFor(() -> "first caption".contentEquals(caption.getText()));
        caption.setText("better caption #sunrise");
        screen.findViewById(R.id.tv_publish_video).performClick();
        AccountTestSupport.waitFor(screen::isFinishing);

        assertEquals(101, shadowOf(screen).getResultCode());
        synchronized (server.state) {
            assertEquals("better caption #sunrise", post.getString("title"));
            assertEquals("#sunrise", post.getString("hash_tags"));
        }
    }
}
