/*
 * Lets a user log in with an email or username and a password, and offers links to the privacy
 * policy and terms, a skip path and a forgot-password screen. Two text watchers copy the fields
 * into the shared email and password fields and restyle the next button, and onClick checks the
 * input before callLoginApi starts LoginTask. LoginTask posts the credentials, device id and any
 * stored access token as JSON on a background thread, then hands the response body to
 * handleLoginResponse on the main thread. That method stores the returned token and profile values
 * in UserPrefs, starts the Firebase call and routes to the next screen through StageNavigator.
 * onCreate must set the content view before initViews, since every view lookup depends on that
 * layout.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.DrawableTouchListener.RightDrawableTouchListener;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import com.google.android.gms.tasks.Task;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import unnamed.NetworkUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import unnamed.UserPrefs;

/**
 * All clickable views share this one listener, and onClick tells them apart by comparing view
 * identity against the stored fields.
 */
public class LoginWithEmailActivity extends LocaleActivity implements View.OnClickListener {

    private TextView nextButton, skipSignupView, forgotPasswordView, actionBarTitleView;
    private RelativeLayout backArrowLayout;
    private EditText emailField, passwordField;

    /**
     * False means the password is masked, and the eye-icon handler flips it on each tap.
     */
    private boolean passwordVisible = false;
    /**
     * Written by the email watcher and again in onClick, then read by LoginTask on its background
     * thread to build the request body.
     */
    private String email;
    private String password;
    /**
     * Sent with every login request, and set in onCreate and again in collectDeviceInfo.
     */
    private String deviceId;

    /**
     * Reads package and build details and has DeviceUtils load its device info before deviceId is
     * read again, so the id reflects the loaded data.
     */
    private void collectDeviceInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String packageVersion = packageInfo.versionName;
        String deviceBrand = Build.BRAND;
        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        DeviceUtils.loadDeviceInfo(getApplicationContext());
        // This overwrites the value onCreate already stored, now that loadDeviceInfo has run.
        deviceId = DeviceUtils.getDeviceId(getApplicationContext());


        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

    }

    /**
     * Every lookup here needs the layout from setContentView, so onCreate calls this only after
     * it.
     */
    private void initViews() {
        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        actionBarTitleView = (TextView) findViewById(R.id.action_bar_title_2);
        actionBarTitleView.setText(getResources().getString(R.string.login));

        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        emailField = (EditText) findViewById(R.id.et_mobile);
        passwordField = (EditText) findViewById(R.id.et_create_password);

        forgotPasswordView = (TextView) findViewById(R.id.tv_forgot_password);
        forgotPasswordView.setOnClickListener(this);


        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email = s.toString();
                // The button only looks active once the password is non-empty and the email has at
                // least three characters, so "ab" stays grey and "abc" turns active. This is
                // styling only, because onClick still checks the input on every tap.
                if (!TextUtils.isEmpty(password) && s.length() > 2) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    nextButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = s.toString();
                // This check only needs a non-empty email, so typing a password after the email
                // "ab" shows the active style, while editing the email back to "ab" greys it
                // again. The style depends on which field changed last.
                if (!TextUtils.isEmpty(email) && s.length() >= 1) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    nextButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }

            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Tapping the eye icon toggles password visibility
        passwordField.setOnTouchListener(new RightDrawableTouchListener(passwordField) {
            @Override
            public boolean onDrawableTouched() {

                // Each tap swaps the transformation and the eye icon together, so the icon always
                // matches the current masking.
                if (passwordVisible) {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    passwordVisible = false;
                    passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_close_eye, 0);
                } else {
                    // A null transformation method shows the password as plain text.
                    passwordField.setTransformationMethod(null);
                    passwordVisible = true;
                    passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_eye, 0);
                }


                return true;
            }
        });


        skipSignupView = (TextView) findViewById(R.id.tv_skip_signup);
        skipSignupView.setOnClickListener(this);
        // Forced visible here whatever the layout sets.
        skipSignupView.setVisibility(View.VISIBLE);

        TextView termsPrivacyText = (TextView) findViewById(R.id.tv_terms_and_privacy);
        // A space is added after each piece so the joined sentence reads with gaps between the
        // notice and the two links.
        setTermsAndPrivacySpans(termsPrivacyText, Messages.ContinuePrompt + " ", Messages.PrivacyPolicy + " ", Messages.TermsOfUse + " ");
    }

    /**
     * Runs only after the backend login has succeeded. The outcome is only logged and changes no
     * UI, and navigation does not wait for it.
     */
    private void signInWithFirebase() {

        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.e("LoginWithEMailIntoFire", "signInWithEmail:success");
                } else {
                    Log.e("LoginWithEMailIntoFire", "signInWithEmail:failure", task.getException());
                }

            }
        });
    }


    /**
     * Builds "notice privacy & terms" and makes each link clickable over just its own text. Each
     * span's range is taken right after its text is appended, as length minus link length up to
     * length. For example, with a 9-character notice and a 15-character privacy text, the first
     * span covers 9 to 24.
     */
    private void setTermsAndPrivacySpans(TextView textView, String noticeText, String privacyText, String termsText) {

        try {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(noticeText);
            ssb.append(privacyText);

            // Opens the privacy page in ArticleWebViewActivity, drawn in a fixed colour with no
            // underline.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(LoginWithEmailActivity.this, ArticleWebViewActivity.class);
                    i.putExtra("loading_url", "https://www.app.example/privacy?c=mobile");
                    startActivity(i);
                }

                @Override
                public void updateDrawState(TextPaint ds) {  // override updateDrawState
                    ds.setColor(Color.parseColor("#2795fc"));
                    ds.setUnderlineText(false);
                }
            }, ssb.length() - privacyText.length(), ssb.length(), 0);


            // The privacy span's range was computed before this append, so the separator falls
            // outside it.
            ssb.append(" & ");
            ssb.append(termsText);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(LoginWithEmailActivity.this, ArticleWebViewActivity.class);
                    i.putExtra("loading_url", "https://www.app.example/terms?c=mobile");
                    startActivity(i);
                }

                @Override
                public void updateDrawState(TextPaint ds) {  // override updateDrawState
                    ds.setColor(Color.parseColor("#2795fc"));
                    ds.setUnderlineText(false);
                }
            }, ssb.length() - termsText.length(), ssb.length(), 0);

            // Without LinkMovementMethod the ClickableSpans draw but never receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ssb, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            // On failure the exception is only printed and the view keeps its layout text.
            e.printStackTrace();
        }
    }

    /**
     * Checks connectivity first. The URL is passed to LoginTask as its single parameter, which
     * arrives there as strings[0].
     */
    public void callLoginApi() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            LoginTask task = new LoginTask();
            task.execute(CylelixAppConstants.verifyUserUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Called on the main thread from onPostExecute. A null result, which LoginTask returns on any
     * failure or when the response has no body, falls through to the default toast.
     */
    public void handleLoginResponse(String result) {

        try {

            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {

                JSONObject json = new JSONObject(result);
                // A reply with no status key gets only the generic toast.
                if (!json.has("status")) {
                    ToastHelper.showDefaultToast(getApplicationContext());
                } else {
                    String statusValue = json.getString("status");
                    String message = null;

                    // Only the exact value "success" counts as success. Anything else shows the
                    // server's message, and if "message" is missing, getString throws and the
                    // catch shows the default toast.
                    if (TextUtils.isEmpty(statusValue) || !statusValue.equals("success") || statusValue.equals("null")) {
                        message = json.getString("message");
                        ErrorMessageHelper.showErrorByCode(this, message);
                    } else {
                        JSONObject dataObject = null;
                        // "data" must be a JSON object. Otherwise the response is treated as an
                        // error even when the status is success.
                        if (json.optJSONObject("data") != null) {
                            dataObject = json.getJSONObject("data");
                            // This flag is set before the token is read, so it stays set even if a
                            // later getString throws.
                            UserPrefs.getInstance().setFlagN(true);


                            // The token is read from the top level, not from "data". A missing key
                            // throws, which sends control to the catch's default toast.
                            String access_token = json.getString("access_token");
                            // Guards against the literal text "null" that the server may send in
                            // place of a value.
                            if (!TextUtils.isEmpty(access_token) && !access_token.equalsIgnoreCase("null")) {
                                UserPrefs.getInstance().setAccessToken(access_token);
                            }

                            // Each profile field is optional, and each is stored only when it is
                            // present and not empty or "null".
                            if (dataObject.has("user_id")) {
                                String userIdValue = dataObject.getString("user_id");
                                if (!TextUtils.isEmpty(userIdValue) && !userIdValue.equalsIgnoreCase("null")) {
                                    UserPrefs.getInstance().setUserId(userIdValue);
                                    UserPrefs.getInstance().setFlagN(true);
                                }
                            }

                            if (dataObject.has("user_name")) {
                                String userNameValue = dataObject.getString("user_name");
                                if (!TextUtils.isEmpty(userNameValue) && !userNameValue.equalsIgnoreCase("null")) {
                                    UserPrefs.getInstance().setUsername(userNameValue);
                                }
                            }

                            if (dataObject.has("full_name")) {
                                String fullNameValue = dataObject.getString("full_name");
                                if (!TextUtils.isEmpty(fullNameValue) && !fullNameValue.equalsIgnoreCase("null")) {
                                    UserPrefs.getInstance().setFullName(fullNameValue);
                                }
                            }

                            if (dataObject.has("user_pic")) {
                                String profilePicValue = dataObject.getString("user_pic");
                                if (!TextUtils.isEmpty(profilePicValue) && !profilePicValue.equalsIgnoreCase("null")) {
                                    UserPrefs.getInstance().setUserImage(profilePicValue);
                                }
                            }

                            if (dataObject != null && !TextUtils.isEmpty(dataObject.toString())) {
                                // The field is required. If it is missing, getString throws after
                                // the prefs above have already been written, and the user only
                                // sees the default toast.
                                String nextScreen = dataObject.getString("stage_next_screen");

                               // Asynchronous, so it only logs its outcome after the screen has
                               // already changed.
                               signInWithFirebase();

                                // StageNavigator chooses the destination screen from the server's
                                // stage value.
                                StageNavigator.routeToStage(nextScreen, this);

                            } else {
                                ToastHelper.showDefaultToast(getApplicationContext());
                            }


                        } else {
                            // A success status with no data object is handled like a failure,
                            // using the server message.
                            message = json.getString("message");
                            ErrorMessageHelper.showErrorByCode(this, message);
                        }
                    }
                }
            } else {
                // An empty or null response body ends up here.
                ToastHelper.showDefaultToast(getApplicationContext());
            }

        } catch (Exception e) {
            // Any JSON or runtime error during parsing shows the generic toast.
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }

    }

    @Override
    public void onClick(View v) {

        if (v == nextButton) {
            // Re-reads both fields at tap time instead of relying only on the watcher copies.
            email = emailField.getText().toString();
            password = passwordField.getText().toString();
            // The input passes with at least three characters and no spaces, and there is no email
            // format check, so a username such as "abc" is accepted.
            if (TextUtils.isEmpty(email) || email.length() <= 2 || email.contains(" ")) {
                ToastHelper.showToast(getApplicationContext(), getString(R.string.enter_valid_emailid_or_username));
            } else if (TextUtils.isEmpty(password) || password.length() <= 0) {
                ToastHelper.showToast(getApplicationContext(), getString(R.string.enter_password));
            } else {
                callLoginApi();
            }

        } else if (v == skipSignupView) {
            // Skipping routes to the first unfinished onboarding step: interests, then languages,
            // then home.
            String interests = UserPrefs.getInstance().getInterests();
            String languages = UserPrefs.getInstance().getLanguages();
            Intent i = null;
            if (TextUtils.isEmpty(interests)) {
                i = new Intent(this, ChooseInterestsActivity.class);
            } else if (TextUtils.isEmpty(languages)) {
                i = new Intent(this, ChooseLanguagesActivity.class);
            } else {
                i = new Intent(this, HomeActivity.class);
            }

            // Clearing the task means Back from the destination cannot return to this login
            // screen.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else if (v == forgotPasswordView) {
            // This screen stays on the back stack, so Back from forgot-password returns here.
            startActivity(new Intent(this, ForgotPasswordEmailActivity.class));
        } else if (v == backArrowLayout) {
            finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_email);


        // An early value. collectDeviceInfo replaces it after DeviceUtils loads its info.
        deviceId = DeviceUtils.getDeviceId(getApplicationContext());

        // initViews must run after setContentView.
        initViews();
        collectDeviceInfo();

    }

    /**
     * Takes the URL as its parameter and returns the response body, or null on any failure. The
     * body is then parsed on the main thread in onPostExecute.
     */
    private class LoginTask extends AsyncTask<String, String, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute on both the success and error
         * paths.
         */
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {

            String responseString;
            HttpClient Client = null;
            HttpPost postRequest = null;
            HttpResponse response = null;

            try {
                postRequest = new HttpPost(strings[0]);
                JSONObject postDataParams = new JSONObject();
                // The body carries the current email and password fields as they were when the
                // task runs.
                postDataParams.put(CylelixAppConstants.userNameKey, email);
                postDataParams.put(CylelixAppConstants.passwordKey, password);
                postDataParams.put(CylelixAppConstants.deviceIdKey, deviceId);
                // The token comes from any earlier login, so on a first login it holds whatever
                // UserPrefs returns by default.
                postDataParams.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

                // Encoded as UTF-8 so that non-ASCII characters in credentials survive.
                StringEntity se = new StringEntity(postDataParams.toString(), "UTF-8");
                postRequest.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getDefaultHeaders());
                se.setContentType(CylelixAppConstants.jsonContentType);
                postRequest.setEntity(se);
                postRequest.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                Client = HttpUtils.createClient(getApplicationContext(), strings[0]);
                // Routing the call through FirebasePerfHttpClient lets Firebase Performance
                // Monitoring record the request while still returning the normal response.
                response = FirebasePerfHttpClient.execute(Client, postRequest);
                HttpEntity enty = response.getEntity();

                if (enty != null) {
                    InputStream is = enty.getContent();
                    responseString = HttpUtils.readStream(is);
                    is.close();
                    return responseString;
                } else {

                    // A response without a body yields null, which handleLoginResponse reports
                    // with the default toast.
                    return null;
                }
            } catch (Exception exx) {

                // Any network or encoding error is printed and turned into a null result below.
                exx.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed before handling the response, so it is gone before any
                // navigation starts.
                progressDialog.dismiss();

                handleLoginResponse(result);
            } catch (Exception exx) {

                exx.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts, using the activity as its
            // window context.
            progressDialog = ProgressDialog.show(LoginWithEmailActivity.this, "", Messages.PleaseWait);
        }
    }
}
