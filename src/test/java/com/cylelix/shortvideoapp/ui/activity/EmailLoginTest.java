/*
 * Checks, under Robolectric with the local backend, that the e-mail log-in screen signs in with a
 * correct password and refuses a wrong one. logIn builds the screen, fills both fields and taps
 * next. Each test first creates the account on the server and clears the saved session, so any
 * identity found afterwards must come from the log-in.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** B4: log-in with a user name or email and password signs in as that account and routes by its stage. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    /**
     * Returns right after the tap, before any reply, so callers must wait for the outcome
     * themselves.
     */
    private LoginWithEmailActivity logIn(String name, String password) throws Exception {
        LoginWithEmailActivity screen = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_mobile)).setText(name);
        ((EditText) screen.findViewById(R.id.et_create_password)).setText(password);
        screen.findViewById(R.id.tv_next).performClick();
        return screen;
    }

    @Test
    public void rightPasswordSignsInAndOpensTheNextStage() throws Exception {
        BackendServer server = BackendServer.start();
        JSONObject user = SignInTestSupport.signedInUser(server, "user_name", "reader1", "email", "reader1@example.org",
                "password", "secret12", "dob", "01 Jan 2000", "full_name", "Odin Knits", "user_pic", "media/U501.jpg");
        // Clears the saved id and token, so the checks below pass only if the log-in stores them
        // again.
        UserPrefs.getInstance().setUserId("");
        UserPrefs.getInstance().setAccessToken("");

        // Logs in by e-mail address; the field also accepts a user name, as the second test shows.
        LoginWithEmailActivity screen = logIn("reader1@example.org", "secret12");
        SignInTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(user.getString("user_id"), UserPrefs.getInstance().getUserId());
        // The newly saved token must map to this user in the server's tokens table.
        assertEquals(user.getString("user_id"), server.state.table("tokens").getString(UserPrefs.getInstance().getAccessToken()));
        assertEquals("Odin Knits", UserPrefs.getInstance().getFullName());
        assertEquals("media/U501.jpg", UserPrefs.getInstance().getUserImage());
        // The account was seeded without interests, and the next screen expected is
        // ChooseInterestsActivity.
        assertEquals(ChooseInterestsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysSignedOutAndSaysSo() throws Exception {
        BackendServer server = BackendServer.start();
        SignInTestSupport.signedInUser(server, "user_name", "reader2", "password", "secret12");
        UserPrefs.getInstance().setAccessToken("");

        LoginWithEmailActivity screen = logIn("reader2", "wrong-one");
        // This condition is never true; the wait only lets the refused reply arrive before the
        // checks.
        SignInTestSupport.waitFor(() -> false);

        assertNull(shadowOf(screen).peekNextStartedActivity());
        // A refused log-in must not save the account's user name.
        assertNotEquals("reader2", UserPrefs.getInstance().getUsername());
        // The error dialog must show the login-failed message.
        assertEquals(unnamed.Messages.LoginFailed, ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_error_message)).getText().toString());
    }
}
