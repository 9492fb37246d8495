package com.cylelix.shortvideoapp.ui.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;

/** F4: manage account shows the server's sign-in details, and deleting the account removes it on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void detailsShowAndDeletingRemovesTheAccount() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            me.put("email", "me@example.com").put("password", "secret1");
        }
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView email = activity.findViewById(R.id.tv_email);
        TextView password = activity.findViewById(R.id.tv_password);
        AccountTestSupport.waitFor(() -> "me@example.com".contentEquals(email.getText()));
        org.junit.Assert.assertEquals("********", password.getText().toString());

        activity.findViewById(R.id.tv_delete_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                return !server.state.db.optJSONObject("users").has(me.optString("user_id"));
            }
        });
    }
}
