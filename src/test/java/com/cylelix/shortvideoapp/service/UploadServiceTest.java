/*
 * Seeds the stub backend with a user and an access token, stores both in UserPrefs, writes a
 * random file just over 2 MiB, and starts UploadService with an intent carrying that file and the
 * post's fields. It then polls the backend's videos table for a record whose creator is that user.
 * Finally it checks the record's title, the hashtags, the genre, and that the file served at the
 * record's URL matches the bytes sent.
 */
package com.cylelix.shortvideoapp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cylelix.shortvideoapp.BuildConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** A5/G4: the service uploads the exported video over tus in 1 MiB chunks, then publishes it for the signed-in user with the caption's hashtags and the chosen genre. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    @Test
    public void uploadsOverTusAndPublishesThePost() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        // The nanoTime suffix keeps this user apart from records other runs may have left in the
        // backend, which the creator_id search would otherwise find.
        String userId = "upload-" + System.nanoTime();
        synchronized (server.state) {
            server.state.table("users").put(userId, new JSONObject().put("user_id", userId).put("user_name", "maker"));
            server.state.table("tokens").put("token-" + userId, userId);
        }
        UserPrefs.initializeInstance(app);
        UserPrefs.getInstance().setUserId(userId);
        UserPrefs.getInstance().setAccessToken("token-" + userId);

        // 2 × 1,048,576 + 12,345 = 2,109,497 bytes: two full 1 MiB chunks and a 12,345-byte tail,
        // so a final partial chunk is sent too; the fixed seed 7 makes the content repeatable.
        byte[] bytes = new byte[2 * 1024 * 1024 + 12345];
        new Random(7).nextBytes(bytes);
        File video = new File(app.getCacheDir(), "export-" + System.nanoTime() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        ArrayList<File> files = new ArrayList<>();
        files.add(video);
        Intent intent = new Intent(app, UploadService.class)
                .putExtra("KEY_ID", "").putExtra("KEY_FILE", files).putExtra("KEY_TITLE", "Sunset #beach")
                .putExtra("KEY_ETITLE", "").putExtra("KEY_DESC", "").putExtra("KEY_HASHTAGS", "")
                .putExtra("KEY_MENTIONS", "").putExtra("KEY_SOUND_ID", "S001").putExtra("KEY_GENRE_ID", "dance")
                .putExtra("KEY_DURATION", 12).putExtra("KEY_ALLOW_COMMENTS", true)
                .putExtra("KEY_PUBLISH_TYPE", "published").putExtra("KEY_WATCH_TYPE", "public")
                .putExtra("KEY_VIDEO_FILE_NAME", video.getName()).putExtra("KEY_ORIGINAL_SOUND_ID", "S001")
                .putExtra("KEY_IMAGE_PATH", "").putExtra("KEY_SELECTED_IMAGE_TYPE", "gallery")
                .putExtra("KEY_VIDEO_URI", Uri.fromFile(video).toString()).putExtra("KEY_CLICKED_POSITION", -1);

        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);

        JSONObject post = null;
        long end = System.currentTimeMillis() + 20000;
        // Each pass runs pending main-looper tasks, sleeps 20 ms and scans the table under the
        // state lock; the 20-second deadline fails the test instead of looping forever, and if
        // several records match, the last one scanned is kept.
        while (post == null) {
            assertTrue("the post was not published in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            synchronized (server.state) {
                JSONObject videos = server.state.table("videos");
                for (String id : videos.keySet()) {
                    if (userId.equals(videos.getJSONObject(id).optString("creator_id"))) {
                        post = videos.getJSONObject(id);
                    }
                }
            }
        }
        assertEquals("Sunset #beach", post.getString("title"));
        // KEY_HASHTAGS was sent empty, so "#beach" has to come from the title "Sunset #beach".
        assertEquals("#beach", post.getString("hash_tags"));
        assertEquals("dance", post.getString("categories"));
        String fileUrl = post.getString("video_file");
        assertTrue(fileUrl, fileUrl.startsWith(BuildConfig.BASE_URL + "files/"));
        try (InputStream in = new URL(fileUrl).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // readAllBytes throws if the file is gone, so this checks that the local video is still
        // there after the upload.
        assertNotNull(Files.readAllBytes(video.toPath()));
    }
}
