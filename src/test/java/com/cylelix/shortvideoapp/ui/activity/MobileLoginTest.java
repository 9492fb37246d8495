/*
 * Exercises the mobile log-in screen. The first test seeds an account with a number and password,
 * submits a wrong password and expects LoginFailed in the error dialog, then submits the right one
 * and checks the stored user id, flag and next screen. The second holds back the background task
 * that loads the country list, opens the picker first, releases the task and checks that filtering
 * the picker leaves it showing.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.BackendServer;
import unnamed.Messages;
import unnamed.UserPrefs;

/** B5: log-in with a mobile number and password signs in as the number's account (the state the account tab reads) and routes by its stage; a wrong password is named. */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {

    @Test
    public void numberAndPasswordSignIn() throws Exception {
        BackendServer server = BackendServer.start();
        JSONObject user = SignInTestSupport.signedInUser(server, "user_name", "mobile_reader", "mobile", "9123456780",
                "password", "secret12", "dob", "01 Jan 2000", "interests", "music");
        // The local id and flag are cleared so the later checks show that the log-in set them.
        UserPrefs.getInstance().setUserId("");
        UserPrefs.getInstance().setFlagN(false);

        LoginWithMobileActivity screen = Robolectric.buildActivity(LoginWithMobileActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_mobile)).setText("9123456780");
        ((EditText) screen.findViewById(R.id.et_create_password)).setText("secret13");
        screen.findViewById(R.id.tv_send_code).performClick();
        // The failure shows as a dialog; the wait ends once one is showing.
        SignInTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Messages.LoginFailed, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_create_password)).setText("secret12");
        screen.findViewById(R.id.tv_send_code).performClick();
        // peekNextStartedActivity leaves the intent queued for the check below.
        SignInTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(user.getString("user_id"), UserPrefs.getInstance().getUserId());
        assertTrue(UserPrefs.getInstance().isFlagN()); // the account tab and the next start see the account
        // The account was seeded with interests but without feed languages, and the expected next
        // screen is language choice.
        assertEquals(ChooseLanguagesActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchingAPickerOpenedBeforeTheCountriesLoadedKeepsTheScreen() throws Exception {
        java.util.List<Runnable> held = new java.util.ArrayList<>(); // the country list loads only when let go
        // Every paused AsyncTask goes into held instead of running, so the country list stays
        // unloaded until released.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        LoginWithMobileActivity screen = Robolectric.buildActivity(LoginWithMobileActivity.class).setup().get();
        screen.findViewById(R.id.layout_country_tel_code).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Releasing the tasks only after the picker opened makes the load finish behind an open
        // picker; idling the main looper delivers their results.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) picker.findViewById(R.id.tv_search_edit)).setText("Ind");
        assertTrue(picker.isShowing());
    }
}
