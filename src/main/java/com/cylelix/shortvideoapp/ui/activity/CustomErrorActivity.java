/*
 * Shows crash details from the launching intent and offers one button whose action depends on the
 * crash info. The details are displayed before the crash info is checked, and when no crash info
 * can be read the screen closes at once. A restartable crash that has a restart intent relabels
 * the button to restart the app. Otherwise the button keeps its layout text and sends an error
 * report instead.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cylelix.shortvideoapp.R;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

public class CustomErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_error);

        TextView errorDetails = findViewById(R.id.error_details);
        errorDetails.setText(CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent()));

        Button restartBtn = findViewById(R.id.restart_button);

        CaocConfig crashInfo = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        if (crashInfo == null) {
            finish();
            return;
        }

        if (!crashInfo.isShowRestartButton() || crashInfo.getRestartActivityClass() == null) {
            restartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomActivityOnCrash.closeApplication(CustomErrorActivity.this, crashInfo);
                }
            });
        }
        else{
            restartBtn.setText(R.string.restart_app);
            restartBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.restartApplication(CustomErrorActivity.this, crashInfo);
                    return;
                }
            });
        }

    }
}
