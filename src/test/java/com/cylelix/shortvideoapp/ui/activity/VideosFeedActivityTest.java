package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.BuildConfig;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.service.UploadService;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import stubs.server.BackendServer;
import unnamed.CylelixAppConstants;
import unnamed.TrackData;
import unnamed.UserPrefs;

/** C6: the full-screen list opened on a video (a shared or tapped content id) starts with that video from the server, and the original sound of a video published without one goes to the camera. */
@RunWith(RobolectricTestRunner.class)
public class VideosFeedActivityTest {

    @Test
    public void theAskedVideoComesFirst() throws Exception {
        BackendServer server = BackendServer.start();
        SignInTestSupport.signedInUser(server, "user_name", "fullscreen" + server.state.nextId("viewer"),
                "interests", "1", "feed_languages", "en", "dob", "01 Jan 2000");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideosFeedActivity.class).putExtra("Key_contentid", "C002");

        VideosFeedActivity screen = Robolectric.buildActivity(VideosFeedActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_1);
        SignInTestSupport.waitFor(() -> list.getChildCount() > 0);

        String expected = server.state.table("videos").getJSONObject("C002").getString("title");
        assertEquals(expected, ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_video)).getText().toString());
    }

    /** Following the creator of one video leaves the videos of other creators on Follow. */
    @Test
    @SuppressWarnings("unchecked")
    public void followingOneCreatorLeavesOtherCreatorsUnfollowed() throws Exception {
        BackendServer server = BackendServer.start();
        SignInTestSupport.signedInUser(server, "user_name", "fan" + server.state.nextId("viewer"),
                "interests", "1", "feed_languages", "en", "dob", "01 Jan 2000");
        UserPrefs.getInstance().setLoggedIn(true);
        ArrayList<FeedNewsBeen> handed = new ArrayList<>(); // a list of several creators, as a liked-videos tab hands over
        for (String[] video : new String[][]{{"C002", "502"}, {"C001", "501"}}) {
            handed.add(new FeedNewsBeen("t", "", "", "", "", "", "", true, true, 0, "0", 0, 0, "", "media/" + video[0] + ".mp4", video[0], "", "", "",
                    false, false, video[1], "", false, false, "", "", false, false, true));
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideosFeedActivity.class).putExtra("Key_type", "MY_LIKES")
                .putExtra("mylist", handed).putExtra("Key_Position", 0);
        VideosFeedActivity screen = Robolectric.buildActivity(VideosFeedActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_1);
        SignInTestSupport.waitFor(() -> list.getChildCount() > 0);

        VideosFeedActivity.followChanged = false;
        list.getChildAt(0).findViewById(R.id.tv_follow_creator).performClick(); // 502's video
        SignInTestSupport.waitFor(() -> VideosFeedActivity.followChanged);

        java.lang.reflect.Field rows = list.getAdapter().getClass().getDeclaredField("videos");
        rows.setAccessible(true);
        FeedNewsBeen next = ((java.util.List<FeedNewsBeen>) rows.get(list.getAdapter())).get(1); // the next row, 501's C001
        assertEquals("501", next.getCreatorID());
        assertFalse(next.isFollowing()); // what its row's label shows
    }

    /** Videos published without a sound get a sound each, whose page lists the video and hands its audio to the camera; a picked one stays. */
    @Test
    public void aPublishedVideosOriginalSoundReachesTheCamera() throws Exception {
        BackendServer server = BackendServer.start();
        String poster = "soundfan" + server.state.nextId("viewer");
        JSONObject me = SignInTestSupport.signedInUser(server, "user_name", poster,
                "interests", "1", "feed_languages", "en", "dob", "01 Jan 2000");
        UserPrefs.getInstance().setLoggedIn(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject first = publish(me, "first", "");
        JSONObject second = publish(me, "second", "");
        String sound = first.getString("sound_id");
        assertEquals(sound, first.getString("original_sound_id"));
        assertNotEquals(sound, second.getString("sound_id"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideosFeedActivity.class)
                .putExtra("Key_contentid", first.getString("content_unique_id"));
        VideosFeedActivity screen = Robolectric.buildActivity(VideosFeedActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_1);
        SignInTestSupport.waitFor(() -> list.getChildCount() > 0);

        list.getChildAt(0).findViewById(R.id.layout_sound).performClick();
        SoundActivity page = Robolectric.buildActivity(SoundActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView name = page.findViewById(R.id.tvIndividualSoundArtistActivitySound);
        RecyclerView grid = page.findViewById(R.id.recyclerViewAllSoundsSoundActivity);
        SignInTestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals("original sound - " + poster, name.getText().toString());
        assertEquals(1, grid.getAdapter().getItemCount());
        try (InputStream in = new URL(BuildConfig.BASE_URL + server.state.table("sounds").getJSONObject(sound).getString("audio_file")).openStream()) {
            assertEquals("ID3", new String(in.readNBytes(3), StandardCharsets.US_ASCII)); // the clip's audio track as mp3
        }
        // the platform's extractor reads the downloaded video's audio track (the shadow knows a file by its path)
        File video = new File(page.getExternalCacheDir(), CylelixAppConstants.originalVideoName + ".mp4");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[] {1, 2, 3, 4});
        page.findViewById(R.id.rlUseSoundActivitySound).performClick();
        SignInTestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);

        TrackData track = shadowOf(page).getNextStartedActivity().getParcelableExtra("EXTRA_AUDIO_TRACK_DATA");
        assertTrue(new File(track.getLocalUri().getPath()).length() > 0);
        JSONObject other = SignInTestSupport.signedInUser(server, "user_name", "other" + poster);
        JSONObject withPicked = publish(other, "third", sound); // another's video made with that sound, as the editor publishes it
        assertEquals(sound, withPicked.getString("original_sound_id"));
        assertEquals("original sound - " + poster, withPicked.getString("sound_name"));
    }

    /** Uploads a clip with a sound track through the app's upload service and waits for the published post. */
    private static JSONObject publish(JSONObject me, String title, String originalSoundId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getCacheDir(), title + System.nanoTime() + ".mp4");
        try (InputStream in = VideosFeedActivityTest.class.getResourceAsStream("/media/clip_a.mp4")) {
            Files.copy(in, clip.toPath());
        }
        Intent upload = new Intent(app, UploadService.class).putExtra("KEY_FILE", new ArrayList<>(Collections.singletonList(clip)))
                .putExtra("KEY_TITLE", title).putExtra("KEY_SOUND_ID", "").putExtra("KEY_ORIGINAL_SOUND_ID", originalSoundId)
                .putExtra("KEY_DURATION", 2).putExtra("KEY_PUBLISH_TYPE", "published").putExtra("KEY_WATCH_TYPE", "public")
                .putExtra("KEY_VIDEO_FILE_NAME", clip.getName()).putExtra("KEY_VIDEO_URI", Uri.fromFile(clip).toString())
                .putExtra("KEY_CLICKED_POSITION", -1);
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        BackendServer server = BackendServer.start();
        JSONObject[] post = new JSONObject[1];
        SignInTestSupport.waitFor(() -> {
            synchronized (server.state) {
                JSONObject videos = server.state.db.optJSONObject("videos");
                for (String id : videos.keySet()) {
                    JSONObject row = videos.optJSONObject(id);
                    post[0] = me.optString("user_id").equals(row.optString("creator_id")) && title.equals(row.optString("title")) ? row : post[0];
                }
                return post[0] != null;
            }
        });
        return post[0];
    }
}
