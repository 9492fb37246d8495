/*
 * Robolectric tests of publishing a post, editing a published post, and taking cover frames, run
 * against the stub backend. The edit test copies a seeded video row, makes the signed-in user its
 * creator, and opens PublishVideoActivity with that content id; the screen fills the caption from
 * the server, and publishing stores the new caption and its hashtag. The export test writes an
 * export's video, cover and meta files, starts the editor's dependencies through Koin, lets the
 * editor's FlowActionHandler start PublishVideoActivity, and publishes. It then runs the
 * UploadService the screen started and polls the server until a video by this user appears. The
 * cover test opens ChooseCoverActivity on a copied clip and checks that the frames are taken and
 * written to the cache.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.service.UploadService;
import com.cylelix.videoeditor.FenriroSdkBootstrap;
import com.fenriro.sdk.ve.flow.FlowActionHandler;
import com.fenriro.sdk.veui.ui.ExportResult;
import com.fenriro.sdk.veui.ui.ExportedVideo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/**
 * G1/G4: the editor's finished export opens this screen, which publishes it; editing one's published post: the
 * server's caption fills the form, and the new caption is stored with its hashtags.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoActivityTest {

    @Test
    public void anEditedCaptionIsStored() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setLoggedIn(true);
        BackendServer server = BackendServer.start();
        JSONObject post;
        synchronized (server.state) {
            // Parsing the row's string form yields a separate object, so the seeded "C001" row
            // stays unchanged; a content id built from the user id keeps the copy apart from it.
            post = new JSONObject(server.state.table("videos").getJSONObject("C001").toString())
                    .put("content_unique_id", "C-edit-" + me.getString("user_id"))
                    .put("dynamic_link", "https://www.videoapp.example/download/C-edit-" + me.getString("user_id"))
                    .put("creator_id", me.getString("user_id")).put("title", "first caption").put("privacy", "private");
            // post is the object put into the table, so the later checks read what the server
            // wrote into it.
            server.state.table("videos").put(post.getString("content_unique_id"), post);
        }
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PublishVideoActivity.class)
                .putExtra("KEY_CONTENT_ID", post.getString("content_unique_id")).putExtra("KEY_POSITION", 0);

        PublishVideoActivity screen = Robolectric.buildActivity(PublishVideoActivity.class, edit).setup().get();
        TextView caption = screen.findViewById(R.id.tv_autocompetetv);
        // Waiting for the loaded caption makes sure the form was filled from the server before the
        // test types over it.
        AccountTestSupport.waitFor(() -> "first caption".contentEquals(caption.getText()));
        caption.setText("better caption #sunrise");
        screen.findViewById(R.id.tv_publish_video).performClick();
        AccountTestSupport.waitFor(screen::isFinishing);

        assertEquals(101, shadowOf(screen).getResultCode());
        synchronized (server.state) {
            assertEquals("better caption #sunrise", post.getString("title"));
            // The hashtags are drawn from the caption, so "better caption #sunrise" gives
            // "#sunrise".
            assertEquals("#sunrise", post.getString("hash_tags"));
            // the privacy, untouched, stays as it was
            assertEquals("private", post.getString("privacy"));
        }
    }

    @Test
    public void theEditorsExportOpensHereAndIsPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject me = AccountTestSupport.signIn(app);
        UserPrefs.getInstance().setLoggedIn(true);
        BackendServer server = BackendServer.start();
        // what an export leaves in the editor's export folder: the video, its cover and the session (meta) file
        File video = new File(app.getFilesDir(), "export_video-1.mp4");
        try (InputStream in = getClass().getResourceAsStream("/media/clip_a.mp4")) {
            Files.copy(in, video.toPath());
        }
        File cover = new File(app.getFilesDir(), "export_preview-1.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File meta = new File(app.getFilesDir(), "export_meta-1.txt");
        // The meta file names the sound by a source URI ending in S101.mp3, and the published post
        // is later expected to carry sound_id "S101".
        Files.write(meta.toPath(), "{\"musicOnVideo\":[{\"source_uri\":\"file:///sounds/S101.mp3\",\"source_title\":\"Morning Raga\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        // One exported video of 64 by 64 with a duration of 2000, plus the cover and meta URIs,
        // makes up the successful export the handler receives.
        ExportResult.Success success = new ExportResult.Success("Export finished successfully!",
                Collections.singletonList(new ExportedVideo(Uri.fromFile(video), 64, 64, Uri.EMPTY, Uri.EMPTY, 2000)),
                Uri.fromFile(cover), Uri.fromFile(meta), null);
        // Any running Koin context is stopped first, so the editor's dependencies are registered
        // in a fresh one.
        DefaultContextExtKt.stopKoin();
        FenriroSdkBootstrap.initDependencies(app);
        // A plain AppCompatActivity is the activity the handler navigates from; the intent it then
        // starts is the one that opens the publish screen.
        AppCompatActivity editor = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        KoinJavaComponent.<FlowActionHandler>get(FlowActionHandler.class).navigateTo(editor, success);

        PublishVideoActivity screen = Robolectric.buildActivity(PublishVideoActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        ((TextView) screen.findViewById(R.id.tv_autocompetetv)).setText("my first clip");
        screen.findViewById(R.id.tv_publish_video).performClick();
        AccountTestSupport.waitFor(screen::isFinishing);
        // Robolectric does not run started services by itself, so the service is built from the
        // intent the screen started and given one start command with startId 1.
        Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        JSONObject post = null;
        // The poll runs for up to 20 seconds at 20 ms steps and idles the main looper each time so
        // that posted callbacks run. It takes a row whose creator_id is this user's id; with
        // several matches, the last one in key order wins.
        for (long end = System.currentTimeMillis() + 20000; post == null; Thread.sleep(20)) {
            assertTrue("the post was not published in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (server.state) {
                for (String id : server.state.table("videos").keySet()) {
                    JSONObject row = server.state.table("videos").getJSONObject(id);
                    post = me.getString("user_id").equals(row.optString("creator_id")) ? row : post;
                }
            }
        }
        assertEquals("my first clip", post.getString("title"));
        assertEquals("S101", post.getString("sound_id"));
        // Fetching video_file and comparing the bytes shows that the uploaded video is the
        // exported file unchanged.
        try (InputStream in = new URL(post.getString("video_file")).openStream()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
    }

    /** The cover chooser takes its frames while the screen stays free, then shows them. */
    @Test
    public void theCoverChooserTakesItsFramesWhileTheScreenStaysFree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountTestSupport.signIn(app);
        try (InputStream in = getClass().getResourceAsStream("/media/clip_a.mp4")) {
            // REPLACE_EXISTING lets the copy succeed when the clip is already in the export
            // folder.
            Files.copy(in, new File(app.getExternalFilesDir("export"), "clip_a.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent open = new Intent(app, ChooseCoverActivity.class).putExtra("fileName", "clip_a.mp4")
                .putExtra("videoDownloadURL", "clip_a.mp4").putExtra("draftOrNotPublished", "notpublished");
        ActivityController<ChooseCoverActivity> controller = Robolectric.buildActivity(ChooseCoverActivity.class, open).setup();
        View progress = controller.get().findViewById(R.id.llProgressForCoverChooseCoverActivity);
        View done = controller.get().findViewById(R.id.tvDoneChooseCoverActivity);

        // Focus is given explicitly, and the progress view must still be visible right after, so
        // frame taking has not finished inside that call.
        controller.windowFocusChanged(true);
        assertEquals(View.VISIBLE, progress.getVisibility()); // the frames are still being taken
        AccountTestSupport.waitFor(() -> progress.getVisibility() == View.GONE && done.isEnabled());
        // The first frame must have been written to the external cache as a non-empty file.
        assertTrue(new File(app.getExternalCacheDir(), "coverframe1.png").length() > 0);
    }
}
