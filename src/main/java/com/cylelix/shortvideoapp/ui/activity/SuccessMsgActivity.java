/*
 * Shows the post-sign-up success layout and opens the mobile OTP verification screen when the
 * send-code text is tapped.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylelix.shortvideoapp.R;

public class SuccessMsgActivity extends LocaleActivity implements View.OnClickListener {
    private TextView sendCodeButton;

    private void setupSendCodeButton() {
        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View mView) {
        // A reference comparison is enough because this listener is registered only on
        // sendCodeButton. This screen is not finished, so back returns here.
        if (mView == sendCodeButton) {
            Intent intent = new Intent(this, VerifyMobileOTPActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successfull_signup);
        // Must follow setContentView, since findViewById needs the inflated layout.
        setupSendCodeButton();
    }
}
