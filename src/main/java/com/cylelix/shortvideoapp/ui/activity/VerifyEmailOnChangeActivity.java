/*
 * Handles code entry when a signed-in user changes their account email: it checks the typed
 * six-digit code against the stored user id and access token plus the new email, and can request a
 * new code. Each request builds a JSON body and wraps it in an JsonObjectRequest object along with a success
 * callback, an error callback and an override of getHeaders() that returns the headers. It then passes that
 * object to a single queue from Volley.newRequestQueue(...), created on first use. Success callbacks turn the JSON object back into a string for the
 * same style of parsing as the string-based flow. A verified code closes both
 * ChangeEmailIDActivity.activeActivity and this screen.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.PinEntryEditText;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class VerifyEmailOnChangeActivity extends LocaleActivity implements View.OnClickListener {

    private TextView verifyButton;
    private TextView resendOtpView;
    private TextView otpSentToView;
    private TextView skipSignupView;
    private RelativeLayout backArrowLayout;
    private PinEntryEditText otpField;

    /**
     * enteredOtp is set only in onClick; the user id and access token are not cached here but read
     * from UserPrefs when each request is built.
     */
    private String email, enteredOtp, language = "en";
    private String appVersion;
    private RequestQueue requestQueue;

    /**
     * Fills appVersion and language for the resend body; appVersion stays null if the package
     * lookup fails.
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
        language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
    }

    private void readEmailExtra() {
        if (getIntent().hasExtra("KEY_EMAIL")) {
            email = getIntent().getExtras().getString("KEY_EMAIL");
        }
    }

    /**
     * Shows the progress dialog first, then builds a body of the user id, device id, access token,
     * entered code and new email, read at call time. Every path that ends the request dismisses
     * the dialog in one of the two callbacks.
     */
    private void sendVerifyOtpRequest() {

        try {

            final ProgressDialog progressDialog = ProgressDialog.show(VerifyEmailOnChangeActivity.this, "", Messages.progressMessage);

            JSONObject jsonObject = new JSONObject();

            jsonObject.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            jsonObject.put(AppConstants.otpKey, enteredOtp);
            jsonObject.put(AppConstants.emailKey, email);

            // method 1 is POST
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.verifyAccountEmailUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        progressDialog.dismiss();
                        // The object is converted back to a string so handleVerifyResponse can
                        // parse it the same way as any other response; its own catch handles parse
                        // failures.
                        handleVerifyResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // Any failure reported to this callback leaves the screen open with the
                    // default toast, so the user can retry.
                    progressDialog.dismiss();
                    ToastHelper.showDefaultToast(getApplicationContext());
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A new map is built on each call, so the authorization value comes from
                    // HeaderUtils at that moment rather than from when the request was created.
                    Map<String, String> headers = new HashMap<>();

                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.methodKey, AppConstants.postMethod);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthorization());

                    return headers;
                }
            };
            getRequestQueue().add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new code for email. The body matches the sign-up resend body (email, device id,
     * app version, platform, language, advertiser id), it is sent to eUserSignupUrl, and the
     * result goes to handleOtpSentResponse.
     */
    private void sendResendOtpRequest() {
        try {

            final ProgressDialog progressDialog = ProgressDialog.show(VerifyEmailOnChangeActivity.this, "", Messages.progressMessage);

            JSONObject jsonObject = new JSONObject();

            jsonObject.put(AppConstants.emailKey, email);
            jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(AppConstants.appVersionKey, appVersion);
            jsonObject.put(AppConstants.platformKey, AppConstants.platformAndroid);
            jsonObject.put(AppConstants.appLangCodeKey, language);
            jsonObject.put(AppConstants.advertiserIdKey, UserPrefs.getInstance().getAdvertizerId());

            // method 1 is POST
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.eUserSignupUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        progressDialog.dismiss();
                        handleOtpSentResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    progressDialog.dismiss();
                    ToastHelper.showDefaultToast(getApplicationContext());
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.methodKey, AppConstants.postMethod);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthorization());

                    return headers;
                }
            };
            getRequestQueue().add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private void initViews() {

        TextView actionBarTitleView = findViewById(R.id.action_bar_title_2);

        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        skipSignupView = findViewById(R.id.tv_skip_signup);
        skipSignupView.setOnClickListener(this);
        // Unlike the sign-up screen, the skip link is shown here; its click clears the task and
        // opens ChooseInterestsActivity.
        skipSignupView.setVisibility(View.VISIBLE);

        verifyButton = findViewById(R.id.tv_verify);
        verifyButton.setOnClickListener(this);

        otpField = findViewById(R.id.et_mobile);

        resendOtpView = findViewById(R.id.tv_resend_otp);
        resendOtpView.setOnClickListener(this);

        otpSentToView = findViewById(R.id.tv_otp_sent_to);
        // Must follow readEmailExtra, since the prompt appends email after a line break.
        otpSentToView.setText(getResources().getString(R.string.enter_6_digit_otp)+" \n" + email);

        otpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only at exactly six characters and disabled at any other
                // length, re-checked on every edit.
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
        setContentView(R.layout.activity_email_otp_verification);

        // init must precede getInstance, which the request builders call later.
        UserPrefs.init(getApplicationContext());
        UserPrefs.getInstance().getUserId();

        loadDeviceAndLocaleInfo();
        readEmailExtra();
        initViews();
    }

    /**
     * On exact "success", shows a dialog naming email; any other status passes the server's
     * "message" to ErrorMessageHelper. An empty response, a missing status, or malformed JSON
     * shows the default toast.
     */
    public void handleOtpSentResponse(String response) {

        try {
            if (!android.text.TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {

                    String status=jsonObject.getString("status");

                    if (!android.text.TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        String message = "OTP has been sent to your email ID "+email;
                        AlertDialogHelper.showMessageDialog(VerifyEmailOnChangeActivity.this, message);

                    } else {

                        String errMsg=jsonObject.getString("message");
                        ErrorMessageHelper.showErrorByCode(VerifyEmailOnChangeActivity.this, errMsg);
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
     * On exact "success", confirms with a toast and finishes both
     * ChangeEmailIDActivity.activeActivity, unless that screen is already destroyed and the static
     * reference cleared, and this screen. Other statuses pass the server's "message" to
     * ErrorMessageHelper.
     */
    public void handleVerifyResponse(String response) {

        try {
            if (!android.text.TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {

                    String status=jsonObject.getString("status");

                    if (!android.text.TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        ToastHelper.showToast(getApplicationContext(), "Your email id has been verified");
                        if (ChangeEmailIDActivity.activeActivity != null) {
                            ChangeEmailIDActivity.activeActivity.finish();
                        }
                        finish();

                    } else {
                        String errMsg=jsonObject.getString("message");
                        ErrorMessageHelper.showErrorByCode(VerifyEmailOnChangeActivity.this, errMsg);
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
     * Offline shows the alternate toast and sends nothing; online builds and sends the resend
     * request immediately.
     */
    public void resendOtp() {
        boolean isOnline = NetworkUtils.isNetworkAvailable(getApplicationContext());

        if (isOnline) {
            sendResendOtpRequest();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Reads enteredOtp, which onClick sets before calling this.
     */
    public void verifyOtp() {
        boolean isOnline = NetworkUtils.isNetworkAvailable(getApplicationContext());

        if (isOnline) {
            sendVerifyOtpRequest();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        setResult(44, new Intent());
        super.onBackPressed();
        // The caller receives result code 44 with an empty intent, and the slide animations play
        // as the screen closes.
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onClick(View view) {

        if(view==verifyButton){
            enteredOtp = otpField.getText().toString();

            // The button's enabled state already follows the six-character rule, but this guard
            // repeats it before anything is sent.
            if(enteredOtp.length()==6){
                verifyOtp();
            }else{
                ToastHelper.showToast(getApplicationContext(), "Enter 6 digit OTP to verify");
            }
        }else if(view==resendOtpView){
            resendOtp();
        }else if(view==backArrowLayout){
            // The back arrow finishes without setting result code 44.
            finish();
        }else if(view==skipSignupView){
            Intent intent = new Intent(VerifyEmailOnChangeActivity.this, ChooseInterestsActivity.class);
            // Clearing the task leaves ChooseInterestsActivity as the only activity, so neither
            // this screen nor the change-email screen can be returned to.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
