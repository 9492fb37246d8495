/*
 * Shows a creator's followers and followings as two pager tabs. It reads the creator id, an
 * optional name and the starting tab from the intent, falling back to the signed-in user, then
 * builds a two-page ViewPager2 linked to a TabLayout. The fragments report counts and follow
 * changes back through listener interfaces wired in onAttachFragment. The activity keeps the
 * counts as strings and writes them into the tab labels. The adapter remembers each fragment it
 * creates so the tab callback can reach it.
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
import com.cylelix.shortvideoapp.model.FollowersFollowingModel;

import java.util.ArrayList;

import unnamed.UserPrefs;
import unnamed.FollowersFragment;
import unnamed.FollowingFragment;

public class FollowersFollowingActivity extends LocaleActivity implements View.OnClickListener,
        FollowersFragment.FollowersListener, FollowingFragment.FollowingListener {

    /**
     * Static and public, so every instance shares it; it keeps the last value written in onCreate,
     * either the intent's creator id or the signed-in user id.
     */
    public static String creatorId = "";

    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private FollowersPagerAdapter adapter;

    private ArrayList<FollowersFollowingModel> followers;
    private ArrayList<FollowersFollowingModel> following;

    /**
     * Counts are stored as text and parsed to int on each follow change; for example "12" becomes
     * 13 after a follow.
     */
    private String followersCount = "";
    private String followingCount = "";

    private String creatorName = "";
    private int selectedTab = 0;


    private void initActionBar() {
        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);
        if (creatorName.length() > 0) {
            actionBarTitle.setText(creatorName);
        } else {
            actionBarTitle.setText(UserPrefs.getInstance().getUsername());
        }
    }

    /**
     * An offscreen limit of 2 with only two pages keeps both fragments alive, so their lookups via
     * getFragmentAt stay valid while swiping.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.pagerActivityFollowersFollowing);
        adapter = new FollowersPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);

        tabLayout = findViewById(R.id.tabLayoutActivityFollowersFollowing);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            // For index 0 or 1 this rebuilds the label from the stored count and tells that
            // fragment to reload. Nothing happens if the adapter hasn't created that fragment yet.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FollowersFragment tg = (FollowersFragment) adapter.getFragmentAt(0);
                FollowingFragment ug = (FollowingFragment) adapter.getFragmentAt(1);

                if (tab.getPosition() == 0) {
                    if (tg != null) {
                        tab.setText(followersCount + " " + getResources().getString(R.string.followers));
                        tg.applySearch();
                    }
                } else if (tab.getPosition() == 1) {
                    if (ug != null) {
                        tab.setText(followingCount + " " + getResources().getString(R.string.following));
                        ug.refreshList();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // The initial labels carry no count; setCounts or onCountsLoaded later replace them with
        // labels prefixed by the count.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(getResources().getString(R.string.followers));
                } else {
                    tab.setText(getResources().getString(R.string.following));
                }
            }
        }).attach();
        // Set after the tabs are linked so the requested starting tab is shown; when KEY_TAB is
        // absent, getIntExtra gives 0.
        viewPager.setCurrentItem(selectedTab);
    }

    /**
     * Changes the following count by one and rewrites tab 1's label; for example "12" plus a
     * follow gives 13 ahead of the following string.
     */
    @Override
    public void onFollowStatusChanged(Boolean isFollow) {
        int temp = Integer.valueOf(followingCount);
        if (isFollow) {
            temp++;
            followingCount = String.valueOf(temp);
            tabLayout.getTabAt(1).setText(followingCount + " " + getResources().getString(R.string.following));
        } else {
            temp--;
            followingCount = String.valueOf(temp);
            tabLayout.getTabAt(1).setText(followingCount + " " + getResources().getString(R.string.following));
        }
    }

    @Override
    public void onFollowersCountChanged(Boolean isIncrement) {
        int temp = Integer.valueOf(followersCount);
        if (isIncrement) {
            temp++;
            followersCount = String.valueOf(temp);
            tabLayout.getTabAt(0).setText(followersCount + " " + getResources().getString(R.string.followers));
        } else {
            temp--;
            followersCount = String.valueOf(temp);
            tabLayout.getTabAt(0).setText(followersCount + " " + getResources().getString(R.string.followers));
        }
    }

    /**
     * Stores both counts and puts each one in front of its tab label; onCountsLoaded does the
     * same.
     */
    @Override
    public void setCounts(String followerCount, String followingCount) {
        this.followersCount = followerCount;
        this.followingCount = followingCount;
        tabLayout.getTabAt(0).setText(followerCount + " " + getResources().getString(R.string.followers));
        tabLayout.getTabAt(1).setText(followingCount + " " + getResources().getString(R.string.following));
    }

    /**
     * Registers this activity as the listener on each fragment as it attaches, including fragments
     * recreated by the framework, so the count callbacks arrive without going through the adapter.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        if (fragment instanceof FollowersFragment) {
            FollowersFragment tg = (FollowersFragment) fragment;
            tg.setListener(this);
        } else if (fragment instanceof FollowingFragment) {
            FollowingFragment ug = (FollowingFragment) fragment;
            ug.setListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_arrow_layout) {
            finish();
        }
    }

    /**
     * The extras are read before initActionBar and setupViewPager, which use creatorName and
     * selectedTab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserPrefs.init(this);
        setContentView(R.layout.activity_followers_following);

        // Without KEY_CREATOR_ID the screen shows the signed-in user, and because creatorName
        // stays empty the title falls back to the stored username.
        if (getIntent().hasExtra("KEY_CREATOR_ID")) {
            creatorId = getIntent().getExtras().getString("KEY_CREATOR_ID");
            creatorName = getIntent().getExtras().getString("KEY_CREATOR_NAME", "");
        } else {
            creatorId = UserPrefs.getInstance().getUserId();
        }

        selectedTab = getIntent().getIntExtra("KEY_TAB", 0);

        initActionBar();
        setupViewPager();
    }

    @Override
    public void onCountsLoaded(String followerCount, String followingCount) {
        this.followersCount = followerCount;
        this.followingCount = followingCount;
        tabLayout.getTabAt(0).setText(followerCount + " " + getResources().getString(R.string.followers));
        tabLayout.getTabAt(1).setText(followingCount + " " + getResources().getString(R.string.following));
    }

    /**
     * Creates a followers fragment for page 0 and a following fragment for page 1, recording each
     * in a SparseArray by position.
     */
    public class FollowersPagerAdapter extends FragmentStateAdapter {

        SparseArray<Fragment> fragments = new SparseArray<>();

        public FollowersPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = FollowersFragment.newInstance(followers);
            } else {
                fragment = FollowingFragment.newInstance(following);
            }
            // Overwritten whenever the adapter recreates a page, so the lookup always returns the
            // latest instance.
            fragments.put(position, fragment);
            return fragment;
        }

        /**
         * Returns null for a position whose fragment hasn't been created yet.
         */
        public Fragment getFragmentAt(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (position == 0 ? f instanceof FollowersFragment : f instanceof FollowingFragment) {
                        fragments.put(position, f);
                        return f;
                    }
                }
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
