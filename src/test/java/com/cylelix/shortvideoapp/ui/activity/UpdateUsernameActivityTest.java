package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;
import unnamed.Messages;

/** F2: a user name held by another user is refused with its message; a free one is saved and returns result 300. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUsernameActivityTest {

    @Test
    public void takenNameIsRefusedAndFreeNameSaved() throws Exception {
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            server.state.table("users").put("p05-holder", new JSONObject().put("user_id", "p05-holder").put("user_name", "seaside_film"));
        }
        JSONObject user = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateUsernameActivity.class)
                .putExtra("KEY_USERNAME", "first_name");
        UpdateUsernameActivity activity = Robolectric.buildActivity(UpdateUsernameActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.et_fullname);

        input.setText("SEASIDE_FILM");
        activity.findViewById(R.id.tv_skip_signup).performClick();
        AccountTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(Messages.UsernameExists,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message)).getText().toString());
        assertFalse(activity.isFinishing());

        input.setText("my.new_name");
        activity.findViewById(R.id.tv_skip_signup).performClick();
        AccountTestSupport.waitFor(activity::isFinishing);
        assertEquals(300, shadowOf(activity).getResultCode());
        assertEquals("my.new_name", user.getString("user_name"));
    }
}
