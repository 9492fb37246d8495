/*
 * Drives the change of mobile number from entry to SMS verification to the account updates list,
 * checks that a number another user holds is refused, and checks the country picker. Screens are
 * built in the order a user meets them, and each later screen is built from the intent the earlier
 * one recorded. Server replies and background tasks are reached through
 * AccountTestSupport.waitFor, or by holding AsyncTask work and running it by hand.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubs.server.BackendServer;
import unnamed.Messages;

/** F4: a new mobile number is checked, verified by SMS code, stored and listed in the account updates; another account's number is refused. */
@RunWith(RobolectricTestRunner.class)
public class ChangeMobileNumberTest {

    @Test
    public void aFreeNumberIsVerifiedAndStored() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        ChangeMobileNumberActivity numberScreen = Robolectric.buildActivity(ChangeMobileNumberActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_mobile)).setText("9000012345");
        // Send code asks the server about the number first. The verify screen is started only
        // after its reply, so that start is awaited.
        numberScreen.findViewById(R.id.tv_send_code).performClick();
        AccountTestSupport.waitFor(() -> shadowOf(numberScreen).peekNextStartedActivity() != null);
        Intent verify = shadowOf(numberScreen).getNextStartedActivity();
        assertEquals(VerifyMobileOnChangeActivity.class.getName(), verify.getComponent().getClassName());

        // The code screen is built from the intent the number screen started, so it gets whatever
        // extras that screen put in.
        VerifyMobileOnChangeActivity codeScreen = Robolectric.buildActivity(VerifyMobileOnChangeActivity.class, verify).setup().get();
        EditText code = codeScreen.findViewById(R.id.et_mobile);
        AccountTestSupport.waitFor(() -> code.getText().length() == 6); // the SMS code, read in automatically
        codeScreen.findViewById(R.id.tv_verify).performClick();
        AccountTestSupport.waitFor(codeScreen::isFinishing);

        synchronized (BackendServer.start().state) {
            // signIn put this same JSONObject into the users table, so a server change made in
            // place shows up in me. It is read under the state lock the server's writes are
            // guarded by.
            assertEquals("9000012345", me.optString("mobile"));
        }

        AllCylelixUpdatesActivity updates = Robolectric.buildActivity(AllCylelixUpdatesActivity.class).setup().get();
        RecyclerView list = updates.findViewById(R.id.recyclerView_all_activities);
        AccountTestSupport.waitFor(() -> list.getAdapter() != null);
        // A new user's account updates hold only this change, so one row is expected.
        assertEquals(1, list.getAdapter().getItemCount()); // the account updates list the change
    }

    @Test
    public void anotherAccountsNumberDoesNotGoOnToTheCode() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // Another user row already holds the number that will be typed, so the server is
            // expected to refuse it.
            server.state.table("users").put("other-mobile", new JSONObject().put("user_id", "other-mobile").put("mobile", "9000054321"));
        }
        ChangeMobileNumberActivity numberScreen = Robolectric.buildActivity(ChangeMobileNumberActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_mobile)).setText("9000054321");
        numberScreen.findViewById(R.id.tv_send_code).performClick();
        // The null check on the dialog comes first because getLatestDialog returns null until a
        // dialog has been shown.
        AccountTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message) != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message);
        assertEquals(Messages.errorMessage10001, message.getText().toString());
        // The refusal must leave the number screen in place, with no verify screen started.
        assertNull(shadowOf(numberScreen).peekNextStartedActivity());
    }

    /** The country picker opened before the country list is read still takes a search once the list is in. */
    @Test
    public void theCountryPickerOpenedEarlyTakesASearch() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        List<Runnable> held = new ArrayList<>();
        // The executor only collects the tasks, so the country list is not read while the picker
        // opens.
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the country list is read only when released below
        ChangeMobileNumberActivity numberScreen = Robolectric.buildActivity(ChangeMobileNumberActivity.class).setup().get();
        numberScreen.findViewById(R.id.layout_country_tel_code).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The held tasks run on the test thread. The idle after them delivers their main-thread
        // results before the search is typed.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) picker.findViewById(R.id.tv_search_edit)).setText("Ind");
        // The search typed after the late list arrives must leave the picker showing.
        assertTrue(picker.isShowing());
    }
}
