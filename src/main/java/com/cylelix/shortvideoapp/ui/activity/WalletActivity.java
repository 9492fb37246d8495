/*
 * Shows the wallet as two swipeable tabs, coins and redeem, under a toolbar with a back arrow.
 * onCreate initialises UserPrefs, then sets up the toolbar and then the pager. WalletPagerAdapter
 * supplies one fragment per page, and TabLayoutMediator labels the tabs by the same positions, so
 * both must agree on page order.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.cylelix.shortvideoapp.R;

import unnamed.CoinsFragment;
import unnamed.RedeemFragment;
import unnamed.UserPrefs;

public class WalletActivity extends LocaleActivity implements View.OnClickListener{

    private RelativeLayout backArrowLayout;
    private TextView titleView;

    private WalletActivity.WalletPagerAdapter adapter;
    private ViewPager2 pager;
    private TabLayout tabLayout;
    private void initToolbar(){
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        titleView = findViewById(R.id.action_bar_title_2);
        titleView.setText(getResources().getString(R.string.wallet));

    }

    private void initPlaceholder(){
    }

    private void initPager(){
        pager = findViewById(R.id.pagerActivityWallet);
        adapter = new WalletActivity.WalletPagerAdapter(this);

        // The adapter is set before the mediator attaches, because TabLayoutMediator requires the
        // pager to already have an adapter.
        pager.setAdapter(adapter);

        tabLayout = findViewById(R.id.tabLayoutActivityWallet);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The mediator ties tab selection to pager swipes. Position 0 is labelled "Coins" and
        // every other position "Redeem", which matches createFragment.
        new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if(position==0){
                    tab.setText("Coins");
                }else { tab.setText("Redeem"); }
            }
        }).attach();
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId){
            // Only the back arrow is handled; any other click is ignored.
            case R.id.back_arrow_layout:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        UserPrefs.init(getApplicationContext());

        initPlaceholder();
        initToolbar();

        initPager();
    }

    /**
     * ViewPager2 calls createFragment whenever a page is needed, which can happen again after a
     * page is destroyed. Any position other than 0 gives RedeemFragment, and with getItemCount at
     * 2 that means position 1.
     */
    public class WalletPagerAdapter extends FragmentStateAdapter {

        /**
         * Keeps the latest fragment created for each position; a page that is re-created
         * overwrites its earlier entry.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        public WalletPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            if(position==0){
                fragment = CoinsFragment.newInstance("","");

            }
            else {
                fragment = RedeemFragment.newInstance("","");
            }
            fragments.put(position,fragment);
            return fragment;

        }

        @Override
        public int getItemCount() {
            // Must match the number of tab labels set in initPager.
            return 2;
        }
    }
}
