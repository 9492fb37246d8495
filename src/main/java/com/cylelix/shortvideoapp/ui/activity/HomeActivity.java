/*
 * Hosts the main five-tab screen. A bottom navigation bar drives switchTab, which swaps fragments
 * in one container, keeps the home feed alive by hiding it, and restyles the bar and status bar
 * for each tab. Each creation also runs four independent prompt checks: gender, content languages,
 * interests and birth date. Each check counts launches in UserPrefs and opens a bottom sheet when
 * its counter reaches a threshold. Each sheet loads its choices if needed, collects a selection
 * into a field, posts it, and on a "success" status stores the value in UserPrefs so that prompt
 * stops. Requests go through a shared queue with JSON bodies, except the birth date, which an
 * AsyncTask posts.
 */
package com.cylelix.shortvideoapp.ui.activity;

import com.google.android.exoplayer2.SimpleExoPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DateFormatter;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ScreenUtils;
import com.cylelix.shortvideoapp.utils.TermsLinkHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;
import com.cylelix.videoeditor.FenriroSdkBootstrap;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountFragment;
import unnamed.ActivityFragment;
import com.android.volley.AuthFailureError;
import unnamed.CameraFragment;
import unnamed.CategoryAdapter;
import unnamed.ExploreFragment;
import unnamed.HeaderUtils;
import unnamed.HomeFeedFragment;
import com.android.volley.toolbox.HttpHeaderParser;
import unnamed.HttpUtils;
import unnamed.CylelixAppConstants;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.LanguageAdapter;
import unnamed.Messages;
import com.android.volley.NetworkResponse;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import com.android.volley.Response;
import com.google.android.gms.tasks.Task;
import com.android.volley.ServerError;
import unnamed.UserPrefs;
import com.android.volley.VolleyError;

/**
 * The fields below are shared between the sheets' listeners and the network callbacks. Each
 * show*Dialog method reassigns its own views, list and selection before fetching, so callbacks
 * always fill the sheet opened most recently.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Static, so it is reachable through the class. Every onCreate overwrites it with the current
     * instance's view, and the tab listener reads it through the class rather than the instance.
     */
    public static BottomNavigationView bottomNavigationView;
    RecyclerView languageRecycler;
    ProgressBar languageProgress;
    LinearLayout languageConfirmLayout;
    LinearLayout interestConfirmLayout;
    CategoryAdapter interestAdapter;
    private Date dob;
    /**
     * Produced by DateFormatter from the picked date. It is both the value DobUpdateTask posts
     * and, after a success, the value saved in UserPrefs.
     */
    private String dobEncoded;
    /**
     * Kept as fields so network callbacks and the dismiss helpers can close whichever sheet is
     * currently open.
     */
    private BottomSheetDialog genderDialog;
    private BottomSheetDialog languageDialog;
    private BottomSheetDialog interestDialog;
    private LanguageAdapter languageAdapter;
    private ProgressBar interestProgress;
    private RecyclerView interestRecycler;
    private View bottomBarLine;
    /**
     * Tab fragments in menu order: home, explore, camera, activity, account. switchTab indexes
     * this list by tab number, so initFragments must fill it before the first switchTab call. The
     * same instances are reused on every switch.
     */
    private List<Fragment> tabFragments = new ArrayList<>(5);
    /**
     * Replaced with a fresh list each time the language sheet opens and again when the server list
     * arrives. Each item's selected flag decides what the confirm button sends.
     */
    private ArrayList<CommonItemBeen> languageItems = new ArrayList<>();
    private ArrayList<CommonItemBeen> interestItems = new ArrayList<>();
    /**
     * Comma-joined codes of the selected interests: with items coded a and c selected it is "a,c".
     * It is rebuilt on each confirm tap and stored in UserPrefs only after the server reports
     * success.
     */
    private String selectedInterestIds = "";
    /**
     * Same shape as the interest string, built from language codes, for example "en,hi" when those
     * two items are selected.
     */
    String selectedLanguageIds = "";
    /**
     * The picked date as year-month-day without zero padding, used only to parse the Date handed
     * to the event logger.
     */
    private String dateOfBirth = "";
    private ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * Holds the transaction most recently begun by switchTab; each switch starts a new one and
     * commits it before returning.
     */
    FragmentTransaction mFragmentTransaction;

    /**
     * The four non-home tabs are built the same way: a new fragment with its title stored under
     * "arg_title" in the arguments bundle.
     */
    private AccountFragment createAccountFragment(String title, int i) {
        AccountFragment accountFragment = new AccountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_title", title);
        accountFragment.setArguments(bundle);
        return accountFragment;
    }

    private CameraFragment createCameraFragment(String title, int i) {
        CameraFragment cameraFragment = new CameraFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_title", title);
        cameraFragment.setArguments(bundle);
        return cameraFragment;
    }

    private ExploreFragment createExploreFragment(String title, int i) {
        ExploreFragment exploreFragment = new ExploreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_title", title);
        exploreFragment.setArguments(bundle);
        return exploreFragment;
    }

    private ActivityFragment createActivityFragment(String title, int i) {
        ActivityFragment activityFragment = new ActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_title", title);
        activityFragment.setArguments(bundle);
        return activityFragment;
    }

    /**
     * The home tab uses the fragment's own factory with the title instead of a bundle built here.
     */
    private HomeFeedFragment createHomeFragment(String title, int i) {
        return HomeFeedFragment.newInstance(title);
    }

    /**
     * Creates the five tab fragments and appends them in the index order that switchTab and
     * tabTitles rely on. A second call would append another five after index 4, leaving indexes 0
     * to 4 on the first set.
     */
    private void initFragments() {
        HomeFeedFragment homeFragment = createHomeFragment(getString(R.string.home), 1);
        ExploreFragment exploreFragment = createExploreFragment(getString(R.string.explore), 2);
        CameraFragment cameraFragment = createCameraFragment(getString(R.string.camera), 3);
        ActivityFragment activityFragment = createActivityFragment(getString(R.string.activity), 4);
        AccountFragment accountFragment = createAccountFragment(getString(R.string.account), 5);
        this.tabFragments.add(homeFragment);
        this.tabFragments.add(exploreFragment);
        this.tabFragments.add(cameraFragment);
        this.tabFragments.add(activityFragment);
        this.tabFragments.add(accountFragment);
    }

    /**
     * Runs when the review-info request completes. On failure nothing is recorded, so the prompt
     * counter stays at its threshold and the next launch asks again.
     */
    private void onReviewFlowRequested(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // The flag is set when the launched flow completes, whatever its outcome, so
            // askForReview never requests it again.
            manager.launchReviewFlow(this, task.getResult())
                    .addOnCompleteListener(result -> UserPrefs.getInstance().setReviewShown(true));
        }
    }

    /**
     * Runs once per onCreate. It bumps the stored counter until the counter reaches the threshold,
     * then requests the review flow instead of bumping.
     */
    private void askForReview() {
        try {
            UserPrefs.init(this);
            if (!UserPrefs.getInstance().isReviewShown()) {
                // Every sixth launch asks for an in-app review.
                if (UserPrefs.getInstance().getReviewPromptCount() % 6 == 5) {
                    // Trace: counts 0 through 4 are each bumped by one on a launch. At 5 the
                    // remainder is 5, so this branch runs and leaves the counter at 5. Every later
                    // launch then retries until the review is marked shown.
                    ReviewManager manager = ReviewManagerFactory.create(this);
                    manager.requestReviewFlow().addOnCompleteListener(task -> onReviewFlowRequested(manager, task));
                } else {
                    UserPrefs.getInstance().setReviewPromptCount(UserPrefs.getInstance().getReviewPromptCount() + 1);
                }
            }
        } catch (Exception e) {
            // Any failure, including one from UserPrefs, is only printed, so a review problem
            // never stops onCreate.
            e.printStackTrace();
        }
    }

    /**
     * Sets or clears the given bits in the window's layout flags and reapplies the attributes.
     * Example: flags 0b0110 with bits 0b0100 stays 0b0110 when on is true and becomes 0b0010 when
     * it is false. Other bits are untouched.
     */
    public static void setWindowFlag(Activity activity, int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Shows tab i in the single container and marks it as the primary navigation fragment, which
     * is how the next call finds what to hide or remove. tag is the fragment tag. i must be 0 to 4
     * because it indexes both tabTitles and tabFragments.
     */
    private void switchTab(int i, String tag) {
        EventLogger.logScreenView(this, this.tabTitles.get(i));
        this.mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // First visit to home: nothing carries the tag yet, so the outgoing tab, if any, is removed
        // and the home instance from the list is added.
        if (fragment == null && i == 0) {
            Fragment primaryNavigationFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
            if (primaryNavigationFragment != null) {
                this.mFragmentTransaction.remove(primaryNavigationFragment);
            }
            fragment = this.tabFragments.get(i);
            this.mFragmentTransaction.add(R.id.frame_fragmentholder, fragment, tag);
        } else if (i == 0) {
            // The outgoing tab is removed, unless it is the home feed itself.
            Fragment primaryNavigationFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
            if (primaryNavigationFragment != null && primaryNavigationFragment != fragment) {
                this.mFragmentTransaction.remove(primaryNavigationFragment);
            }
            if (fragment != null) {
                this.mFragmentTransaction.show(fragment);
            }
        } else {
            // Other tabs: the outgoing fragment is hidden if it is the home feed and removed
            // otherwise, so only home survives tab changes.
            Fragment primaryNavigationFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
            if (primaryNavigationFragment != null && primaryNavigationFragment instanceof HomeFeedFragment) {
                // The home feed is kept alive and only hidden.
                this.mFragmentTransaction.hide(primaryNavigationFragment);
            } else if (primaryNavigationFragment != null) {
                this.mFragmentTransaction.remove(primaryNavigationFragment);
            }
            // With no fragment under this tag, the list instance is added. If one exists, the
            // container content is replaced with the list instance under the same tag.
            if (fragment == null) {
                fragment = this.tabFragments.get(i);
                this.mFragmentTransaction.add(R.id.frame_fragmentholder, fragment, tag);
            } else {
                fragment = this.tabFragments.get(i);
                this.mFragmentTransaction.replace(R.id.frame_fragmentholder, fragment, tag);
            }
            this.mFragmentTransaction.show(fragment);
        }
        // The fragment marked primary here is what the next switchTab reads. Committing with state
        // loss allowed means a switch does not throw if it runs after the activity state has been
        // saved.
        this.mFragmentTransaction.setPrimaryNavigationFragment(fragment);
        this.mFragmentTransaction.commitAllowingStateLoss();
        // When the home feed exposes a non-null static player, setPlayWhenReady(false) is called on it after
        // every tab switch, including switches back to home.
        SimpleExoPlayer player = HomeFeedFragment.player;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bottom_bar);

        bottomBarLine = findViewById(R.id.viewBottomBarLineActivityBottomBar);

        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Titles in tab index order. switchTab logs the screen view with tabTitles.get(i), so this
        // list must be set before the first switchTab call below.
        tabTitles = new ArrayList<>(Arrays.asList(new String[]{getString(R.string.home), getString(R.string.explore),
                getString(R.string.camera), getString(R.string.activity), getString(R.string.account)}));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // UserPrefs is initialised before any getInstance call made by the tab listener or the
        // prompt checks.
        UserPrefs.init(getApplicationContext());
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_nav);
        bottomNavigationView.setItemIconTintList(null);
        // The first child of the navigation view is cast to the menu view. The loop sizes each
        // item's icon, giving index 2, the camera, 36 instead of 24, each converted by
        // applyDimension with the display metrics.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < bottomNavigationMenuView.getChildCount(); i++) {
            ((BottomNavigationItemView) bottomNavigationMenuView.getChildAt(i)).setIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i == 2 ? 36.0f : 24.0f, getResources().getDisplayMetrics()));
        }
        // Each branch restyles the bar, the icon at index 2 and the status bar for its tab, then
        // calls switchTab. Returning true lets the bar mark the item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.navigation_account:
                        // The account, explore and messages branches share one light style: the
                        // line under the bar is visible, the bar is white with black text, and
                        // index 2 uses the regular add-video icon.
                        HomeActivity.this.bottomBarLine.setVisibility(View.VISIBLE);
                        HomeActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        HomeActivity.bottomNavigationView.setBackgroundColor(HomeActivity.this.getResources().getColor(R.color.white));
                        HomeActivity.bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_tab_add_video);
                        HomeActivity.bottomNavigationView.setItemTextColor(ColorStateList.valueOf(HomeActivity.this.getResources().getColor(R.color.black)));
                        HomeActivity.this.switchTab(4, "tag_frag_account");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            HomeActivity.setWindowFlag(HomeActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
                        }
                        HomeActivity.this.getWindow().setStatusBarColor(Color.WHITE);
                        return true;
                    // The camera item never switches tabs. Every path returns false, so the
                    // current tab stays selected and the camera fragment in the list is never
                    // shown from here.
                    case R.id.navigation_camera:
                        HomeActivity.this.bottomBarLine.setVisibility(View.VISIBLE);
                        // While MyApplication.isVideoUploading is set, the only action is the
                        // "already in progress" toast at the end of this case.
                        if (!MyApplication.isVideoUploading) {
                            try {
                                UserPrefs.init(HomeActivity.this.getApplicationContext());
                                boolean isLoggedIn = UserPrefs.getInstance().isLoggedIn();
                                String userId = UserPrefs.getInstance().getUserId();
                                // A user counts as signed in only with the login flag set and a
                                // non-empty id other than "0". Anyone else gets the sign-up popup
                                // with source "Camera".
                                if (isLoggedIn && !TextUtils.isEmpty(userId) && !userId.equals("0")) {
                                    EventLogger.openCamera(HomeActivity.this, "Home");
                                    FenriroSdkBootstrap.startVideoCreation(HomeActivity.this, null);
                                    return false;
                                }
                                Intent intent = new Intent(HomeActivity.this, SignUpPopupActivity.class);
                                intent.putExtra("KEY_SOURCE", "Camera");
                                HomeActivity.this.startActivity(intent);
                                return false;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while checking the login or starting video
                                // creation is printed and reported with a generic toast; the tab
                                // still does not change.
                                ToastHelper.showToast(HomeActivity.this.getApplicationContext(), "Sorry, there was an error, We are fixing it");
                                return false;
                            }
                        }
                        ToastHelper.showToast(HomeActivity.this.getApplicationContext(), "A video uploading is already in progress.");
                        return false;
                    case R.id.navigation_explore:
                        HomeActivity.this.bottomBarLine.setVisibility(View.VISIBLE);
                        HomeActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            HomeActivity.setWindowFlag(HomeActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
                        }
                        HomeActivity.this.getWindow().setStatusBarColor(Color.WHITE);
                        HomeActivity.bottomNavigationView.setBackgroundColor(HomeActivity.this.getResources().getColor(R.color.white));
                        HomeActivity.bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_tab_add_video);
                        HomeActivity.bottomNavigationView.setItemTextColor(ColorStateList.valueOf(HomeActivity.this.getResources().getColor(R.color.black)));
                        HomeActivity.this.switchTab(1, "tag_frag_explore");
                        return true;
                    // Home reverses the light style: dark bar, white text, the inactive add-video
                    // icon, and the line under the bar hidden after the switch.
                    case R.id.navigation_home:
                        HomeActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            HomeActivity.this.getWindow().setStatusBarColor(Color.BLACK);
                        }
                        HomeActivity.bottomNavigationView.setBackgroundColor(HomeActivity.this.getResources().getColor(R.color.black));
                        HomeActivity.bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_tab_add_video_inactive);
                        HomeActivity.bottomNavigationView.setItemTextColor(ColorStateList.valueOf(HomeActivity.this.getResources().getColor(R.color.white)));
                        HomeActivity.this.switchTab(0, "tag_frag_home");
                        HomeActivity.this.bottomBarLine.setVisibility(View.GONE);
                        return true;
                    // The messages item opens tab 3, whose fragment, tag and logged title are the
                    // activity ones.
                    case R.id.navigation_messages:
                        HomeActivity.this.bottomBarLine.setVisibility(View.VISIBLE);
                        HomeActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        HomeActivity.bottomNavigationView.setBackgroundColor(HomeActivity.this.getResources().getColor(R.color.white));
                        HomeActivity.bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_tab_add_video);
                        HomeActivity.bottomNavigationView.setItemTextColor(ColorStateList.valueOf(HomeActivity.this.getResources().getColor(R.color.black)));
                        HomeActivity.this.switchTab(3, "tag_frag_activity");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            HomeActivity.setWindowFlag(HomeActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
                        }
                        HomeActivity.this.getWindow().setStatusBarColor(Color.WHITE);
                        return true;
                    default:
                        return false;
                }
            }
        });
        // Fragments are created after the listener is attached. That order only matters because
        // the listener runs on later taps; initFragments must still precede the switchTab calls
        // just below.
        initFragments();
        // An intent carrying the "RedirectToActivity" extra opens on tab 3 instead of home. Only
        // the fragment changes; the bar keeps the selection and styling set above.
        if (getIntent().hasExtra("RedirectToActivity")) {
            switchTab(3, "tag_frag_activity");
        } else {
            switchTab(0, "tag_frag_home");
        }
        askForReview();

        // The four checks run in this order and independently. On one launch several counters can
        // reach their thresholds, so more than one bottom sheet can open together.
        checkGender();
        checkLanguages();
        checkInterests();
        checkDob();
    }

    /**
     * Prompts only online, signed-in users with no stored birth date. Trace: counts 0 to 8 are
     * bumped once per launch. At 9 the sheet opens instead, and the counter stays at 9 until
     * cancel resets it to 0 or a saved date stops the check.
     */
    private void checkDob() {
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {
                UserPrefs.init(this);
                if (UserPrefs.getInstance().isLoggedIn() && UserPrefs.getInstance().getDob().length() == 0) {
                    if (UserPrefs.getInstance().getDobPromptCount() % 10 == 9) {
                        showDobDialog();
                    } else {
                        UserPrefs.getInstance().setDobPromptCount(UserPrefs.getInstance().getDobPromptCount() + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a plain message with an OK button that only dismisses it; any failure building the
     * dialog is printed and ignored.
     */
    private void showAlertMessage(String message) {
        try {
            new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only the device id to the languages URL through the shared queue. A reply reaches
     * onLanguagesLoaded as its string form, and that method fills the open language sheet.
     */
    private void requestLanguages() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(CylelixAppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, CylelixAppConstants.URL_LANGUAGES, jSONObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        HomeActivity.this.onLanguagesLoaded(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    error.printStackTrace();
                    NetworkResponse networkResponse = error.networkResponse;
                    // Nothing in this error listener updates or closes the language sheet; any
                    // error body is only read and parsed, and failures are printed.
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            new JSONObject(json);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(CylelixAppConstants.HEADER_CONTENT_TYPE, CylelixAppConstants.CONTENT_TYPE_JSON);
                    hashMap.put(CylelixAppConstants.HEADER_EXTRA, CylelixAppConstants.HEADER_EXTRA_VALUE);
                    hashMap.put(CylelixAppConstants.HEADER_AUTH, HeaderUtils.getAuthHeaderValue());
                    return hashMap;
                }
            };
            RequestQueueHolder.getInstance(this).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as checkDob, with a threshold of 6 on a modulus of 7. Counts 0 to 5 are bumped,
     * the seventh launch opens the sheet, and a stored non-empty gender stops the check for good.
     */
    private void checkGender() {
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {
                UserPrefs.init(this);
                if (UserPrefs.getInstance().isLoggedIn()) {
                    if (UserPrefs.getInstance().getGender().length() == 0) {
                        Log.e("user gender", "zero");
                        if (UserPrefs.getInstance().getGenderPromptCount() % 7 == 6) {
                            showGenderDialog();
                        } else {
                            UserPrefs.getInstance().setGenderPromptCount(UserPrefs.getInstance().getGenderPromptCount() + 1);
                        }
                    } else {
                        Log.e("user gender", "not zero");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Threshold 8 on a modulus of 9: counts 0 to 7 are bumped and the ninth launch opens the
     * interest sheet. The check stops once UserPrefs holds a non-empty interest string.
     */
    private void checkInterests() {
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {
                UserPrefs.init(this);
                if (UserPrefs.getInstance().isLoggedIn()) {
                    if (UserPrefs.getInstance().getInterests().length() == 0) {
                        Log.e("user interests", "zero");
                        if (UserPrefs.getInstance().getInterestPromptCount() % 9 == 8) {
                            showInterestDialog();
                        } else {
                            UserPrefs.getInstance().setInterestPromptCount(UserPrefs.getInstance().getInterestPromptCount() + 1);
                        }
                    } else {
                        Log.e("user interests", "not zero");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Threshold 7 on a modulus of 8: counts 0 to 6 are bumped and the eighth launch opens the
     * language sheet. The check stops once content languages are stored.
     */
    private void checkLanguages() {
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {
                UserPrefs.init(this);
                if (UserPrefs.getInstance().isLoggedIn()) {
                    if (UserPrefs.getInstance().getContentLanguages().length() == 0) {
                        Log.e("contentlanguage", "zero");
                        if (UserPrefs.getInstance().getLanguagePromptCount() % 8 == 7) {
                            showLanguageDialog();
                        } else {
                            UserPrefs.getInstance().setLanguagePromptCount(UserPrefs.getInstance().getLanguagePromptCount() + 1);
                        }
                    } else {
                        Log.e("content langauge", "not zero");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the interest sheet, resets the list and the selection, wires the confirm and close
     * controls, then fetches the interests. The sheet starts with the progress bar in place of the
     * list until the reply is handled.
     */
    private void showInterestDialog() {
        try {
            View inflate = getLayoutInflater().inflate(R.layout.dialog_choose_interests, null);
            this.interestDialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
            this.interestDialog.setContentView(inflate);
            this.interestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside touches do not close the sheet. Among the sheet's controls, only the close
            // icon also resets the prompt counter.
            this.interestDialog.setCanceledOnTouchOutside(false);
            this.interestRecycler = (RecyclerView) this.interestDialog.findViewById(R.id.recyclerView_interests);
            // The Flexbox layout manager is attached here because onInterestsLoaded only sets the
            // adapter.
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
            this.interestRecycler.setLayoutManager(flexboxLayoutManager);
            this.interestProgress = (ProgressBar) this.interestDialog.findViewById(R.id.progressBar_common);
            this.interestProgress.setVisibility(View.VISIBLE);
            this.interestRecycler.setVisibility(View.GONE);
            this.interestConfirmLayout = (LinearLayout) this.interestDialog.findViewById(R.id.llChooseInterestsLayoutDialogChooseInterests);
            LinearLayout linearLayout = (LinearLayout) this.interestDialog.findViewById(R.id.llChooseInterestDialogChooseInterests);
            this.interestItems = new ArrayList<>();
            this.selectedInterestIds = "";
            // Rebuilds selectedInterestIds from the items' selected flags on each tap. With
            // nothing selected, or before the list arrives, the loop finds nothing and a toast
            // asks for a choice.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean anySelected = false;
                    HomeActivity.this.selectedInterestIds = "";
                    for (int i = 0; i < HomeActivity.this.interestItems.size(); i++) {
                        if (HomeActivity.this.interestItems.get(i).isSelected()) {
                            anySelected = true;
                            if (!TextUtils.isEmpty(HomeActivity.this.selectedInterestIds)) {
                                HomeActivity.this.selectedInterestIds = HomeActivity.this.selectedInterestIds + "," + HomeActivity.this.interestItems.get(i).getItemID();
                            } else {
                                HomeActivity.this.selectedInterestIds = HomeActivity.this.interestItems.get(i).getItemID();
                            }
                        }
                    }
                    if (anySelected) {
                        HomeActivity.this.saveInterestSelection();
                    } else {
                        ToastHelper.showToast(HomeActivity.this.getApplicationContext(), "Select atleast one interest to continue");
                    }
                }
            });
            ImageView imageView = (ImageView) inflate.findViewById(R.id.ivCloseDialogChooseInterests);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.this.interestDialog.dismiss();
                    // After this reset, the next eight launches bump the counter from 0 to 8 and
                    // the ninth opens the sheet again.
                    UserPrefs.getInstance().setInterestPromptCount(0);
                }
            });
            fetchInterests();
            this.interestDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the language sheet the same way as the interest sheet. Its list gets a layout manager
     * only once data arrives in onLanguagesLoaded.
     */
    private void showLanguageDialog() {
        try {
            View inflate = getLayoutInflater().inflate(R.layout.dialog_choose_language, null);
            this.languageDialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
            this.languageDialog.setContentView(inflate);
            this.languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.languageDialog.setCanceledOnTouchOutside(false);
            this.languageRecycler = (RecyclerView) this.languageDialog.findViewById(R.id.recyclerview_languages);
            this.languageProgress = (ProgressBar) this.languageDialog.findViewById(R.id.progressBar_common);
            this.languageProgress.setVisibility(View.VISIBLE);
            this.languageRecycler.setVisibility(View.GONE);
            this.languageConfirmLayout = (LinearLayout) this.languageDialog.findViewById(R.id.llChooseLanguagesLayoutDialogChooseLanguage);
            LinearLayout linearLayout = (LinearLayout) this.languageDialog.findViewById(R.id.llChooseLanguageDialogChooseLanguage);
            this.languageItems = new ArrayList<>();
            this.selectedLanguageIds = "";
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the interest confirm, a tap before any languages have arrived does
                    // nothing, not even a toast.
                    if (HomeActivity.this.languageItems != null && HomeActivity.this.languageItems.size() > 0) {
                        boolean anySelected = false;
                        HomeActivity.this.selectedLanguageIds = "";
                        for (int i = 0; i < HomeActivity.this.languageItems.size(); i++) {
                            if (HomeActivity.this.languageItems.get(i).isSelected()) {
                                anySelected = true;
                                if (!TextUtils.isEmpty(HomeActivity.this.selectedLanguageIds)) {
                                    HomeActivity.this.selectedLanguageIds = HomeActivity.this.selectedLanguageIds + "," + HomeActivity.this.languageItems.get(i).getItemID();
                                } else {
                                    HomeActivity.this.selectedLanguageIds = HomeActivity.this.languageItems.get(i).getItemID();
                                }
                            }
                        }
                        if (anySelected) {
                            HomeActivity.this.saveLanguageSelection();
                        } else {
                            ToastHelper.showToast(HomeActivity.this.getApplicationContext(), "Select atleast one language to continue");
                        }
                    }
                }
            });
            ImageView imageView = (ImageView) inflate.findViewById(R.id.ivCloseDialogChooseLanguage);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.this.languageDialog.dismiss();
                    // After this reset, seven launches bump the counter from 0 to 7 and the eighth
                    // opens the sheet again.
                    UserPrefs.getInstance().setLanguagePromptCount(0);
                }
            });
            fetchLanguages();
            this.languageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the birth-date sheet. Only the confirm listener writes dateOfBirth, dob and
     * dobEncoded, and it must do so before saveDob because the task reads dobEncoded while it
     * runs.
     */
    private void showDobDialog() {
        View inflate = getLayoutInflater().inflate(R.layout.dialog_add_dob, null);
        BottomSheetDialog dobDialog = new BottomSheetDialog(this);
        dobDialog.setContentView(inflate);
        dobDialog.setCanceledOnTouchOutside(false);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) inflate.getParent());
        // The peek height is the full screen height from ScreenUtils.
        behavior.setPeekHeight(ScreenUtils.getScreenHeight(this), true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        TermsLinkHelper.setTermsLinks(this, (TextView) inflate.findViewById(R.id.tv_terms_and_privacy), Messages.TERMS_PREFIX + " ",
                Messages.PRIVACY_LINK_TEXT + " ", Messages.TERMS_LINK_TEXT + " ");
        dobDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dobDialog.show();
        DatePicker datePicker = (DatePicker) inflate.findViewById(R.id.datePicker1);
        // The latest selectable date is the moment the sheet opens, so future dates cannot be
        // picked.
        datePicker.setMaxDate(new Date().getTime());
        ((TextView) inflate.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dobDialog.dismiss();
                // Cancel resets the birth-date counter, so nine launches bump it from 0 to 9
                // before the tenth reopens the sheet.
                UserPrefs.getInstance().setDobPromptCount(0);
            }
        });
        ((LinearLayout) inflate.findViewById(R.id.llUpdateDOBDialogAddDOB)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any day on or before the same date 13 years ago passes; any later day shows the
                // age alert and keeps the sheet open.
                Calendar limit = Calendar.getInstance();
                limit.add(Calendar.YEAR, -13);
                Calendar picked = (Calendar) limit.clone();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                if (!picked.after(limit)) {
                    // DatePicker months are zero-based, hence the +1. Year Y, month index 0, day 5
                    // gives "Y-1-5" here and "1-5-Y" as the input to DateFormatter.
                    HomeActivity.this.dateOfBirth = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-"
                            + datePicker.getDayOfMonth();
                    // The sheet closes before the encoded value is checked, so a failed check
                    // shows its toast with the sheet already gone.
                    dobDialog.dismiss();
                    HomeActivity.this.dobEncoded = DateFormatter.format(datePicker.getMonth() + 1 + "-"
                            + datePicker.getDayOfMonth() + "-" + datePicker.getYear());
                    try {
                        // A parse failure only leaves dob at its previous value; the save below
                        // still goes ahead with dobEncoded.
                        HomeActivity.this.dob = new SimpleDateFormat("yyyy-MM-dd").parse(HomeActivity.this.dateOfBirth);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // saveDob runs only when DateFormatter returned more than five characters; an
                    // empty or shorter result just shows the toast.
                    if (!TextUtils.isEmpty(HomeActivity.this.dobEncoded) && HomeActivity.this.dobEncoded.length() > 5) {
                        HomeActivity.this.saveDob();
                    } else {
                        ToastHelper.showToast(HomeActivity.this.getApplicationContext(), "Select your date of birth");
                    }
                } else {
                    HomeActivity.this.showAlertMessage("You must be 13 years old");
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Date changes need no handling here.
                }
            });
        }
    }

    /**
     * Same device-id request as for languages, sent to the interests URL. Unlike the language
     * request, any error closes the interest sheet through dismissInterestDialog.
     */
    private void requestInterests() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(CylelixAppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, CylelixAppConstants.URL_INTERESTS, jSONObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        HomeActivity.this.onInterestsLoaded(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    error.printStackTrace();
                    HomeActivity.this.dismissInterestDialog();
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(CylelixAppConstants.HEADER_CONTENT_TYPE, CylelixAppConstants.CONTENT_TYPE_JSON);
                    hashMap.put(CylelixAppConstants.HEADER_EXTRA, CylelixAppConstants.HEADER_EXTRA_VALUE);
                    hashMap.put(CylelixAppConstants.HEADER_AUTH, HeaderUtils.getAuthHeaderValue());
                    return hashMap;
                }
            };
            RequestQueueHolder.getInstance(this).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline, shows the alternate toast and closes the interest sheet if it is showing.
     */
    public void fetchInterests() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            requestInterests();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
            dismissInterestDialog();
        }
    }

    /**
     * When offline, only shows the toast; the language sheet stays open with its progress bar.
     */
    public void fetchLanguages() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            requestLanguages();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Offline, the sheet stays open with its selection, so confirm can be tapped again once the
     * connection returns.
     */
    public void saveInterestSelection() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            saveInterests();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Starts a new DobUpdateTask per call with the update URL as its only argument. When offline
     * only a toast appears, and the sheet is already closed by then.
     */
    public void saveDob() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new DobUpdateTask().execute(new String[]{CylelixAppConstants.URL_UPDATE_DOB});
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Posts the birth date off the main thread. A progress dialog opens first, the background step
     * returns the raw reply body or null, and the result step hands that to onDobSaved.
     */
    private class DobUpdateTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        private DobUpdateTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(HomeActivity.this, "", Messages.LOADING_MESSAGE);
        }

        @Override
        protected String doInBackground(String... strArr) {
            try {
                // The body carries user id, device id, auth token and dobEncoded as UTF-8 JSON;
                // the auth and extra headers are set on the request itself.
                HttpPost httpPost = new HttpPost(strArr[0]);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(CylelixAppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
                jSONObject.put(CylelixAppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(HomeActivity.this.getApplicationContext()));
                jSONObject.put(CylelixAppConstants.KEY_AUTH_TOKEN, UserPrefs.getInstance().getAuthToken());
                jSONObject.put(CylelixAppConstants.KEY_DOB, HomeActivity.this.dobEncoded);
                StringEntity stringEntity = new StringEntity(jSONObject.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.HEADER_AUTH, HeaderUtils.getAuthHeaderValue());
                stringEntity.setContentType(CylelixAppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(CylelixAppConstants.HEADER_EXTRA, CylelixAppConstants.HEADER_EXTRA_VALUE);
                // The client comes from HttpUtils for this URL, and the call goes through
                // FirebasePerfHttpClient. A reply with no entity, or any exception, makes the task
                // return null.
                HttpEntity entity = FirebasePerfHttpClient.execute(HttpUtils.createHttpClient(HomeActivity.this.getApplicationContext(), strArr[0]), httpPost).getEntity();
                if (entity != null) {
                    InputStream content = entity.getContent();
                    String b = HttpUtils.readStream(content);
                    content.close();
                    return b;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // The progress dialog is closed first on both paths. A null body still reaches
                // onDobSaved, which answers it with the default toast.
                this.progressDialog.dismiss();
                HomeActivity.this.onDobSaved(response, HomeActivity.this.dobEncoded);
            } catch (Exception e) {
                e.printStackTrace();
                this.progressDialog.dismiss();
                ToastHelper.showDefaultToast(HomeActivity.this.getApplicationContext());
            }
        }
    }

    public void saveLanguageSelection() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            saveLanguages();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Posts user id, device id, token and the comma-joined language codes. A reply goes to
     * onLanguagesSaved; a network error only shows the default toast and leaves the sheet open.
     */
    private void saveLanguages() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(CylelixAppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
            jSONObject.put(CylelixAppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            jSONObject.put(CylelixAppConstants.KEY_AUTH_TOKEN, UserPrefs.getInstance().getAuthToken());
            jSONObject.put(CylelixAppConstants.KEY_LANGUAGES, this.selectedLanguageIds);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, CylelixAppConstants.URL_UPDATE_LANGUAGES, jSONObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        HomeActivity.this.onLanguagesSaved(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    ToastHelper.showDefaultToast(HomeActivity.this.getApplicationContext());
                    error.printStackTrace();
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(CylelixAppConstants.HEADER_CONTENT_TYPE, CylelixAppConstants.CONTENT_TYPE_JSON);
                    hashMap.put(CylelixAppConstants.HEADER_EXTRA, CylelixAppConstants.HEADER_EXTRA_VALUE);
                    hashMap.put(CylelixAppConstants.HEADER_AUTH, HeaderUtils.getAuthHeaderValue());
                    return hashMap;
                }
            };
            RequestQueueHolder.getInstance(this).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * response is the raw reply and postedDob the value that was posted. Only a JSON object whose "status"
     * is exactly "success" stores postedDob and logs the event. Any other status shows the server's
     * "message" through ErrorMessageHelper. An empty reply, a missing status or a parse error ends
     * in the default toast.
     */
    public void onDobSaved(String response, String postedDob) {
        Context applicationContext;
        JSONObject jSONObject;
        String statusKey = "status";
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                jSONObject = new JSONObject(response);
                if (jSONObject.has(statusKey)) {
                    String string = jSONObject.getString(statusKey);
                    if (TextUtils.isEmpty(string) || !string.equals("success") || string.equals("null")) {
                        ErrorMessageHelper.showErrorByCode(this, jSONObject.getString("message"));
                        return;
                    }
                    ToastHelper.showToast(getApplicationContext(), "You birthday has been updated successfully");
                    // dob is the Date parsed in the confirm listener; if that parse failed, it
                    // still holds its earlier value, null on the first save.
                    EventLogger.recordDob(this, UserPrefs.getInstance().getUserId(), this.dob);
                    // Storing the date is what makes checkDob stop prompting on later launches.
                    UserPrefs.getInstance().setDob(postedDob);
                    return;
                }
            }
            applicationContext = getApplicationContext();
            ToastHelper.showDefaultToast(applicationContext);
        } catch (Exception e) {
            e.printStackTrace();
            applicationContext = getApplicationContext();
            ToastHelper.showDefaultToast(applicationContext);
        }
    }

    /**
     * gender is final so the response listener can pass the same value to onGenderSaved, which
     * stores it without reading it back from the reply. Errors are only printed, with no message
     * to the user.
     */
    private void postGender(final String gender) {
        try {
            String userId = UserPrefs.getInstance().getUserId();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(CylelixAppConstants.KEY_USER_ID, userId);
            jSONObject.put(CylelixAppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(this));
            jSONObject.put(CylelixAppConstants.KEY_AUTH_TOKEN, UserPrefs.getInstance().getAuthToken());
            jSONObject.put(CylelixAppConstants.KEY_GENDER, gender);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, CylelixAppConstants.URL_UPDATE_GENDER, jSONObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        HomeActivity.this.onGenderSaved(response.toString(), gender);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(CylelixAppConstants.HEADER_CONTENT_TYPE, CylelixAppConstants.CONTENT_TYPE_JSON);
                    hashMap.put(CylelixAppConstants.HEADER_EXTRA, CylelixAppConstants.HEADER_EXTRA_VALUE);
                    hashMap.put(CylelixAppConstants.HEADER_AUTH, HeaderUtils.getAuthHeaderValue());
                    return hashMap;
                }
            };
            RequestQueueHolder.getInstance(this).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same status rule as the other save handlers. A stored non-empty gender makes
     * checkGender skip the prompt on later launches; a failure leaves the counter where it was.
     */
    public void onGenderSaved(String response, String gender) {
        String statusKey = "status";
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has(statusKey)) {
                    String string = jSONObject.getString(statusKey);
                    if (TextUtils.isEmpty(string) || !string.equals("success") || string.equals("null")) {
                        ErrorMessageHelper.showErrorByCode(this, jSONObject.getString("message"));
                        return;
                    }
                    UserPrefs.getInstance().setGender(gender);
                    ToastHelper.showToast(this, "Your gender has been updated successfully");
                    return;
                }
            }
            ToastHelper.showDefaultToast(this);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(this);
        }
    }

    /**
     * Forwards every result to all fragments the manager currently holds, including a hidden home
     * feed, so each fragment must ignore request codes that are not its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Builds the gender sheet with four options, terms links and a confirm layout that appears
     * only after a choice. Confirm posts the choice through saveGender.
     */
    private void showGenderDialog() {
        try {
            View inflate = getLayoutInflater().inflate(R.layout.dialog_update_gender, null);
            this.genderDialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
            this.genderDialog.setContentView(inflate);
            this.genderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.genderDialog.setCanceledOnTouchOutside(false);
            // A one-element array lets the anonymous listeners, which may capture only effectively
            // final locals, still change the chosen value.
            final String[] genderSelection = {""};
            final LinearLayout layout_gender = (LinearLayout) this.genderDialog.findViewById(R.id.llUpdateGenderLayoutDialogUpdateGender);
            LinearLayout linearLayout = (LinearLayout) this.genderDialog.findViewById(R.id.llUpdateGenderDialogUpdateGender);
            TextView tv_terms = (TextView) this.genderDialog.findViewById(R.id.tv_terms_and_privacy);
            TermsLinkHelper.setTermsLinks(this, tv_terms, Messages.TERMS_PREFIX + " ",
                    Messages.PRIVACY_LINK_TEXT + " ", Messages.TERMS_LINK_TEXT + " ");
            final RadioButton maleRadio = (RadioButton) this.genderDialog.findViewById(R.id.radio_btn_male);
            final RadioButton femaleRadio = (RadioButton) this.genderDialog.findViewById(R.id.radio_btn_female);
            final RadioButton nonBinaryRadio = (RadioButton) this.genderDialog.findViewById(R.id.radio_btn_no_binary);
            final RadioButton preferNotRadio = (RadioButton) this.genderDialog.findViewById(R.id.radio_btn_prefer_not_to_say);
            // Confirm does nothing until a gender is chosen. After a choice it posts and closes
            // the sheet at once, before any reply, so a failed save leaves the counter at 6 and
            // the prompt returns on the next launch.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(genderSelection[0]) && !genderSelection[0].equalsIgnoreCase("")) {
                        HomeActivity.this.saveGender(genderSelection[0]);
                        HomeActivity.this.genderDialog.dismiss();
                    }
                }
            });
            ((RelativeLayout) this.genderDialog.findViewById(R.id.layout_gender_male)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every row listener keeps the four radio buttons exclusive by hand: it checks
                    // one and clears three, records the label that will be posted, and shows the
                    // confirm layout on the first choice.
                    layout_gender.setVisibility(View.VISIBLE);
                    maleRadio.setChecked(true);
                    femaleRadio.setChecked(false);
                    nonBinaryRadio.setChecked(false);
                    preferNotRadio.setChecked(false);
                    genderSelection[0] = "Male";
                }
            });
            ((RelativeLayout) this.genderDialog.findViewById(R.id.layout_gender_female)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layout_gender.setVisibility(View.VISIBLE);
                    maleRadio.setChecked(false);
                    femaleRadio.setChecked(true);
                    nonBinaryRadio.setChecked(false);
                    preferNotRadio.setChecked(false);
                    genderSelection[0] = "Female";
                }
            });
            ((RelativeLayout) this.genderDialog.findViewById(R.id.layout_gender_no_binary)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layout_gender.setVisibility(View.VISIBLE);
                    maleRadio.setChecked(false);
                    femaleRadio.setChecked(false);
                    nonBinaryRadio.setChecked(true);
                    preferNotRadio.setChecked(false);
                    genderSelection[0] = "Non-binary";
                }
            });
            ((RelativeLayout) this.genderDialog.findViewById(R.id.layout_gender_prefer_not_to_say)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layout_gender.setVisibility(View.VISIBLE);
                    maleRadio.setChecked(false);
                    femaleRadio.setChecked(false);
                    nonBinaryRadio.setChecked(false);
                    preferNotRadio.setChecked(true);
                    genderSelection[0] = "Prefer not to say";
                }
            });
            // All four start unchecked, matching the empty selection in genderSelection.
            maleRadio.setChecked(false);
            femaleRadio.setChecked(false);
            nonBinaryRadio.setChecked(false);
            preferNotRadio.setChecked(false);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.ivCloseDialogUpdateGender);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.this.genderDialog.dismiss();
                    // After this reset, six launches bump the counter from 0 to 6 and the seventh
                    // prompts again.
                    UserPrefs.getInstance().setGenderPromptCount(0);
                }
            });
            this.genderDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null-safe close for the error paths, which can run before the sheet exists or after it has
     * gone.
     */
    private void dismissInterestDialog() {
        Dialog dialog = this.interestDialog;
        if (dialog != null && dialog.isShowing()) {
            this.interestDialog.dismiss();
        }
    }

    /**
     * An empty or missing list closes the sheet instead of showing an empty view; otherwise the
     * progress bar gives way to the list. The confirm layout is not touched here.
     */
    private void updateInterestViews() {
        if (this.interestItems == null || this.interestItems.size() <= 0) {
            this.interestProgress.setVisibility(View.GONE);
            this.interestRecycler.setVisibility(View.GONE);
            Dialog dialog = this.interestDialog;
            if (dialog != null && dialog.isShowing()) {
                this.interestDialog.dismiss();
            }
            return;
        }
        this.interestProgress.setVisibility(View.GONE);
        this.interestRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Works like the interest version, but also hides the confirm layout, which the click listener
     * shows again once any language is selected.
     */
    private void updateLanguageViews() {
        if (this.languageItems == null || this.languageItems.size() <= 0) {
            this.languageProgress.setVisibility(View.GONE);
            this.languageRecycler.setVisibility(View.GONE);
            Dialog dialog = this.languageDialog;
            if (dialog != null && dialog.isShowing()) {
                this.languageDialog.dismiss();
            }
            return;
        }
        this.languageProgress.setVisibility(View.GONE);
        this.languageRecycler.setVisibility(View.VISIBLE);
        this.languageConfirmLayout.setVisibility(View.GONE);
    }

    /**
     * Parses a reply with status, message and data. On an exact "success" each data entry becomes
     * an item, with lang_code as id plus lang_name and regional_name. Any other status shows the
     * server message. A missing status or a parse failure leaves the sheet as it is.
     */
    public void onLanguagesLoaded(String response) {
        String statusKey = "status";
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has(statusKey)) {
                    String string = jSONObject.getString(statusKey);
                    if (TextUtils.isEmpty(string) || !string.equals("success") || string.equals("null")) {
                        AlertDialogHelper.showMessageDialog(this, jSONObject.getString("message"));
                        return;
                    }
                    JSONArray jSONArray = jSONObject.getJSONArray("data");
                    this.languageItems = null;
                    this.languageItems = new ArrayList<>();
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject languageObject = jSONArray.getJSONObject(i);
                        CommonItemBeen commonItemBeen = new CommonItemBeen();
                        commonItemBeen.setItemID(languageObject.getString("lang_code"));
                        commonItemBeen.setItemName(languageObject.getString("lang_name"));
                        commonItemBeen.setItemTxtName(languageObject.getString("regional_name"));
                        this.languageItems.add(commonItemBeen);
                    }
                    if (this.languageItems != null && this.languageItems.size() > 0) {
                        // Tapping a language toggles its flag, then rescans the whole list, so the
                        // confirm layout is visible exactly when at least one item is selected.
                        this.languageAdapter = new LanguageAdapter(this, this.languageItems, new LanguageAdapter.OnLanguageClickListener() {
                            @Override
                            public void onItemClicked(CommonItemBeen commonItemBeen) {
                                if (commonItemBeen.isSelected()) {
                                    commonItemBeen.setSelected(false);
                                } else {
                                    commonItemBeen.setSelected(true);
                                }
                                boolean anySelected = false;
                                for (int i = 0; i < HomeActivity.this.languageItems.size(); i++) {
                                    if (HomeActivity.this.languageItems.get(i).isSelected()) {
                                        anySelected = true;
                                    }
                                }
                                if (anySelected) {
                                    HomeActivity.this.languageConfirmLayout.setVisibility(View.VISIBLE);
                                } else {
                                    HomeActivity.this.languageConfirmLayout.setVisibility(View.GONE);
                                }
                                HomeActivity.this.languageAdapter.notifyDataSetChanged();
                            }
                        });
                        this.languageRecycler.setAdapter(this.languageAdapter);
                        // The adapter is set before the layout manager here, whereas the interest
                        // list gets its layout manager when the sheet is built.
                        this.languageRecycler.setLayoutManager(new GridLayoutManager(this, 1, 1, false));
                    }
                    updateLanguageViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only when online; otherwise it shows the alternate toast, and the sheet is closed by
     * its caller either way.
     */
    public void saveGender(String gender) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            postGender(gender);
        } else {
            ToastHelper.showAltToast(this);
        }
    }

    /**
     * Interest items take category_code as id plus category_name and logo. Unlike languages, a
     * missing status or a parse failure closes the sheet; a non-success status shows the message
     * and leaves it open.
     */
    public void onInterestsLoaded(String response) {
        String statusKey = "status";
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has(statusKey)) {
                    String string = jSONObject.getString(statusKey);
                    if (TextUtils.isEmpty(string) || !string.equals("success") || string.equals("null")) {
                        AlertDialogHelper.showMessageDialog(this, jSONObject.getString("message"));
                        return;
                    }
                    JSONArray jSONArray = jSONObject.getJSONArray("data");
                    this.interestItems = null;
                    this.interestItems = new ArrayList<>();
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject categoryObject = jSONArray.getJSONObject(i);
                        CommonItemBeen commonItemBeen = new CommonItemBeen();
                        commonItemBeen.setItemID(categoryObject.getString("category_code"));
                        commonItemBeen.setItemName(categoryObject.getString("category_name"));
                        commonItemBeen.setItemImage(categoryObject.getString("logo"));
                        this.interestItems.add(commonItemBeen);
                    }
                    if (this.interestItems != null && this.interestItems.size() > 0) {
                        // Like the language list, a tap toggles the item and rescans all items so
                        // the confirm layout tracks whether anything is selected.
                        this.interestAdapter = new CategoryAdapter(this, this.interestItems, new CategoryAdapter.OnCategoryClickListener() {
                            @Override
                            public void onItemClick(CommonItemBeen commonItemBeen) {
                                if (commonItemBeen.isSelected()) {
                                    commonItemBeen.setSelected(false);
                                } else {
                                    commonItemBeen.setSelected(true);
                                }
                                boolean anySelected = false;
                                for (int i = 0; i < HomeActivity.this.interestItems.size(); i++) {
                                    if (HomeActivity.this.interestItems.get(i).isSelected()) {
                                        anySelected = true;
                                    }
                                }
                                if (anySelected) {
                                    HomeActivity.this.interestConfirmLayout.setVisibility(View.VISIBLE);
                                } else {
                                    HomeActivity.this.interestConfirmLayout.setVisibility(View.GONE);
                                }
                                HomeActivity.this.interestAdapter.notifyDataSetChanged();
                            }
                        });
                        this.interestRecycler.setAdapter(this.interestAdapter);
                    }
                    updateInterestViews();
                    return;
                }
            }
            dismissInterestDialog();
        } catch (Exception e) {
            e.printStackTrace();
            dismissInterestDialog();
        }
    }

    /**
     * On success, the selectedInterestIds string is logged and stored, which stops future interest
     * prompts, and the sheet closes. A non-success status keeps the sheet open with the server
     * message.
     */
    public void onInterestsSaved(String response) {
        Context applicationContext;
        String statusKey = "status";
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.has(statusKey)) {
                    String string = jSONObject.getString(statusKey);
                    if (TextUtils.isEmpty(string) || !string.equals("success") || string.equals("null")) {
                        AlertDialogHelper.showMessageDialog(this, jSONObject.getString("message"));
                        return;
                    }
                    // This reads the field at reply time, so it holds whatever the latest confirm
                    // tap built.
                    EventLogger.recordInterests(this, UserPrefs.getInstance().getUserId(), this.selectedInterestIds);
                    UserPrefs.getInstance().setInterests(this.selectedInterestIds);
                    ToastHelper.showToast(this, "Updated your interests!");
                    Dialog dialog = this.interestDialog;
                    if (dialog != null && dialog.isShowing()) {
                        this.interestDialog.dismiss();
                    }
                    return;
                }
            }
            applicationContext = getApplicationContext();
            ToastHelper.showDefaultToast(applicationContext);
        } catch (Exception e) {
            e.printStackTrace();
            applicationContext = getApplicationContext();
            ToastHelper.showDefaultToast(applicationContext);
        }
    }

    /**
     * Mirrors onInterestsSaved for languages. Storing selectedLanguageIds as the content languages
     * is what stops checkLanguages from prompting again.
     */
    public void onLanguagesSaved(String response) {
        Context applicationContext;
        JSONObject jSONObject;
        String statusKey = "status";
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                jSONObject = new JSONObject(response);
                if (jSONObject.has(statusKey)) {
                    String string = jSONObject.getString(statusKey);
                    if (TextUtils.isEmpty(string) || !string.equals("success") || string.equals("null")) {
                        AlertDialogHelper.showMessageDialog(this, jSONObject.getString("message"));
                        return;
                    }
                    EventLogger.recordLanguages(this, UserPrefs.getInstance().getUserId(), this.selectedLanguageIds);
                    UserPrefs.getInstance().setContentLanguages(this.selectedLanguageIds);
                    ToastHelper.showToast(this, "Updated your languages!");
                    Dialog dialog = this.languageDialog;
                    if (dialog != null && dialog.isShowing()) {
                        this.languageDialog.dismiss();
                    }
                    return;
                }
            }
            applicationContext = getApplicationContext();
            ToastHelper.showDefaultToast(applicationContext);
        } catch (Exception e) {
            e.printStackTrace();
            applicationContext = getApplicationContext();
            ToastHelper.showDefaultToast(applicationContext);
        }
    }

    /**
     * Posts the codes joined by the confirm listener. selectedInterestIds is a field, so a second
     * confirm tap before the reply replaces the value that onInterestsSaved will store.
     */
    private void saveInterests() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(CylelixAppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
            jSONObject.put(CylelixAppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            jSONObject.put(CylelixAppConstants.KEY_AUTH_TOKEN, UserPrefs.getInstance().getAuthToken());
            jSONObject.put(CylelixAppConstants.KEY_INTERESTS, this.selectedInterestIds);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, CylelixAppConstants.URL_UPDATE_INTERESTS, jSONObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        HomeActivity.this.onInterestsSaved(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // A network error leaves the sheet open with its selection, so the user can
                    // confirm again.
                    ToastHelper.showDefaultToast(HomeActivity.this.getApplicationContext());
                    error.printStackTrace();
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(CylelixAppConstants.HEADER_CONTENT_TYPE, CylelixAppConstants.CONTENT_TYPE_JSON);
                    hashMap.put(CylelixAppConstants.HEADER_EXTRA, CylelixAppConstants.HEADER_EXTRA_VALUE);
                    hashMap.put(CylelixAppConstants.HEADER_AUTH, HeaderUtils.getAuthHeaderValue());
                    return hashMap;
                }
            };
            RequestQueueHolder.getInstance(this).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
