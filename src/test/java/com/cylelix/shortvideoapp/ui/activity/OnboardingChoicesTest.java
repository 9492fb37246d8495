/*
 * Seeds a user with only a name and birth date, opens the interest picker, waits for the server's
 * categories to fill the list, taps rows 0 and 2 and presses next, then checks the saved interests
 * on the server record and in UserPrefs and that language choice starts next.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** B8: a new user picks interests from the server's list, which the server keeps, then moves on to languages. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingChoicesTest {

    @Test
    public void chosenInterestsAreSavedAndLanguagesFollow() throws Exception {
        BackendServer server = BackendServer.start();
        JSONObject user = SignInTestSupport.signedInUser(server, "user_name", "chooser", "dob", "01 Jan 2000");

        ChooseInterestsActivity screen = Robolectric.buildActivity(ChooseInterestsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView_interests);
        SignInTestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The row count must equal the server's categories list, with Comedy first.
        assertEquals(server.state.list("categories").length(), list.getAdapter().getItemCount());
        assertEquals("Comedy", ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());

        // Each tap may rebind the list, so the wait after it ensures rows are laid out before the
        // next tap or the next button.
        list.getChildAt(0).performClick();
        SignInTestSupport.waitFor(() -> list.getChildCount() > 2);
        list.getChildAt(2).performClick();
        SignInTestSupport.waitFor(() -> list.getChildCount() > 2);
        screen.findViewById(R.id.layout_next).performClick();
        SignInTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // Rows 0 and 2 give comedy,music, stored lower-case and joined by a comma.
        assertEquals("comedy,music", user.getString("interests"));
        assertEquals("comedy,music", UserPrefs.getInstance().getInterests());
        assertEquals(ChooseLanguagesActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
