/*
 * Checks e-mail sign-up against the local backend in two ways: a one-time code that the server
 * keeps in its email_otps table and that is typed into the verify screen, and a sign-in link read
 * back from the FirebaseAuth log and opened as a deep link. Both end with the user record marked
 * email_verified and AddUsernameActivity started. The code test first enters a code different from
 * the real one and expects nothing to start and no verification.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** B2: an address signs up (a guest becoming a user) through the link e-mailed to it, or through a code sent to it; a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class EmailCodeSignupTest {

    @Test
    public void theSentCodeVerifiesTheAddressAndAWrongOneIsRefused() throws Exception {
        BackendServer server = BackendServer.start();
        JSONObject user = SignInTestSupport.signedInUser(server);
        String userId = user.getString("user_id");
        // Built from the user id, so each run against the shared server uses its own address.
        String email = "reader" + userId + "@example.org";
        VerifyEmailOTPActivity screen = Robolectric.buildActivity(VerifyEmailOTPActivity.class,
                new Intent().putExtra("KEY_EMAIL", email)).setup().get();

        // The resend tap makes the server issue a code. The wait first checks that email_otps
        // exists, since the table may not be there before the first code.
        screen.findViewById(R.id.tv_resend_otp).performClick();
        SignInTestSupport.waitFor(() -> server.state.db.optJSONObject("email_otps") != null
                && server.state.db.optJSONObject("email_otps").has(userId));
        String code = server.state.table("email_otps").getString(userId);
        // Requesting the code also records the address on the user.
        assertEquals(email, user.getString("email"));

        EditText field = screen.findViewById(R.id.et_mobile);
        // Chooses a code sure to differ from the real one: 654321 if the real one is 123456,
        // otherwise 123456.
        field.setText(code.equals("123456") ? "654321" : "123456");
        screen.findViewById(R.id.tv_verify).performClick();
        // This condition is never true; the wait only gives the refused request time to return
        // before the checks below.
        SignInTestSupport.waitFor(() -> false);
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(user.optBoolean("email_verified"));

        field.setText(code);
        screen.findViewById(R.id.tv_verify).performClick();
        SignInTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(user.optBoolean("email_verified"));
        // The access token saved on the device must map to this user in the server's tokens table.
        assertEquals(userId, server.state.table("tokens").getString(UserPrefs.getInstance().getAccessToken()));
        assertEquals(AddUsernameActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEmailedLinkCompletesTheSignUp() throws Exception {
        BackendServer server = BackendServer.start();
        JSONObject device = SignInTestSupport.signedInUser(server, "user_type", "guest"); // as the first start registers it
        String email = "linked" + device.getString("user_id") + "@example.org";
        SignUpWithEmailIDActivity form = Robolectric.buildActivity(SignUpWithEmailIDActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_mobile)).setText(email);
        ((EditText) form.findViewById(R.id.et_create_password)).setText("abc123");
        // Submits the address and password, which leads to the sign-in e-mail with its link.
        form.findViewById(R.id.tv_next).performClick();

        // the sign-in service's e-mail (its stand-in writes the link to the log)
        String[] link = new String[1];
        SignInTestSupport.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuth")) {
                if (item.msg.startsWith("Sign-in email to " + email + ": ")) {
                    link[0] = item.msg.substring(item.msg.indexOf(": ") + 2);
                }
            }
            return link[0] != null;
        });
        // The address is not verified until the link is opened.
        assertFalse(device.optBoolean("email_verified"));

        // A second screen is built with the link as KEYDeeplink, as if it had been opened from the
        // e-mail.
        SignUpWithEmailIDActivity opened = Robolectric.buildActivity(SignUpWithEmailIDActivity.class,
                new Intent().putExtra("KEYDeeplink", link[0])).setup().get();
        SignInTestSupport.waitFor(() -> shadowOf(opened).peekNextStartedActivity() != null);
        assertEquals(email, device.getString("email"));
        assertTrue(device.optBoolean("email_verified"));
        // Completing the sign-up turns the guest account into a user.
        assertEquals("user", device.getString("user_type"));
        assertEquals(AddUsernameActivity.class.getName(),
                shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }
}
