/*
 * Feeds the gallery screen a stub media store holding two videos and checks picking and handing
 * on. Both picks reach the trimming screen as a serializable list. Picks are numbered in order and
 * renumbered when one is dropped, and the folder sheet counts both under All. The trimming screen
 * is then built from the same kind of intent, with each clip's duration preset in the metadata
 * shadow. It is used to check trimming a tapped clip, playing again after a pause, and dragging a
 * clip along the strip.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.cylelix.shortvideoapp.jalsacamera.CylelixVideoTrimmingActivity;
import com.cylelix.shortvideoapp.model.UploadFilesModel;

/** G3: videos of the device's gallery are picked and handed on to the trimming screen, which trims a tapped one. */
@RunWith(RobolectricTestRunner.class)
public class UploadFilesActivityTest {

    /** The device's media store in the test: two videos in the Camera folder, no images. */
    public static class TwoVideosMediaStore extends QueryOnlyProvider {
        /**
         * Answers only the video collection, with rows a and b. Any other URI, images included,
         * gets an empty cursor with the requested columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            for (String id : uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? new String[]{"a", "b"} : new String[0]) {
                // Absolute path of the real test clip, served as the file path column.
                String clip = new File("src/test/resources/media/clip_" + id + ".mp4").getAbsolutePath();
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // DATA gets the clip path, the bucket name gets Camera, _ID gets the row id,
                    // and any other column gets 0.
                    row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? clip
                            : projection[i].equals(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME) ? "Camera"
                            : projection[i].equals(MediaStore.MediaColumns._ID) ? id : "0";
                }
                rows.addRow(row);
            }
            return rows;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickedVideosGoToTheTrimmer() throws Exception {
        // Registers the stub under the media store authority so the screen's queries reach it.
        Robolectric.setupContentProvider(TwoVideosMediaStore.class, MediaStore.AUTHORITY);
        // Grants read access to storage before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UploadFilesActivity screen = Robolectric.buildActivity(UploadFilesActivity.class).setup().get();
        // Waits until the list shows both videos as children.
        AccountTestSupport.waitFor(() -> {
            RecyclerView videos = screen.findViewById(R.id.recyclerViewUploadImagesFragment);
            return videos != null && videos.getChildCount() > 1;
        });
        RecyclerView videos = screen.findViewById(R.id.recyclerViewUploadImagesFragment);

        videos.getChildAt(0).performClick();
        videos.getChildAt(1).performClick();
        // Two picks make the proceed label read the next string followed by (2).
        assertEquals(screen.getString(R.string.next) + " (2)",
                ((TextView) screen.findViewById(R.id.tvProceedUploadFilesActivity)).getText().toString());
        screen.findViewById(R.id.llProceedUploadFilesActivity).performClick();

        android.content.Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CylelixVideoTrimmingActivity.class.getName(), next.getComponent().getClassName());
        // The picks travel as a serializable list under SelectedFiles.
        ArrayList<UploadFilesModel> picked = (ArrayList<UploadFilesModel>) next.getSerializableExtra("SelectedFiles");
        assertEquals(2, picked.size());
        assertEquals("video", picked.get(0).getMediaType());

        // The trimmer previews them; a tapped clip opens trim mode, the handles set its range and Done keeps it.
        for (UploadFilesModel clip : picked) {
            // Each clip reports a length of 2880 ms, so the trimmer gets it from the metadata
            // shadow.
            ShadowMediaMetadataRetriever.addMetadata(clip.getMediaPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2880");
        }
        CylelixVideoTrimmingActivity trimmer = Robolectric.buildActivity(CylelixVideoTrimmingActivity.class, next).setup().get();
        // 20 ms of main looper time lets the trimmer finish setting up its player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertNotNull(((PlayerView) trimmer.findViewById(R.id.exoplayer2)).getPlayer());
        ((RecyclerView) trimmer.findViewById(R.id.recyclerViewSelectedVideosActivityCylelixVideoTrimming))
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llItemSelectedUploadFile).performClick();
        // The tap on the second clip opens trim mode, shown by the edit frame becoming visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.VISIBLE, trimmer.findViewById(R.id.frameLayoutVideoEditActivityCylelixVideoTrimming).getVisibility());
        // The start handle moves right by 40 and the end handle left by 72. After Done the shown
        // length is expected to be 1.600 sec.
        drag(trimmer.findViewById(R.id.viewStartTimeActivityTrim), 40);
        drag(trimmer.findViewById(R.id.viewEndTimeActivityTrim), -72);
        trimmer.findViewById(R.id.tvDoneCylelixVideoTrimmingActivity).performClick();
        assertEquals(View.GONE, trimmer.findViewById(R.id.frameLayoutVideoEditActivityCylelixVideoTrimming).getVisibility());
        assertEquals("1.600 sec", ((TextView) trimmer.findViewById(R.id.tvCurrentVideoDurationCylelixVideoTrimmingActivity)).getText().toString());
    }

    /** Picking again after dropping the first pick numbers the picks 1 and 2, not 2 and 2. */
    @Test
    public void droppingAPickRenumbersTheRest() throws Exception {
        Robolectric.setupContentProvider(TwoVideosMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UploadFilesActivity screen = Robolectric.buildActivity(UploadFilesActivity.class).setup().get();
        AccountTestSupport.waitFor(() -> {
            RecyclerView list = screen.findViewById(R.id.recyclerViewUploadImagesFragment);
            return list != null && list.getChildCount() > 1;
        });
        RecyclerView videos = screen.findViewById(R.id.recyclerViewUploadImagesFragment);

        // Taps a, b, a, a. First a gets 1 and b gets 2. Then a is dropped, so b becomes 1, and a
        // is picked again as 2. Each tap gets a second of looper time.
        for (int position : new int[]{0, 1, 0, 0}) {
            videos.findViewHolderForAdapterPosition(position).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        List<String> numbers = new ArrayList<>();
        for (int position = 0; position < 2; position++) {
            numbers.add(((TextView) videos.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.tvWatchCountItemVideoProfile)).getText().toString());
        }
        // Row 0 (clip a) shows 2 and row 1 (clip b) shows 1.
        assertEquals("[2, 1]", numbers.toString());
    }

    @Test
    public void aDeviceWithOnlyVideosListsThemUnderAll() {
        Robolectric.setupContentProvider(TwoVideosMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UploadFilesActivity screen = Robolectric.buildActivity(UploadFilesActivity.class).setup().get();
        // Tapping the title opens the folder sheet.
        screen.findViewById(R.id.llActionBarTitleProfileActivity).performClick();
        RecyclerView folders = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewBottomSheetFolders);
        // Exact 1080 by 2000 specs lay out the sheet's list so its rows exist to be read.
        folders.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        folders.layout(0, 0, 1080, 2000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            // Each row is read as name=count, for example All=2 for the two videos.
            shown.add(((TextView) row.findViewById(R.id.tv_upload_folder_name)).getText() + "="
                    + ((TextView) row.findViewById(R.id.tv_upload_folder_count)).getText());
        }
        // The collected list is the failure message, so a failure shows what was listed.
        assertTrue(shown.toString(), shown.contains("All=2"));
    }

    /** A user who leaves the trimmer for a moment and comes back sees the clip play again. */
    @Test
    public void theTrimmerPlaysAgainWhenTheUserComesBack() {
        // Only clip a is handed over, with its duration preset.
        String clip = new File("src/test/resources/media/clip_a.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2880");
        ArrayList<UploadFilesModel> picked = new ArrayList<>();
        picked.add(new UploadFilesModel(clip, "a", "video", 1, "Camera", true, 0, 0, 0, 0));
        ActivityController<CylelixVideoTrimmingActivity> trimmer = Robolectric.buildActivity(CylelixVideoTrimmingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CylelixVideoTrimmingActivity.class).putExtra("SelectedFiles", picked)).setup();

        // Leaving and coming back runs the pause and resume lifecycle steps on the built activity.
        trimmer.pause().resume();

        Player player = ((PlayerView) trimmer.get().findViewById(R.id.exoplayer2)).getPlayer();
        // A state other than idle means the player was prepared again after resume.
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    /** A clip held in the trimmer's strip and moved past the next one stays held until it is let go. */
    @Test
    public void aClipMovedPastAnotherInTheTrimmerStaysHeld() {
        ArrayList<UploadFilesModel> picked = new ArrayList<>();
        for (String id : new String[]{"a", "b"}) {
            String clip = new File("src/test/resources/media/clip_" + id + ".mp4").getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2880");
            picked.add(new UploadFilesModel(clip, id, "video", 1, "Camera", true, 0, 0, 0, 0));
        }
        CylelixVideoTrimmingActivity trimmer = Robolectric.buildActivity(CylelixVideoTrimmingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CylelixVideoTrimmingActivity.class).putExtra("SelectedFiles", picked)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView strip = trimmer.findViewById(R.id.recyclerViewSelectedVideosActivityCylelixVideoTrimming);
        View held = strip.findViewHolderForAdapterPosition(0).itemView;
        // Centre of clip 0 in the strip's coordinates, where the touch starts.
        float x = held.getLeft() + held.getWidth() / 2f;
        float y = held.getTop() + held.getHeight() / 2f;

        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a long press picks it up
        for (int step = 1; step <= 3; step++) {
            // Three moves of half a width each end 1.5 widths right of the start, past the centre
            // of clip 1.
            strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + step * held.getWidth() / 2f, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The held view now sits at position 1, having swapped places with clip b.
        assertEquals(1, strip.getChildAdapterPosition(held));
        // A yellow background shows the clip is still held, since no ACTION_UP was sent.
        assertEquals(trimmer.getResources().getColor(R.color.yellow), ((ColorDrawable) held.getBackground()).getColor());
    }

    /**
     * A down at the handle's origin, then one move by dx in the handle's own coordinates. No up is
     * sent, so whatever the handle does comes from the move alone.
     */
    private static void drag(View handle, float dx) {
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, 0, 0));
    }
}
