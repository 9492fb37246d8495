/*
 * Shows a toolbar with only a back button and a vertical list of four fixed ComediesModel entries.
 * onCreate must call findViews before setupAdapter, because setupAdapter sets the adapter on the
 * recycler that findViews looks up.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.ComediesModel;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ComediesAdapter;

public class ComediesActivity extends LocaleActivity implements View.OnClickListener,ComediesAdapter.OnComedyClickListener  {

    private ImageView backButton,optionsButton;
    private ImageView officialAccountButton;
    private TextView titleView;
    private RecyclerView comediesRecycler;
    private ComediesAdapter adapter;


    /**
     * The list is fixed in code and never reloaded, and the activity is passed as the adapter's
     * click listener. The LinearLayoutManager lays the items out vertically.
     */
    private void setupAdapter() {
        adapter = new ComediesAdapter(ComediesActivity.this,
                new ArrayList<>(Arrays.asList(
                        new ComediesModel(1,"Dil Bechara","ar rahman","https://via.placeholder.com/300.png/09f/fff",false),
                        new ComediesModel(1,"Dil ","ar rahman ","https://via.placeholder.com/300.png/09f/fff",false),
                        new ComediesModel(1,"Hey Sharara","Sonu nigam","https://via.placeholder.com/300.png/09f/fff",false),
                        new ComediesModel(1,"Dil Bechara","ar rahman","https://via.placeholder.com/300.png/09f/fff",false)
                )),
                this);
        comediesRecycler.setAdapter(adapter);
        LinearLayoutManager linearLayoutManagerComedies = new LinearLayoutManager(ComediesActivity.this);
        comediesRecycler.setLayoutManager(linearLayoutManagerComedies);
    }

    /**
     * Only the back button gets a listener; the options and official-account icons are hidden,
     * leaving back and the title.
     */
    private void initToolbar() {
        backButton = findViewById(R.id.ivBackProfileActivity);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionBarTitleProfileActivity);
        titleView.setText(getResources().getString(R.string.new_releases));
        optionsButton = findViewById(R.id.ivOptionsMenuProfileActivity);
        optionsButton.setVisibility(View.GONE);
        officialAccountButton = findViewById(R.id.ivOfficialAccountProfileActivity);
        officialAccountButton.setVisibility(View.GONE);
    }

    private void findViews(){
        comediesRecycler = findViewById(R.id.recyclerViewComediesActivity);
    }

    @Override
    public void onModelClicked(ComediesModel comediesModel) {

    }

    /**
     * Only the back button is registered with this listener, so it is the only ID that reaches the
     * switch, and it finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ivBackProfileActivity:{
                finish();
            }break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comedies);
        findViews();
        initToolbar();
        setupAdapter();
    }
}
