/*
 * Checks, under Robolectric, that the downloads screen lists only the app's saved videos from the
 * media store and deletes a chosen one. DeviceVideos answers the screen's media-store queries and
 * deletes from a static row list, and the test reads that list afterwards to see what was removed;
 * FeedCommentsAndGiftsTest reuses the same provider and list. The provider must be registered and
 * read permission granted before the screen is built, and the grid must be laid out before its
 * first view holder is asked for.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** F3: downloads lists the app's saved videos (named Clipora…) only; a selected one is deleted from the device. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {

    /** The device's media store: two videos the app saved and one of the camera's. */
    public static class DeviceVideos extends QueryOnlyProvider {
        /**
         * Static so the test, and the other test class that adds a row, can read and change the
         * rows the provider serves.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // The list outlives each test in the JVM, so it is emptied first; otherwise rows
            // deleted or added earlier would carry into the next registration.
            ROWS.clear();
            // Each row is {id, display name}; two of the three names start with Clipora, so the
            // screen should show 2 of 3.
            ROWS.addAll(Arrays.asList(new String[]{"11", "Clipora_a.mp4"}, new String[]{"12", "holiday.mp4"},
                    new String[]{"13", "Clipora_b.mp4"}));
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored, so every row is returned in list
            // order with exactly the requested columns.
            MatrixCursor rows = new MatrixCursor(projection);
            for (String[] video : ROWS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // _ID and DISPLAY_NAME come from the row, DATA is a path built from the name,
                    // and any other column gets "Movies"; for example {"11","Clipora_a.mp4"} gives
                    // DATA "/sdcard/Movies/Clipora_a.mp4".
                    row[i] = projection[i].equals(MediaStore.MediaColumns._ID) ? video[0]
                            : projection[i].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? video[1]
                            : projection[i].equals(MediaStore.MediaColumns.DATA) ? "/sdcard/Movies/" + video[1] : "Movies";
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes the rows whose id equals the first argument and returns how many went (0
            // when none match); args must hold at least one entry.
            int before = ROWS.size();
            ROWS.removeIf(video -> video[0].equals(args[0]));
            return before - ROWS.size();
        }
    }

    @Test
    public void onlyTheAppsVideosAreListedAndASelectedOneIsDeleted() throws Exception {
        // Registered under the media store's authority, so the screen's queries and deletes reach
        // DeviceVideos.
        Robolectric.setupContentProvider(DeviceVideos.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()); // a queue of its own (see SocialProfileTest)
        DownloadsActivity screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerViewDownloadsActivity);
        AccountTestSupport.waitFor(() -> grid.getAdapter() != null);
        // Three rows exist, but only the two app-named ones are expected.
        assertEquals(2, grid.getAdapter().getItemCount());

        // The same view later opens the delete dialog; with nothing selected it must only show a
        // toast.
        screen.findViewById(R.id.tv_skip_signup).performClick();
        assertEquals(screen.getString(R.string.no_videos_selected), ShadowToast.getTextOfLatestToast());

        // Without a measure and layout the grid has no children, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals("1 Selected", ((TextView) screen.findViewById(R.id.action_bar_title_2)).getText().toString());
        screen.findViewById(R.id.tv_skip_signup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDeleteDialogDeleteVideos).performClick();

        // Position 0 is id 11 (Clipora_a), so only 11 is gone, while 12, which was never listed,
        // and 13 remain.
        assertEquals("[12, 13]", DeviceVideos.ROWS.stream().map(video -> video[0]).collect(java.util.stream.Collectors.toList()).toString());
        assertEquals("1 " + screen.getString(R.string.video_deleted), ShadowToast.getTextOfLatestToast());
        assertNotNull(grid.getAdapter());
        // The grid drops the deleted item, leaving 1 of 2.
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
