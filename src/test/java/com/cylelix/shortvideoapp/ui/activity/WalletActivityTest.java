package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** F9: the wallet shows the server's coin balance and the coins' history (a gift received). */
@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    @Test
    public void theCoinsTabShowsTheBalanceAndTheGiftReceived() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        String id = me.getString("user_id");
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            server.state.table("coins").put(id, 150);
            server.state.list("gifts").put(new JSONObject().put("user_id", "501").put("receiver_id", id).put("coins", 10));
        }
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        AccountTestSupport.waitFor(() -> {
            TextView balance = activity.findViewById(R.id.tvCoinsBalanceFragmentCoins);
            RecyclerView history = activity.findViewById(R.id.recyclerViewFragmentCoins);
            return balance != null && balance.getText().toString().contains("150")
                    && history.getAdapter() != null && history.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void anEmptyHistoryShowsTheNoRecordsMessage() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            server.state.table("coins").put(me.getString("user_id"), 40);
        }
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        AccountTestSupport.waitFor(() -> {
            TextView balance = activity.findViewById(R.id.tvCoinsBalanceFragmentCoins);
            return balance != null && balance.getText().toString().contains("40");
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoRecordsFragmentCoins).getVisibility());
    }
}
