/*
 * Walks the mobile sign-up chain screen by screen: the intent the number screen starts is fed into
 * VerifyMobileOTPActivity, and the code screen starting any activity marks that its server work is
 * done. The first test finds the new account by scanning the users table for the number and
 * expects AddUsernameActivity next. The second seeds an account with the number first and checks
 * that its full name and picture reach UserPrefs.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** B3: sign-up with a mobile number: the SMS code is checked, the server makes the number's account and names the next stage. */
@RunWith(RobolectricTestRunner.class)
public class MobileSignupTest {

    @Test
    public void verifiedNumberGetsAnAccount() throws Exception {
        BackendServer server = BackendServer.start();
        // Initialised before any screen reads the preferences.
        UserPrefs.init(org.robolectric.RuntimeEnvironment.getApplication());

        NLMobileSignupActivity numberScreen = Robolectric.buildActivity(NLMobileSignupActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_mobile)).setText("9876543210");
        numberScreen.findViewById(R.id.tv_send_code).performClick();
        // The number screen starts the code screen at once, so no wait is needed here.
        Intent otp = shadowOf(numberScreen).getNextStartedActivity();
        assertEquals(VerifyMobileOTPActivity.class.getName(), otp.getComponent().getClassName());
        // The number reaches the code screen through the KEY_MOBILE extra.
        assertEquals("9876543210", otp.getStringExtra("KEY_MOBILE"));

        VerifyMobileOTPActivity codeScreen = Robolectric.buildActivity(VerifyMobileOTPActivity.class, otp).setup().get();
        // The wait ends once the code screen starts anything, after its server work.
        SignInTestSupport.waitFor(() -> shadowOf(codeScreen).peekNextStartedActivity() != null);

        JSONObject user = null;
        // Keeps the last user whose mobile matches; null if none, which the next check reports.
        for (Iterator<String> ids = server.state.table("users").keys(); ids.hasNext(); ) {
            JSONObject u = server.state.table("users").getJSONObject(ids.next());
            if ("9876543210".equals(u.optString("mobile"))) {
                user = u;
            }
        }
        assertNotNull("the server holds the number's account", user);
        // The new account's id is stored locally as the signed-in user.
        assertEquals(user.getString("user_id"), UserPrefs.getInstance().getUserId());
        assertEquals(AddUsernameActivity.class.getName(),
                shadowOf(codeScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void knownNumberSignsInKeepingItsNameAndStoringItsPicture() throws Exception {
        BackendServer server = BackendServer.start();
        UserPrefs.init(org.robolectric.RuntimeEnvironment.getApplication());
        // Seeded before the screens start, so the number already belongs to an account.
        SignInTestSupport.signedInUser(server, "mobile", "9876500001", "full_name", "Odin Knits", "user_pic", "media/U501.jpg");

        NLMobileSignupActivity numberScreen = Robolectric.buildActivity(NLMobileSignupActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_mobile)).setText("9876500001");
        numberScreen.findViewById(R.id.tv_send_code).performClick();
        // Fed the number screen's started intent directly.
        VerifyMobileOTPActivity codeScreen = Robolectric.buildActivity(VerifyMobileOTPActivity.class,
                shadowOf(numberScreen).getNextStartedActivity()).setup().get();
        SignInTestSupport.waitFor(() -> shadowOf(codeScreen).peekNextStartedActivity() != null);

        assertEquals("Odin Knits", UserPrefs.getInstance().getFullName());
        // The picture is stored as the server's relative path, unchanged.
        assertEquals("media/U501.jpg", UserPrefs.getInstance().getUserImage());
    }
}
