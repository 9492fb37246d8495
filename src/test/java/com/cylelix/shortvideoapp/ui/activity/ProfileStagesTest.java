/*
 * Robolectric tests of the sign-up profile stages, each run against the stub backend with a user
 * created by SignInTestSupport.signedInUser, which takes optional key and value pairs to set on
 * that user. A test fills a field, clicks the screen's next control and polls
 * peekNextStartedActivity until it is non-null, because the next screen opens only after the
 * server replies. getNextStartedActivity then takes that intent, whose class name tells which
 * screen the reply chose, and the long test passes it to buildActivity to chain the name,
 * user-name and birthday screens. Checks read the user's JSON record, which the tests treat as the
 * server's own, and UserPrefs. Some tests give ShadowPausedAsyncTask a single-thread executor
 * before they open a screen.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** B7: a new account fills its profile stage by stage, each screen opening the one the server names next. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStagesTest {

    @Test
    public void nameThenUserNameThenBirthdayThenInterests() throws Exception {
        BackendServer server = BackendServer.start();
        // The returned record is read after each submit to see what the server stored.
        JSONObject user = SignInTestSupport.signedInUser(server);

        AddFullnameActivity nameScreen = Robolectric.buildActivity(AddFullnameActivity.class).setup().get();
        ((EditText) nameScreen.findViewById(R.id.et_fullname)).setText("Asha Verma");
        nameScreen.findViewById(R.id.tv_next).performClick();
        // peek leaves the intent queued, so getNextStartedActivity can take it next.
        SignInTestSupport.waitFor(() -> shadowOf(nameScreen).peekNextStartedActivity() != null);

        assertEquals("Asha Verma", user.getString("full_name"));
        Intent next = shadowOf(nameScreen).getNextStartedActivity();
        assertEquals(AddUsernameActivity.class.getName(), next.getComponent().getClassName());

        AddUsernameActivity userNameScreen = Robolectric.buildActivity(AddUsernameActivity.class, next).setup().get();
        ((EditText) userNameScreen.findViewById(R.id.et_username)).setText("asha_v");
        TextView note = userNameScreen.findViewById(R.id.tv_username_note);
        // The note changes only after the availability check completes, so the test waits for the
        // "available" text before it submits.
        SignInTestSupport.waitFor(() -> userNameScreen.getString(R.string.username_available).contentEquals(note.getText()));
        assertEquals(userNameScreen.getString(R.string.username_available), note.getText().toString());
        userNameScreen.findViewById(R.id.tv_next).performClick();
        SignInTestSupport.waitFor(() -> shadowOf(userNameScreen).peekNextStartedActivity() != null);

        assertEquals("asha_v", user.getString("user_name"));
        Intent birthday = shadowOf(userNameScreen).getNextStartedActivity();
        assertEquals(AddBirthdayActivity.class.getName(), birthday.getComponent().getClassName());
        // The accepted user name is also kept locally in UserPrefs.
        assertEquals("asha_v", UserPrefs.getInstance().getUsername());

        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()); // a queue of its own (see SocialProfileTest)
        // The executor is replaced before the birthday screen is built, so any work started during
        // setup already runs on it.
        AddBirthdayActivity birthdayScreen = Robolectric.buildActivity(AddBirthdayActivity.class, birthday).setup().get();
        birthdayScreen.findViewById(R.id.tv_birthday).performClick();
        // Clicking the birthday field opens a dialog that holds the date picker.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) sheet.findViewById(R.id.datePicker1)).updateDate(2001, 4, 9);
        // DatePicker months are zero-based, so updateDate(2001, 4, 9) picks 9 May 2001;
        // tv_select_date then accepts the picked date.
        sheet.findViewById(R.id.tv_select_date).performClick();
        birthdayScreen.findViewById(R.id.tv_next).performClick();
        SignInTestSupport.waitFor(() -> shadowOf(birthdayScreen).peekNextStartedActivity() != null);
        assertEquals(ChooseInterestsActivity.class.getName(),
                shadowOf(birthdayScreen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A birth date 13 years back by year but later than today's day is refused: that user is not 13 yet. */
    @Test
    public void aBirthdayNotYetThirteenYearsAgoIsRefused() throws Exception {
        // Only a signed-in user is needed here; the record itself is not checked.
        SignInTestSupport.signedInUser(BackendServer.start());
        AddBirthdayActivity screen = Robolectric.buildActivity(AddBirthdayActivity.class).setup().get();
        screen.findViewById(R.id.tv_birthday).performClick();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // Subtracting 13 years and adding one day gives a date in year Y minus 13 that falls one
        // day after today, and Calendar carries over a month end. Calendar.MONTH is also
        // zero-based, so it can go straight into updateDate.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -13);
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((android.widget.DatePicker) sheet.findViewById(R.id.datePicker1))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        sheet.findViewById(R.id.tv_select_date).performClick();
        // A refused date leaves the birthday field empty.
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_birthday)).getText().toString());
    }

    /** Skipping the user name routes on by the reply, which stores the picture as the picture and keeps the name. */
    @Test
    public void skippingTheUserNameKeepsTheNameAndStoresThePicture() throws Exception {
        BackendServer server = BackendServer.start();
        // The user already has a full name and a picture, which the skip reply is expected to
        // carry into UserPrefs.
        SignInTestSupport.signedInUser(server, "full_name", "Asha Verma", "user_pic", "http://localhost:8765/images/user-1?v=1");

        AddUsernameActivity screen = Robolectric.buildActivity(AddUsernameActivity.class).setup().get();
        screen.findViewById(R.id.tv_skip_signup).performClick();
        SignInTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // Skipping still leads on to the birthday stage.
        assertEquals(AddBirthdayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Asha Verma", UserPrefs.getInstance().getFullName());
        assertEquals("http://localhost:8765/images/user-1?v=1", UserPrefs.getInstance().getUserImage());
    }

    /** A user name someone holds is reported as taken, on the screen and in the submit's dialog, and is not given to a second account. */
    @Test
    public void takenUserNameIsRefused() throws Exception {
        BackendServer server = BackendServer.start();
        // The first user holds "taken_name"; the later call makes the account the screen acts for,
        // as the final check on second shows.
        SignInTestSupport.signedInUser(server, "user_name", "taken_name");
        JSONObject second = SignInTestSupport.signedInUser(server, "full_name", "Second User");

        AddUsernameActivity screen = Robolectric.buildActivity(AddUsernameActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_username)).setText("Taken_Name");
        TextView note = screen.findViewById(R.id.tv_username_note);
        // "Taken_Name" differs from the held name only in letter case, yet it is reported as
        // taken, so the check ignores case.
        SignInTestSupport.waitFor(() -> screen.getString(R.string.username_already_exists).contentEquals(note.getText()));
        assertEquals(screen.getString(R.string.username_already_exists), note.getText().toString());

        screen.findViewById(R.id.tv_next).performClick();
        SignInTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null // after the submit's progress dialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message) != null);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_message);
        assertEquals(screen.getString(R.string.username_already_exists), shown.getText().toString());
        // A refused submit starts no next screen and leaves second's user_name as an empty string.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertEquals("", second.getString("user_name"));
    }

    /** The password stage takes 6 to 15 characters: a shorter one is refused on the screen, a valid one is set. */
    @Test
    public void passwordOfSixToFifteenIsSetAndAShorterOneRefused() throws Exception {
        BackendServer server = BackendServer.start();
        // nextId appends a fresh number, so this user name is not already held by another user in
        // the shared state.
        JSONObject user = SignInTestSupport.signedInUser(server, "full_name", "Asha Verma", "user_name", "asha_pw" + server.state.nextId("pw"));
        user.put("dob", "01 Jan 2000");

        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()); // a queue of its own (see SocialProfileTest)
        CreatePasswordActivity screen = Robolectric.buildActivity(CreatePasswordActivity.class).setup().get();
        EditText password = screen.findViewById(R.id.et_create_password);
        // "abc12" has five characters, one below the minimum; the toast is checked with no wait,
        // so this refusal happens on the screen before any request.
        password.setText("abc12");
        screen.findViewById(R.id.tv_next).performClick();
        assertEquals(screen.getString(R.string.password_note), ShadowToast.getTextOfLatestToast());

        // "abc123" has six characters, the minimum that is accepted, and the server then stores it
        // as the password.
        password.setText("abc123");
        screen.findViewById(R.id.tv_next).performClick();
        SignInTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("abc123", user.getString("password"));
        assertEquals(ChooseInterestsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Confirming the name stores it as the name and keeps the account's user name. */
    @Test
    public void confirmingTheNameKeepsTheUserName() throws Exception {
        BackendServer server = BackendServer.start();
        // nextId makes the user name unique, and the test later checks that confirming the name
        // keeps it.
        String userName = "asha_cn" + server.state.nextId("cn");
        SignInTestSupport.signedInUser(server, "user_name", userName);

        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()); // a queue of its own (see SocialProfileTest)
        // KEY_FULLNAME carries the name to be confirmed, and it ends up as the full name in
        // UserPrefs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmYourNameActivity.class).putExtra("KEY_FULLNAME", "Asha Verma");
        ConfirmYourNameActivity screen = Robolectric.buildActivity(ConfirmYourNameActivity.class, intent).setup().get();
        screen.findViewById(R.id.tv_next).performClick();
        SignInTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(userName, UserPrefs.getInstance().getUsername());
        assertEquals("Asha Verma", UserPrefs.getInstance().getFullName());
    }
}
