/*
 * Shows the mobile number screen, whose send-code button opens VerifyMobileOTPActivity, and
 * gathers device details through DeviceUtils when the screen is created. initViews runs after
 * setContentView so the button lookup finds the inflated view.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;

public class AddMobileNumberActivity extends LocaleActivity implements View.OnClickListener {

    private TextView sendCodeButton;

    /**
     * Reads the package version and Build fields, then calls DeviceUtils.logInfo with the
     * application context. It runs once per onCreate, after the views are wired.
     */
    private void logDeviceInfo() {
        String appVersion = null;
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = packageInfo.versionName;

        String deviceBrand = Build.BRAND;
        String deviceModel = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;

        DeviceUtils.logInfo(getApplicationContext());

        String deviceId = DeviceUtils.getDeviceId(getApplicationContext());

    }

    private void initViews() {
        sendCodeButton = findViewById(R.id.tv_send_code);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Opens the OTP screen without finishing this one, so Back returns here.
        if (view == sendCodeButton) {
            startActivity(new Intent(AddMobileNumberActivity.this, VerifyMobileOTPActivity.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mobile_number);
        initViews();
        logDeviceInfo();
    }
}
