/*
 * Shows a fixed "Verified User" screen from activity_verified_user, whose back control closes it;
 * setupViews finds the bar views, sets the title text and connects the back click.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylelix.shortvideoapp.R;

public class VerifiedUserActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView titleView;

    private void setupViews() {
        backLayout = findViewById(R.id.back_arrow_layout);
        backLayout.setOnClickListener(this);
        titleView = findViewById(R.id.action_bar_title_2);
        titleView.setText("Verified User");
    }

    @Override
    public void onClick(View v) {
        // Matches by view id; only the back layout is wired to this listener, and it simply closes
        // the screen.
        if (v.getId() == R.id.back_arrow_layout) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_verified_user);
        setupViews();
    }
}
