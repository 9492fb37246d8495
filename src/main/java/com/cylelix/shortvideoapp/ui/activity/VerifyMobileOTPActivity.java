/*
 * Verifies a phone number with a one-time code: it reads the number and flow from the launching
 * intent, asks Firebase to text a code, and signs in with that code once it is typed or read
 * automatically. A successful Firebase sign-in stores the uid and number in UserPrefs and posts
 * them, with device details, to the signup endpoint on a background task. The server reply either
 * opens the password-reset screen or stores the profile and hands navigation to StageNavigator. A
 * 30-second countdown gates the resend link, and verificationId and resendToken, set by the
 * Firebase callbacks, tie a typed code or a resend to the last code sent.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.PinEntryEditText;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * The activity is its own click listener, and onClick tells the four clickable views apart by
 * reference.
 */
public class VerifyMobileOTPActivity extends BaseActivity implements View.OnClickListener {

    private String mobileNumber;
    /**
     * These fields start empty rather than null, so the equalsIgnoreCase and length checks below
     * can run before any value is set. countryCode is joined directly in front of mobileNumber to
     * form the number Firebase verifies.
     */
    private String countryCode = "";
    /**
     * Stays empty until Firebase reports onCodeSent, and verifyOtp refuses to build a credential
     * while it is empty.
     */
    private String verificationId = "";
    private String referralCode = "";
    /**
     * Despite its name, this holds the Firebase user uid after a successful sign-in and is sent to
     * the server under the uid key.
     */
    private String idToken = "";
    private String navFrom = "";
    private String source = "";
    private String enteredOtp;

    private TextView actionBarTitleView;
    private RelativeLayout backArrowLayout;
    private TextView skipView;
    private TextView verifyView;
    private PinEntryEditText otpEditText;
    private TextView resendOtpView;
    private TextView otpSentToView;
    private TextView resendTimerView;
    private TextView loginWithPasswordView;

    private FirebaseAuth firebaseAuth;
    /**
     * Null until the first code is sent; once set, sendOtp passes it so that the next request
     * counts as a resend of the same verification.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private CountDownTimer resendTimer;

    /**
     * Kept so that onBackPressed can cancel a server call that is still running.
     */
    VerifyOtpTask verifyOtpTask;

    /**
     * Extras are read only when KEY_MOBILE is present; otherwise mobileNumber stays null and the
     * other fields keep their empty defaults. A missing nav-from or source extra is reset to
     * empty, so later comparisons on navFrom never run against null.
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("KEY_MOBILE")) {
            mobileNumber = getIntent().getExtras().getString("KEY_MOBILE");
            countryCode = getIntent().getExtras().getString("KEY_COUNTRY_CODE");

            if (getIntent().hasExtra("KEY_NAV_FROM"))
                navFrom = getIntent().getExtras().getString("KEY_NAV_FROM");
            else
                navFrom = "";

            if (getIntent().hasExtra("KEY_SOURCE"))
                source = getIntent().getExtras().getString("KEY_SOURCE");
            else
                source = "";
        }
    }

    /**
     * Firebase invokes these callbacks for each verifyPhoneNumber request, and setActivity in
     * sendOtp binds them to this activity.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneAuthCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // Firebase can finish verification on its own, either by reading the SMS, which yields
            // a code, or by instant verification, which yields no code at all.
            String codeReceived = phoneAuthCredential.getSmsCode();
            if (codeReceived != null) {
                // An auto-read code is shown in the box and checked the same way as a typed one,
                // through verificationId, but only a six-digit code triggers that check.
                enteredOtp = codeReceived;
                otpEditText.setText(codeReceived);
                if (enteredOtp.length() == 6)
                    verifyOtp(enteredOtp);
            } else {
                // With no code to show, the ready-made credential is used to sign in directly.
                signInWithCredential(phoneAuthCredential);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Toast.makeText(VerifyMobileOTPActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // The id and resend token from the latest send replace any earlier ones, so a typed
            // code is checked against the most recent request.
            verificationId = s;
            resendToken = forceResendingToken;
        }

    };

    /**
     * Builds the request from countryCode plus the given number, and the 60-second timeout bounds
     * how long Firebase waits to read the SMS automatically. Because the resend countdown starts
     * here, every send, first or repeated, locks the resend link for 30 seconds.
     */
    private void sendOtp(String mobileNumber) {
        PhoneAuthOptions.Builder builder =
                PhoneAuthOptions.newBuilder(firebaseAuth)
                        .setPhoneNumber(countryCode + mobileNumber)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(phoneAuthCallbacks);          // OnVerificationStateChangedCallbacks
        // Passing the saved token makes Firebase send a fresh SMS for the earlier verification
        // instead of starting a new one.
        if (resendToken != null)
            builder.setForceResendingToken(resendToken);
        PhoneAuthProvider.verifyPhoneNumber(builder.build());

        startResendTimer();
    }

    private void setupViews() {

        // The title follows navFrom, compared case-insensitively: "login" gives the login title,
        // "VerifyMobileToResetPassword" gives the reset title, and any other value, including
        // empty, gives the signup title.
        actionBarTitleView = (TextView) findViewById(R.id.action_bar_title_2);
        if (navFrom.equalsIgnoreCase("login"))
            actionBarTitleView.setText(getResources().getString(R.string.login));
        else if (!TextUtils.isEmpty(navFrom) && navFrom.equalsIgnoreCase("VerifyMobileToResetPassword"))
            actionBarTitleView.setText(getResources().getString(R.string.reset_password));
        else
            actionBarTitleView.setText(getResources().getString(R.string.signup));

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        skipView = (TextView) findViewById(R.id.tv_skip_signup);
        skipView.setOnClickListener(this);
        skipView.setVisibility(View.VISIBLE);

        verifyView = (TextView) findViewById(R.id.tv_verify);
        verifyView.setOnClickListener(this);

        otpEditText = (PinEntryEditText) findViewById(R.id.et_mobile);

        resendOtpView = (TextView) findViewById(R.id.tv_resend_otp);
        resendOtpView.setOnClickListener(this);

        otpSentToView = (TextView) findViewById(R.id.tv_otp_sent_to);
        otpSentToView.setText(getResources().getString(R.string.enter_6_digit_otp) + " \n" + countryCode + " - " + mobileNumber);

        // The verify button is enabled only while the box holds exactly six characters. For
        // example, deleting one of six characters greys it out and disables it, and typing a sixth
        // enables it again.
        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 6) {
                    verifyView.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    verifyView.setTextColor(getResources().getColor(R.color.white));
                    verifyView.setEnabled(true);
                } else {
                    verifyView.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    verifyView.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                    verifyView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        resendTimerView = (TextView) findViewById(R.id.tv_resend_otp_timer);
        resendTimerView.setVisibility(View.VISIBLE);
        // The countdown starts here and starts again when onCreate calls sendOtp. Because
        // startResendTimer cancels the running timer first, only one timer counts down.
        startResendTimer();

        loginWithPasswordView = (TextView) findViewById(R.id.tv_login_with_password);
        loginWithPasswordView.setOnClickListener(this);
        if (!TextUtils.isEmpty(navFrom) && navFrom.equalsIgnoreCase("login"))
            loginWithPasswordView.setVisibility(View.GONE);
        else
            loginWithPasswordView.setVisibility(View.GONE);
    }

    /**
     * Signs in with either an auto-completed credential or one built from a typed code. On success
     * the uid, if non-empty, and the number and country code are saved before verifyWithServer
     * runs, because the server request reads idToken, mobileNumber and countryCode. On failure a
     * wrong code gets its own message and any other error gets a generic one.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            String uid = firebaseAuth.getCurrentUser().getUid();
                            if (!TextUtils.isEmpty(uid)) {
                                idToken = uid;
                                UserPrefs.getInstance().setFirebaseUid(uid);
                            }
                            UserPrefs.getInstance().setMobileNumber(mobileNumber);
                            UserPrefs.getInstance().setCountryCode(countryCode);
                            verifyWithServer();
                        } else {

                            String message = "Something is wrong, we will fix it soon...";
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                message = "Invalid code entered...";
                            }
                            try {
                                ToastHelper.showToast(getApplicationContext(), message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Counts down 30 seconds in one-second ticks, and the label shows whole seconds by integer
     * division, so with 29,400 ms left it reads 29. While the timer ticks the resend link stays
     * hidden, and onFinish puts it back in place of the label.
     */
    private void startResendTimer() {

        // Cancelling first stops a second call from leaving two timers that toggle the same views.
        if (resendTimer != null)
            resendTimer.cancel();
        resendTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                resendTimerView.setVisibility(View.VISIBLE);
                resendOtpView.setVisibility(View.GONE);
                resendTimerView.setText(getString(R.string.resend_otp_in) + ": " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                resendTimerView.setVisibility(View.GONE);
                resendOtpView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * A code can be checked only after onCodeSent has supplied verificationId; before then the
     * user gets an invalid-code toast instead of a credential built on an empty id. Any exception
     * while building the credential or starting sign-in is caught and reported as a general
     * verification error.
     */
    private void verifyOtp(String otp) {
        try {
            if (verificationId.length() > 0){
                signInWithCredential(PhoneAuthProvider.getCredential(verificationId, otp));
            }
           else
                ToastHelper.showToast(getApplicationContext(), "Invalid OTP");
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToast(getApplicationContext(), "There was an error in verifying the mobile number, please try again later.");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_otp_verification);
        // UserPrefs is initialised here, before the getInstance calls made later in the flow.
        UserPrefs.init(this.getApplicationContext());

        firebaseAuth = FirebaseAuth.getInstance();

        // Extras are read before the views are set up because the title, the sent-to text and the
        // countdown use navFrom, countryCode and mobileNumber. The first code is sent last, once
        // resendTimerView exists for the countdown.
        readIntentExtras();
        setupViews();

        sendOtp(mobileNumber);

    }

    @Override
    protected void onDestroy() {
        // Stopping the timer here keeps its callbacks from touching views after the activity has
        // gone.
        if (resendTimer != null)
            resendTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the code used to open the password screen. When that screen returns
        // 100, the same code is passed back to this activity's caller and this screen closes.
        if (requestCode == 100 && resultCode == 100) {
            Intent i = new Intent();
            setResult(100, i);
            finish();
        }
    }

    /**
     * Starts the server call only when NetworkUtils reports a connection; otherwise it shows a
     * no-internet toast and does nothing more.
     */
    public void verifyWithServer() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isNetworkAvailable) {
            verifyOtpTask = new VerifyOtpTask();
            verifyOtpTask.execute(CylelixAppConstants.mUserSignupUrl);
        } else {
            ToastHelper.showNoInternet(getApplicationContext());
        }
    }

    /**
     * Posts the verified number to the signup endpoint off the main thread. onPreExecute shows a
     * progress dialog, and onPostExecute dismisses it before passing the body to
     * handleServerResponse.
     */
    private class VerifyOtpTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {

            // The single parameter is the endpoint URL that verifyWithServer passes in.
            String url_select = strings[0];
            String result = null;

            InputStream inputStream = null;

            try {
                HttpPost httpPost = new HttpPost(url_select);

                // The JSON body carries the number, the country code, the device id, the app
                // version, the value of referralCode under the token key, the Firebase uid, the
                // platform, the app language and the advertiser id from UserPrefs.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CylelixAppConstants.mobileKey, mobileNumber);
                jsonObject.put(CylelixAppConstants.telCodeKey, countryCode);
                jsonObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(CylelixAppConstants.appVersionKey, DeviceUtils.getAppVersion(getApplicationContext()));
                jsonObject.put(CylelixAppConstants.firebaseTokenKey, referralCode);
                jsonObject.put(CylelixAppConstants.firebaseUidKey, idToken);
                jsonObject.put(CylelixAppConstants.platformKey, CylelixAppConstants.platformAndroid);
                jsonObject.put(CylelixAppConstants.appLangCodeKey, DeviceUtils.getAppLanguageCode());
                jsonObject.put(CylelixAppConstants.advertiserIdKey, UserPrefs.getInstance().getAdvertiserId());

                StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                se.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(se);

                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);

                HttpClient client = HttpUtils.getHttpClient(getApplicationContext(), url_select);

                // The request goes through FirebasePerfHttpClient so that Firebase Performance
                // Monitoring records its timing.
                HttpResponse response = FirebasePerfHttpClient.execute(client, httpPost);

                HttpEntity entity = response.getEntity();

                // A missing entity or any exception leaves result null, which handleServerResponse
                // turns into a generic error.
                if (entity != null) {
                    inputStream = entity.getContent();
                    result = HttpUtils.readStream(inputStream);
                    inputStream.close();
                } else {
                    result = null;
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
                // The dialog is dismissed before the reply is handled. If handling throws, the
                // dialog is dismissed again and a generic error is shown.
                progressDialog.dismiss();
                handleServerResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showGenericError(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(VerifyMobileOTPActivity.this, "", Messages.PleaseWait);
        }
    }

    /**
     * Acts on the signup reply only when its status is exactly "success". Any other status logs a
     * failed login or signup event for the matching navFrom and shows the server's own message. A
     * missing body or status, malformed JSON, or a missing data, access_token, message or
     * stage_next_screen field ends in a generic error through the catch, because the getString and
     * getJSONObject calls throw.
     */
    public void handleServerResponse(String mResponseBody) {

        try {

            if (!TextUtils.isEmpty(mResponseBody) && !mResponseBody.equalsIgnoreCase(null)) {

                JSONObject mResponseJson = new JSONObject(mResponseBody);

                if (mResponseJson.has("status")) {

                    String status = mResponseJson.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && status.equals("null") == false) {

                        JSONObject data = mResponseJson.getJSONObject("data");
                        String access_token = mResponseJson.getString("access_token");

                        // org.json returns a JSON null as the text "null", so each stored value is
                        // checked against both the empty string and that text.
                        if (!TextUtils.isEmpty(access_token) && !access_token.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setAccessToken(access_token);
                        }

                        // In the reset-password flow the reply must carry a usable user_id. That
                        // id is stored and the password screen opens with request code 100;
                        // without it the user sees a cannot-verify message.
                        if (!TextUtils.isEmpty(navFrom) && navFrom.equalsIgnoreCase("VerifyMobileToResetPassword")) {
                            boolean isUserIdAccessable = false;
                            if (data.has("user_id")) {
                                String userIdToReset = data.getString("user_id");
                                if (!TextUtils.isEmpty(userIdToReset) && !userIdToReset.equalsIgnoreCase("null")) {
                                    isUserIdAccessable = true;
                                    if (navFrom.equalsIgnoreCase("login")) {
                                        EventLogger.loginCompleted(this, CylelixAppConstants.mobileLabel, userIdToReset, source, true);
                                    } else if (navFrom.equalsIgnoreCase("signup")) {
                                        EventLogger.signUpCompleted(this, CylelixAppConstants.mobileLabel, userIdToReset, source, true);
                                    }
                                    UserPrefs.getInstance().setUserId(userIdToReset);
                                    Intent i = new Intent(this, ChangeOrAddPasswordActivity.class);
                                    i.putExtra("KEY_NAV_FROM", "VerifyMobileToResetPassword");
                                    startActivityForResult(i, 100);
                                }
                            }

                            if (!isUserIdAccessable) {
                                ErrorMessageHelper.showMessage(this, "Sorry, We can not verify you. Please contact help@support.example");
                            }

                        } else {
                            // In the other flows each profile field is stored only if it is
                            // present and neither empty nor "null", and a usable user_id also
                            // marks the user as logged in.
                            if (data.has("user_id")) {
                                String user_id = data.getString("user_id");
                                if (!TextUtils.isEmpty(user_id) && !user_id.equalsIgnoreCase("null")) {
                                    UserPrefs.getInstance().setUserId(user_id);
                                    UserPrefs.getInstance().setLoggedIn(true);
                                }
                            }

                            if (data.has("user_name")) {
                                String user_name = data.getString("user_name");
                                if (!TextUtils.isEmpty(user_name) && !user_name.equalsIgnoreCase("null")) {
                                    UserPrefs.getInstance().setUserName(user_name);
                                }
                            }

                            if (data.has("full_name")) {
                                String full_name = data.getString("full_name");
                                if (!TextUtils.isEmpty(full_name) && !full_name.equalsIgnoreCase("null")) {
                                    UserPrefs.getInstance().setFullName(full_name);
                                }
                            }

                            if (data.has("user_pic")) {
                                String user_pic = data.getString("user_pic");
                                if (!TextUtils.isEmpty(user_pic) && !user_pic.equalsIgnoreCase("null")) {
                                    UserPrefs.getInstance().setUserImage(user_pic);
                                }
                            }

                            //Handle Stage Next Screen and Navigate properly
                            String stageNextScreen = data.getString("stage_next_screen");
                            // stage_next_screen is read with getString, so a missing field ends in
                            // the catch with a generic error. An empty value stops here with the
                            // profile already stored and no navigation.
                            if (TextUtils.isEmpty(stageNextScreen))
                                return;

                            UserPrefs.getInstance().setStageNextScreen(stageNextScreen);

                            if (stageNextScreen != null && !TextUtils.isEmpty(stageNextScreen)) {
                                // StageNavigator chooses the next screen from the stage name,
                                // which is saved to UserPrefs just before.
                                StageNavigator.routeToStage(stageNextScreen, this);
                            } else
                                ToastHelper.showGenericError(getApplicationContext());
                        }
                    }
                    else{
                        // Failure events are logged with an empty user id and the failed flag.
                        if (navFrom.equalsIgnoreCase("login")) {
                            EventLogger.loginCompleted(this, CylelixAppConstants.mobileLabel, "", source, false);
                        } else if (navFrom.equalsIgnoreCase("signup")) {
                            EventLogger.signUpCompleted(this, CylelixAppConstants.mobileLabel, "", source, false);
                        }
                        ErrorMessageHelper.showMessage(this, mResponseJson.getString("message"));
                    }
                } else
                    ToastHelper.showGenericError(getApplicationContext());
            } else
                ToastHelper.showGenericError(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showGenericError(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // A running server call is cancelled so its result is not handled after the user
            // leaves. The caller then receives result code 44.
            if (verifyOtpTask != null && !verifyOtpTask.isCancelled()) {
                verifyOtpTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent i = new Intent();
        setResult(44, i);
        super.onBackPressed();
        finish();
        // Plays the slide-out transition for the closing screen.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onClick(View view) {
        // Verify needs exactly six characters; shorter input gets a prompt instead of a
        // verification attempt.
        if (view == verifyView) {
            enteredOtp = otpEditText.getText().toString();
            if (enteredOtp.length() == 6) {
               verifyOtp(enteredOtp);
            } else
                ToastHelper.showToast(getApplicationContext(), getString(R.string.enter_6_digit_otp_to_verify));
        }
        else if (view == resendOtpView) {
            // A resend reuses sendOtp, which passes the saved resend token and restarts the
            // countdown. The visibility changes hide the link at once instead of waiting for the
            // first tick.
            sendOtp(mobileNumber);
            resendTimerView.setVisibility(View.VISIBLE);
            resendOtpView.setVisibility(View.GONE);
        } else if (view == backArrowLayout) {
            onBackPressed();
        } else if (view == skipView) {
            // Skip bypasses verification and opens the first setup step with nothing stored in
            // UserPrefs: interests first, then languages, and the home screen when both are
            // stored.
            String interestString = UserPrefs.getInstance().getInterests();
            String languageString = UserPrefs.getInstance().getLanguages();
            Intent i;

            if (TextUtils.isEmpty(interestString))
                i = new Intent(this, ChooseInterestsActivity.class);
            else if (TextUtils.isEmpty(languageString))
                i = new Intent(this, ChooseLanguagesActivity.class);
            else
                i = new Intent(this, HomeActivity.class);

            // These flags clear the task, so back navigation cannot return to the verification
            // screens.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }
}
