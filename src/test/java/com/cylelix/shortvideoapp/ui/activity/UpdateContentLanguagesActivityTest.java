/*
 * Signs in, opens the content-languages screen and waits for its language list. Applying with
 * nothing chosen only shows a toast. Applying with the first language chosen stores en on the
 * server and in preferences, and restarts home in a new, cleared task.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** F8: content languages: applying with none chosen is refused; a chosen one is kept on the server and home restarts. */
@RunWith(RobolectricTestRunner.class)
public class UpdateContentLanguagesActivityTest {

    @Test
    public void noChoiceIsRefusedAndAChosenLanguageIsKept() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UpdateContentLanguagesActivity activity = Robolectric.buildActivity(UpdateContentLanguagesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_languages);
        // Waits until the server's languages have reached the list.
        AccountTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        activity.findViewById(R.id.tv_apply).performClick();
        assertEquals("Select atleast one language to continue", ShadowToast.getTextOfLatestToast());
        // The refused apply started no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Measured and laid out so row 0 has a view holder to tap.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.tv_apply).performClick();

        // Used only for its state lock while reading the user record the server writes.
        BackendServer server = BackendServer.start();
        AccountTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        synchronized (server.state) {
            assertEquals("en", me.optString("feed_languages"));
        }
        assertEquals("en", UserPrefs.getInstance().getLanguages());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Together the two flags clear the back stack, so home starts fresh.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
