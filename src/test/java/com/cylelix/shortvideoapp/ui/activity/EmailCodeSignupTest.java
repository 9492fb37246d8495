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

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** B2: a code sent to the e-mail address verifies it; a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class EmailCodeSignupTest {

    @Test
    public void theSentCodeVerifiesTheAddressAndAWrongOneIsRefused() throws Exception {
        BackendServer server = BackendServer.start();
        JSONObject user = P02TestSupport.signedInUser(server);
        String userId = user.getString("user_id");
        String email = "reader" + userId + "@example.org";
        VerifyEmailOTPActivity screen = Robolectric.buildActivity(VerifyEmailOTPActivity.class,
                new Intent().putExtra("KEY_EMAIL", email)).setup().get();

        screen.findViewById(R.id.tv_resend_otp).performClick();
        P02TestSupport.waitFor(() -> server.state.db.optJSONObject("email_otps") != null
                && server.state.db.optJSONObject("email_otps").has(userId));
        String code = server.state.table("email_otps").getString(userId);
        assertEquals(email, user.getString("email"));

        EditText field = screen.findViewById(R.id.et_mobile);
        field.setText(code.equals("123456") ? "654321" : "123456");
        screen.findViewById(R.id.tv_verify).performClick();
        P02TestSupport.waitFor(() -> false);
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(user.optBoolean("email_verified"));

        field.setText(code);
        screen.findViewById(R.id.tv_verify).performClick();
        P02TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(user.optBoolean("email_verified"));
        assertEquals(userId, server.state.table("tokens").getString(UserPrefs.getInstance().getAccessToken()));
        assertEquals(AddUsernameActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
