/*
 * Shows the account settings screen: a list of rows that each open another screen, a web page or a
 * prefilled feedback email, or log the user out. bindViews looks up every row and registers the
 * activity as the single click listener, and onClick tells rows apart by comparing the clicked
 * view with the stored fields. Logging out queues a network request built from the stored user id,
 * device id and access token, then clears the stored profile and finishes with RESULT_OK.
 * UserPrefs is initialised in onCreate before anything reads it, and onResume closes the screen
 * whenever no user id is stored.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.HeaderUtils;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import unnamed.UserPrefs;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The row fields are compared by reference in onClick, so each must hold the exact instance
     * found in bindViews; a field left unassigned can never match a click.
     */
    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    private TextView profileView;
    private TextView privacyView;
    private TextView appLanguageView;
    private TextView logoutView;
    private TextView versionView;
    private TextView reportView;
    private TextView termsOfUseView;
    private TextView dataPolicyView;
    private TextView openSourceView;
    private TextView contentPrefsView;
    private TextView chooseInterestView;
    private TextView walletView;
    private TextView downloadsView;
    private TextView notificationsView;
    private RelativeLayout inviteFriendsLayout;

    /**
     * Builds a JSON body from the user id, device id and access token and queues a request against
     * AppConstants.userLogoutUrl. The three values are copied into the body, and the authorization
     * header is read, before this method returns, so the logout branch of onClick can clear
     * UserPrefs right after calling it without emptying what is sent. The reply arrives later and
     * only reaches handleAccountResponse.
     */
    private void sendAccountRequest() {

        try {
            JSONObject accountParams = new JSONObject();

            String userId = UserPrefs.getInstance().getUserId();

            String devicdId = DeviceUtils.getDeviceId(getApplicationContext());

            String accessToken = UserPrefs.getInstance().getAccessToken();

            accountParams.put(AppConstants.userIdKey, userId);
            accountParams.put(AppConstants.deviceIdKey, devicdId);

            accountParams.put(AppConstants.userAccessTokenKey, accessToken);

            final String authorization = HeaderUtils.getAuthorizationValue();

            JsonObjectRequest accountRequest = new JsonObjectRequest(1, AppConstants.userLogoutUrl,
                    accountParams, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(@NonNull JSONObject response) {

                    try {

                        // The reply is turned back into a string so it goes through the same
                        // string-based parsing as handleAccountResponse's other callers.
                        String responseString = response.toString();

                        handleAccountResponse(responseString);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(@NonNull VolleyError responseError) {

                    // For a server error that carries a body, the body is decoded with the charset
                    // named in the response headers, falling back to UTF-8, and then parsed as
                    // JSON; decoding and parse failures are only printed.
                    NetworkResponse response = responseError.networkResponse;

                    if (responseError instanceof ServerError && response != null) {

                        try {

                            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                            JSONObject object = new JSONObject(responseString);

                        } catch (UnsupportedEncodingException e) {

                            e.printStackTrace();

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }

                    responseError.printStackTrace();

                }
            }) {

                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<>();

                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.authorizationHeader, authorization);

                    return headers;
                }
            };

            // Any exception while building or queueing the request is printed and swallowed, so it
            // never interrupts the local logout steps in onClick.
            RequestQueueHolder.getRequestQueue(AccountActivity.this).add(accountRequest);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Must run after setContentView because every lookup reads the activity_my_account layout; an
     * id missing from that layout would make the following setOnClickListener call throw.
     */
    private void bindViews() {

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);

        actionBarTitle.setText(getResources().getString(R.string.account_settings));

        profileView = (TextView) findViewById(R.id.tv_profile);

        privacyView = (TextView) findViewById(R.id.tv_privacy);

        appLanguageView = (TextView) findViewById(R.id.tv_app_language);
        logoutView = (TextView) findViewById(R.id.tv_logout);

        versionView = (TextView) findViewById(R.id.tv_version);

        termsOfUseView = (TextView) findViewById(R.id.tv_terms_of_use);
        reportView = (TextView) findViewById(R.id.tv_report);
        dataPolicyView = (TextView) findViewById(R.id.tv_data_policy);
        openSourceView = (TextView) findViewById(R.id.tv_open_souce_library);

        profileView.setOnClickListener(this);
        privacyView.setOnClickListener(this);

        appLanguageView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        versionView.setOnClickListener(this);

        termsOfUseView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        dataPolicyView.setOnClickListener(this);
        openSourceView.setOnClickListener(this);

        contentPrefsView = (TextView) findViewById(R.id.tv_content_prefe);
        contentPrefsView.setOnClickListener(this);

        String appVersion = DeviceUtils.getAppVersion(getApplicationContext());

        // The version row shows the localized label, one space, then the version name DeviceUtils
        // reports.
        versionView.setText(getString(R.string.version) + " " + appVersion);

        TextView inviteFriends = (TextView) findViewById(R.id.tv_invite_friend);

        chooseInterestView = (TextView) findViewById(R.id.tv_choose_interest);
        walletView = (TextView) findViewById(R.id.tv_wallet);
        downloadsView = (TextView) findViewById(R.id.tv_downlaods);
        walletView.setOnClickListener(this);
        downloadsView.setOnClickListener(this);

        chooseInterestView.setOnClickListener(this);

        notificationsView = (TextView) findViewById(R.id.tv_notifications);

        inviteFriendsLayout = (RelativeLayout) findViewById(R.id.layout_invite_friends);
        inviteFriendsLayout.setOnClickListener(this);

        notificationsView.setOnClickListener(this);
    }

    /**
     * Sends the request only when NetworkUtils reports a connection; otherwise it shows the
     * no-internet toast and sends nothing, and in the logout flow the local data is still cleared
     * afterwards.
     */
    public void refreshAccount() {

        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());

        if (isNetworkAvailable) {

            sendAccountRequest();

        } else {

            ToastHelper.showNoInternet(getApplicationContext());
        }

    }

    /**
     * Shows the server's message in a dialog when the reply has a status other than exactly
     * "success" (case-sensitive). A reply without a status key or with a success status shows
     * nothing, and JSON errors, including a missing message key, are caught and printed.
     */
    public void handleAccountResponse(String responseString) {

        try {

            if (!TextUtils.isEmpty(responseString) && !responseString.equalsIgnoreCase(null)) {

                JSONObject accountJson = new JSONObject(responseString);

                if (accountJson.has("status")) {

                    String returnStatus = accountJson.getString("status");

                    if (TextUtils.isEmpty(returnStatus) || !returnStatus.equals("success") ||

                            returnStatus.equals("null")) {

                        String errorMessage = accountJson.getString("message");

                        AlertDialogHelper.showMessageDialog(AccountActivity.this,
                                errorMessage);
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * One listener serves every row and each branch compares identity with a stored field, so a
     * view not stored in bindViews falls through every branch and the click does nothing.
     */
    @Override
    public void onClick(View section) {

        if (section == backArrowLayout) {

            this.finish();

        } else if (section == profileView) {

            Intent profileIntent = new Intent(AccountActivity.this, ProfileActivity.class);

            startActivity(profileIntent);

        } else if (section == privacyView) {

            Intent privacyIntent = new Intent(AccountActivity.this, PrivacyActivity.class);

            startActivity(privacyIntent);

        } else if (section == contentPrefsView) {

            Intent langIntent = new Intent(AccountActivity.this, UpdateContentLanguagesActivity.class);

            startActivity(langIntent);

        } else if (section == chooseInterestView) {

            Intent interestsIntent = new Intent(AccountActivity.this, UpdateInterestsActivity.class);

            startActivity(interestsIntent);

        } else if (section == walletView) {

            Intent walletIntent = new Intent(AccountActivity.this, WalletActivity.class);

            startActivity(walletIntent);

        } else if (section == downloadsView) {

            Intent downloadsIntent = new Intent(AccountActivity.this, DownloadsActivity.class);

            startActivity(downloadsIntent);

        } else if (section == appLanguageView) {

            Intent languageIntent = new Intent(AccountActivity.this, AppLanguageActivity.class);

            startActivity(languageIntent);

        } else if (section == notificationsView) {

            Intent notificationIntent = new Intent(AccountActivity.this, ManageNotificationsActivity.class);

            startActivity(notificationIntent);

        } else if (section == inviteFriendsLayout) {

            Intent inviteIntent = new Intent(AccountActivity.this, InviteFriendActivity.class);

            startActivity(inviteIntent);

        } else if (section == termsOfUseView) {

            // The three web rows all open ArticleWebViewActivity and differ only in the values
            // under the "title" and "loading_url" extras.
            String pageTitle = "Terms of use";

            String loadingUrl = AppConstants.termsOfServiceUrl;

            Intent webIntent = new Intent(AccountActivity.this,
                    ArticleWebViewActivity.class);
            webIntent.putExtra("title", pageTitle);
            webIntent.putExtra("loading_url", loadingUrl);

            startActivity(webIntent);

        } else if (section == reportView) {

            try {

                // Builds a one-line device summary from Build fields and the installed version
                // name; getPackageInfo can throw NameNotFoundException, which the surrounding
                // catch prints, and then no email opens.
                String sb = "Brand: " + Build.BRAND + ", " +
                        "Model: " + Build.MODEL + ", " +
                        "OSVersion: " + Build.VERSION.RELEASE + ", " +
                        "App Version: " + getPackageManager()
                        .getPackageInfo(getPackageName(), 0)
                        .versionName;

                String sub = "Feedback";

                // Html.fromHtml turns each br tag into a line break, so the body begins with four
                // empty lines for the user's text, with the device summary below them.
                String signature = "<br><br><br><br>" + sb;

                // ACTION_VIEW with a mailto URI asks a mail app to open a draft with the subject
                // and body taken from the query; if no app handles it, startActivity throws
                // ActivityNotFoundException, which the catch prints.
                Intent i = new Intent(Intent.ACTION_VIEW);

                Uri urlData = Uri.parse("mailto:help@support.example?subject=" + sub + "&body=" + Html.fromHtml
                        (signature).toString());

                i.setData(urlData);

                startActivity(i);

            } catch (Exception e) {

                e.printStackTrace();
            }


        } else if (section == dataPolicyView) {

            String pageTitle = "Data policy";

            String loadingUrl = AppConstants.privacyPolicyUrl;

            Intent webIntent = new Intent(AccountActivity.this,
                    ArticleWebViewActivity.class);
            webIntent.putExtra("title", pageTitle);
            webIntent.putExtra("loading_url", loadingUrl);

            startActivity(webIntent);

        } else if (section == openSourceView) {

            String pageTitle = "Open source libraries";

            String loadingUrl = "https://opensource.example/";

            Intent webIntent = new Intent(AccountActivity.this,
                    ArticleWebViewActivity.class);
            webIntent.putExtra("title", pageTitle);
            webIntent.putExtra("loading_url", loadingUrl);

            startActivity(webIntent);

        } else if (section == logoutView) {

            // The request is queued before the prefs are cleared; sendAccountRequest has already
            // copied the id and token into the body and header, so clearing them next does not
            // change what is sent.
            refreshAccount();

            // Clear the stored session
            UserPrefs.getInstance().setLoggedOut(true);
            UserPrefs.getInstance().setLoggedIn(false);
            UserPrefs.getInstance().setUserId("");
            UserPrefs.getInstance().setAccessToken("");
            UserPrefs.getInstance().setMobile("");
            UserPrefs.getInstance().setTelCode("");
            UserPrefs.getInstance().setUsername("");
            UserPrefs.getInstance().setFullName("");
            UserPrefs.getInstance().setUserImage("");
            UserPrefs.getInstance().setDob("");
            UserPrefs.getInstance().setLanguages("");
            UserPrefs.getInstance().setInterests("");
            UserPrefs.getInstance().setGender("");

            Intent mainIntent = new Intent();

            // An empty result intent with RESULT_OK lets a caller that started this screen for a
            // result see that logout happened; no extras are attached.
            setResult(Activity.RESULT_OK, mainIntent);

            this.finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // UserPrefs.init runs before bindViews and before onResume reads the user id, so UserPrefs
        // is set up before anything on this screen uses it.
        setContentView(R.layout.activity_my_account);

        UserPrefs.init(getApplicationContext());

        bindViews();
    }

    @Override
    protected void onResume() {

        super.onResume();
        
        String userId = UserPrefs.getInstance().getUserId();

        // A stored id that is empty, or the literal text "null" in any letter case, counts as
        // signed out, and the screen closes instead of showing settings.
        if (TextUtils.isEmpty(userId) || userId.equalsIgnoreCase("null") || userId.equals("")) {
            
            finish();
        }
    }
}
