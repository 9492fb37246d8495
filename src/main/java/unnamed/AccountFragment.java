/*
 * Shows the user's account screen with a profile header and a three-page video pager. onCreateView
 * binds the views and hides the profile parts. Each onResume re-reads login state from UserPrefs
 * and shows either the not-logged-in layout or the header filled from stored values. When logged
 * in, it then requests fresh profile data, and parseProfileResponse writes that data to both the
 * views and UserPrefs, so later visits start from the updated stored values. Clicks open other
 * activities; the settings entry uses request code 1, which onActivityResult checks.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.ui.activity.AccountActivity;
import com.cylelix.shortvideoapp.ui.activity.EditProfileActivity;
import com.cylelix.shortvideoapp.ui.activity.FollowersFollowingActivity;
import com.cylelix.shortvideoapp.ui.activity.SignUpPopupActivity;
import com.cylelix.shortvideoapp.ui.activity.UpdateUsernameActivity;
import com.cylelix.shortvideoapp.utils.CircleRectView;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ScreenUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from UserPrefs in onCreateView and on every resume; createFragment reads it when a page
     * is built, so pages get the id current at that moment.
     */
    private String userId = "";

    View rootView;

    /**
     * Handed to the tab fragments when the pager builds them: posts to page 0, likes to page 1,
     * drafts to page 2.
     */
    private ArrayList<FeedNewsBeen> postList = new ArrayList<>();
    private ArrayList<FeedNewsBeen> draftList = new ArrayList<>();
    private ArrayList<FeedNewsBeen> likedList = new ArrayList<>();
    /**
     * Mirrors UserPrefs.isFlagN() as of the last create or resume; onClick asks UserPrefs directly
     * instead.
     */
    private boolean isLoggedIn = false;

    ProfilePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    TextView postsCountText;
    TextView followingCountText;
    TextView followersCountText;
    private LinearLayout likesLayout;
    private LinearLayout followingLayout;
    private LinearLayout editProfileLayout;
    private ImageView editUsernameIcon;
    CircleRectView profileImage;
    TextView displayName;

    private TextView signUpText;


    private CollapsingToolbarLayout collapsingToolbar;
    private LinearLayout totalLayout;

    private RelativeLayout backArrowLayout;
    private ImageView settingsIcon;
    private RelativeLayout notLoggedInLayout;
    private RelativeLayout rightEndLayout;
    private TextView titleText;
    private ImageView officialBadge;

    /**
     * Stays null until a response carries a usable user_name, so username and followers screens
     * opened earlier receive a null extra.
     */
    private String userName;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        // Initializes UserPrefs with the activity before any getInstance call below or in
        // bindViews.
        UserPrefs.initialize(getActivity());
        isLoggedIn = UserPrefs.getInstance().isFlagN();
        userId = UserPrefs.getInstance().getUserId();
        // rootView must already be assigned here, because setupTabs reads the field rather than a
        // parameter.
        bindViews(rootView);
        initUtilities();
        return rootView;
    }

    /**
     * Posts the user id, device id and access token as a JSON body. A successful reply goes to
     * parseProfileResponse as text. Errors are only printed, so the header keeps the values taken
     * from UserPrefs.
     */
    private void loadProfileFromServer() {

        // JSONObject.put declares JSONException; any failure here is caught below and no request
        // is queued.
        try {

            // This local reads the id from UserPrefs again and shadows the field of the same name.
            String userId = UserPrefs.getInstance().getUserId();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put(AppConstants.userIdKey, userId);
            jsonBody.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
            jsonBody.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());


            // 1 is the POST method
            JsonObjectRequest volleyServerRequest = new JsonObjectRequest(1, AppConstants.getUserProfileInfoUrl, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        AccountFragment.this.parseProfileResponse(response.toString());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap();
                    params.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    params.put(AppConstants.methodKey, AppConstants.postMethod);
                    params.put(AppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return params;
                }
            };

            // Queuing is asynchronous: this method returns before any response, and the views
            // change only later in parseProfileResponse.
            RequestQueueHolder.getRequestQueue(getActivity()).add(volleyServerRequest);

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }


    /**
     * Applies the ScreenUtils window, toolbar and status bar setup to the host activity each time
     * the view is created.
     */
    private void initUtilities() {
        ScreenUtils.setupWindow(getActivity());
        ScreenUtils.setupToolbar(getActivity());
        ScreenUtils.setupStatusBar(getActivity());
    }

    /**
     * Finds the views and wires click listeners. The not-logged-in layout, collapsing toolbar,
     * totals and official badge all start hidden until refreshProfileState decides what to show.
     * The display name is seeded from the stored username.
     */
    private void bindViews(View rootView) {
        followingLayout = rootView.findViewById(R.id.llFollowingActivityProfile);
        likesLayout = rootView.findViewById(R.id.llLikesActivityProfile);
        likesLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        backArrowLayout = rootView.findViewById(R.id.back_arrow_layout);
        backArrowLayout.setVisibility(View.GONE);
        titleText = rootView.findViewById(R.id.action_bar_title_2);
        titleText.setText(getResources().getString(R.string.account));
        settingsIcon = rootView.findViewById(R.id.iv_icon_right_end);
        settingsIcon.setBackgroundResource(R.drawable.ic_settings);
        displayName = rootView.findViewById(R.id.tvProfileNameActivityProfile);
        displayName.setText(UserPrefs.getInstance().getUsername());
        postsCountText = rootView.findViewById(R.id.tv_posts_count);
        followingCountText = rootView.findViewById(R.id.tv_following_count);
        followersCountText = rootView.findViewById(R.id.tv_followers_count);
        rightEndLayout = rootView.findViewById(R.id.layout_right_end);
        rightEndLayout.setVisibility(View.VISIBLE);
        // The right-end layout holds the settings icon; onClick sends it to the account screen or
        // to sign-up depending on login state.
        rightEndLayout.setOnClickListener(this);
        notLoggedInLayout = rootView.findViewById(R.id.layout_not_logged_in);
        notLoggedInLayout.setVisibility(View.GONE);

        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setVisibility(View.GONE);

        signUpText = rootView.findViewById(R.id.tv_signup);

        signUpText.setOnClickListener(this);

        profileImage = rootView.findViewById(R.id.profile_image);


        editProfileLayout = rootView.findViewById(R.id.llProfileActionEditProfileActivityProfile);
        editProfileLayout.setOnClickListener(this);
        totalLayout = rootView.findViewById(R.id.llTotalLayoutActivityProfile);
        // INVISIBLE rather than GONE keeps the totals' space in the layout until onResume sets
        // visibility.
        totalLayout.setVisibility(View.INVISIBLE);


        editUsernameIcon = rootView.findViewById(R.id.iv_edit_username);


        editUsernameIcon.setOnClickListener(this);


        officialBadge = rootView.findViewById(R.id.ivOfficialAccountProfileActivity);
        officialBadge.setVisibility(View.GONE);

        setupTabs();
    }

    /**
     * Sets up three pages and their tab icons. The mediator gives the initial icons, and the
     * listener swaps between active and inactive icons as the selection moves.
     */
    private void setupTabs() {
        viewPager = rootView.findViewById(R.id.pagerActivityProfile);
        pagerAdapter = new ProfilePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // With only three pages, a limit of 3 keeps every page alive once it has been created.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = rootView.findViewById(R.id.tabLayoutActivityProfile);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Position 2 falls to the else branch and gets ic_draft_videos back, which is also
                // its initial icon.
                if (tab.getPosition() == 0) {
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_all_inactive));
                } else if (tab.getPosition() == 1) {
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_favorite_inactive));
                } else {
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_draft_videos));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_all_active));
                } else if (tab.getPosition() == 1) {
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_favorite_active));
                } else if (tab.getPosition() == 2) {
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_profile_drafts_active));
                }
            }
        });
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Page 0 is selected first, so it starts with the active icon. Page 1 starts
                // inactive, and page 2 starts with the draft icon.
                if (position == 0) {
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_all_active));
                } else if (position == 2) {
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_draft_videos));
                } else {
                    tab.setIcon(getResources().getDrawable(R.drawable.ic_user_profile_favorite_inactive));
                }
            }
        }).attach();
    }

    /**
     * Re-reads login state. When logged in, it shows the profile parts, fills the header from
     * stored values, loads the stored image and requests fresh data. Otherwise it shows the
     * not-logged-in layout and hides the profile parts, leaving their old text in place.
     */
    private void refreshProfileState() {

        isLoggedIn = UserPrefs.getInstance().isFlagN();
        String previousUserId = userId;
        userId = UserPrefs.getInstance().getUserId();
        if (!TextUtils.equals(previousUserId, userId) && viewPager != null) {
            pagerAdapter = new ProfilePagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
        }

        if (isLoggedIn) {
            notLoggedInLayout.setVisibility(View.GONE);
            totalLayout.setVisibility(View.VISIBLE);
            collapsingToolbar.setVisibility(View.VISIBLE);

            String userFullName = UserPrefs.getInstance().getFullName();
            // A JSON null stored as text arrives as "null", so that text is treated as absent, as
            // it is throughout this class.
            if (!TextUtils.isEmpty(userFullName) && !userFullName.equalsIgnoreCase("null")) {
                if (!userFullName.equals("")) {
                    String updatedUsername = userFullName.trim();
                    titleText.setText(updatedUsername);
                }
            }
            // The title always ends as "Account" here; it shows the full name only after
            // parseProfileResponse sets it.
            titleText.setText("Account");
            displayName.setText(UserPrefs.getInstance().getUsername());

            String userImageUrl = UserPrefs.getInstance().getUserImage();
            // The image is loaded only for a non-empty URL that is not "null"; otherwise the
            // previous drawable stays.
            if (!TextUtils.isEmpty(userImageUrl) && !userImageUrl.equalsIgnoreCase("null")) {
                Glide.with(getActivity()).load(userImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
            }

            // Runs on every resume, so returning from the edit screens fetches the counts and
            // names again.
            loadProfile();
        } else {
            notLoggedInLayout.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.GONE);
            collapsingToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on each return to the screen, a login done in another activity shows
        // up without recreating the fragment.
        refreshProfileState();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick uses for AccountActivity; only an OK result resets the
        // title.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            titleText.setText("Account");
        }
    }

    /**
     * Picks one intent by the identity of the clicked view, and starts nothing for unmatched
     * views. The right-end layout opens AccountActivity for a result when logged in and returns
     * early; otherwise it falls through to sign-up.
     */
    public void onClick(View view) {
        Intent intent = null;
        if (view == rightEndLayout) {
            if (UserPrefs.getInstance().isFlagN()) {
                intent = new Intent(getActivity(), AccountActivity.class);
                startActivityForResult(intent, 1);
                return;
            } else {
                intent = new Intent(getActivity(), SignUpPopupActivity.class);
            }
        } else if (view == signUpText) {
            intent = new Intent(getActivity(), SignUpPopupActivity.class);
        } else if (view == editProfileLayout) {
            intent = new Intent(getActivity(), EditProfileActivity.class);
        } else if (view == editUsernameIcon) {
            intent = new Intent(getActivity(), UpdateUsernameActivity.class);
            intent.putExtra("KEY_USERNAME", userName);
        } else if (view == followingLayout) {
            intent = new Intent(getActivity(), FollowersFollowingActivity.class);
            intent.putExtra("KEY_CREATOR_NAME", userName);
            // Following opens tab 0 and likes opens tab 1 of the same FollowersFollowingActivity.
            intent.putExtra("KEY_TAB", 0);
        } else if (view == likesLayout) {
            intent = new Intent(getActivity(), FollowersFollowingActivity.class);
            intent.putExtra("KEY_CREATOR_NAME", userName);
            intent.putExtra("KEY_TAB", 1);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Applies a reply only when status is "success" and a data object exists. Each getString
     * throws when its key is missing, which stops the rest. For example, if user_posts is missing,
     * the username, full name and title are already updated, but the counts, badge, picture and
     * referral link are not.
     */
    public void parseProfileResponse(String responseObjectString) {
        try {
            if (!TextUtils.isEmpty(responseObjectString) && !responseObjectString.equalsIgnoreCase(null)) { //res of server

                JSONObject responseObject = new JSONObject(responseObjectString);

                if (responseObject.has("status")) {
                    String status = responseObject.getString("status");

                    if (!TextUtils.isEmpty(status) && status.equals("success")) {
                        if (!status.equals("null")) {
                            if (responseObject.optJSONObject("data") != null) { //get the jsonbody of server///


                                JSONObject jsonObject = responseObject.getJSONObject("data");


                                String userNameString = jsonObject.getString("user_name");
                                if (!TextUtils.isEmpty(userNameString) && !userNameString.equalsIgnoreCase("null")) {
                                    // The username goes to the field used by click extras, to the
                                    // view and to UserPrefs together, so all three stay in step.
                                    userName = userNameString;
                                    displayName.setText(userNameString);
                                    UserPrefs.getInstance().setUsername(userNameString);
                                }

                                String userFullName = jsonObject.getString("full_name");
                                if (!TextUtils.isEmpty(userFullName) && !userFullName.equalsIgnoreCase("null")) {
                                    UserPrefs.getInstance().setFullName(userFullName);
                                }

                                // This uses the stored full name, so a skipped full_name leaves
                                // the title showing whatever was stored before.
                                titleText.setText(UserPrefs.getInstance().getFullName());
                                String postsCountString = jsonObject.getString("user_posts");
                                if (!TextUtils.isEmpty(postsCountString) && !postsCountString.equalsIgnoreCase("null")) {
                                    postsCountText.setText(postsCountString);
                                }
                                String followersCountString = jsonObject.getString("user_followers");
                                if (!TextUtils.isEmpty(followersCountString) && !followersCountString.equalsIgnoreCase("null")) {
                                    followersCountText.setText(followersCountString);
                                }
                                String followingCountString = jsonObject.getString("user_following");
                                if (!TextUtils.isEmpty(followingCountString) && !followingCountString.equalsIgnoreCase("null")) {
                                    followingCountText.setText(followingCountString);
                                }

                                boolean isOfficialAccount = jsonObject.getBoolean("user_verified");
                                // The badge is shown only when user_verified reads true; every
                                // other reply hides it again.
                                if (isOfficialAccount) {
                                    officialBadge.setVisibility(View.VISIBLE);
                                } else {
                                    officialBadge.setVisibility(View.GONE);
                                }

                                String creatorPicUrl = jsonObject.getString("user_pic");
                                String profileImageUrl = UserPrefs.getInstance().getUserImage();
                                if (!TextUtils.isEmpty(creatorPicUrl) && !creatorPicUrl.equalsIgnoreCase("null")) {
                                    // The picture is reloaded and stored only if the stored URL is
                                    // empty, "null" or different. For example, stored a.jpg and
                                    // reply a.jpg means no reload, and the image loaded on resume
                                    // stays.
                                    if (TextUtils.isEmpty(profileImageUrl) || profileImageUrl.equalsIgnoreCase("null") || !profileImageUrl.equals(creatorPicUrl)) {
                                        Glide.with(getActivity()).load(creatorPicUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
                                        UserPrefs.getInstance().setUserImage(creatorPicUrl);
                                    }
                                }

                                String referralLink = jsonObject.getString("referal_link");
                                if (!TextUtils.isEmpty(referralLink) && !referralLink.equalsIgnoreCase("null")) {
                                    // The referral link is only stored in UserPrefs; nothing on
                                    // this screen shows it.
                                    UserPrefs.getInstance().setReferralLink(referralLink);
                                }
                            }
                        }

                    }

                }
            }
        } catch (Exception ex) {
            // JSON and view errors are swallowed, leaving any fields set before the failure in
            // place.
            ex.printStackTrace();
        }
    }


    /**
     * When offline, it shows a toast and skips the request, so the views keep their stored values.
     */
    public void loadProfile() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadProfileFromServer();
        } else {
            ToastHelper.showAltToast(getActivity());
        }
    }

    /**
     * An inner class so it can read the lists and userId of the fragment. Built with this fragment,
     * so its pages live under its child fragment manager and lifecycle.
     */
    public class ProfilePagerAdapter extends FragmentStateAdapter {

        public ProfilePagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public ProfilePagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        /**
         * Holds the newest fragment made for each position; building a position again overwrites
         * its entry.
         */
        SparseArray<Fragment> fragmentCache = new SparseArray();

        /**
         * Position 0 gets AllVideosFragment with posts, 1 gets LikedVideosFragment with likes, and
         * any other position gets AllVideosFragment3 with drafts.
         */
        public Fragment createFragment(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = AllVideosFragment.newInstance(postList, userId);
            } else if (position == 1) {
                fragment = FavouriteVideosFragment.newInstance(likedList, userId);
            } else {
                fragment = AllVideosFragment3.newInstance(draftList, userId);
            }
            fragmentCache.put(position, fragment);
            return fragment;
        }

        public int getItemCount() {
            // This fixed count of three matches the tab icon logic, which only knows positions 0
            // to 2.
            return 3;
        }

        public long getItemId(int position) {
            // Defers to the default id, which FragmentStateAdapter derives from the position.
            return super.getItemId(position);
        }
    }

}
