/*
 * Checks that the security screen links to the device list, and that the list shows what the stub
 * backend holds. One test seeds two device rows for the signed-in user, one keyed by this device's
 * id, and follows the started intent into ManageDeviceActivity. It then reads each row's name and
 * current-device marker. The other test replaces the session token and expects the empty-list
 * toast.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** F5: security opens the device list, which shows the account's devices from the server. */
@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {

    @Test
    public void securityOpensTheDeviceList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject user = AccountTestSupport.signIn(context);
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // This row is keyed by DeviceUtils.getDeviceId, which is what should get it marked as
            // the current device; the second key is built from the user id, so the two can't
            // collide.
            server.state.table("devices").put(DeviceUtils.getDeviceId(context), new JSONObject()
                    .put("user_id", user.getString("user_id")).put("details", new JSONObject().put("model", "Phone A")));
            server.state.table("devices").put("other-" + user.getString("user_id"), new JSONObject()
                    .put("user_id", user.getString("user_id")).put("details", new JSONObject().put("model", "Tablet B")));
        }

        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        security.findViewById(R.id.layout_manage_devices).performClick();
        Intent started = shadowOf(security).getNextStartedActivity();
        assertEquals(ManageDeviceActivity.class.getName(), started.getComponent().getClassName());

        // The activity is built from the exact intent that was started, so any extras the security
        // screen put on it reach the list.
        ManageDeviceActivity devices = Robolectric.buildActivity(ManageDeviceActivity.class, started).setup().get();
        RecyclerView list = devices.findViewById(R.id.recycler_view_devices);
        AccountTestSupport.waitFor(() -> list.getAdapter() != null);
        // Without an explicit measure and layout the RecyclerView creates no child rows, and
        // getChildCount would be 0 even with two items in the adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Two items are expected, the two rows seeded above for this user.
        assertEquals(2, list.getAdapter().getItemCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_device_name);
            // Each row is written as its name plus * when the current-device marker is visible,
            // e.g. "Phone A*;Tablet B;". Because the check uses contains, either row order passes.
            shown.append(name.getText()).append(row.findViewById(R.id.tv_current_device).getVisibility() == View.VISIBLE ? "*" : "").append(';');
        }
        String rows = shown.toString();
        assertEquals(true, rows.contains("Phone A*;") && rows.contains("Tablet B;"));
    }

    @Test
    public void refusedSessionShowsNoDevices() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        // Overwrites the token from sign-in with one that no seeded session uses, so the device
        // request is expected to be refused.
        unnamed.UserPrefs.getInstance().setAccessToken("not-a-session");
        Robolectric.buildActivity(ManageDeviceActivity.class).setup();
        AccountTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No devices found", ShadowToast.getTextOfLatestToast());
    }
}
