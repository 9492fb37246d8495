/*
 * Runs the email verification step of sign-up: the user types the six-digit code sent to the
 * address passed in, submits it, or asks for a new code. onCreate reads the stored user id and the
 * KEY_EMAIL extra and wires the views, and the verify button is enabled only while the pin field
 * holds exactly six characters. Each click starts an AsyncTask that POSTs a JSON body on a
 * background thread and hands the raw response string to handleVerifyResponse or
 * handleSendOtpResponse on the UI thread. A successful verification writes the returned token and
 * profile fields into UserPrefs, then routes to the screen named by stage_next_screen.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.PinEntryEditText;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;

public class VerifyEmailOTPActivity extends LocaleActivity implements View.OnClickListener {

    private TextView actionBarTitleView;
    private TextView verifyButton;
    private TextView resendOtpView;
    private TextView otpSentToView;
    private TextView skipSignupView;
    private RelativeLayout backArrowLayout;
    private PinEntryEditText otpField;

    /**
     * email stays null if the extra is missing, and enteredOtp is set only in onClick just before
     * verifyOtp runs. language keeps "en" until loadDeviceAndLocaleInfo overwrites it, and userId
     * is read once in onCreate and not refreshed afterwards.
     */
    private String email, enteredOtp, language = "en", userId;
    private String appVersion;

    /**
     * Fills appVersion and language, which ResendOtpTask reads later; if the package lookup fails,
     * appVersion stays null.
     */
    private void loadDeviceAndLocaleInfo() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String deviceManufacturer = android.os.Build.BRAND;
        String deviceModel = android.os.Build.MODEL;
        String deviceVersion = android.os.Build.VERSION.RELEASE;
        String resulotion = DeviceUtils.getScreenResolution(getApplicationContext());
        String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
        // Only the language part of the default locale is kept, e.g. a locale of en_IN yields
        // "en".
        language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
    }

    private void readEmailExtra() {
        if (getIntent().hasExtra("KEY_EMAIL")) {
            email = getIntent().getExtras().getString("KEY_EMAIL");
        }
    }

    /**
     * Must run after readEmailExtra, because the prompt text below embeds email.
     */
    private void initViews() {

        actionBarTitleView = findViewById(R.id.action_bar_title_2);
        actionBarTitleView.setText(getResources().getString(R.string.signup));

        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        skipSignupView = findViewById(R.id.tv_skip_signup);
        skipSignupView.setOnClickListener(this);
        // The skip link is hidden on this screen, so its branch in onClick is reachable only if
        // something else shows it.
        skipSignupView.setVisibility(View.GONE);

        verifyButton = findViewById(R.id.tv_verify);
        verifyButton.setOnClickListener(this);

        otpField = findViewById(R.id.et_mobile);

        resendOtpView = findViewById(R.id.tv_resend_otp);
        resendOtpView.setOnClickListener(this);

        otpSentToView = findViewById(R.id.tv_otp_sent_to);
        // The prompt is the localized instruction, a space, a line break, then the address; a null
        // email is concatenated as the text "null".
        otpSentToView.setText(getResources().getString(R.string.enter_6_digit_otp)+" \n" + email);

        otpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit: exactly six characters enables and highlights the
                // button, any other length greys and disables it. E.g. typing "12345" keeps it
                // off, a sixth digit turns it on, and deleting one turns it off again.
                if(s.length()==6){
                    verifyButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    verifyButton.setTextColor(getResources().getColor(R.color.white));
                    verifyButton.setEnabled(true);
                }else{
                    verifyButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    verifyButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                    verifyButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_otp_verification);

        // init must come before getInstance, since every later UserPrefs call in this class goes
        // through the instance.
        UserPrefs.init(getApplicationContext());
        userId = UserPrefs.getInstance().getUserId();

        loadDeviceAndLocaleInfo();
        readEmailExtra();
        initViews();
    }

    /**
     * Parses the resend response. Exact "success" shows a dialog naming the email; any other
     * status passes the server's "message" to ErrorMessageHelper. A null or empty string (e.g. the
     * task's null return on a network failure), a missing "status", or malformed JSON ends in the
     * default toast.
     */
    public void handleSendOtpResponse(String response) {

        try {
            if (!android.text.TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {

                    String status=jsonObject.getString("status");

                    // The comparison is case-sensitive, so "Success" takes the error branch.
                    if (!android.text.TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        String message = "OTP has been sent to your email ID "+email;
                        AlertDialogHelper.showMessageDialog(VerifyEmailOTPActivity.this, message);

                    } else {

                        // getString throws if "message" is absent; the catch below turns that into
                        // the default toast.
                        String errMsg=jsonObject.getString("message");
                        ErrorMessageHelper.showErrorByCode(VerifyEmailOTPActivity.this, errMsg);
                    }
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Parses the verify response. On exact "success", "data" and a top-level "access_token" are
     * required, and getJSONObject and getString throw if either is missing, which the catch turns
     * into the default toast. Optional profile fields are stored only when present and neither
     * empty nor the literal "null" in any case.
     */
    public void handleVerifyResponse(String response) {

        try {
            if (!android.text.TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {

                    String status = jsonObject.getString("status");

                    if (!android.text.TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String accessToken = jsonObject.getString("access_token");

                        if (!android.text.TextUtils.isEmpty(accessToken) && !accessToken.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setAccessToken(accessToken);
                        }

                        if (dataObject.has("user_id")) {
                            String user_id = dataObject.getString("user_id");
                            if (!android.text.TextUtils.isEmpty(user_id) && !user_id.equalsIgnoreCase("null")) {
                                UserPrefs.getInstance().setUserId(user_id);
                                // The flag is set only together with a stored user id, so a
                                // response without a usable user_id leaves it untouched.
                                UserPrefs.getInstance().setFlagN(true);
                            }
                        }

                        if (dataObject.has("user_name")) {
                            String username = dataObject.getString("user_name");
                            if (!android.text.TextUtils.isEmpty(username) && !username.equalsIgnoreCase("null")) {
                                UserPrefs.getInstance().setUsername(username);
                            }
                        }

                        if (dataObject.has("full_name")) {
                            String fullname = dataObject.getString("full_name");
                            if (!android.text.TextUtils.isEmpty(fullname) && !fullname.equalsIgnoreCase("null")) {
                                UserPrefs.getInstance().setFullName(fullname);
                            }
                        }
                        if (dataObject.has("user_pic")) {
                            String profilePic = dataObject.getString("user_pic");
                            if (!android.text.TextUtils.isEmpty(profilePic) && !profilePic.equalsIgnoreCase("null")) {
                                UserPrefs.getInstance().setUserImage(profilePic);
                            }
                        }

                        // Required key: if it is absent, getString throws after the earlier prefs
                        // writes have already happened.
                        String stageNextScreen= dataObject.getString("stage_next_screen");

                        // An empty stage ends the method silently, with no toast and no
                        // navigation, though the token and profile fields are already saved.
                        if(android.text.TextUtils.isEmpty(stageNextScreen)){
                            return;
                        }
                        // Saved before routing so the chosen stage is in UserPrefs whatever screen
                        // StageNavigator opens.
                        UserPrefs.getInstance().setStageNextScreen(stageNextScreen);

                        if (stageNextScreen == null || android.text.TextUtils.isEmpty(stageNextScreen)) {
                            ToastHelper.showDefaultToast(getApplicationContext());

                        } else {
                            StageNavigator.routeToStage(stageNextScreen, VerifyEmailOTPActivity.this);
                        }
                    } else {
                        // Failure statuses are reported through ErrorMessageHelper using the
                        // server's "message" value.
                        String errMsg=jsonObject.getString("message");
                        ErrorMessageHelper.showErrorByCode(VerifyEmailOTPActivity.this, errMsg);
                    }
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Sends the entered code for checking. onPreExecute shows a progress dialog on the UI thread,
     * doInBackground builds and sends the POST, and onPostExecute dismisses the dialog and
     * delegates to handleVerifyResponse. The task reads userId and enteredOtp from the activity
     * when it runs.
     */
    private class VerifyOtpTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(VerifyEmailOTPActivity.this, "", Messages.progressMessage);
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                // args[0] is the endpoint URL; verifyOtp passes AppConstants.verifyEmailUrl.
                HttpPost httpPost = new HttpPost(args[0]);

                JSONObject jsonObject = new JSONObject();

                jsonObject.put(AppConstants.userIdKey, userId);
                jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(AppConstants.otpKey, enteredOtp);
                jsonObject.put(AppConstants.platformKey, AppConstants.platformAndroid);

                // The JSON body is encoded as UTF-8, and the JSON content type is set on the
                // entity rather than as a separate header.
                StringEntity stringEntity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);

                httpPost.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                stringEntity.setContentType(AppConstants.jsonContentType);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                // The client is obtained per call for the same URL the request targets.
                HttpClient httpClient = HttpUtils.getHttpClient(getApplicationContext(), args[0]);

                HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, httpPost);

                HttpEntity responseEntity = httpResponse.getEntity();

                if (responseEntity != null) {
                    InputStream inputStream = responseEntity.getContent();

                    String result = HttpUtils.readStream(inputStream);

                    inputStream.close();

                    // The whole body is returned as a string. Any exception, or a response with no
                    // entity, falls through to null, which handleVerifyResponse treats as an empty
                    // response.
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed before handling so the dialog is gone before StageNavigator opens
                // another screen.
                progressDialog.dismiss();
                handleVerifyResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * Requests a new code for email. The body carries the email, device id, app version, platform,
     * language and advertiser id, and is sent to the sign-up URL chosen by resendOtp. The response
     * goes to handleSendOtpResponse, with the same dialog and error handling as VerifyOtpTask.
     */
    private class ResendOtpTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(VerifyEmailOTPActivity.this, "", Messages.progressMessage);
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                HttpPost httpPost = new HttpPost(args[0]);

                JSONObject jsonObject = new JSONObject();

                jsonObject.put(AppConstants.emailKey, email);
                jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(AppConstants.appVersionKey, appVersion);
                jsonObject.put(AppConstants.platformKey, AppConstants.platformAndroid);
                jsonObject.put(AppConstants.appLangCodeKey, language);
                jsonObject.put(AppConstants.advertiserIdKey, UserPrefs.getInstance().getAdvertizerId());

                StringEntity stringEntity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);

                httpPost.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                stringEntity.setContentType(AppConstants.jsonContentType);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                HttpClient httpClient = HttpUtils.getHttpClient(getApplicationContext(), args[0]);

                HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, httpPost);

                HttpEntity responseEntity = httpResponse.getEntity();

                if (responseEntity != null) {
                    InputStream inputStream = responseEntity.getContent();

                    String result = HttpUtils.readStream(inputStream);

                    inputStream.close();

                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                handleSendOtpResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * Checks connectivity first; when offline it shows the alternate toast and sends nothing.
     */
    public void resendOtp() {
        boolean isOnline = NetworkUtils.isNetworkAvailable(getApplicationContext());

        if (isOnline) {
            new ResendOtpTask().execute(AppConstants.eUserSignupUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * The task reads enteredOtp from the field, so this must be called only after onClick has set
     * it.
     */
    public void verifyOtp() {
        boolean isOnline = NetworkUtils.isNetworkAvailable(getApplicationContext());

        if (isOnline) {
            new VerifyOtpTask().execute(AppConstants.verifyEmailUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        // The caller receives result code 44 with an empty intent; the slide animations play as
        // the screen closes.
        setResult(44, new Intent());
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Routes clicks by comparing the view against the stored references.
     */
    @Override
    public void onClick(View view) {

        if(view==verifyButton){
            enteredOtp = otpField.getText().toString();

            // Repeats the six-character check even though the watcher already disables the button
            // for other lengths.
            if(enteredOtp.length()==6){
                verifyOtp();
            }else{
                ToastHelper.showToast(getApplicationContext(), "Enter 6 digit OTP to verify");
            }
        }else if(view==resendOtpView){
            resendOtp();
        }else if(view==backArrowLayout){
            // The back arrow only finishes, so unlike onBackPressed no result code 44 is set and
            // no custom animation plays.
            finish();
        }else if(view==skipSignupView){
            Intent intent = new Intent(VerifyEmailOTPActivity.this, ChooseInterestsActivity.class);
            // Clearing the task makes ChooseInterestsActivity the only activity, so back cannot
            // return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
