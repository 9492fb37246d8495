/*
 * Signs in alongside another account that holds seaside_film and tries three names in the
 * user-name editor. A five-character name is refused for its length. SEASIDE_FILM is refused as
 * taken, and the error dialog must be wide enough to show the whole message. A free name is saved
 * and the screen returns result 300.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;
import unnamed.Messages;

/**
 * F2: a name outside 6-20 characters is refused with the rule; a user name held by another user is refused with its
 * message, which the dialog shows whole; a free one is saved and returns result 300.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
public class UpdateUsernameActivityTest {

    @Test
    public void takenNameIsRefusedAndFreeNameSaved() throws Exception {
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // Another user already holds seaside_film, so the name check has a name to clash with.
            server.state.table("users").put("account-holder", new JSONObject().put("user_id", "account-holder").put("user_name", "seaside_film"));
        }
        JSONObject user = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateUsernameActivity.class)
                .putExtra("KEY_USERNAME", "first_name");
        UpdateUsernameActivity activity = Robolectric.buildActivity(UpdateUsernameActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.et_fullname);

        // "short" is 5 characters, one under the minimum of 6.
        input.setText("short");
        activity.findViewById(R.id.tv_skip_signup).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("6 to 20 characters"));

        // Differs from the held name only in letter case, yet it is expected to be refused as
        // taken.
        input.setText("SEASIDE_FILM");
        activity.findViewById(R.id.tv_skip_signup).performClick();
        AccountTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message);
        assertEquals(Messages.UsernameExists, message.getText().toString());
        // The message view is at least as wide as its text drawn with its own paint, so none of
        // the message is cut off.
        assertTrue(message.getWidth() >= message.getPaint().measureText(Messages.UsernameExists));
        assertFalse(activity.isFinishing());

        // 11 characters with a dot and an underscore, inside 6 to 20 and not held by anyone, so it
        // is saved.
        input.setText("my.new_name");
        activity.findViewById(R.id.tv_skip_signup).performClick();
        AccountTestSupport.waitFor(activity::isFinishing);
        assertEquals(300, shadowOf(activity).getResultCode());
        assertEquals("my.new_name", user.getString("user_name"));
    }
}
