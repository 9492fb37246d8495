package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** C6: the full-screen list opened on a video (a shared or tapped content id) starts with that video from the server. */
@RunWith(RobolectricTestRunner.class)
public class VideosFeedActivityTest {

    @Test
    public void theAskedVideoComesFirst() throws Exception {
        BackendServer server = BackendServer.start();
        P02TestSupport.signedInUser(server, "user_name", "fullscreen" + server.state.nextId("viewer"),
                "interests", "1", "feed_languages", "en", "dob", "01 Jan 2000");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideosFeedActivity.class).putExtra("Key_contentid", "C002");

        VideosFeedActivity screen = Robolectric.buildActivity(VideosFeedActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_1);
        P02TestSupport.waitFor(() -> list.getChildCount() > 0);

        String expected = server.state.table("videos").getJSONObject("C002").getString("title");
        assertEquals(expected, ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_video)).getText().toString());
    }
}
