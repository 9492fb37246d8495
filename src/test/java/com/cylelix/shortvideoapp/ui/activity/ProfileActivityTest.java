/*
 * Robolectric tests of the manage-account screen and the e-mail change flow, run against the stub
 * backend. The first sets an e-mail and password on the signed-in user's record, checks that the
 * e-mail is shown and the password masked, and then confirms deletion in the dialog and waits for
 * the server's users table to lose the id. The second walks from ProfileActivity to
 * ChangeEmailIDActivity to VerifyEmailOnChangeActivity, passing each started intent to the next
 * buildActivity call. It reads the code the server stored, submits a wrong code and then the right
 * one, and checks that the new address reaches both UserPrefs and the server's user record.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;
import unnamed.Messages;
import unnamed.UserPrefs;

/** F4: manage account shows the server's sign-in details, changes the e-mail by its code, and deleting the account removes it on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void detailsShowAndDeletingRemovesTheAccount() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // me is edited under the server lock, and the other test reads the server's changes
            // back through me, so these tests treat me as the record the server itself holds.
            me.put("email", "me@example.com").put("password", "secret1");
        }
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView email = activity.findViewById(R.id.tv_email);
        TextView password = activity.findViewById(R.id.tv_password);
        AccountTestSupport.waitFor(() -> "me@example.com".contentEquals(email.getText()));
        // The mask is eight asterisks although "secret1" has seven characters, so the shown text
        // does not follow the password's length.
        org.junit.Assert.assertEquals("********", password.getText().toString());

        activity.findViewById(R.id.tv_delete_account).performClick();
        // The latest dialog is the delete confirmation that the click just opened; btn_ok confirms
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        // Deletion finishes asynchronously, so the users table is polled under the lock until the
        // id is gone.
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                return !server.state.db.optJSONObject("users").has(me.optString("user_id"));
            }
        });
    }

    @Test
    public void aNewEmailIsChangedByItsCode() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        ActivityController<ProfileActivity> account = Robolectric.buildActivity(ProfileActivity.class).setup();
        account.get().findViewById(R.id.layout_email).performClick();
        ChangeEmailIDActivity emailScreen = Robolectric.buildActivity(ChangeEmailIDActivity.class,
                shadowOf(account.get()).getNextStartedActivity()).setup().get();
        ((EditText) emailScreen.findViewById(R.id.et_mobile)).setText("new@example.com");
        emailScreen.findViewById(R.id.tv_send_code).performClick();
        Intent[] opened = new Intent[1]; // the code screen's intent, past any other started before it
        // getNextStartedActivity removes each intent it returns, so the poll keeps taking intents
        // until one targets VerifyEmailOnChangeActivity; the one-element array lets the lambda
        // keep that intent, since a lambda cannot assign a local variable.
        AccountTestSupport.waitFor(() -> (opened[0] = shadowOf(emailScreen).getNextStartedActivity()) != null
                && VerifyEmailOnChangeActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        VerifyEmailOnChangeActivity codeScreen = Robolectric.buildActivity(VerifyEmailOnChangeActivity.class,
                opened[0]).setup().get();
        String otp;
        synchronized (server.state) {
            // The server keeps the pending code in "email_change_otps" under the user's id.
            otp = server.state.table("email_change_otps").getJSONObject(me.getString("user_id")).getString("otp");
        }
        EditText code = codeScreen.findViewById(R.id.et_mobile);
        // A wrong code is built by keeping the first five characters and changing the sixth: a
        // code ending in "0" gets "1", any other ending gets "0". For example, 482910 becomes
        // 482911 and 123457 becomes 123450. This assumes a six-character code.
        code.setText(otp.endsWith("0") ? otp.substring(0, 5) + "1" : otp.substring(0, 5) + "0");
        codeScreen.findViewById(R.id.tv_verify).performClick();
        AccountTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message);
        assertEquals(Messages.errorMessage10005, message.getText().toString());

        code.setText(otp);
        codeScreen.findViewById(R.id.tv_verify).performClick();
        // A correct code closes both the code screen and the e-mail screen.
        AccountTestSupport.waitFor(() -> codeScreen.isFinishing() && emailScreen.isFinishing());
        // Pausing and resuming the account screen runs its resume path again, after which the new
        // address is expected in UserPrefs.
        account.pause().resume();
        AccountTestSupport.waitFor(() -> "new@example.com".equals(UserPrefs.getInstance().getEmail()));
        synchronized (server.state) {
            assertEquals("new@example.com", me.getString("email"));
        }
    }
}
