/*
 * Presents a login screen that takes a mobile number with a country dial code and a password, and
 * posts them as JSON to the verify-by-password endpoint. onCreate first sets up preferences, views
 * and an installation token fetch, then starts LoadCountriesTask to read a country list asset into
 * countryList for the picker dialog. The chosen dial code is held in countryCode and shared by the
 * text watchers, validateMobileInput and the intents sent to the OTP and reset-password screens. A
 * successful response is written into UserPrefs and handed to StageNavigator to open the next
 * screen, while the skip link picks a screen from stored interests and languages instead.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.DrawableTouchListener.RightDrawableTouchListener;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import com.android.volley.AuthFailureError;
import unnamed.CountryCodeAdapter;
import unnamed.CountrySelectListener;
import unnamed.HeaderUtils;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.NetworkResponse;
import unnamed.NetworkUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import unnamed.RequestQueueHolder;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.google.android.gms.tasks.Task;
import unnamed.UserPrefs;
import com.android.volley.VolleyError;

public class LoginWithMobileActivity extends LocaleActivity implements
        View.OnClickListener {

    private EditText mobileEditText;
    private TextView sendCodeView;
    private TextView skipSignupView;
    /**
     * Kept in step with the mobile field by its text watcher and read from the field again in
     * onClick and validateMobileInput; it starts empty so the password watcher's length check sees
     * "" before anything is typed.
     */
    private String mobileNumber = "";
    /**
     * While this equals "+91" a number must be exactly 10 characters, otherwise 8 to 13; only the
     * country picker's listener replaces it.
     */
    private String countryCode = "+91";
    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;
    private String firebaseUid = "";
    private LinearLayout countryCodeLayout;
    /**
     * Static, so every instance of this activity shares it; the picker listener writes the chosen
     * country name and code into it.
     */
    public static TextView countryCodeView;
    /**
     * Taken from the NAV_FROM extra in onCreate and passed on as KEY_NAV_FROM when opening the OTP
     * screen.
     */
    private String navFrom = "";
    private RelativeLayout backArrowLayout;
    private TextView titleView;
    private EditText passwordEditText;
    private TextView loginWithOtpView;
    private TextView forgotPasswordView;
    /**
     * Null until the password watcher or onClick assigns it; the mobile watcher's
     * TextUtils.isEmpty check covers the null case.
     */
    private String password;
    /**
     * Filled asynchronously by the installation token callback, so it stays null if that fetch
     * fails or has not finished.
     */
    private String instanceToken;
    private Dialog countryDialog = null;
    /**
     * Appended to on the main thread in LoadCountriesTask.onPostExecute; the picker builds an
     * adapter only if this list is non-empty when the dialog opens.
     */
    private ArrayList<CommonItemBeen> countryList = new ArrayList<>();
    private CountryCodeAdapter countryAdapter;
    /**
     * Tracks which eye icon and transformation the password field shows; flipped on every tap on
     * the right drawable.
     */
    private boolean passwordVisible = false;

    /**
     * Builds a JSON body with mobile, password, device id and stored access token and queues a
     * POST (method code 1) to verifyUserByMobilePwdUrl. It returns at once; the outcome arrives
     * later on the listeners. An exception while building is only printed, and then no request is
     * queued.
     */
    private void sendLoginRequest(){

        try{

            JSONObject params = new JSONObject();
            params.put(AppConstants.mobileKey, this.mobileNumber);
            params.put(AppConstants.passwordKey, this.password);
            params.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            // Reads from UserPrefs, which needs UserPrefs.init to have run already; onCreate does
            // that through initAppState before any click can reach here.
            params.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getUserAccessToken());

            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    1, // POST
                    AppConstants.verifyUserByMobilePwdUrl,
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                // The parsed object is turned back into a string because
                                // handleLoginResponse takes a string and parses it again itself.
                                handleLoginResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            NetworkResponse networkResponse = error.networkResponse;

                            // Server errors that carry a response body are decoded below; any other
                            // error, such as no connection, shows the default toast.
                            if (error instanceof ServerError && networkResponse != null) {
                                try {
                                    ToastHelper.showDefaultToast(getApplicationContext());
                                    // The body is decoded with the charset named in the response
                                    // headers, falling back to utf-8 when none is given.
                                    String res = new String(networkResponse.data,
                                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                    // Now you can use any deserializer to make sense of data
                                    JSONObject obj = new JSONObject(res);
                                } catch (UnsupportedEncodingException e) {
                                    // Couldn't properly decode data to string
                                    e.printStackTrace();
                                    ToastHelper.showDefaultToast(getApplicationContext());
                                } catch (JSONException e) {
                                    // returned data is not JSONObject?
                                    e.printStackTrace();
                                    ToastHelper.showDefaultToast(getApplicationContext());
                                }
                            } else {
                                ToastHelper.showDefaultToast(getApplicationContext());
                            }
                            error.printStackTrace();
                        }

                    }
            ) {
                /**
                 * Passing some request headers
                 */
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Built fresh each time the request asks for headers: a JSON content type plus
                    // the authorization value from HeaderUtils.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthHeader());
                    return headers;
                }

            };
            // Queueing is the last step; the request is sent off the main thread and its listeners
            // are called back later.
            RequestQueueHolder.getQueue(this).add(jsonRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up this app's own PackageInfo with flags 0, then reads the version name and the
     * default locale's language and country into locals.
     */
    private void readAppInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = pInfo.versionName;
        String deviceLanguage = Locale.getDefault().getLanguage();
        String deviceCountry = Locale.getDefault().getCountry();
    }

    /**
     * Gets the FirebaseAuth instance, initializes FirebaseApp with this activity and asks for an
     * installation token with forced refresh (true); all saving happens later in the completion
     * callback.
     */
    private void initFirebase() {
        try {
            firebaseAuth = FirebaseAuth.getInstance();
            FirebaseApp.initializeApp(this); //firebase initialize
            FirebaseInstallations.getInstance().getToken(true)
                    .addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                            // When task.isSuccessful() is false the callback returns before reading the
                            // result, so neither a uid nor a token is saved on that run.
                            if (!task.isSuccessful()) {
                                return;
                            } else {
                                String token = task.getResult().getToken();
                                instanceToken = token;
                                // Strips a "InstanceID Token: " prefix from the token; replace
                                // leaves the string unchanged when the prefix is absent.
                                instanceToken = instanceToken.replace("InstanceID Token: ", "");
                            }
                            if (task.isSuccessful()) {
                                // The current user is null when nobody is signed in; the uid is
                                // saved only when a user exists and getUid() gives a non-empty value.
                                firebaseUser = firebaseAuth.getCurrentUser();
                                if (firebaseUser != null) {
                                    firebaseUid = firebaseUser.getUid();

                                    if (!TextUtils.isEmpty(firebaseUid)) {
                                        //save firebase uid
                                        UserPrefs.getInstance().setFirebaseUid(firebaseUid);
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(instanceToken) && !instanceToken.equals("")) {
                                //save instance token
                                UserPrefs.init(getApplicationContext());
                                UserPrefs.getInstance().setInstanceToken(instanceToken);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // close keyboard
    private void hideKeyboard() {
        // Sets the window's soft input mode to always hidden instead of dismissing the keyboard
        // through the input method service.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initAppState() {
        //init preferences
        UserPrefs.init(getApplicationContext());
    }

    private void focusInputView(View inputView) {
        // The keyboard is asked to show only if the view actually took focus; a view that cannot
        // take focus leaves the input mode unchanged.
        boolean hasFocus = inputView.requestFocus();
        if (hasFocus) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void initViews() {
        // sendCodeView is bound before the text watchers are added, since both watchers restyle it
        // on every keystroke.
        sendCodeView = findViewById(R.id.tv_send_code);
        sendCodeView.setOnClickListener(this);
        skipSignupView = findViewById(R.id.tv_skip_signup);
        skipSignupView.setOnClickListener(this);
        skipSignupView.setVisibility(View.VISIBLE);
        mobileEditText = findViewById(R.id.et_mobile);
        mobileEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mobileNumber = s.toString();
                // Activation rule traced: with "+91", a 10-character number and a password of 6 or
                // more characters turns the button active; with any other code the number may be 8
                // to 13 characters. For example "+91" with "98765" (length 5) stays grey.
                if ((countryCode.equalsIgnoreCase("+91")) && s.length() == 10 && !TextUtils.isEmpty(password) && password.length()>=6 || (!countryCode.equalsIgnoreCase("+91")) && s.length() >= 8 && s.length() <= 13 && !TextUtils.isEmpty(password) && password.length()>=6) {
                    sendCodeView.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    sendCodeView.setTextColor(getResources().getColor(R.color.white));

                } else {
                    sendCodeView.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    sendCodeView.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

                }
            }
        });

        //default country code +91 Country India
        countryCodeView = findViewById(R.id.tv_country_code);

        countryCodeLayout = findViewById(R.id.layout_country_tel_code);
        countryCodeLayout.setOnClickListener(this);
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleView = findViewById(R.id.action_bar_title_2);
        titleView.setText(getResources().getString(R.string.login));

        passwordEditText = findViewById(R.id.et_create_password);
        // Touches on the right-hand drawable toggle visibility; returning true consumes the touch
        // so it does not also reach the field.
        passwordEditText.setOnTouchListener(new RightDrawableTouchListener(passwordEditText) {
            @Override
            public boolean onDrawableTouched() {
                if(passwordVisible){
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                    passwordVisible = false;
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_close_eye, 0);
                }
                else{
                    // A null transformation method shows the password as plain text.
                    passwordEditText.setTransformationMethod(null);
                    passwordVisible = true;
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_eye, 0);
                }

                return true;
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                password = s.toString();
                // Uses only a minimum of 8 characters for the number, whatever the country code,
                // plus at least 6 for the password. For example an 8-character number with
                // "abcdef" turns the button active here.
                if ((!TextUtils.isEmpty(mobileNumber) && mobileNumber.length()>=8) && (!TextUtils.isEmpty(s)) && s.length()>=6) {
                    sendCodeView.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    sendCodeView.setTextColor(getResources().getColor(R.color.white));

                } else {
                    sendCodeView.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    sendCodeView.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

                }
            }
        });

        forgotPasswordView = findViewById(R.id.tv_forgot_password);
        forgotPasswordView.setOnClickListener(this);

        loginWithOtpView = findViewById(R.id.tv_login_with_otp);
        loginWithOtpView.setOnClickListener(this);
    }

    private void showCountryDialog() {

        try {
            // A new Dialog is built on every open, so search text and filtering from an earlier
            // open do not carry over.
            countryDialog = new Dialog(LoginWithMobileActivity.this, R.style.Theme_Dialog);
            countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            countryDialog.setContentView(R.layout.dialog_countries);

            countryDialog.setCanceledOnTouchOutside(true);
            countryDialog.setCancelable(true);
            Window window = countryDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Full-width window, centered, so the list spans the screen width.
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
            window.setAttributes(wlp);

            RecyclerView countrySelectRecView = countryDialog.findViewById(R.id.recyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            countrySelectRecView.setLayoutManager(linearLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(LoginWithMobileActivity.this,
                    linearLayoutManager.getOrientation());
            countrySelectRecView.addItemDecoration(dividerItemDecoration);
            countrySelectRecView.setItemAnimator(new DefaultItemAnimator());
            ImageView countryDocHeaderCancelBtn = countryDialog.findViewById(R.id.iv_cancel);
            countryDocHeaderCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countryDialog.dismiss();
                    // Closing with the cancel icon also sets the soft input mode to hidden.
                    hideKeyboard();
                }
            });

            final TextView clearText = countryDialog.findViewById(R.id.iv_cancel_text);
            final EditText searchEdit = countryDialog.findViewById(R.id.tv_search_edit);
            searchEdit.setFocusableInTouchMode(true);
            // setFocusedByDefault exists only from API 26, hence the version check before calling
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                searchEdit.setFocusedByDefault(false);
            }
            searchEdit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // The clear control is visible only while the search text is non-empty.
                    if (s.toString().length() > 0) {
                        clearText.setVisibility(View.VISIBLE);
                    } else {
                        clearText.setVisibility(View.GONE);
                    }
                    // Each keystroke filters the adapter by the query; if no countries were
                    // loaded, a toast is shown on every keystroke instead.
                    if (countryAdapter != null) {
                        countryAdapter.getFilter().filter(s.toString());
                    } else {
                        ToastHelper.showToast(getApplicationContext(), "No countries found");
                    }
                }
            });

            clearText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (countryAdapter != null) {
                        // An empty filter string is passed first, then the field is cleared, which
                        // fires the watcher and filters on "" again.
                        countryAdapter.getFilter().filter("");
                        clearText.setVisibility(View.GONE);
                        searchEdit.setText("");
                    }
                }
            });

            // Adapter and selection listener are attached only when countries have loaded;
            // otherwise the dialog still opens with no list adapter.
            if (countryList != null && countryList.size() > 0) {
                countryAdapter = new CountryCodeAdapter(countryList, LoginWithMobileActivity.this);
                countrySelectRecView.setAdapter(countryAdapter);
                countryAdapter.setListener(new CountrySelectListener() {
                    @Override
                    public void onCountrySelected(String countryCode, String countryNameValue) {
                        mobileNumber = mobileEditText.getText().toString();
                        // validated against the newly selected country code
                        if ((countryCode.equalsIgnoreCase("+91")) && mobileNumber.length() == 10 && !TextUtils.isEmpty(password) && password.length()>=6 || (!countryCode.equalsIgnoreCase("+91")) && mobileNumber.length() >= 8 && mobileNumber.length() <= 13 && !TextUtils.isEmpty(password) && password.length()>=6) {
                            sendCodeView.setBackground(getResources().getDrawable(R.drawable.btn_active));
                            sendCodeView.setTextColor(getResources().getColor(R.color.white));

                        } else {
                            sendCodeView.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                            sendCodeView.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

                        }
                        // Shows the country name followed by the dial code, for example a name
                        // then "+91", and only after that stores the new code in the field.
                        countryCodeView.setText(countryNameValue + " " + countryCode);
                        LoginWithMobileActivity.this.countryCode = countryCode;
                        //dismiss dialog
                        if (countryDialog != null) {
                            countryDialog.dismiss();
                        }
                        //close keyboard
                        hideKeyboard();
                    }
                });
            }
            if (countryDialog != null)
                countryDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks run in order: first the general 8 to 13 length, then the exact 10 for "+91". For
     * example "+91" with "123456789" (9) passes the first check and fails the second with the
     * 10-digit toast. On any failure focus moves back to the mobile field.
     */
    private boolean validateMobileInput() {
        mobileNumber = mobileEditText.getText().toString().trim();

        if ((mobileNumber.isEmpty() || mobileNumber.length() <8 || mobileNumber.length() >13 )) {
            ToastHelper.showToast(this.getApplicationContext(), "Enter valid mobile number");
            focusInputView(mobileEditText);
            return false;
        }

        if (countryCode.equals("+91") && (mobileNumber.length() != 10)) {
            ToastHelper.showToast(getApplicationContext(), "Mobile number must be 10 digits");
            focusInputView(mobileEditText);
            return false;
        }
        return true;
    }

    /**
     * Reads a whole asset into a buffer sized by available() and decodes it with the platform
     * default charset; an IOException gives "" instead. LoadCountriesTask calls this from its
     * background thread.
     */
    public String readAssetFile(String str) {
        String result = "";
        try {
            InputStream is = getAssets().open(str);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer);
        } catch (IOException ex) {
            return "";
        }
        return result;
    }

    public void attemptLogin() {
        // With no network the alternate toast is shown and no request is queued.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            sendLoginRequest();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * A response with no "status", or a status other than "success", routes its "message" to
     * ErrorMessageHelper as an error code. On success the access token is read from the top-level
     * object and the user fields from the nested "data" object. Each optional field is saved only
     * when non-empty and not the literal "null".
     */
    public void handleLoginResponse(String response) {

        try {

            if (TextUtils.isEmpty(response) || response.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(getApplicationContext());
            }else{
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.has("status")) {
                    String status = responseObj.getString("status");

                    if(TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")){
                        String errorCode = responseObj.getString("message");
                        ErrorMessageHelper.showErrorByCode(LoginWithMobileActivity.this, errorCode);
                    }else{
                        JSONObject userObj = responseObj.getJSONObject("data");
                        // getString throws when access_token is absent, which sends the whole
                        // handler to the catch below before any user field is saved.
                        String accessToken = responseObj.getString("access_token");
                        if(TextUtils.isEmpty(accessToken) || accessToken.equalsIgnoreCase("null")){
                            // Do Nothing
                        }else{
                            //save access token
                            UserPrefs.getInstance().setAccessToken(accessToken);
                        }

                        if (userObj.has("user_id")) {
                            // Saving a non-empty user id also sets the logged-in flag, so a reply
                            // without a usable user_id leaves the login state unchanged.
                            String userIdValue = userObj.getString("user_id");
                            if(TextUtils.isEmpty(userIdValue) || userIdValue.equalsIgnoreCase("null")){
                                // Do Nothing
                            }else{
                                //save user id
                                UserPrefs.getInstance().setUserId(userIdValue);
                                //save login status
                                UserPrefs.getInstance().setLoggedIn(true);
                            }
                        }

                        if (userObj.has("user_name")) {
                            String userUniqueName = userObj.getString("user_name");
                            if(TextUtils.isEmpty(userUniqueName) || userUniqueName.equalsIgnoreCase("null")){
                                // Do Nothing
                            }else{
                                //save user unique name
                                UserPrefs.getInstance().setUserName(userUniqueName);
                            }
                        }

                        if (userObj.has("full_name")) {
                            String fullNameValue = userObj.getString("full_name");
                            if(TextUtils.isEmpty(fullNameValue) || fullNameValue.equalsIgnoreCase("null")){
                                // Do Nothing
                            }else{
                                //save full name
                                UserPrefs.getInstance().setFullName(fullNameValue);
                            }
                        }

                        if (userObj.has("user_pic")) {
                            String userProfilePicValue = userObj.getString("user_pic");
                            if(TextUtils.isEmpty(userProfilePicValue) || userProfilePicValue.equalsIgnoreCase("null")){
                                // Do Nothing
                            }else{
                                //save user profile pic
                                UserPrefs.getInstance().setUserImage(userProfilePicValue);
                            }
                        }

                        // A missing stage_next_screen key throws and ends in the default toast; an
                        // empty value returns quietly without saving a stage or showing a toast.
                        String nextStage = userObj.getString("stage_next_screen");
                        if(TextUtils.isEmpty(nextStage)){
                            return; // Stage not found
                        }
                        //save next stage
                        UserPrefs.getInstance().setNextStage(nextStage);

                        if (nextStage != null && !TextUtils.isEmpty(nextStage)) {
                            // Routing needs this activity as context; the method returns right
                            // after handing off.
                            StageNavigator.routeToStage(nextStage, this);
                            return;
                        }else{
                            ToastHelper.showDefaultToast(getApplicationContext());
                        }
                    }
                }else{
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            }

        } catch (Exception e) {
            // Any parse failure, such as a key missing from the response, is printed and shown as
            // the default toast.
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by identity against the stored fields, so every clickable view must
        // be bound in initViews before a click arrives.
        if (view == sendCodeView) {
            // Handle login with mobile and password
            mobileNumber = mobileEditText.getText().toString();
            password = passwordEditText.getText().toString();
            // Validation runs before the password check, and here the password only needs to be
            // non-empty. The button's colour is only styling and does not block the click, so the
            // 6-character rule from the watchers is not enforced at this point.
            if (validateMobileInput()) {
                //proceed with user login
                 if(!TextUtils.isEmpty(password) && password.length()>0){
                     //Login user
                     attemptLogin();
                 }else{
                     ToastHelper.showToast(getApplicationContext(), getString(R.string.enter_password));
                 }
            }
        } else if (view == countryCodeLayout) {
            hideKeyboard();
            showCountryDialog();
        } else if (view == backArrowLayout) {
            finish();
        } else if (view == loginWithOtpView) {
            mobileNumber = mobileEditText.getText().toString();
            // The OTP path needs only a valid number; no password is read or sent.
            if (validateMobileInput()) {
                //proceed With OTP Verification
                Intent intent = new Intent(LoginWithMobileActivity.this, VerifyMobileOTPActivity.class);
                intent.putExtra("KEY_MOBILE", mobileNumber);
                intent.putExtra("KEY_COUNTRY_CODE", countryCode);
                intent.putExtra("KEY_NAV_FROM", navFrom);
                startActivity(intent);
            } else {
                return;
            }
        } else if (view == forgotPasswordView) {
            Intent intent = new Intent(LoginWithMobileActivity.this, ResetPasswordViaMobileActivity.class);
            // Passes whatever mobileNumber last held, without validation, so it may be empty if
            // nothing was typed.
            intent.putExtra("KEY_MOBILE", mobileNumber);
            intent.putExtra("KEY_COUNTRY_CODE", countryCode);
            intent.putExtra("KEY_NAV_FROM", "VerifyMobileToResetPassword");
            startActivity(intent);
        } else if (view == skipSignupView) {
           //skip sign up
           String interests = UserPrefs.getInstance().getInterests();
           String languages = UserPrefs.getInstance().getLanguages();
           Intent intent;
           // Picks the first missing step: interests, then languages, otherwise home. The
           // clear-task and new-task flags make the target the root of a fresh task, and finish
           // closes this screen.
           if (TextUtils.isEmpty(interests)) {
               intent = new Intent(LoginWithMobileActivity.this, ChooseInterestsActivity.class);
           }else if (TextUtils.isEmpty(languages)) {
               intent = new Intent(LoginWithMobileActivity.this, ChooseLanguagesActivity.class);

           }else{
               intent = new Intent(LoginWithMobileActivity.this, HomeActivity.class);
           }
           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                   | Intent.FLAG_ACTIVITY_NEW_TASK);
           startActivity(intent);
           finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_mobile);
        // Without the NAV_FROM extra navFrom stays "", which is what the OTP screen then receives.
        if (getIntent().hasExtra("NAV_FROM")) {
            navFrom = getIntent().getExtras().getString("NAV_FROM");
        } else {
            navFrom = "";
        }
        readAppInfo();
        // Preferences are initialized before the views and token fetch, since later steps and
        // clicks read from UserPrefs.
        initAppState();
        initViews();
        initFirebase();

        // A fresh task is started on every create, and the country list fills in after the views
        // are already usable.
        LoadCountriesTask loadTask = new LoadCountriesTask();
        loadTask.execute();

    }

    @Override
    protected void onDestroy() {
        if (countryCodeView == findViewById(R.id.tv_country_code)) {
            countryCodeView = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the country asset on a background thread, then parses it on the main thread in
     * onPostExecute, so countryList is only changed on the main thread.
     */
    public class LoadCountriesTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return readAssetFile("country_code_new.txt");
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            String countryListJSON = response;

            try {

                // An empty string, which readAssetFile returns on an IO error, leaves the list
                // empty and the picker without an adapter.
                if (!TextUtils.isEmpty(countryListJSON)) {
                    JSONArray responseArray = new JSONArray(countryListJSON);
                    for (int i = 0; i < responseArray.length(); i++) {
                        CommonItemBeen item = new CommonItemBeen();
                        JSONObject countryObj = responseArray.getJSONObject(i);
                        // Each entry maps Mob_code to the dial code, Country_Name to the name and
                        // country_code to the code.
                        item.setTelCode(countryObj.getString("Mob_code"));
                        item.setCountryName(countryObj.getString("Country_Name"));
                        item.setCountryCode(countryObj.getString("country_code"));
                        // The flag URL is the base URL plus the lowercased country code plus
                        // ".JPEG"; for example "IN" gives the base followed by "in.JPEG".
                        item.setCountryFlag(AppConstants.flagThumbBaseUrl + countryObj.getString("country_code").toLowerCase() + ".JPEG");
                        countryList.add(item);
                    }
                }
            } catch (Exception e) {
                // A bad entry stops the loop, but the countries already added stay in the list.
                e.printStackTrace();
            }

        }

    }

}
