/*
 * Opens the bio editor with a starting bio and checks its character counter. A typed bio is saved
 * on the signed-in user's server record, with result 300 and a success toast. An empty bio, or a
 * session the server refuses, keeps the screen open without saving anything.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserPrefs;

/** F2: the bio editor saves the typed bio on the server and returns result 300. */
@RunWith(RobolectricTestRunner.class)
public class UpdateBioActivityTest {

    /**
     * Passes the starting bio under KEY_BIO, the extra the editor reads it from.
     */
    private UpdateBioActivity open(String bio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateBioActivity.class)
                .putExtra("KEY_BIO", bio);
        return Robolectric.buildActivity(UpdateBioActivity.class, intent).setup().get();
    }

    @Test
    public void savesTheTypedBio() throws Exception {
        JSONObject user = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UpdateBioActivity activity = open("old");
        // The counter counts characters out of 80, so "old" gives 3/80.
        assertEquals("3/80", ((TextView) activity.findViewById(R.id.tv_words_count_bio)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_fullname)).setText("I film the sea");
        assertEquals("14/80", ((TextView) activity.findViewById(R.id.tv_words_count_bio)).getText().toString());
        activity.findViewById(R.id.tv_skip_signup).performClick();
        AccountTestSupport.waitFor(activity::isFinishing);

        assertEquals(300, shadowOf(activity).getResultCode());
        // The record returned by signIn reflects the server's update, so the saved bio is read
        // from it directly.
        assertEquals("I film the sea", user.getString("bio"));
        assertEquals("Your bio has been updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyBioAndRefusedSessionKeepTheScreen() throws Exception {
        JSONObject user = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UpdateBioActivity activity = open("");
        activity.findViewById(R.id.tv_skip_signup).performClick();
        // An empty bio is refused with a toast.
        assertEquals("Enter about you", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The server does not know this token, so the save request is refused and an error dialog
        // appears.
        UserPrefs.getInstance().setAccessToken("not-a-session");
        ((EditText) activity.findViewById(R.id.et_fullname)).setText("hello");
        activity.findViewById(R.id.tv_skip_signup).performClick();
        AccountTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(activity.isFinishing());
        // No bio was ever stored on the user.
        assertTrue(user.isNull("bio"));
    }
}
