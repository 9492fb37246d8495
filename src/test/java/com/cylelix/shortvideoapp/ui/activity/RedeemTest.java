/*
 * Tests the wallet's redeem page under Robolectric against the stub backend. Each test signs in
 * and seeds the coin balance and flags in server.state while holding its monitor. It then swaps
 * AsyncTask's executor, builds WalletActivity and moves its pager to page 1. It taps through the
 * number, transfer and eligibility dialogs and checks toasts, started intents, view visibility, or
 * the server's coins table, which it also reads under that monitor. One test instead hosts
 * RedeemFragment alone in a bare activity, so that its background work can be held until the
 * screen is destroyed.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.cylelix.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;
import unnamed.RedeemFragment;

/** F9 redeem: the wallet number must be entered twice alike; a transfer of more than the balance is refused, one within it is paid out; an unverified user is sent to verification. */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

    @Test
    public void numberIsCheckedThenCoinsWithinTheBalanceAreTransferred() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        String id = me.getString("user_id");
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            me.put("user_verified", true);
            // 750 is the balance the amounts below are checked against: 1000 is over it, and 600
            // fits and leaves 750 - 600 = 150.
            server.state.table("coins").put(id, 750);
        }
        // AsyncTask's one shared queue may still hold an earlier test's task: the wallet's tasks get a queue of their own
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        // The activity is built only after the executor swap, so each task its pages start goes to
        // the new single-thread queue.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ((ViewPager2) wallet.findViewById(R.id.pagerActivityWallet)).setCurrentItem(1, false);
        // The add-number link is clicked only once the redeem page shows it; before the page is
        // attached, findViewById can return null.
        AccountTestSupport.waitFor(() -> {
            View add = wallet.findViewById(R.id.tvAddYourPaytmFragmentRedeem);
            return add != null && add.getVisibility() == View.VISIBLE;
        });

        // The two entries differ only in the last digit, so the confirm step must compare them in
        // full and refuse with a toast.
        wallet.findViewById(R.id.tvAddYourPaytmFragmentRedeem).performClick();
        ((EditText) wallet.findViewById(R.id.etMobileFragmentRedeem)).setText("9876543210");
        ((EditText) wallet.findViewById(R.id.etReenterMobileFragmentRedeem)).setText("9876543211");
        wallet.findViewById(R.id.tvConfirmPaytmNumberFragmentRedeem).performClick();
        assertEquals("Mobile numbers do not match", ShadowToast.getTextOfLatestToast());

        ((EditText) wallet.findViewById(R.id.etReenterMobileFragmentRedeem)).setText("9876543210");
        wallet.findViewById(R.id.tvConfirmPaytmNumberFragmentRedeem).performClick();
        // The saved number is checked on the signed-in user's object, read under the same server
        // lock as the seeding above.
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                return "9876543210".equals(me.optString("paytm_no"));
            }
        });

        // The transfer link is clicked only once it is shown after the number is saved; the click
        // opens the amount dialog that getLatestDialog picks up.
        AccountTestSupport.waitFor(() -> wallet.findViewById(R.id.tvTransferToPaytmFragmentRedeem).isShown());
        wallet.findViewById(R.id.tvTransferToPaytmFragmentRedeem).performClick();
        Dialog transfer = ShadowDialog.getLatestDialog();
        EditText coins = transfer.findViewById(R.id.etCoinsToTransferDialogTransferPaytmCoins);
        // All three amounts go through the same dialog without reopening it; 1000 is more than the
        // 750 balance, so it is refused.
        coins.setText("1000");
        transfer.findViewById(R.id.tvConfirmDialogTransferPaytmCoins).performClick();
        assertEquals("Insufficient coins.", ShadowToast.getTextOfLatestToast());
        // Twelve digits exceed Integer.MAX_VALUE (2147483647), and this amount must still get the
        // same refusal toast.
        coins.setText("123456789012");
        transfer.findViewById(R.id.tvConfirmDialogTransferPaytmCoins).performClick();
        assertEquals("Insufficient coins.", ShadowToast.getTextOfLatestToast());

        coins.setText("600");
        transfer.findViewById(R.id.tvConfirmDialogTransferPaytmCoins).performClick();
        // Only the server's coins row proves the payout: 750 - 600 leaves 150, and the wait ends
        // when that value appears.
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                return server.state.db.optJSONObject("coins").optInt(id) == 150;
            }
        });
    }

    @Test
    public void aTypedAmountIsSentAfterSelectAllWasCancelled() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        String id = me.getString("user_id");
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // The user is already verified and already has a number, so the transfer link can be
            // used without the confirm steps of the first test.
            me.put("user_verified", true).put("paytm_no", "9876543210");
            server.state.table("coins").put(id, 750);
        }
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ((ViewPager2) wallet.findViewById(R.id.pagerActivityWallet)).setCurrentItem(1, false);
        AccountTestSupport.waitFor(() -> wallet.findViewById(R.id.tvTransferToPaytmFragmentRedeem) != null
                && wallet.findViewById(R.id.tvTransferToPaytmFragmentRedeem).isShown());

        wallet.findViewById(R.id.tvTransferToPaytmFragmentRedeem).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // Select-all fills in the whole balance, and cancel then closes the dialog without
        // sending; the second dialog must not carry that amount over.
        first.findViewById(R.id.llSelectAllCoinsDialogTransferPaytmCoins).performClick();
        first.findViewById(R.id.tvCancelDialogTransferPaytmCoins).performClick();

        wallet.findViewById(R.id.tvTransferToPaytmFragmentRedeem).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.etCoinsToTransferDialogTransferPaytmCoins)).setText("600");
        second.findViewById(R.id.tvConfirmDialogTransferPaytmCoins).performClick();
        // The wait stops at any change from 750. The assert then tells the typed 600 (leaving 150)
        // apart from a leaked select-all of 750 (leaving 0).
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                return server.state.db.optJSONObject("coins").optInt(id) != 750;
            }
        });
        synchronized (server.state) {
            assertEquals(150, server.state.db.optJSONObject("coins").optInt(id));
        }
    }

    @Test
    public void leavingTheScreenWhileItsDataLoadsDoesNotCrash() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer.start();
        // the fetch's background step is held until the screen is gone
        List<Runnable> held = new ArrayList<>();
        // The executor only records each runnable it is handed and never runs it, so the loading
        // view is still showing at the check below.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the next
        // lines.
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RedeemFragment.newInstance("", "")).commitNow();
        View loading = screen.get().findViewById(R.id.llLoadingFragmentRedeem);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The screen is destroyed first and the held work runs only afterwards, so the fetch's
        // result reaches a fragment whose activity is gone; the test fails if that throws.
        screen.pause().stop().destroy();
        for (Runnable task : held) {
            task.run();
        }
        // The loading view, looked up before destroy, is expected to end up hidden once the late
        // result has been handled.
        AccountTestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void anUnverifiedUserWithCoinsIsSentToVerification() throws Exception {
        JSONObject me = AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // Unlike the other tests, no user_verified flag is set, so this user holds 300 coins
            // but is not verified.
            server.state.table("coins").put(me.getString("user_id"), 300);
        }
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ((ViewPager2) wallet.findViewById(R.id.pagerActivityWallet)).setCurrentItem(1, false);
        // Waiting until the balance text reads 300 means the server's data has reached the page
        // before eligibility is checked.
        AccountTestSupport.waitFor(() -> {
            android.widget.TextView balance = wallet.findViewById(R.id.tvCoinsBalanceFragmentRedeem);
            return balance != null && "300".contentEquals(balance.getText());
        });
        // With the balance loaded, the not-eligible notice is shown. The transfer link then opens
        // a dialog whose read-more leads to VerifiedUserActivity instead of to an amount dialog.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.llNotEligibleLayoutFragmentRedeem).getVisibility());
        wallet.findViewById(R.id.tvTransferToPaytmFragmentRedeem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvReadMoreDialogNotEligibleForRedeem).performClick();
        assertEquals(VerifiedUserActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }
}
