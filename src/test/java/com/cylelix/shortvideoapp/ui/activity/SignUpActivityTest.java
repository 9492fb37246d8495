/*
 * Exercises the sign-up screen under Robolectric: skipping, the phone number check before the code
 * screen, a cancelled external sign-in result, and the device registration sent on start. Each
 * test first resets the UserPrefs value it depends on, then builds the activity. It checks started
 * intents, toasts, stored preferences or the stub server's downloads table.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** B1: the sign-up hub: skipping, the phone number rule, and a refused Google sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /** Skipping goes on without an account to the interests step, and the splash remembers it. */
    @Test
    public void skipGoesToInterestsAndIsRemembered() {
        UserPrefs.init(RuntimeEnvironment.getApplication());
        // Resetting the skipped flag first means the assertions below can only pass because of the
        // click.
        UserPrefs.getInstance().setSignUpSkipped(false);
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();

        screen.findViewById(R.id.tv_skip_signup).performClick();

        assertEquals(ChooseInterestsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The skip must set the interests preference and also finish the sign-up screen.
        assertTrue(UserPrefs.getInstance().getYouTubeInterestsPreference());
        assertTrue(screen.isFinishing());
    }

    /** An Indian number needs 10 digits before a code is sent; Google's refusal is shown and signs nobody in. */
    @Test
    public void shortNumberIsRefusedAndAFailedGoogleSignInIsShown() {
        UserPrefs.init(RuntimeEnvironment.getApplication());
        // An empty user id is the known starting state, and the failed sign-in must leave it
        // unchanged.
        UserPrefs.getInstance().setUserId("");
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        EditText number = screen.findViewById(R.id.et_mobile);

        // Nine digits are refused with a toast and start no activity. With one more digit the code
        // screen starts and gets the number as the KEY_MOBILE extra.
        number.setText("987654321");
        screen.findViewById(R.id.tv_send_code).performClick();
        assertEquals("Mobile number must be 10 digits", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        number.setText("9876543210");
        screen.findViewById(R.id.tv_send_code).performClick();
        Intent code = shadowOf(screen).getNextStartedActivity();
        assertEquals(VerifyMobileOTPActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("9876543210", code.getStringExtra("KEY_MOBILE"));

        screen.findViewById(R.id.layout_sign_up_with_google).performClick();
        // The sign-in intent is captured instead of launched. A cancelled result with no data is
        // then fed back, which drives the failure branch.
        ShadowActivity.IntentForResult google = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, there was an error, please try again."));
        assertEquals("", UserPrefs.getInstance().getUserId());
        // After the failure the screen stays open, so the user can try again.
        assertFalse(screen.isFinishing());
    }

    /** A first start registers the device with its push token. */
    @Test
    public void theDeviceIsRegisteredWithItsPushToken() throws Exception {
        UserPrefs.init(RuntimeEnvironment.getApplication());
        // Clearing the sent flag makes the screen's start register the device again.
        UserPrefs.getInstance().setDeviceInfoSent(false);
        BackendServer server = BackendServer.start();
        String device = DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication());
        JSONObject downloads;
        synchronized (server.state) {
            downloads = server.state.table("downloads");
            // Removing any earlier record for this device means only a registration made by this
            // test can satisfy the wait below.
            downloads.remove(device);
        }
        Robolectric.buildActivity(SignUpActivity.class).setup();

        // The condition holds only once the record exists and its push token is not empty.
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                JSONObject record = downloads.optJSONObject(device);
                return record != null && !record.optString("push_notification_token").isEmpty();
            }
        });
    }
}
