/*
 * Lets a newly signed-up user set a password of 6 to 15 characters, or skip that step. Next sends
 * the password with the stored user id, device id and token. On success the code logs an event and
 * saves the new token, then hands the response's "data" object to StageNavigator.routeFromResponse
 * to choose the next screen. Skip logs an event instead and chooses the next onboarding screen
 * from the stored interests and languages. In both cases the task clears its back stack so sign-up
 * screens do not return.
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
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.DrawableTouchListener;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;

import org.apache.http.HttpEntity;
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

public class CreatePasswordActivity extends LocaleActivity implements View.OnClickListener {

    private RelativeLayout backArrowLayout;
    private TextView titleView;
    private TextView skipButton;

    private TextView nextButton;
    private EditText passwordField;

    private String deviceToken;
    private String userId;
    private String password;

    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean passwordVisible = false;

    private void initViews() {
        titleView = findViewById(R.id.action_bar_title_2);
        titleView.setText(getResources().getString(R.string.create_a_password));
        titleView.setVisibility(View.VISIBLE);

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        // The back arrow is hidden, and onClick has no branch for it, so its listener never acts.
        backArrowLayout.setVisibility(View.GONE);

        skipButton = (TextView) findViewById(R.id.tv_skip_signup);
        skipButton.setOnClickListener(this);
        skipButton.setVisibility(View.VISIBLE);

        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        passwordField = findViewById(R.id.et_create_password);
        // onDrawableTouched flips between masked and plain text and swaps the eye icon to match.
        // Returning true consumes the touch.
        passwordField.setOnTouchListener(new DrawableTouchListener.RightDrawableTouchListener(passwordField) {
            @Override
            public boolean onDrawableTouched() {
                // Toggle password visibility and the eye icon
                if (passwordVisible) {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    passwordVisible = false;

                    passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_close_eye, 0);
                } else {
                    // A null transformation shows the characters as typed.
                    passwordField.setTransformationMethod(null);
                    passwordVisible = true;

                    passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_eye, 0);
                }
                return true;
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Accepts 6 to 15 characters inclusive: 5 is grey, 6 and 15 are active, and 16
                // turns grey again.
                if (s.length() < 6 || s.length() > 15) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    nextButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Without a connection only the alternate toast is shown and no task runs.
     */
    public void submitPassword() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new SubmitPasswordTask().execute(AppConstants.setPasswordUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    public void handleSubmitResponse(String data) {
        try {
            if (!TextUtils.isEmpty(data) && !data.equalsIgnoreCase(null)) {
                JSONObject jObj = new JSONObject(data);
                if (jObj.has("status")) {
                    String st = jObj.getString("status");
                    if (!TextUtils.isEmpty(st) && st.equals("success") && !st.equals("null")) {

                        // Logged before "data" is parsed, so the event is recorded even if parsing
                        // or routing fails afterwards.
                        EventLogger.createdPassword(CreatePasswordActivity.this, UserPrefs.getInstance().getUserId());

                        // getJSONObject throws when "data" is missing, which lands in the outer
                        // catch; the null check below guards the remaining cases.
                        JSONObject dataJson = jObj.getJSONObject("data");
                        // Read from the top level; the literal "null" string is skipped so the
                        // stored token is kept.
                        String deviceId = jObj.getString("access_token");
                        if (!TextUtils.isEmpty(deviceId) && !deviceId.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setAccessToken(deviceId);
                        }

                        if (dataJson == null || TextUtils.isEmpty(dataJson.toString())) {
                            ToastHelper.showDefaultToast(getApplicationContext());
                            return;
                        }

                        // Route to the next screen from the response data
                        if (StageNavigator.routeFromResponse(dataJson.toString(), this)) {
                            return;
                        }
                        // Reached when routeFromResponse returns false. This activity stays open
                        // and is not finished.
                        ToastHelper.showDefaultToast(getApplicationContext());

                    } else {
                        // Non-success statuses show the server's own message; a missing "message"
                        // throws into the outer catch.
                        AlertDialogHelper.showMessageDialog(CreatePasswordActivity.this, jObj.getString("message"));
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

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            password = passwordField.getText().toString();
            // Repeats the watcher's 6 to 15 range, because the button stays clickable while grey.
            if (!TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 15) {
                submitPassword();
            } else {
                ToastHelper.showToast(getApplicationContext(), getString(R.string.password_note));
            }
        } else if (view == skipButton) {
            EventLogger.skipCreatePassword(CreatePasswordActivity.this,
                    UserPrefs.getInstance().getUserId());

            // Interests are checked before languages: with interests saved but languages empty,
            // the languages screen opens; with both saved, Home opens.
            String interests = UserPrefs.getInstance().getInterests();
            String languages = UserPrefs.getInstance().getLanguages();

            Intent next = null;
            if (TextUtils.isEmpty(interests)) {
                next = new Intent(this, ChooseInterestsActivity.class);
            } else if (TextUtils.isEmpty(languages))
                next = new Intent(this, ChooseLanguagesActivity.class);
            else {
                next = new Intent(this, HomeActivity.class);
            }
            // NEW_TASK together with CLEAR_TASK empties the task, so Back cannot reach any earlier
            // sign-up screen.
            next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(next);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_password);

        UserPrefs.init(getApplicationContext());
        // Read once at creation. A token saved later by handleSubmitResponse is not copied back
        // into this field.
        deviceToken = UserPrefs.getInstance().getAccessToken();
        userId = UserPrefs.getInstance().getUserId();

        initViews();
    }


    /**
     * Async task for submitting the password
     */
    private class SubmitPasswordTask extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... urls) {
            // Stays null on any exception or an empty entity, and handleSubmitResponse then shows
            // the default toast.
            String res = null;
            try {
                //Set up a HttpClient request
                HttpPost sendPostReq = new HttpPost(urls[0]);
                JSONObject holder = new JSONObject();
                holder.put(AppConstants.userIdKey, userId);
                holder.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                holder.put(AppConstants.userAccessTokenKey, deviceToken);
                // Holds the value onClick captured and validated just before execute was called.
                holder.put(AppConstants.passwordKey, password);

                StringEntity se = new StringEntity(holder.toString(), "UTF-8");
                sendPostReq.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthHeaderValue());
                se.setContentType(AppConstants.jsonContentType);
                sendPostReq.setEntity(se);
                sendPostReq.setHeader(AppConstants.methodKey, AppConstants.postMethod);
                HttpClient httpClient = HttpUtils.createHttpClient(getApplicationContext(), urls[0]);
                org.apache.http.HttpResponse response = FirebasePerfHttpClient.execute(httpClient, sendPostReq);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    InputStream inputStream = resEntity.getContent();
                    res = HttpUtils.readStream(inputStream);
                    inputStream.close();
                }
            } catch (Exception tve) {
                tve.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed first so the progress dialog never lingers over the next screen or the
                // message dialog.
                pDialog.dismiss();
                handleSubmitResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                pDialog.dismiss();
                ToastHelper.showDefaultToast(CreatePasswordActivity.this.getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts, with an empty title.
            pDialog = ProgressDialog.show(CreatePasswordActivity.this, "", Messages.PleaseWait);
        }
    }
}
