/*
 * Lets the user pick an app language from a list and apply it. initViews binds the action bar and
 * hides the submit bar. initLanguageList then fills the list and attaches an adapter whose
 * selection callback records the chosen id and reveals an active Apply button. onClick then shows
 * the updated toast if a language was picked, or a reminder toast if not.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.AppLanguageModel;

import java.util.ArrayList;

import unnamed.AppLanguageAdapter;
import unnamed.UserPrefs;

public class AppLanguageActivity extends LocaleActivity implements View.OnClickListener {

    private RelativeLayout backArrowLayout;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayout submitLayout;
    private TextView applyButton;

    private ArrayList<AppLanguageModel> languages = new ArrayList<>();
    private AppLanguageAdapter adapter;

    /**
     * Stays -1 until the adapter reports a selection; Apply checks languageSelected before using
     * it.
     */
    private int selectedLanguageId = -1;
    /**
     * Set only by the selection callback; the Apply branch tests this flag, not the id.
     */
    private boolean languageSelected;

    private void initLanguageList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Runs once, for i = 0, adding a single English entry with id 0.
        for (int i=0; i<1; i++) {
            languages.add(new AppLanguageModel("English", "", i, true));
        }

        adapter = new AppLanguageAdapter(this, languages, new AppLanguageAdapter.OnLanguageClickListener() {
            @Override
            public void onLanguageSelected(AppLanguageModel model) {

                // The flag and the id are set together, so whenever the flag is true the id holds
                // the chosen language.
                languageSelected = true;

                selectedLanguageId = model.getLanguageID();

                // The submit bar stays hidden until the first selection, and the button is
                // restyled as active at that point.
                submitLayout.setVisibility(View.VISIBLE);
                applyButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                applyButton.setTextColor(getResources().getColor(R.color.white));

            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void initViews() {

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_bar_title_2);
        titleView.setText(getResources().getString(R.string.app_language));

        recyclerView = findViewById(R.id.recycler_view_app_language);
        submitLayout = findViewById(R.id.llSubmitActivityAppLanguage);
        // Hidden here so that Apply cannot be seen before a language is chosen.
        submitLayout.setVisibility(View.GONE);
        applyButton = findViewById(R.id.tv_apply_app_language);
        applyButton.setOnClickListener(this);
    }

    private void showLanguageUpdated(int languageId) {

        Toast.makeText(this,getResources().getString(R.string.app_language_updated), Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_language);

        UserPrefs.initialize(getApplicationContext());

        // initViews must run first, because initLanguageList uses recyclerView and its callback
        // uses submitLayout and applyButton.
        initViews();

        initLanguageList();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_arrow_layout :
                finish();
                break;

            case R.id.tv_apply_app_language :

                if (languageSelected) {
                    showLanguageUpdated(selectedLanguageId);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.please_select_a_valid_reason), Toast.LENGTH_SHORT).show();
                }

                break;

        }

    }
}
