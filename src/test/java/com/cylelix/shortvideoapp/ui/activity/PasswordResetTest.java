/*
 * Runs both password-reset routes against the stub server, handing each screen's started intent to
 * the next screen and waiting for it with SignInTestSupport.waitFor. The mobile route first
 * expects MobileNotRegistered for an unknown number, then follows the known number through the
 * code screen to ChangeOrAddPasswordActivity and checks the new password on the account. The
 * e-mail route registers the address with FirebaseAuth, requests a reset, takes the link from the
 * FirebaseAuth log, opens it through SplashActivity and sets the new password on
 * ResetPasswordViaEmailActivity.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.google.firebase.auth.FirebaseAuth;

import stubs.server.BackendServer;
import unnamed.Messages;
import unnamed.UserPrefs;

/** B6: a forgotten password is reset through the account's mobile number (the SMS code) or e-mail (the link), then a new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Test
    public void theNumbersAccountGetsTheNewPassword() throws Exception {
        BackendServer server = BackendServer.start();
        JSONObject user = SignInTestSupport.signedInUser(server, "user_name", "forgetful", "mobile", "9123456781",
                "password", "oldpass1", "dob", "01 Jan 2000", "interests", "music");
        // Local id and token are cleared so the id checked after the code screen must come from
        // the reset flow.
        UserPrefs.getInstance().setUserId("");
        UserPrefs.getInstance().setAccessToken("");

        ResetPasswordViaMobileActivity numberScreen = Robolectric.buildActivity(ResetPasswordViaMobileActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_mobile)).setText("9123456789");
        numberScreen.findViewById(R.id.tv_send_code).performClick();
        // The refusal shows as a dialog; the wait ends once one is showing.
        SignInTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Messages.MobileNotRegistered, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message)).getText().toString());

        ((EditText) numberScreen.findViewById(R.id.et_mobile)).setText("9123456781");
        numberScreen.findViewById(R.id.tv_send_code).performClick();
        SignInTestSupport.waitFor(() -> shadowOf(numberScreen).peekNextStartedActivity() != null);
        Intent otp = shadowOf(numberScreen).getNextStartedActivity();
        assertEquals(VerifyMobileOTPActivity.class.getName(), otp.getComponent().getClassName());

        // The code screen needs the number screen's intent, which carries the number.
        VerifyMobileOTPActivity codeScreen = Robolectric.buildActivity(VerifyMobileOTPActivity.class, otp).setup().get();
        SignInTestSupport.waitFor(() -> shadowOf(codeScreen).peekNextStartedActivity() != null);
        Intent reset = shadowOf(codeScreen).getNextStartedActivity();
        assertEquals(ChangeOrAddPasswordActivity.class.getName(), reset.getComponent().getClassName());
        // By now the code screen has signed in as the number's account, before any new password is
        // set.
        assertEquals(user.getString("user_id"), UserPrefs.getInstance().getUserId());

        ChangeOrAddPasswordActivity passwordScreen = Robolectric.buildActivity(ChangeOrAddPasswordActivity.class, reset).setup().get();
        ((EditText) passwordScreen.findViewById(R.id.et_create_password)).setText("newpass22");
        passwordScreen.findViewById(R.id.tv_next).performClick();
        // The password screen finishes once the change is done.
        SignInTestSupport.waitFor(passwordScreen::isFinishing);

        // The check reads the record returned by signedInUser, expecting the server's write to
        // appear in it.
        assertEquals("newpass22", user.getString("password"));
    }

    @Test
    public void theEmailedLinkSetsTheNewPassword() throws Exception {
        BackendServer server = BackendServer.start();
        // The server's user counter makes the address unique within the run.
        String email = "forgetful" + server.state.nextId("user") + "@mail.example";
        JSONObject user = SignInTestSupport.signedInUser(server, "user_name", "forgetful_mail", "email", email,
                "password", "oldpass1", "dob", "01 Jan 2000", "interests", "music", "feed_languages", "en");
        // Registers the address with FirebaseAuth so the reset request can find it.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "oldpass1");

        ForgotPasswordEmailActivity forgot = Robolectric.buildActivity(ForgotPasswordEmailActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.et_mobile)).setText(email);
        forgot.findViewById(R.id.tv_next).performClick();
        // Idling the main looper runs the callbacks queued by the reset request.
        shadowOf(Looper.getMainLooper()).idle();
        String link = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuth")) {
            if (item.type == Log.INFO && item.msg.contains(email)) link = item.msg.substring(item.msg.indexOf("https://"));
        }

        // The link enters the app as a VIEW intent to SplashActivity, which must route it to the
        // e-mail reset screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        SignInTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent reset = shadowOf(splash).getNextStartedActivity();
        assertEquals(ResetPasswordViaEmailActivity.class.getName(), reset.getComponent().getClassName());

        ResetPasswordViaEmailActivity passwordScreen = Robolectric.buildActivity(ResetPasswordViaEmailActivity.class, reset).setup().get();
        ((EditText) passwordScreen.findViewById(R.id.et_create_password)).setText("newpass33");
        passwordScreen.findViewById(R.id.tv_next).performClick();
        SignInTestSupport.waitFor(passwordScreen::isFinishing);

        assertEquals("newpass33", user.getString("password"));
        // After the e-mail reset, the account is also the signed-in user.
        assertEquals(user.getString("user_id"), UserPrefs.getInstance().getUserId());
    }
}
