/*
 * Lets the user choose a new password using a reset code stored earlier in UserPrefs, or skip
 * straight into the app. Tapping next checks that the code is present and that the password has at
 * least six characters, then resetPassword runs ResetPasswordTask. The task posts the code, device
 * id, password and client token as JSON through an Apache HttpClient, wrapped by Firebase
 * Performance. handleResetResponse stores the returned access token and user id, marks the user
 * logged in, and hands the reply's data object to StageNavigator.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.DrawableTouchListener;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;

public class ResetPasswordViaEmailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backArrowLayout;
    private TextView titleText, nextText, skipText;
    private EditText passwordInput;
    /**
     * Tracks whether the field currently shows plain text; the eye icon flips it.
     */
    private boolean passwordVisible = false;
    /**
     * resetCode is read once in onCreate. newPassword is captured on the next tap and then read by
     * the background task.
     */
    private String resetCode, newPassword;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_or_add_password);
        UserPrefs.init(getApplicationContext());
        // Read after UserPrefs.init, since getInstance depends on that initialisation.
        resetCode = UserPrefs.getInstance().getResetCode();
        initViews();
        // The layout is shared with the add-password screen, so the title is set here, after
        // initViews has found the title view.
        titleText.setText(getString(R.string.reset_password));
    }

    private void initViews() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleText = findViewById(R.id.action_bar_title_2);
        nextText = findViewById(R.id.tv_next);
        nextText.setOnClickListener(this);
        passwordInput = findViewById(R.id.et_create_password);
        passwordInput.setOnTouchListener(new DrawableTouchListener.RightDrawableTouchListener(passwordInput) {
            @Override
            public boolean onDrawableTouched() {
                // Toggles masking: a null transformation shows the typed text with the open-eye
                // icon, while a PasswordTransformationMethod masks it again and restores the
                // closed-eye icon.
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                    passwordVisible = false;
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_close_eye, 0);
                } else {
                    passwordInput.setTransformationMethod(null);
                    passwordVisible = true;
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_eye, 0);
                }
                return true;
            }
        });


        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Styling only: 5 characters leave the grey button, and 6 or more make it active.
                // The real length check is repeated in onClick, so the button can be tapped either
                // way.
                if (charSequence.length() >= 6) {
                    nextText.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nextText.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    nextText.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        skipText = findViewById(R.id.tv_skip_signup);
        skipText.setOnClickListener(this);
        skipText.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {

        if (view == nextText) {
            newPassword = passwordInput.getText().toString();
            // The code check comes first, so without a stored code no request is sent, whatever
            // was typed.
            if (TextUtils.isEmpty(resetCode) || resetCode.equalsIgnoreCase("null")) {
                ToastHelper.showToast(getApplicationContext(), "Sorry, We can't reset password");
                return;
            }
            if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
                ToastHelper.showToast(getApplicationContext(), getString(R.string.password_note));
                return;
            }
            resetPassword();
        } else if (view == skipText) {
            String mInterests = UserPrefs.getInstance().getInterests();
            String mLanguage = UserPrefs.getInstance().getLanguage();
            Intent homeActivity;
            // Routing for skip: with no saved interests the user goes to interest selection; with
            // interests but no language, to language selection; otherwise home.
            if (TextUtils.isEmpty(mInterests)) {
                homeActivity = new Intent(this, ChooseInterestsActivity.class);
            } else if (TextUtils.isEmpty(mLanguage)) {
                homeActivity = new Intent(this, ChooseLanguagesActivity.class);
            } else {
                homeActivity = new Intent(this, HomeActivity.class);
            }
            // Clearing the task removes the reset flow from the back stack, so back from the next
            // screen does not return here.
            homeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeActivity);
            finish();
        } else if (view == backArrowLayout) {
            finish();
        }

    }


    public void resetPassword() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // The URL is the task's single parameter and is read back as params[0].
            new ResetPasswordTask().execute(AppConstants.URL_RESET_PASSWORD);
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
        }
    }


    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground does the blocking
     * POST, and onPostExecute dismisses the dialog and passes the text to handleResetResponse.
     */
    private class ResetPasswordTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpPost httppost = new HttpPost(params[0]);
                JSONObject jsonObject = new JSONObject();

                jsonObject.put(AppConstants.KEY_RESET_CODE, resetCode);
                jsonObject.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(AppConstants.KEY_PASSWORD, newPassword);
                jsonObject.put(AppConstants.KEY_CLIENT_TOKEN, UserPrefs.getInstance().getClientToken());
                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                httppost.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeaderValue());
                stringEntity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httppost.setEntity(stringEntity);
                httppost.setHeader(AppConstants.HEADER_CLIENT, AppConstants.CLIENT_VALUE);

                // Execute the request
                HttpClient httpclient = HttpUtils.getHttpClient(getApplicationContext(), params[0]);
                // FirebasePerfHttpClient.execute runs the request through the given client while
                // recording it for Firebase Performance Monitoring.
                HttpResponse response = FirebasePerfHttpClient.execute(httpclient, httppost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // A Simple JSON Response Read
                    InputStream inputStream = entity.getContent();
                    String result = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null is returned on any exception or when the reply has no body; handleResetResponse
            // treats null as empty and shows the error toast.
            return null;
        }

        @Override
        protected void onPostExecute(String stringResponse) {
            super.onPostExecute(stringResponse);
            try {
                progressDialog.dismiss();
                handleResetResponse(stringResponse);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showErrorToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ResetPasswordViaEmailActivity.this, "", Messages.LOADING);
        }
    }

    /**
     * Success requires a status of exactly "success". The data object is then required, so a
     * missing data key throws and ends in the error toast. Any other status passes the server's
     * message field to ErrorMessageHelper.showErrorByCode.
     */
    public void handleResetResponse(String result) {
        try {
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase(null)) {

                ToastHelper.showErrorToast(getApplicationContext());
                return;
            }
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                    JSONObject object = jsonObject.getJSONObject("data");
                    ToastHelper.showToast(getApplicationContext(), "Your password has been updated successfully");

                    // access_token is read from the top level, not from data. A missing key throws
                    // after the success toast has already appeared, and the catch then shows the
                    // error toast.
                    String accessToken = jsonObject.getString("access_token");
                    if (!TextUtils.isEmpty(accessToken) && !accessToken.equalsIgnoreCase("null")) {
                        UserPrefs.getInstance().setAccessToken(accessToken);
                    }

                    // The user is marked logged in only when a usable user_id comes back; without
                    // one, the access token may still have been saved.
                    if (object.has("user_id") && object.optString("user_id") != null) {
                        String userID = object.getString("user_id");
                        if (!TextUtils.isEmpty(userID) && !userID.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setUserId(userID);
                            UserPrefs.getInstance().setLoggedIn(true);
                        }
                    }

                    if (object != null && !TextUtils.isEmpty(object.toString())) {
                        // This screen finishes only when routing reports success; otherwise it
                        // stays open with the error toast.
                        boolean isSuccess = StageNavigator.routeFromResponse(object.toString(), ResetPasswordViaEmailActivity.this);
                        if (isSuccess) {
                            finish();
                        } else {
                            ToastHelper.showErrorToast(getApplicationContext());
                        }
                    } else {
                        ToastHelper.showErrorToast(getApplicationContext());
                    }
                } else {
                    String message = jsonObject.getString("message");
                    ErrorMessageHelper.showErrorByCode(ResetPasswordViaEmailActivity.this, message);
                }
            } else {

                ToastHelper.showErrorToast(getApplicationContext());
            }
        } catch (Exception er) {
            er.printStackTrace();
            ToastHelper.showErrorToast(getApplicationContext());
        }
    }
}
