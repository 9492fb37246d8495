/*
 * Shows the login screen and collects an identity through Facebook, Google, a mobile number with a
 * country code, email, or by skipping login. The Facebook and Google paths both end by filling
 * email, fullName and loginType and calling sendLoginRequest. Its LoginTask posts those fields,
 * along with device, version, token and language data, to the social signup URL, and
 * handleLoginResponse stores the returned token and user id before routing onward. onCreate wires
 * up both SDKs, reads app info, binds views, fetches a Firebase installation token when the
 * network is up and none is stored, and loads the country list in the background. The selected
 * countryCode drives both the send-code button styling and mobile validation; the mobile and email
 * routes hand off to other activities.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.CountrySelectListener;
import unnamed.CountryCodeAdapter;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import com.google.android.gms.tasks.Task;
import unnamed.Messages;
import unnamed.NetworkUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import unnamed.UserPrefs;

public class LoginActivity extends LocaleActivity implements View.OnClickListener {

    private LoginButton facebookLoginButton;
    private CallbackManager loginManager;
    private String email;
    private FirebaseUser firebaseUser;
    private GoogleSignInClient googleSignInClient;
    /**
     * Set to "facebook" in fetchFacebookProfile and "Google" in handleGoogleSignInResult;
     * LoginTask compares case-insensitively against "facebook", so any other value, including the
     * empty default, is sent as the Google label.
     */
    private String loginType = "";
    private FirebaseAuth firebaseAuth;
    /**
     * Stays empty until the initFirebase callback finds a signed-in Firebase user; LoginTask sends
     * whatever value it holds at that moment.
     */
    private String firebaseUid = "";
    private String fullName;
    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    private TextView skipSignupView;
    private TextView sendCodeButton;
    private RelativeLayout signUpGoogleLayout, signUpEmailLayout, signUpFacebookLayout, signUpMobileLayout;
    private LinearLayout dontHaveAccountLayout, countryTelCodeLayout;
    private EditText mobileInput;
    private CountryCodeAdapter countryAdapter;
    /**
     * Defaults to "+91" and is replaced by the country dialog selection; the "+91" value switches
     * both the text watcher and validateMobile to the exactly-10-digit rule.
     */
    private String countryCode = "+91";
    /**
     * Static so it outlives the instance; assigned in initViews and cleared in onDestroy only when
     * it still belongs to this activity.
     */
    public static TextView countryCodeView;
    private String appVersion;
    /**
     * fcmToken is first loaded from the stored device token in setupGoogleSignIn; onCreate calls
     * initFirebase only when that value is empty, and initFirebase then overwrites it.
     */
    private String fcmToken = "", languageCode = "en";
    private String mobileNumber = "";
    private Dialog countryDialog = null;
    /**
     * Filled on the main thread by CountryLoadTask.onPostExecute; it stays empty until that task
     * completes and is never cleared.
     */
    private ArrayList<CommonItemBeen> countryList = new ArrayList<>();


    /**
     * The callback manager created here is what onActivityResult forwards every result to, so this
     * must run in onCreate before the Facebook layout can be clicked. Success hands the access
     * token to fetchFacebookProfile, while error and cancel only show a toast.
     */
    private void setupFacebookLogin() {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        //Initialize facebook login button
        loginManager = CallbackManager.Factory.create();
        facebookLoginButton = findViewById(R.id.login_button);
        facebookLoginButton.setPermissions(Arrays.asList("email", "public_profile"));
        facebookLoginButton.registerCallback(loginManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException error) {
                ToastHelper.showToast(getApplicationContext(), "There was an error while login to facebook, Please try again");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                fetchFacebookProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                ToastHelper.showToast(getApplicationContext(), "Facebook login has been canceled");
            }

        });
    }

    public static String getSimOperator(Context context) {
        // The cast assumes the telephony system service exists on the device; the operator name
        // comes straight from TelephonyManager.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimOperatorName();
    }

    public static String getAndroidId(Context context) {
        // Reads the ANDROID_ID value from secure settings through the content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Of the values read here, appVersion (the package versionName) and languageCode (the default
     * locale language, for example "en") are stored in fields, and LoginTask later sends both.
     */
    private void loadAppInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = pInfo.versionName;
        String manufacturer = Build.BRAND;
        String model = Build.MODEL;
        String os = Build.VERSION.RELEASE;
        getSimOperator(getApplicationContext());
        getAndroidId(getApplicationContext());
        languageCode = Locale.getDefault().getLanguage();
        String countryCode = Locale.getDefault().getCountry();
    }

    private void initFirebase() {
        try {
            firebaseAuth = FirebaseAuth.getInstance();
            FirebaseApp.initializeApp(this);
            // Passing true to getToken forces a fresh installation token rather than a cached one.
            // The listener runs asynchronously, so a LoginTask started before it completes sends
            // the earlier fcmToken and firebaseUid.
            FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                    // Returning early on failure leaves fcmToken, firebaseUid and the stored prefs
                    // unchanged.
                    if (!task.isSuccessful()) return;
                    String token = task.getResult().getToken();
                    fcmToken = token;
                    // fcmToken keeps the raw token, while the stored device token has every
                    // occurrence of the label removed; for example "InstanceID Token: abc" is
                    // stored as "abc".
                    String msg = token.replace("InstanceID Token: ", "");
                    if (task.isSuccessful()) {
                        firebaseUser = firebaseAuth.getCurrentUser();
                        if (firebaseUser != null) {
                            firebaseUid = firebaseUser.getUid();
                            if (!TextUtils.isEmpty(firebaseUid)) {//if firebase uid available
                                // Saves the Firebase uid only when a current user exists and the
                                // uid is non-empty.
                                UserPrefs.getInstance().setFirebaseUid(firebaseUid);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(msg) && !msg.equals("")) {//if device token available
                        //passing value to preference class
                        UserPrefs.initialize(getApplicationContext());
                        UserPrefs.getInstance().setDeviceToken(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Function to fetch the facebook user profile
     *
     * @param accessToken
     */
    private void fetchFacebookProfile(AccessToken accessToken) {
        // The Graph "me" request asks for first_name, last_name, email and id. Its callback joins
        // the names with one space into fullName, records email and loginType, and then posts the
        // login. If the email is missing, getString throws, so the user sees a toast and no
        // request is sent.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                try {
                    String firstName = object.getString("first_name");
                    String lastName = object.getString("last_name");
                    String email = object.getString("email");
                    loginType = "facebook";
                    LoginActivity.this.email = email;
                    fullName = firstName + " " + lastName;
                    sendLoginRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.showToast(getApplicationContext(), "Sorry, there was an error, please try again");
                }
            }
        });

        //if needed info other than basic profile info
        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,email,id");
        request.setParameters(parameters);
        request.executeAsync();
        // Runs as soon as the request is queued, before its response arrives; from then on button
        // results no longer reach the callback registered in setupFacebookLogin, and automatic app
        // event logging is switched off.
        facebookLoginButton.unregisterCallback(loginManager);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
    }

    /**
     * Function to get the google sign in result
     *
     * @param completedTask
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed; that case is handled in the catch
            // below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            email = account.getEmail();
            String name = account.getDisplayName();
            // The login is posted only when the account email is non-null, non-empty and not the
            // literal "null"; otherwise a toast is shown.
            if (!TextUtils.isEmpty(email) && email != null && !email.equals("null")) {//if email available
                loginType = "Google";
                sendLoginRequest();
            } else {
                ToastHelper.showToast(getApplicationContext(), "Sorry, there was an error, please try again");
            }

        } catch (ApiException e) {
            e.printStackTrace();
            // Logs the status code; the toast carrying the exception message is then shown for
            // every code except 12501.
            Log.w("LoginActivity", "signInResult:failed code=" + e.getStatusCode());
            //if cancelled the authentication
            if (e.getStatusCode() != 12501) {
                ToastHelper.showToast(getApplicationContext(), "Sorry, there was an error, please try again. " + e.getMessage());
            }
        }

    }

    /**
     * Sets the window configuration for softinput mode
     */
    private void setAdjustResize() {
        // Sets the soft input state to always hidden, so the keyboard stays closed when the window
        // next takes focus. It is called before the country dialog opens and again after it closes
        // or a country is picked.
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Sets google login configuration
     */

    private void setupGoogleSignIn() {

        // Loads the stored device token into fcmToken before onCreate checks it, so a device that
        // already has a token skips initFirebase. The Google client uses default sign-in plus the
        // email scope that handleGoogleSignInResult depends on.
        UserPrefs.initialize(getApplicationContext());
        fcmToken = UserPrefs.getInstance().getDeviceToken();

        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gso.requestEmail();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso.build());
    }

    private void focusInput(View view) {
        // The window switches to an always-visible keyboard only when the view actually takes
        // focus.
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void initViews() {
        // Each clickable view routes to onClick, which tells them apart by reference. The back
        // arrow starts hidden and the skip link starts visible.
        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        backArrowLayout.setVisibility(View.GONE);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.login));
        skipSignupView = (TextView) findViewById(R.id.tv_skip_signup);
        skipSignupView.setOnClickListener(this);
        skipSignupView.setVisibility(View.VISIBLE);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        sendCodeButton.setOnClickListener(this);
        signUpGoogleLayout = (RelativeLayout) findViewById(R.id.layout_sign_up_with_google);
        signUpGoogleLayout.setOnClickListener(this);
        signUpEmailLayout = (RelativeLayout) findViewById(R.id.layout_sign_up_with_email);
        signUpEmailLayout.setOnClickListener(this);
        dontHaveAccountLayout = (LinearLayout) findViewById(R.id.layout_dont_have_an_account);
        dontHaveAccountLayout.setOnClickListener(this);
        signUpFacebookLayout = (RelativeLayout) findViewById(R.id.layout_sign_up_with_facebook);
        signUpFacebookLayout.setOnClickListener(this);
        signUpMobileLayout = (RelativeLayout) findViewById(R.id.layout_sign_up_with_mobile);
        signUpMobileLayout.setOnClickListener(this);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        //listening edittext text change
        mobileInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because && binds tighter than ||, this reads as (+91 and exactly 10 chars) or
                // (any other code and 8 to 13 chars). For example, 9 chars is grey under "+91" but
                // active under "+44". This only styles the button; validateMobile does the real
                // check on click, on trimmed text.
                if (countryCode.equalsIgnoreCase("+91") && s.length() == 10 || (!countryCode.equalsIgnoreCase("+91") && (s.length() >= 8) && s.length() <= 13)) {
                    sendCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    sendCodeButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    sendCodeButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    sendCodeButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
            }
        });
        countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        countryTelCodeLayout = (LinearLayout) findViewById(R.id.layout_country_tel_code);
        countryTelCodeLayout.setOnClickListener(this);
    }

    /**
     * Shows the searchable list of country codes
     */
    private void showCountryDialog() {
        try {
            // A new dialog is built on every call: full width, centered, cancellable by touching
            // outside. Exceptions thrown while building it are printed and the dialog is not
            // shown.
            countryDialog = new Dialog(this, R.style.Theme_Dialog);
            countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            countryDialog.setContentView(R.layout.dialog_countries);
            countryDialog.setCanceledOnTouchOutside(true);
            countryDialog.setCancelable(true);
            Window window = countryDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);


            RecyclerView recyclerView = (RecyclerView) countryDialog.findViewById(R.id.recyclerView);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            final ImageView cancelIcon = (ImageView) countryDialog.findViewById(R.id.iv_cancel);
            cancelIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    countryDialog.dismiss();
                    setAdjustResize();
                }
            });
            final TextView cancelTextView = (TextView) countryDialog.findViewById(R.id.iv_cancel_text);
            final EditText searchEdit = (EditText) countryDialog.findViewById(R.id.tv_search_edit);
            searchEdit.setFocusableInTouchMode(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                searchEdit.setFocusedByDefault(false);
            }
            searchEdit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear-text control is shown only while the search box has text.
                    if (s.toString().length() > 0) {
                        cancelTextView.setVisibility(View.VISIBLE);
                    } else {
                        cancelTextView.setVisibility(View.GONE);
                    }
                    // Each keystroke filters through the adapter; if the list has not loaded yet
                    // or no adapter exists, a "No countries found" toast appears on every change.
                    if (countryList != null && countryList.size() > 0 && countryAdapter != null) {
                        countryAdapter.getFilter().filter(s.toString());
                    } else {
                        ToastHelper.showToast(getApplicationContext(), "No countries found");
                    }

                }
            });
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (countryList != null && countryList.size() > 0 && countryAdapter != null) {
                        // Resets the filter to the full list before emptying the box; the
                        // resulting text change filters with "" once more.
                        countryAdapter.getFilter().filter("");
                        cancelTextView.setVisibility(View.GONE);
                        searchEdit.setText("");
                    }

                }
            });

            // An adapter is attached only when countries are loaded; if the dialog opens earlier,
            // it shows an empty list.
            if (countryList != null && countryList.size() > 0) {
                countryAdapter = new CountryCodeAdapter(countryList, this);
                recyclerView.setAdapter(countryAdapter);
                countryAdapter.setListener(new CountrySelectListener() {
                    @Override
                    public void onCountrySelected(String countryCode1, String countryName) {
                        // The label joins name and code with two spaces, and countryCode takes the
                        // picked code, which changes the +91 rule used in validation and styling.
                        countryCodeView.setText(countryName + "  " + countryCode1);
                        countryCode = countryCode1;
                        if (countryDialog != null) {
                            countryDialog.dismiss();
                        }
                        setAdjustResize();
                    }
                });

            }

            if (countryDialog != null) {
                countryDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Initiates google login procedure
     */
    private void startGoogleSignIn() {
        // Request code 100 is the value onActivityResult checks to route the result to
        // handleGoogleSignInResult.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 100);
    }


    private boolean validateMobile() {
        // Stores the trimmed text into mobileNumber, replacing the untrimmed value onClick set
        // just before.
        String mobileNo = mobileInput.getText().toString().trim();
        mobileNumber = mobileNo;
        // The 8 to 13 length check runs first for every country, and "+91" then also requires
        // exactly 10. For example, "12345678" under "+91" passes the first check but fails with
        // the 10-digit message, while under any other code it passes. On failure the input is
        // focused with the keyboard shown.
        if (mobileNo.isEmpty() || mobileNo.length() < 8 || mobileNo.length() > 13) {
            ToastHelper.showToast(getApplicationContext(), "Enter valid mobile number");
            focusInput(mobileInput);
            return false;
        } else if (countryCode.equals("+91")) {
            if (mobileNo.length() == 10) {
                return true;
            } else {
                ToastHelper.showToast(getApplicationContext(), "Mobile number must be 10 digits");
                focusInput(mobileInput);
                return false;
            }
        } else {
            return true;
        }
    }


    public String readAsset(String assetName) {
        String assetContent = "";
        try {
            InputStream is = getAssets().open(assetName);

            // The buffer is sized from available() and decoded with the platform default charset;
            // any IOException returns "".
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            assetContent = new String(buffer);

        } catch (IOException e) {
        }
        return assetContent;
    }


    /**
     * Function to handle login response
     *
     * @param responseString
     */
    public void handleLoginResponse(String responseString) {
        // Expects an object like {"status":"success","access_token":...,"data":{"user_id":...}}. A
        // missing data or access_token key throws before anything is stored, and the catch then
        // shows the default toast.
        try {
            if (!TextUtils.isEmpty(responseString) && !responseString.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success")) {
                        if (!status.equals("null")) {
                            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                            String access_token = jsonObject.getString("access_token");
                            if (!TextUtils.isEmpty(access_token) && !access_token.equalsIgnoreCase("null")) {
                                // The access token is saved only when it is non-empty and not the
                                // literal "null".
                                UserPrefs.getInstance().setAccessToken(access_token);
                            }

                            if (dataJsonObject.has("user_id")) {
                                if (dataJsonObject.optString("user_id") != null) {
                                    String userId = dataJsonObject.getString("user_id");
                                    if (!TextUtils.isEmpty(userId) && !userId.equalsIgnoreCase("null")) {
                                        // The logged-in flag is set only together with a usable
                                        // user id, but routing below still runs without one.
                                        UserPrefs.getInstance().setUserId(userId);
                                        UserPrefs.getInstance().setLoggedIn(true);
                                    }
                                }
                            }

                            // if data is not empty
                            if (dataJsonObject != null && !TextUtils.isEmpty(dataJsonObject.toString())) {
                                //Route to respective stage after login
                                if (StageNavigator.routeFromResponse(dataJsonObject.toString(), LoginActivity.this)) {
                                    finish();
                                } else {
                                    ToastHelper.showDefaultToast(getApplicationContext());
                                }
                            } else {//stage and params is empty
                                ToastHelper.showDefaultToast(getApplicationContext());
                            }


                        } else {//status null
                            ToastHelper.showDefaultToast(getApplicationContext());
                        }
                    } else {//status not success
                        // A non-success status shows the server's "message" in a dialog; if that
                        // key is absent, the exception path shows the default toast instead.
                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                    }
                } else {//no status found in response
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {//Response null
                ToastHelper.showDefaultToast(getApplicationContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    public void sendLoginRequest() {
        // Both the Facebook and Google paths end here; without a network no task starts and only
        // the alternate toast is shown.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new LoginTask().execute(AppConstants.socialSignupUrl);
        } else {//no network
            ToastHelper.showAltToast(this.getApplicationContext());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first offered to the Facebook callback manager, with exceptions printed
        // and ignored, so the Google check below still runs.
        try {
            if (loginManager != null) {
                loginManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (requestCode == 100) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Views are matched by reference to the fields bound in initViews; a click from any other
        // view does nothing.
        if (view == sendCodeButton) {
            mobileNumber = mobileInput.getText().toString();
            if (!validateMobile()) {
                return;
            }
            EventLogger.login(this, AppConstants.mobileKey, AppConstants.afterSplashLabel);
            //opens mobile number verification screen
            intent = new Intent(this, VerifyMobileOTPActivity.class);
            // Passes the trimmed number from validateMobile, the selected dialing code and "login"
            // as the origin.
            intent.putExtra("KEY_MOBILE", mobileNumber);
            intent.putExtra("KEY_COUNTRY_CODE", countryCode);
            intent.putExtra("KEY_NAV_FROM", "login");
            startActivity(intent);

        } else if (view == signUpGoogleLayout) {
            EventLogger.login(this, AppConstants.googleLabel, AppConstants.afterSplashLabel);
            startGoogleSignIn();
        } else if (view == signUpEmailLayout) {
            EventLogger.login(this, AppConstants.emailKey, AppConstants.afterSplashLabel);
            intent = new Intent(this, LoginWithEmailActivity.class);
            startActivity(intent);

        } else if (view == countryTelCodeLayout) {
            setAdjustResize();
            showCountryDialog();

        } else if (view == skipSignupView) {
            EventLogger.skipLogin(this, AppConstants.afterSplashLabel);
            // Marks login as skipped, then opens the first step not done yet: interests if none
            // are saved, otherwise languages, otherwise home. The task is cleared so Back does not
            // return here.
            UserPrefs.getInstance().setLoginSkipped(true);
            String interetsSelected = UserPrefs.getInstance().getSelectedInterests();
            String languagesSelected = UserPrefs.getInstance().getSelectedLanguages();

            if (TextUtils.isEmpty(interetsSelected)) {
                intent = new Intent(this, ChooseInterestsActivity.class);
            } else if (TextUtils.isEmpty(languagesSelected)) {
                intent = new Intent(this, ChooseLanguagesActivity.class);
            } else {
                intent = new Intent(this, HomeActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } else if (view == dontHaveAccountLayout) {
            finish();
        } else if (view == signUpFacebookLayout) {
            EventLogger.login(this, AppConstants.facebookLoginLabel, AppConstants.afterSplashLabel);
            // With an existing Facebook token the profile is fetched directly, with no login UI.
            // Otherwise the hidden login button is clicked, and its result comes back through
            // onActivityResult to the registered callback.
            boolean loggedOut = (AccessToken.getCurrentAccessToken() == null);

            if (loggedOut) {
                facebookLoginButton.performClick();
            } else {
                // Changing the read permissions affects only later logins through the button, not
                // the fetch that follows.
                facebookLoginButton.setReadPermissions("email", "public_profile", "user_friends");
                fetchFacebookProfile(AccessToken.getCurrentAccessToken());
            }
        } else if (view == signUpMobileLayout) {
            intent = new Intent(this, LoginWithMobileActivity.class);
            intent.putExtra("NAV_FROM", "login");
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setupGoogleSignIn loads fcmToken before the empty check below, and
        // initViews binds the views that the click handlers and the country dialog use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        UserPrefs.initialize(getApplicationContext());

        if (getIntent().hasExtra("KEY_SOURCE")) {//if source info available
            getIntent().getExtras().getString("KEY_SOURCE");

        }
        //Initialize firebase instance
        firebaseAuth = FirebaseAuth.getInstance();
        setupFacebookLogin();
        loadAppInfo();
        setupGoogleSignIn();
        initViews();
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {//if network
            if (TextUtils.isEmpty(fcmToken)) {//if no device token
                //getting device token for push notification
                initFirebase();
            }
        }

        // The country asset loads asynchronously, so countryList may still be empty the first time
        // the dialog opens.
        CountryLoadTask countryLoadTask = new CountryLoadTask();
        countryLoadTask.execute();

    }

    @Override
    protected void onDestroy() {
        // Clearing only a view whose context is this activity leaves a newer instance's view in
        // place.
        if (countryCodeView != null && countryCodeView.getContext() == this) {
            countryCodeView = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the country asset off the main thread and parses it in onPostExecute. Each entry needs
     * Mob_code, Country_Name and country_code; a missing key stops the loop and keeps the entries
     * added so far. The flag URL is the base URL plus the lowercased code plus ".JPEG", so "AB"
     * becomes base + "ab.JPEG".
     */
    public class CountryLoadTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            return readAsset("country_code_new.txt");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty result, which is what readAsset returns on failure, leaves the list
                // empty.
                if (!TextUtils.isEmpty(result)) {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommonItemBeen commonItem = new CommonItemBeen();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String telCode = jsonObject.getString("Mob_code");
                        String country_name = jsonObject.getString("Country_Name");
                        String country_code = jsonObject.getString("country_code");
                        commonItem.setTelCode(telCode);
                        commonItem.setCountryName(country_name);
                        commonItem.setCountryCode(country_code);
                        commonItem.setCountryFlag(AppConstants.flagThumbBaseUrl + country_code.toLowerCase() + ".JPEG");
                        countryList.add(commonItem);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Log in task
    private class LoginTask extends AsyncTask<String, String, String> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute on both the normal and the
         * exception path.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(LoginActivity.this, "", Messages.PleaseWait);
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads the activity fields from the background thread at run time. Any exception, or
            // a response without an entity, returns null, which handleLoginResponse turns into the
            // default toast.
            String result = null;
            try {
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonObject = new JSONObject();

                jsonObject.put(AppConstants.emailKey, email);
                jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(LoginActivity.this.getApplicationContext()));
                jsonObject.put(AppConstants.appVersionKey, appVersion);
                jsonObject.put(AppConstants.platformKey, AppConstants.platformAndroid);
                jsonObject.put(AppConstants.firebaseTokenKey, fcmToken);
                jsonObject.put(AppConstants.firebaseUidKey, firebaseUid);
                jsonObject.put(AppConstants.appLangCodeKey, languageCode);
                // Only a case-insensitive "facebook" maps to the Facebook label; everything else
                // is sent as the Google label.
                if (loginType.equalsIgnoreCase("facebook")) {
                    jsonObject.put(AppConstants.socialLoginTypeKey, AppConstants.facebookLabel);
                } else {
                    jsonObject.put(AppConstants.socialLoginTypeKey, AppConstants.googleLabel);
                }
                jsonObject.put(AppConstants.advertiserIdKey, UserPrefs.getInstance().getAdvertiserId());
                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                // The authorization value comes from HeaderUtils, and a method header is set in
                // addition to the POST verb.
                httpPost.setHeader(AppConstants.authorizationHeader, HeaderUtils.getHeaders());
                stringEntity.setContentType(AppConstants.jsonContentType);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                // The client from HttpUtils.createClient is run through FirebasePerfHttpClient, so
                // the call is recorded by Firebase Performance Monitoring.
                HttpEntity httpEntity = FirebasePerfHttpClient.execute(
                        HttpUtils.createClient(LoginActivity.this.getApplicationContext(), params[0]), httpPost).getEntity();
                if (httpEntity != null) {
                    InputStream inputStream = httpEntity.getContent();
                    result = HttpUtils.readStream(inputStream);
                    inputStream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The dialog is dismissed before handling, so the dialogs, toasts or finish()
                // inside handleLoginResponse happen with no progress dialog on screen.
                progressDialog.dismiss();
                handleLoginResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }


        }

    }
}
