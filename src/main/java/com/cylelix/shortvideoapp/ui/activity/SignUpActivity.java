/*
 * Runs the sign-up screen, which offers mobile-number sign-up through an OTP screen, Google and
 * Facebook sign-up, email sign-up, a skip option and a link to login. On creation it gathers
 * device details, wires the views and asks Firebase Installations for a token. When that token
 * request finishes, the device details are uploaded once, and a successful upload is followed by a
 * user-config request. A background task fills the shared country list that the country-code
 * dialog shows, and the chosen dial code drives the mobile-number length rules. The Google and
 * Facebook flows both set email, fullName and loginType and then POST them through Volley. The
 * reply stores the access token and user id and picks the next screen.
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

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.TermsLinkHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import unnamed.HttpUtils;
import unnamed.HeaderUtils;
import unnamed.RequestQueueHolder;
import unnamed.AppConstants;
import unnamed.Messages;
import unnamed.CountrySelectListener;
import unnamed.CountryCodeAdapter;

/**
 * One onClick serves every clickable view on the screen; it tells them apart by comparing the
 * clicked view with the stored field references, so each view must be looked up in initViews
 * before it is clicked.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate and again in setupFirebase; both assignments take the same
     * FirebaseAuth.getInstance() result.
     */
    private FirebaseAuth firebaseAuth;

    private RelativeLayout googleSignUpLayout;
    private RelativeLayout emailSignUpLayout;
    private RelativeLayout facebookSignUpLayout;
    private LinearLayout alreadyHaveAccountLayout;
    private LinearLayout countryCodeLayout;
    private EditText mobileEditText;
    /**
     * Passed with the Google sign-in intent and matched in onActivityResult to route that result
     * to handleGoogleSignInResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 100;
    /**
     * Set to "facebook" or "Google" just before registerSocialUser. registerWithServer compares it
     * case-insensitively with "facebook" and sends the Google label for any other value, including
     * the initial empty string.
     */
    private String loginType = "";
    private GoogleSignInClient googleSignInClient;
    private CallbackManager facebookCallbackManager;
    private LoginButton facebookLoginButton;
    private FirebaseUser firebaseUser;
    private String email;
    private TextView sendCodeButton;
    /**
     * Stays empty until the installation token arrives. It is sent in the device upload and the
     * social sign-up body, and handleDeviceInfoResponse marks the device as sent only when this is
     * non-empty.
     */
    private String pushToken = "";
    private String mobileNumber = "";

    /**
     * Static so it outlives the instance; onDestroy clears it only while it still holds this
     * activity's view, so a newer instance that reassigned it keeps its own.
     */
    public static TextView countryCodeView;
    /**
     * Selects the length rule used by the text watcher, the country listener and
     * validateMobileNumber: exactly 10 characters for "+91", and 8 to 13 characters for any other
     * code.
     */
    private String dialCode = "+91";

    /**
     * Rebuilt on every showCountryDialog call; the field lets the selection listener dismiss the
     * current dialog.
     */
    private Dialog countryDialog = null;
    /**
     * Filled only by CountryLoaderTask.onPostExecute; it stays empty if the asset cannot be read
     * or parsed.
     */
    private ArrayList<CommonItemBeen> countries = new ArrayList<CommonItemBeen>();
    /**
     * Created only when the dialog opens with a non-empty list, so it stays null until then and
     * the search filter depends on that.
     */
    private CountryCodeAdapter countryAdapter;

    private String deviceBrand;
    private String deviceModel;
    private String androidVersion;
    private String deviceId;
    /**
     * Stays empty unless a Firebase user is signed in when the token callback runs; it is sent as
     * is in the social sign-up body.
     */
    private String firebaseUid = "";
    private String language = "en";
    private String country;
    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    private TextView skipSignupView;
    private String appVersion;
    private String fullName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        // Must run before any UserPrefs.getInstance() call below and in the Firebase callbacks.
        UserPrefs.init(getApplicationContext());
        firebaseAuth = FirebaseAuth.getInstance();

        // Offline, the Facebook button is not set up here; the Facebook click handler calls
        // setupFacebookLogin again once the device is online.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            setupFacebookLogin();
        }

        // Fills the brand, model, version, language, country and id fields that
        // DeviceInfoUploadTask and registerWithServer later read.
        loadDeviceInfo();

        initViews();

        // Starts the asynchronous token request; its callback triggers the first device upload
        // when it has not been sent yet.
        setupFirebase();

        boolean isStatusSent = UserPrefs.getInstance().isDeviceInfoSent();
        String accessToken = UserPrefs.getInstance().getAccessToken();

        // When the device was already uploaded, the upload path that ends in fetchUserConfig will
        // not run, so a user with no stored access token gets the config request from here
        // instead.
        if (!isStatusSent) {
            // device info is uploaded once the push token request completes
        } else {

            if (TextUtils.isEmpty(accessToken)) {
                fetchUserConfig();
            }
        }

        // The country list loads off the main thread, so a dialog opened before this finishes
        // finds an empty list and gets no adapter.
        new CountryLoaderTask().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cached for the screen; the token callback in setupFirebase refreshes it and reads its
        // uid.
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        this.firebaseUser = currentUser;
    }

    @Override
    protected void onDestroy() {
        // The context check keeps a newer SignUpActivity's view in place when an older instance is
        // destroyed later.
        if (countryCodeView != null && countryCodeView.getContext() == this) {
            countryCodeView = null;
        }
        super.onDestroy();
    }

    /**
     * Each call creates a new CallbackManager and registers the button callback again.
     * handleFacebookToken unregisters it after use, so the Facebook click re-runs this method
     * before starting a new login.
     */
    private void setupFacebookLogin() {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
        // The email permission matters because handleFacebookToken refuses to register a profile
        // without an email.
        facebookLoginButton.setPermissions(Arrays.asList("email", "public_profile"));
        facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException error) {
                ToastHelper.showToast(getApplicationContext(), "There was an error while login to facebook, Please try again. " + error.getMessage());
            }

            @Override
            public void onSuccess(LoginResult loggedResult) {
                // A successful login goes straight to the Graph lookup; the callback result itself
                // carries only the access token.
                handleFacebookToken(loggedResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                ToastHelper.showToast(getApplicationContext(), "Facebook login has been canceled");
            }
        });
    }

    /**
     * Queries the Graph "me" endpoint for the name, email and id, then stores loginType, email and
     * fullName and calls registerSocialUser. getString throws when any requested field is absent,
     * for example when email was not granted, and that case only prints the stack trace without a
     * message to the user.
     */
    private void handleFacebookToken(AccessToken token) {

        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                try {
                    String firstName = object.getString("first_name");
                    String lastName = object.getString("last_name");
                    String mEmail = object.getString("email");
                    String id = object.getString("id");

                    loginType = "facebook";
                    email = mEmail;
                    fullName = firstName + " " + lastName;

                    // The literal text "null" is treated like an empty email as well.
                    if (!TextUtils.isEmpty(email) && !email.equalsIgnoreCase("null")) {
                        registerSocialUser();
                    } else {
                        ToastHelper.showToast(getApplicationContext(), "There was an error while Signing up with Facebook, Please try again later.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,email,id");
        request.setParameters(parameters);
        request.executeAsync();

        // The Graph request is already queued asynchronously, so removing the callback here does
        // not cancel it; it only stops further login results from reaching this manager until
        // setupFacebookLogin runs again.
        facebookLoginButton.unregisterCallback(facebookCallbackManager);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
    }


    /**
     * Reads app and device details once per creation; the unique id from DeviceUtils.getUniqueId
     * is stored separately from the DeviceUtils.getDeviceId value that the requests send under the
     * device-id key.
     */
    private void loadDeviceInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appVersion = packageInfo.versionName;
        deviceBrand = Build.BRAND;
        deviceModel = Build.MODEL;
        androidVersion = Build.VERSION.RELEASE;
        language = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
        deviceId = DeviceUtils.getUniqueId(getApplicationContext());
    }

    /**
     * Forces a fresh installation token with getToken(true). The device upload is attempted on
     * task failure, after a successful token and on a synchronous exception, each time only while
     * UserPrefs says it was not sent.
     */
    private void setupFirebase() {

        try {
            firebaseAuth = FirebaseAuth.getInstance();

            FirebaseApp.initializeApp(this);

            FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                    // The failure path uploads with pushToken still empty, so
                    // handleDeviceInfoResponse does not set the sent flag and a later launch tries
                    // the upload again.
                    if (!task.isSuccessful()) {
                        if (!UserPrefs.getInstance().isDeviceInfoSent()) {
                            sendDeviceInfo();
                        }
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();

                    // pushToken keeps the raw token for the upload and sign-up bodies, while prefs
                    // store the prefix-stripped cleanToken.
                    pushToken = token;

                    String cleanToken = token.replace("InstanceID Token: ", "");

                    if (task.isSuccessful()) {
                        // The current Firebase user is read again here, and its uid is saved to
                        // prefs only when it is non-empty.
                        firebaseUser = firebaseAuth.getCurrentUser();

                        if (firebaseUser != null) {
                            firebaseUid = firebaseUser.getUid();

                            if (!TextUtils.isEmpty(firebaseUid)) {
                                UserPrefs.getInstance().setFirebaseUid(firebaseUid);
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(cleanToken) && !cleanToken.equals("")) {
                        // Initialises prefs again before writing the device token from this
                        // callback.
                        UserPrefs.init(getApplicationContext());
                        UserPrefs.getInstance().setDeviceToken(cleanToken);
                    }

                    // Runs after pushToken is set, so a successful token request uploads with the
                    // token and lets the sent flag be recorded.
                    if (!UserPrefs.getInstance().isDeviceInfoSent()) {
                        sendDeviceInfo();
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown synchronously by the Firebase calls above; the device
            // upload still goes ahead, without a push token.
            e.printStackTrace();
            if (!UserPrefs.getInstance().isDeviceInfoSent()) {
                sendDeviceInfo();
            }
        }
    }

    /**
     * Sets the window to keep the soft keyboard hidden; it is called before the country dialog
     * opens and whenever it closes.
     */
    private void setSoftInputResize() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setupGoogleSignIn() {
        // Build the sign-in client from the default options and start sign-in.
        GoogleSignInOptions.Builder googleSignInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Asks for the account email, which handleGoogleSignInResult requires before it registers
        // anything.
        googleSignInOptionsBuilder.requestEmail();

        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptionsBuilder.build());
        launchGoogleSignIn();
    }

    private void focusInputView(View vw) {
        // The keyboard mode changes only when the view actually took focus.
        if (vw.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    private void initViews() {

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        // This screen hides the back arrow and shows the skip option instead.
        backArrowLayout.setVisibility(View.GONE);

        actionBarTitle = findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.signup));

        skipSignupView = findViewById(R.id.tv_skip_signup);
        skipSignupView.setOnClickListener(this);
        skipSignupView.setVisibility(View.VISIBLE);

        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        sendCodeButton.setOnClickListener(this);

        googleSignUpLayout = (RelativeLayout) findViewById(R.id.layout_sign_up_with_google);
        googleSignUpLayout.setOnClickListener(this);

        emailSignUpLayout = (RelativeLayout) findViewById(R.id.layout_sign_up_with_email);
        emailSignUpLayout.setOnClickListener(this);

        alreadyHaveAccountLayout = (LinearLayout) findViewById(R.id.layout_already_have_an_account);
        alreadyHaveAccountLayout.setOnClickListener(this);

        facebookSignUpLayout = (RelativeLayout) findViewById(R.id.layout_sign_up_with_facebook);
        facebookSignUpLayout.setOnClickListener(this);

        mobileEditText = (EditText) findViewById(R.id.et_mobile);
        // This watcher only changes how the send-code button looks; the click still goes through
        // validateMobileNumber. For example, with dialCode "+44", 7 characters give the grey style
        // and 8 the active one. Unlike validation, it counts untrimmed text.
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if ((dialCode.equalsIgnoreCase("+91") && (charSequence.length() == 10)) ||
                        (!dialCode.equalsIgnoreCase("+91") && (charSequence.length() >= 8 && charSequence.length() <= 13))) {

                    sendCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    sendCodeButton.setTextColor(getResources().getColor(R.color.white));

                } else {

                    sendCodeButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    sendCodeButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Written to the static field so the selection listener can update the label.
        countryCodeView = findViewById(R.id.tv_country_code);
        countryCodeLayout = (LinearLayout) findViewById(R.id.layout_country_tel_code);
        countryCodeLayout.setOnClickListener(this);


        TextView termsAndConditionsTextView = (TextView) findViewById(R.id.tv_terms_and_privacy);
        // Builds the consent text, each part followed by a space, and TermsLinkHelper turns the
        // privacy and terms parts into links.
        TermsLinkHelper.setTermsLinks(SignUpActivity.this, termsAndConditionsTextView, Messages.ContinuePrompt + " ", Messages.PrivacyPolicy+ " ", Messages.TermsOfUse + " ");
    }

    /**
     * Reads the whole asset in one read sized by available() and decodes it with the platform
     * charset. An IOException yields "", which CountryLoaderTask treats as no countries.
     */
    public String readAssetFile(String fileName) {

        String json = "";

        try {
            InputStream is = getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (IOException e) {
            // unreadable asset: fall back to an empty string
        }
        return json;
    }

    /**
     * Builds a new dialog on each open. The whole setup is inside one try, so any failure before
     * show() prints the error and no dialog appears.
     */
    private void showCountryDialog() {
        try {
            countryDialog = new Dialog(SignUpActivity.this, R.style.Theme_Dialog);
            countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            countryDialog.setContentView(R.layout.dialog_countries);
            countryDialog.setCanceledOnTouchOutside(true);
            countryDialog.setCancelable(true);
            Window window = countryDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            // Full screen width, centered vertically.
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);

            RecyclerView recyclerView = (RecyclerView) countryDialog.findViewById(R.id.recyclerView);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(SignUpActivity.this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            ImageView cancelBtn = (ImageView) countryDialog.findViewById(R.id.iv_cancel);

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countryDialog.dismiss();
                    setSoftInputResize();
                }
            });

            final TextView cancelTextView = (TextView) countryDialog.findViewById(R.id.iv_cancel_text);
            final EditText searchEdit = (EditText) countryDialog.findViewById(R.id.tv_search_edit);

            searchEdit.setFocusableInTouchMode(true);

            // setFocusedByDefault exists only from API 26, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                searchEdit.setFocusedByDefault(false);
            }

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


                    // The clear-search control is shown only while the search text is non-empty.
                    if (charSequence.toString().length() > 0) {
                        cancelTextView.setVisibility(View.VISIBLE);
                    } else {
                        cancelTextView.setVisibility(View.GONE);
                    }
                    // The filter needs both loaded countries and an adapter; without them each
                    // keystroke shows "No countries found" instead.
                    if (countries != null && countries.size() > 0 && countryAdapter != null) {
                        countryAdapter.getFilter().filter(charSequence.toString());
                    } else {
                        ToastHelper.showToast(getApplicationContext(), "No countries found");
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets the filter, hides the control and clears the text; setText("") fires
                    // onTextChanged again, which filters with "" once more.
                    if (countries != null && countries.size() > 0 && countryAdapter != null) {
                        countryAdapter.getFilter().filter("");
                        cancelTextView.setVisibility(View.GONE);
                        searchEdit.setText("");
                    }

                }
            });

            // Without loaded countries the list stays empty and no selection listener exists, so
            // the dialog can only be cancelled.
            if (countries != null && countries.size() > 0) {
                countryAdapter = new CountryCodeAdapter(countries, this);
                recyclerView.setAdapter(countryAdapter); //set that adapter to recycler view
                countryAdapter.setListener(new CountrySelectListener() {
                    @Override
                    public void onCountrySelected(String countryCode, String country) {
                        // The button style is re-checked against the newly picked code, passed in
                        // as countryCode, before dialCode is updated, so a number typed for one
                        // country is re-judged for the new one.
                        mobileNumber = mobileEditText.getText().toString();

                        if ((countryCode.equalsIgnoreCase("+91") && (mobileNumber.length() == 10)) ||
                                (!countryCode.equalsIgnoreCase("+91") && (mobileNumber.length() >= 8 && mobileNumber.length() <= 13))) {

                            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                            sendCodeButton.setTextColor(getResources().getColor(R.color.white));

                        } else {

                            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                            sendCodeButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

                        }

                        // The label is the selected country text, a space and the dial code, and
                        // dialCode then drives later validation and the OTP extras.
                        countryCodeView.setText(country + " " + countryCode);
                        dialCode = countryCode;
                        if (countryDialog != null) {
                            countryDialog.dismiss();
                        }
                        setSoftInputResize();
                    }
                });
            }

            if (countryDialog != null) {
                countryDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void launchGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result returns through onActivityResult with REQUEST_CODE_SIGN_IN.
        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    /**
     * Trims the typed text and checks only its length, not its characters. The general 8 to 13
     * range is tested before the "+91" rule: with "+91", 7 characters give "Enter valid mobile
     * number", and 9 characters pass the first check but fail with "Mobile number must be 10
     * digits".
     */
    private boolean validateMobileNumber() {
        mobileNumber = this.mobileEditText.getText().toString();
        mobileNumber = mobileNumber.trim();

        if (mobileNumber.isEmpty() || (mobileNumber.length() < 8) || (mobileNumber.length() > 13)) {
            ToastHelper.showToast(getApplicationContext(), "Enter valid mobile number");
            focusInputView(mobileEditText);

            return false;
        } else if (dialCode.equals("+91") && mobileNumber.length() != 10) {
            ToastHelper.showToast(getApplicationContext(), "Mobile number must be 10 digits");
            focusInputView(mobileEditText);

            return false;
        }

        return true;
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult(ApiException.class) rethrows a failed sign-in as ApiException, which the
            // catch below handles.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String email = account.getEmail();
            String displayName = account.getDisplayName();

            this.email = email;
            fullName = displayName;

            // Rejects an empty email and the literal text "null"; only a usable email sets
            // loginType and registers.
            if (!TextUtils.isEmpty(this.email) && this.email != null && !this.email.equals("null")) {
                loginType = "Google";
                registerSocialUser();
            } else {
                ToastHelper.showToast(getApplicationContext(), "Sorry, there was an error, please try again");
            }
        } catch (ApiException e) {
            e.printStackTrace();
            Log.w("SignupActivity", "signInResult:failed code=" + e.getStatusCode());

            // Status 12501 is only logged; every other status code also shows a toast with the
            // exception message.
            if (e.getStatusCode() != 12501) {

                ToastHelper.showToast(getApplicationContext(), "Sorry, there was an error, please try again. " + e.getMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook manager first, and its own try keeps a failure there
        // from blocking the Google handling below.
        try {
            if (facebookCallbackManager != null) {
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Result of the Google sign-in intent started in launchGoogleSignIn()
        if (requestCode == REQUEST_CODE_SIGN_IN) {

            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View view) {

        Intent intent;

        if (view == sendCodeButton) {
            // validateMobileNumber reads the field again and trims it, so the trimmed number is
            // what goes into the extras.
            mobileNumber = this.mobileEditText.getText().toString();

            if (!validateMobileNumber()) {
                return;
            }

            // The sign-up event is logged only after validation passes.
            EventLogger.signUp(SignUpActivity.this, AppConstants.mobileLabel, AppConstants.afterSplashLabel);
            intent = new Intent(this, VerifyMobileOTPActivity.class);
            // The OTP screen receives the number, the currently selected dial code and "signup" as
            // the screen it came from.
            intent.putExtra("KEY_MOBILE", mobileNumber);
            intent.putExtra("KEY_COUNTRY_CODE", dialCode);
            intent.putExtra("KEY_NAV_FROM", "signup");
            startActivity(intent);
        } else if (view == googleSignUpLayout) {
            EventLogger.signUp(SignUpActivity.this, AppConstants.googleLoginLabel, AppConstants.afterSplashLabel);

            if (NetworkUtils.isConnected(getApplicationContext())) {
                setupGoogleSignIn();
            } else {
                ToastHelper.showAltToast(getApplicationContext());
            }

        } else if (view == emailSignUpLayout) {
            EventLogger.signUp(SignUpActivity.this, AppConstants.emailLabel, AppConstants.afterSplashLabel);
            intent = new Intent(this, SignUpWithEmailIDActivity.class);
            startActivity(intent);
        } else if (view == countryCodeLayout) {
            // The keyboard is hidden before the dialog builds.
            setSoftInputResize();
            showCountryDialog();
        } else if (view == skipSignupView) {
            EventLogger.skipSignUp(SignUpActivity.this, AppConstants.afterSplashLabel);
            // The skip choice is persisted, and the cleared task means back navigation cannot
            // return to this screen.
            UserPrefs.getInstance().setSignUpSkipped(true);
            Intent i = new Intent(SignUpActivity.this, ChooseInterestsActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else if (view == alreadyHaveAccountLayout) {
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else if (view == facebookSignUpLayout) {
            EventLogger.signUp(SignUpActivity.this, AppConstants.facebookLoginLabel, AppConstants.afterSplashLabel);

            try {
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    // Re-running the setup gives the button a fresh registered callback, since
                    // handleFacebookToken unregistered the previous one.
                    setupFacebookLogin();
                } else {
                    ToastHelper.showAltToast(getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // the login button only exists once the Facebook login was set up
            if (facebookLoginButton == null) {
                return;
            }

            // With no current Facebook token, the button's click starts the login UI, whose result
            // arrives through onActivityResult and the callback. With a token already present,
            // login is skipped and the Graph lookup runs directly.
            boolean enableButton = (AccessToken.getCurrentAccessToken() == null);
            if (enableButton) {
                facebookLoginButton.performClick();
            } else {
                facebookLoginButton.setReadPermissions("email", "public_profile", "user_friends");
                handleFacebookToken(AccessToken.getCurrentAccessToken());
            }
        }
    }

    /**
     * Offline, only a toast appears; the upload is tried again the next time setupFirebase runs
     * with the flag still unset.
     */
    public void sendDeviceInfo() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            new DeviceInfoUploadTask().execute(AppConstants.downloadUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Any parsable reply containing a "status" key counts as accepted whatever its value. The sent
     * flag needs a non-empty pushToken, and the user-config request follows in either case. Empty,
     * unparsable or status-less replies show the default toast.
     */
    public void handleDeviceInfoResponse(String jsonResponse) {

        try {
            if (!TextUtils.isEmpty(jsonResponse) && !jsonResponse.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(jsonResponse);

                if (jsonObject.has("status")) {

                    if (!TextUtils.isEmpty(pushToken)) {
                        UserPrefs.getInstance().setDeviceInfoSent(true);
                    }


                    fetchUserConfig();
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }

            } else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Only checks the reply's shape: a "status" field of any value changes nothing on screen,
     * while an empty or null reply, a missing key or unparsable text shows the default toast. The
     * task returns null on network failure, which lands in the empty case.
     */
    public void handleStatusResponse(String jsonResponse) {
        try {
            if (!TextUtils.isEmpty(jsonResponse) && !jsonResponse.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(jsonResponse);

                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");

                    if (!TextUtils.isEmpty(status) && status.equals("success")) {

                    } else if (status.equals("null")) {

                    }


                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Proceeds only on status "success". The access token is read from the top level and the user
     * id from the "data" object. A missing "data" or "access_token" throws and ends in the default
     * toast; other statuses pass the "message" text to ErrorMessageHelper.
     */
    public void handleLoginResponse(String jsonResponse) {
        try {
            if (!TextUtils.isEmpty(jsonResponse) && !jsonResponse.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(jsonResponse);

                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success")) {
                        if (status.equals("null")) {

                        }

                        JSONObject responseObj = jsonObject.getJSONObject("data");

                        String accessToken = jsonObject.getString("access_token");

                        // A token of "null" text is not stored, so a previously stored token stays
                        // in place.
                        if (!TextUtils.isEmpty(accessToken) && !accessToken.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setAccessToken(accessToken);
                        }

                        if (responseObj.has("user_id") && responseObj.optString("user_id") != null) {
                            String userId = responseObj.getString("user_id");

                            // Logged-in state is set only together with a usable user id, not from
                            // the access token alone.
                            if (!TextUtils.isEmpty(userId) && !userId.equalsIgnoreCase("null")) {
                                UserPrefs.getInstance().setUserId(userId);
                                UserPrefs.getInstance().setLoggedIn(true);
                            }
                        }

                        if (responseObj != null && !TextUtils.isEmpty(responseObj.toString())) {

                            // StageNavigator picks the next screen from the data object; this
                            // screen finishes only when it reports the response as handled, and
                            // otherwise the default toast appears.
                            boolean isHandled = StageNavigator.routeFromResponse(responseObj.toString(), this);
                            if (isHandled) {
                                SignUpActivity.this.finish();
                                return;
                            }
                            ToastHelper.showDefaultToast(getApplicationContext());
                        } else {
                            ToastHelper.showDefaultToast(getApplicationContext());
                        }


                    } else {
                        String errorMsg = jsonObject.getString("message");
                        ErrorMessageHelper.showErrorByCode(SignUpActivity.this, errorMsg);
                    }
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Both social flows funnel here once email and fullName are set.
     */
    public void registerSocialUser() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            registerWithServer();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Sends the user-config POST through DeviceStatusTask; handleStatusResponse receives the
     * reply.
     */
    public void fetchUserConfig() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            new DeviceStatusTask().execute(AppConstants.getPreferencesUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }

    }

    /**
     * Posts user id, device id, access token and language to the URL passed in, and returns the
     * body text, or null on any exception or missing entity. onPostExecute runs on the main thread
     * and hands the result to handleStatusResponse.
     */
    private class DeviceStatusTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                HttpPost post = new HttpPost(params[0]);
                JSONObject json = new JSONObject();
                String userId = UserPrefs.getInstance().getUserId();

                // An empty string keeps the key in the body; org.json drops a key put with a null
                // value.
                if (TextUtils.isEmpty(userId)) {
                    userId = "";
                }

                json.put(AppConstants.userIdKey, userId);
                json.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                String accessToken = UserPrefs.getInstance().getAccessToken();
                json.put(AppConstants.userAccessTokenKey, accessToken);
                json.put(AppConstants.appLangCodeKey, language);

                StringEntity se = new StringEntity(json.toString(), "UTF-8");
                post.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                se.setContentType(AppConstants.jsonContentType);
                post.setEntity(se);
                post.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                // FirebasePerfHttpClient runs the request through the HttpUtils client and records
                // it for Firebase Performance Monitoring.
                HttpEntity entity = FirebasePerfHttpClient.execute(
                        HttpUtils.createClient(SignUpActivity.this.getApplicationContext(), params[0]), post).getEntity();

                if (entity != null) {
                    InputStream instream = entity.getContent();
                    String result = HttpUtils.readStream(instream);
                    // The stream is closed only after HttpUtils has read it to the end.
                    instream.close();

                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                handleStatusResponse(result);
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }


    /**
     * Uploads the device profile to the URL passed in, following the same request and response
     * pattern as DeviceStatusTask, and hands the body or null to handleDeviceInfoResponse.
     */
    private class DeviceInfoUploadTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                HttpPost post = new HttpPost(params[0]);
                JSONObject json = new JSONObject();
                json.put(AppConstants.brandKey, deviceBrand);
                json.put(AppConstants.modelKey, deviceModel);
                json.put(AppConstants.osVersionKey, androidVersion);
                // The carrier key carries the DeviceUtils.getUniqueId value gathered in
                // loadDeviceInfo.
                json.put(AppConstants.carrierKey, deviceId);
                json.put(AppConstants.platformKey, AppConstants.platformAndroid);
                json.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                // Empty when the token request failed, in which case handleDeviceInfoResponse
                // leaves the sent flag unset.
                json.put(AppConstants.pushNotificationTokenKey, pushToken);
                json.put(AppConstants.countryCodeKey, country);
                json.put(AppConstants.appLangCodeKey, language);
                // Push notifications are always reported as enabled, and the referral field is
                // always sent empty.
                json.put(AppConstants.pushNotificationEnabledKey, true);
                json.put(AppConstants.appVersionKey, appVersion);
                json.put(AppConstants.referredByKey, "");
                json.put(AppConstants.advertiserIdKey, UserPrefs.getInstance().getAdvertizerId());

                StringEntity se = new StringEntity(json.toString(), "UTF-8");
                post.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                se.setContentType(AppConstants.jsonContentType);
                post.setEntity(se);
                post.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                HttpEntity entity = FirebasePerfHttpClient.execute(
                        HttpUtils.createClient(SignUpActivity.this.getApplicationContext(), params[0]), post).getEntity();

                if (entity != null) {
                    InputStream instream = entity.getContent();
                    String result = HttpUtils.readStream(instream);
                    instream.close();

                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                handleDeviceInfoResponse(result);
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }


    /**
     * Builds the social sign-up body from the fields set by the Google or Facebook flow and queues
     * a Volley POST. A reply is passed to handleLoginResponse as text; any error shows the default
     * toast after a server error body is decoded.
     */
    private void registerWithServer() {
        try {
            JSONObject json = new JSONObject();
            json.put(AppConstants.emailKey, email);
            json.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            json.put(AppConstants.appVersionKey, appVersion);
            json.put(AppConstants.platformKey, AppConstants.platformAndroid);
            json.put(AppConstants.firebaseTokenKey, pushToken);
            json.put(AppConstants.firebaseUidKey, firebaseUid);
            json.put(AppConstants.appLangCodeKey, language);
            json.put(AppConstants.fullNameKey, fullName);

            // Only the case-insensitive "facebook" gets the Facebook label; every other loginType
            // is sent as Google.
            if (loginType.equalsIgnoreCase("facebook")) {
                json.put(AppConstants.socialLoginTypeKey, AppConstants.facebookLabel);
            } else {
                json.put(AppConstants.socialLoginTypeKey, AppConstants.googleLabel);
            }
            json.put(AppConstants.advertiserIdKey, UserPrefs.getInstance().getAdvertizerId());

            // method 1 is a POST request
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.socialSignupUrl, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {

                    try {

                        String resp = response.toString();
                        handleLoginResponse(resp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {

                    NetworkResponse response = error.networkResponse;
                    // The body is decoded only for a ServerError that carries a response; network
                    // failures skip straight to the toast.
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            JSONObject obj = new JSONObject(res);

                        } catch (UnsupportedEncodingException e) {
                            // Couldn't properly decode data to string
                            e.printStackTrace();
                        } catch (JSONException e) {
                            // returned data is not JSONObject?
                            e.printStackTrace();
                        }
                    }

                    error.printStackTrace();
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    // Volley asks for these headers on every request, which sends the JSON content
                    // type and a fresh authorization value each time.
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthorization());

                    return headers;
                }
            };

            // Volley delivers both callbacks on the main thread, so handleLoginResponse can touch
            // views and finish the activity.
            RequestQueueHolder.getRequestQueue(SignUpActivity.this).add(jsonObjectRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the country asset in the background and parses it in onPostExecute, so the countries
     * list is changed only on the main thread that also builds the dialog.
     */
    public class CountryLoaderTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... path) {

            String output = readAssetFile("country_code_new.txt");

            return output;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                // An empty result, whether from a missing asset or a read error, leaves the list
                // empty.
                if (!TextUtils.isEmpty(result)) {
                    JSONArray jsonArray = new JSONArray(result);
                    CommonItemBeen vBeen;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        vBeen = new CommonItemBeen();

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        // Each element needs the Mob_code, Country_Name and country_code keys; a
                        // missing key throws, which stops the loop and keeps the entries added
                        // before it.
                        String telCode = jsonObject1.getString("Mob_code");
                        String countryName = jsonObject1.getString("Country_Name");
                        String countryCode = jsonObject1.getString("country_code");
                        // Flag URL is the base URL, the lowercased country code and ".JPEG"; for
                        // example, the code "IN" gives the base followed by "in.JPEG".
                        String countryFlag = AppConstants.flagThumbBaseUrl + jsonObject1.getString("country_code").toLowerCase() + ".JPEG";

                        vBeen.setTelCode(telCode);
                        vBeen.setCountryName(countryName);
                        vBeen.setCountryCode(countryCode);
                        vBeen.setCountryFlag(countryFlag);

                        countries.add(vBeen);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
