package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cylelix.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** F3: logging out in the settings ends the session on the server, forgets the user and closes with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Test
    public void logoutEndsTheSessionAndForgetsTheUser() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setFlagN(true); // as the e-mail log-in leaves it
        String token = UserPrefs.getInstance().getAccessToken();
        BackendServer server = BackendServer.start();
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();

        activity.findViewById(R.id.tv_logout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", UserPrefs.getInstance().getUserId());
        assertFalse(UserPrefs.getInstance().isLoggedIn());
        assertFalse(UserPrefs.getInstance().isFlagN());
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                return !server.state.db.optJSONObject("tokens").has(token);
            }
        });
    }
}
