/*
 * Signs in and drives the birth-date picker sheet of the date-of-birth screen. A date less than 13
 * years back is refused with an alert and the sheet stays open. An older date closes the sheet and
 * is shown on screen, and after Next it is stored on the user's server record exactly as shown. A
 * second test checks the edge case of one day short of 13 years.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

import stubs.server.BackendServer;

/** F4: a birth date less than 13 years back is refused in the picker; an older one is stored on the server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDobActivityTest {

    @Test
    public void underThirteenIsRefusedAndAnOlderDateIsStored() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()); // a queue of its own (see SocialProfileTest)
        UpdateDobActivity activity = Robolectric.buildActivity(UpdateDobActivity.class).setup().get();
        TextView birthday = activity.findViewById(R.id.tv_birthday);

        birthday.performClick();
        // The sheet opened by the tap is the latest dialog, and its picker and select button are
        // inside it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        DatePicker picker = sheet.findViewById(R.id.datePicker1);
        // January 1st of the year twelve years back is at least 12 and under 13 years ago on any
        // day of this year, so it is refused.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 12, 0, 1);
        sheet.findViewById(R.id.tv_select_date).performClick();
        assertEquals("You must be 13 years old",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        // The refusal leaves the sheet open for another choice.
        assertTrue(sheet.isShowing());

        // 5 March 2000 (months count from 0) is well over 13 years back.
        picker.updateDate(2000, 2, 5);
        sheet.findViewById(R.id.tv_select_date).performClick();
        assertFalse(sheet.isShowing());
        // The text shown on screen is what the server must store, whatever its format.
        String shown = birthday.getText().toString();
        activity.findViewById(R.id.tv_next).performClick();

        // Used for its state lock while reading the user record.
        BackendServer server = BackendServer.start();
        AccountTestSupport.waitFor(activity::isFinishing);
        synchronized (server.state) {
            assertEquals(shown, me.optString("dob"));
        }
    }

    /** A day in the year 13 years back but later than today's date is still under 13. */
    @Test
    public void aDateLessThanThirteenYearsBackInThatYearIsRefused() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UpdateDobActivity activity = Robolectric.buildActivity(UpdateDobActivity.class).setup().get();
        activity.findViewById(R.id.tv_birthday).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Today minus 13 years plus one day, so the user turns 13 tomorrow, one day short.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -13);
        day.add(Calendar.DAY_OF_MONTH, 1); // 13 tomorrow
        ((DatePicker) sheet.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        sheet.findViewById(R.id.tv_select_date).performClick();
        // The sheet still showing means the date was refused.
        assertTrue(sheet.isShowing());
    }
}
