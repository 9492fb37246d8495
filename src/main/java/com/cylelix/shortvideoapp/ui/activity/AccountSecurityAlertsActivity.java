/*
 * Shows an account security screen whose only interactive element is the back arrow, which closes
 * the activity.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylelix.shortvideoapp.R;

import unnamed.UserPrefs;

public class AccountSecurityAlertsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backArrowLayout;

    private void bindViews() {

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);

    }

    @Override
    public void onClick(View section) {

        // Only the back arrow is registered for clicks, so this is the only branch that can run;
        // the activity simply finishes and returns to the previous screen.
        if (section == backArrowLayout) {

            this.finish();

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_security);

        UserPrefs.init(getApplicationContext());

        bindViews();
    }
}
