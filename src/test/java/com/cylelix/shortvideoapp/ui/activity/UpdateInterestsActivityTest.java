/*
 * Signs in, opens the interests screen, picks the first interest the server lists and taps Next.
 * It then waits until the user's server record holds Dance, the interest the test expects in that
 * first row.
 */
package com.cylelix.shortvideoapp.ui.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** F8: the interests screen lists the server's interests and a chosen one is kept on the user's profile. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInterestsActivityTest {

    @Test
    public void aChosenInterestIsKeptOnTheServer() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        UpdateInterestsActivity activity = Robolectric.buildActivity(UpdateInterestsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_interests);
        AccountTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Laid out so row 0 has a view holder to tap.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.layout_next).performClick();

        BackendServer server = BackendServer.start();
        // Polls under the server's state lock, since the server writes this record.
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                return "Dance".equals(me.optString("interests"));
            }
        });
    }
}
