package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaFormat;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubs.server.BackendServer;
import unnamed.CylelixAppConstants;
import unnamed.TrackData;
import unnamed.UserPrefs;

/** C6: the full-screen list opened on a video (a shared or tapped content id) starts with that video from the server, and its original sound goes to the camera. */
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

    @Test
    public void anOriginalSoundsAudioReachesTheCamera() throws Exception {
        BackendServer server = BackendServer.start();
        P02TestSupport.signedInUser(server, "user_name", "soundfan" + server.state.nextId("viewer"),
                "interests", "1", "feed_languages", "en", "dob", "01 Jan 2000");
        UserPrefs.getInstance().setLoggedIn(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideosFeedActivity.class).putExtra("Key_contentid", "C002");
        VideosFeedActivity screen = Robolectric.buildActivity(VideosFeedActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_1);
        P02TestSupport.waitFor(() -> list.getChildCount() > 0);

        list.getChildAt(0).findViewById(R.id.layout_sound).performClick();
        SoundActivity page = Robolectric.buildActivity(SoundActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // the platform's extractor reads the downloaded video's audio track (the shadow knows a file by its path)
        File video = new File(page.getExternalCacheDir(), CylelixAppConstants.originalVideoName + ".mp4");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[] {1, 2, 3, 4});
        page.findViewById(R.id.rlUseSoundActivitySound).performClick();
        P02TestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);

        TrackData track = shadowOf(page).getNextStartedActivity().getParcelableExtra("EXTRA_AUDIO_TRACK_DATA");
        assertTrue(new File(track.getLocalUri().getPath()).length() > 0);
    }
}
