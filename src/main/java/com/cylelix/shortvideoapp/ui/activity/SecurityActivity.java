/*
 * Shows the security settings screen and routes its three tappable rows. The back arrow closes the
 * screen, and the device-management and security-alerts rows each open their own activity.
 * onCreate must inflate the layout before initViews, because initViews looks up the rows and
 * registers this activity as their click listener.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylelix.shortvideoapp.R;

public class SecurityActivity extends LocaleActivity implements View.OnClickListener {

    private RelativeLayout manageDevicesLayout;
    private RelativeLayout securityAlertsLayout;
    private RelativeLayout backArrowLayout;

    private void initViews() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        TextView uploadText = findViewById(R.id.action_bar_title_2);

        manageDevicesLayout = findViewById(R.id.layout_manage_devices);
        manageDevicesLayout.setOnClickListener(this);

        securityAlertsLayout = findViewById(R.id.layout_security_alerts);
        securityAlertsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the fields stored by initViews, so only those
        // three layouts match; a click from any other view does nothing.
        if (v == backArrowLayout) {
            finish();
        } else if (v == manageDevicesLayout) {
            Intent manageDevicesActivity = new Intent(this, ManageDeviceActivity.class);
            startActivity(manageDevicesActivity);

        } else if (v == securityAlertsLayout) {
            Intent securityAlertsActivity = new Intent(this, AccountSecurityAlertsActivity.class);
            startActivity(securityAlertsActivity);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        initViews();
    }
}
