/*
 * Shows the recharge screen: it initialises UserPrefs, inflates the layout, sets the action bar
 * title from resources and wires the back arrow, whose click closes the screen.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelix.shortvideoapp.R;

import unnamed.UserPrefs;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backArrowLayout;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        UserPrefs.init(getApplicationContext());
        initViews();
    }

    private void initViews() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleText = findViewById(R.id.action_bar_title_2);
        titleText.setText(getResources().getString(R.string.recharge));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; the back arrow is the only view registered with this listener.
        if (v.getId() == R.id.back_arrow_layout) {
            finish();
        }
    }
}
