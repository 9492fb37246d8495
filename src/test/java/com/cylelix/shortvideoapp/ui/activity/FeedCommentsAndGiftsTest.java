/*
 * Drives the home feed under Robolectric against the local backend server. Comments and coin gifts
 * are checked in the server's tables, a copied link on the clipboard, and a saved video in the
 * downloads directory and then on the downloads screen. feedShown signs in a fresh viewer, builds
 * HomeActivity and waits for the first feed item, which every test acts on. commentsBy and balance
 * read server tables under server.state's lock. The saved-video test registers
 * DownloadsActivityTest's media-store provider and adds the saved file to its rows.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import stubs.server.BackendServer;
import unnamed.CommentsBottomSheet;
import unnamed.HomeFeedFragment;
import unnamed.UserPrefs;

/** C4 and C5 from the home feed: a comment on a video and a gift of coins to its creator reach the server; C3: a saved video is listed in Downloads, a copied link is the video's. */
@RunWith(RobolectricTestRunner.class)
public class FeedCommentsAndGiftsTest {

    /**
     * Returns the home fragment's list only once it has at least one child, so getChildAt(0) is
     * usable by callers.
     */
    private static RecyclerView feedShown(BackendServer server) throws Exception {
        // The server's counter gives each call a new user name, and the account is given
        // interests, feed languages, birth date and gender.
        SignInTestSupport.signedInUser(server, "user_name", "viewer" + server.state.nextId("viewer"),
                "interests", "1", "feed_languages", "en", "dob", "01 Jan 2000", "gender", "male");
        UserPrefs.getInstance().setLoggedIn(true);
        UserPrefs.getInstance().setFlagN(true);
        // Registers Picasso's provider, which Picasso needs for its context when the feed loads
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView[] feed = new RecyclerView[1];
        // The fragment's view appears after the screen is set up, so each poll searches the
        // fragments again.
        SignInTestSupport.waitFor(() -> {
            for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
                if (tab instanceof HomeFeedFragment && tab.getView() != null) {
                    feed[0] = tab.getView().findViewById(R.id.recyclerview_1);
                }
            }
            return feed[0] != null && feed[0].getChildCount() > 0;
        });
        return feed[0];
    }

    /** The first item of a list in a dialog, laid out when the dialog's window has not been. */
    private static View firstItem(RecyclerView list) {
        // Lays out only when nothing is attached yet: width exactly 1080 and height at most 1920,
        // then the measured height. It can still return null if the list has no items.
        if (list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
        }
        return list.getChildAt(0);
    }

    @Test
    public void aCommentIsPostedToTheVideo() throws Exception {
        BackendServer server = BackendServer.start();
        RecyclerView feed = feedShown(server);
        HomeActivity screen = (HomeActivity) feed.getContext();

        feed.getChildAt(0).findViewById(R.id.iv_comments).performClick();
        SignInTestSupport.waitFor(() -> {
            // The comments sheet is found by its tag and must have a view before the text can be
            // typed.
            Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag("fragment_alert");
            return sheet instanceof CommentsBottomSheet && sheet.getView() != null;
        });
        View sheetView = screen.getSupportFragmentManager().findFragmentByTag("fragment_alert").getView();
        ((EditText) sheetView.findViewById(R.id.et_comments)).setText("nice clip");
        sheetView.findViewById(R.id.iv_Send_comment).performClick();
        // The comment has arrived once any comment by the current user exists on the server.
        SignInTestSupport.waitFor(() -> commentsBy(server, UserPrefs.getInstance().getUserId()).length() > 0);

        assertEquals("nice clip", commentsBy(server, UserPrefs.getInstance().getUserId()).getJSONObject(0).optString("comment"));
    }

    /**
     * Collects every comment whose user_id matches, in the table's key order.
     */
    private static JSONArray commentsBy(BackendServer server, String userId) {
        JSONArray out = new JSONArray();
        try {
            synchronized (server.state) {
                JSONObject comments = server.state.table("comments");
                for (String id : comments.keySet()) {
                    if (userId.equals(comments.getJSONObject(id).optString("user_id"))) {
                        out.put(comments.getJSONObject(id));
                    }
                }
            }
        } catch (Exception e) {
            // JSON errors are rethrown unchecked, so the method needs no throws clause and can be
            // called inside a wait lambda.
            throw new AssertionError(e);
        }
        return out;
    }

    @Test
    public void aGiftMovesCoinsToTheCreator() throws Exception {
        BackendServer server = BackendServer.start();
        RecyclerView feed = feedShown(server);
        String me = UserPrefs.getInstance().getUserId();
        // Sets a known starting balance of 100 coins, changed under the lock the server state is
        // read with.
        synchronized (server.state) {
            server.state.table("coins").put(me, 100);
        }

        feed.getChildAt(0).findViewById(R.id.layout_share_icon).performClick();
        // The share dialog's gift option opens the coin-package sheet, which then becomes the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send_gift_coins).performClick();
        Dialog coins = ShadowDialog.getLatestDialog();
        RecyclerView packages = coins.findViewById(R.id.recyclerViewBottomSheetCoins);
        SignInTestSupport.waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getItemCount() > 0);
        // The sheet's window is not laid out in the test, so firstItem lays the list out before
        // clicking.
        firstItem(packages).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmDialogSendCoins).performClick();
        SignInTestSupport.waitFor(() -> balance(server, me) < 100);

        // The first item is taken to be the first server package; for example, a 10-coin package
        // should leave 90.
        int price = server.state.list("gift_packages").getJSONObject(0).getInt("coins");
        assertEquals(100 - price, balance(server, me));
        assertTrue(server.state.list("gifts").length() > 0);
    }

    /**
     * An account with no coins entry counts as 0.
     */
    private static int balance(BackendServer server, String userId) {
        synchronized (server.state) {
            try {
                return server.state.table("coins").optInt(userId, 0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void copyLinkCopiesTheLinkThatOpensTheVideo() throws Exception {
        BackendServer server = BackendServer.start();
        RecyclerView feed = feedShown(server);
        // The first video's title, later matched to the video named in the link.
        String shown = ((TextView) feed.getChildAt(0).findViewById(R.id.tv_title_video)).getText().toString();

        feed.getChildAt(0).findViewById(R.id.layout_share_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) feed.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

        assertTrue(link, link.startsWith("https://www.videoapp.example/download/")); // the form the launcher screen opens
        // The last path segment of the link is the video's id, and that video's server title must
        // be the one shown.
        assertEquals(shown, server.state.table("videos").getJSONObject(link.substring(link.lastIndexOf('/') + 1)).getString("title"));
    }

    @Test
    public void aSavedVideoIsListedInDownloads() throws Exception {
        BackendServer server = BackendServer.start();
        RecyclerView feed = feedShown(server);
        // Storage permissions are granted before the download tap.
        org.robolectric.Shadows.shadowOf(((HomeActivity) feed.getContext()).getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File[] saved = new File[1];

        feed.getChildAt(0).findViewById(R.id.layout_share_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Polls until a name like "Clip_42.mp4" appears; "holiday.mp4" has no underscore and never
        // matches.
        SignInTestSupport.waitFor(() -> {
            File[] files = downloads.listFiles((dir, name) -> name.matches("[A-Za-z]+_.+\\.mp4")); // <prefix>_<content id>.mp4
            saved[0] = files == null || files.length == 0 ? null : files[0];
            return saved[0] != null;
        });

        // Registering again resets the rows to DeviceVideos' three, and the saved file is then
        // added as a fourth.
        Robolectric.setupContentProvider(DownloadsActivityTest.DeviceVideos.class, MediaStore.AUTHORITY);
        DownloadsActivityTest.DeviceVideos.ROWS.add(new String[]{"21", saved[0].getName()}); // as the media scanner indexes it
        // Same single-thread executor as DownloadsActivityTest, so the screen's loading runs off
        // the test thread.
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        DownloadsActivity list = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.recyclerViewDownloadsActivity);
        SignInTestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getItemCount()); // the two of DeviceVideos and the one saved
    }
}
