/*
 * Lets the user create, change or reset their account password. onCreate chooses the title from
 * the KEY_NAV_FROM extra, and initViews wires the eye toggle, the length-based colouring of the
 * next button and a hidden skip button. Tapping next copies the field into passwordText and, when
 * online, runs UpdatePasswordTask. That task posts the user id, device id, session token and
 * password as JSON and hands the reply to handleUpdateResponse. On a success status the screen
 * logs the event, sets result code 100 and finishes.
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
import com.cylelix.shortvideoapp.utils.DrawableTouchListener.RightDrawableTouchListener;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;

public class ChangeOrAddPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText passwordEditText;
    /**
     * Written by onClick before the task starts and read later by doInBackground on a worker
     * thread, so it always holds the value last submitted.
     */
    private String passwordText;
    /**
     * Starts false to match the field's initial masked state. The icon shows ic_close_eye while
     * the text is masked and ic_open_eye while it is shown.
     */
    private boolean passwordVisible = false;
    private TextView nextButton, skipButton, titleView;
    private RelativeLayout backArrowLayout;


    private void initViews() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        titleView = findViewById(R.id.action_bar_title_2);

        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        passwordEditText = findViewById(R.id.et_create_password);
        passwordEditText.setOnTouchListener(new RightDrawableTouchListener(passwordEditText) {
            @Override
            public boolean onDrawableTouched() {
                // Each touch on the right icon flips the state. A null transformation shows the
                // text in plain form, and a PasswordTransformationMethod masks it again.
                if (passwordVisible) {
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                    passwordVisible = false;
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_close_eye, 0);
                } else {
                    passwordEditText.setTransformationMethod(null);
                    passwordVisible = true;
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_eye, 0);
                }
                passwordEditText.clearFocus();
                return true;
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The 6-character threshold matches the check in onClick, so the active colour and
                // an accepted submission always agree.
                if (charSequence.length() >= 6) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    nextButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        skipButton = findViewById(R.id.tv_skip_signup);
        skipButton.setOnClickListener(this);
        // The skip button is hidden here, and its click branch only logs an event.
        skipButton.setVisibility(View.GONE);

    }


    public void submitPassword() {
        // Without a connection, only the alternate toast is shown and no task starts.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            new UpdatePasswordTask().execute(AppConstants.URL_UPDATE_PASSWORD);
        } else
            ToastHelper.showAltToast(getApplicationContext());

    }


    public void handleUpdateResponse(String ret) {
        try {
            // A null from the task, caused by a failed request or an empty body, counts as empty
            // and shows the generic toast.
            if (!TextUtils.isEmpty(ret) && !ret.equalsIgnoreCase(null)) {
                JSONObject jrsp = new JSONObject(ret);
                if (jrsp.has("status")) {
                    String status = jrsp.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        EventLogger.logPasswordUpdated(this, UserPrefs.getInstance().getUserId());

                        ToastHelper.showToast(getApplicationContext(), "Your password has been updated successfully");

                        Intent intent = new Intent();
                        // Result code 100, with an empty intent, is what the calling screen
                        // receives on success.
                        setResult(100, intent);

                        finish();


                    } else {
                        // If "message" is missing, getString throws, and the catch shows the
                        // generic toast.
                        String message = jrsp.getString("message");
                        ErrorMessageHelper.showErrorByCode(this, message);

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

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            passwordText = passwordEditText.getText().toString();
            // For example, a 5-character entry shows the password_note text and sends nothing.
            if (!TextUtils.isEmpty(passwordText) && passwordText.length() >= 6) {
                submitPassword();

            } else {
                ToastHelper.showToast(getApplicationContext(), getString(R.string.password_note));
            }
        } else if (view == skipButton) {
            // Skipping only logs the event. The screen stays open.
            EventLogger.logPasswordSkipped(this, UserPrefs.getInstance().getUserId());
        } else if (view == backArrowLayout) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_or_add_password);
        UserPrefs.init(getApplicationContext());

        initViews();

        // The match ignores case. Any other value, or no extra at all, gives the create-password
        // title.
        if (getIntent().hasExtra("KEY_NAV_FROM")) {
            String fromNav = getIntent().getExtras().getString("KEY_NAV_FROM");
            if (!TextUtils.isEmpty(fromNav) && fromNav.equalsIgnoreCase("Changepassword")) {
                titleView.setText(getString(R.string.change_password));
            } else if (!TextUtils.isEmpty(fromNav) && fromNav.equalsIgnoreCase("VerifyMobileToResetPassword")) {
                titleView.setText(getString(R.string.reset_password));
            } else {
                titleView.setText(getString(R.string.create_a_password));
            }
        } else {
            titleView.setText(getString(R.string.create_a_password));
        }
    }

    /**
     * Shows a progress dialog from onPreExecute until onPostExecute, and runs the POST on a worker
     * thread in between.
     */
    private class UpdatePasswordTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ChangeOrAddPasswordActivity.this, "", Messages.PleaseWait);
        }

        @Override
        protected String doInBackground(String... strings) {
            InputStream inputStream = null;
            String result = null;
            try {
                // strings[0] is both the POST target and the URL handed to
                // HttpUtils.getHttpClient.
                HttpPost httpPost = new HttpPost(strings[0]);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
                jsonObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(AppConstants.PARAM_SESSION_TOKEN, UserPrefs.getInstance().getSessionToken());
                jsonObject.put(AppConstants.PARAM_PASSWORD, passwordText);


                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeaderValue());
                stringEntity.setContentType(AppConstants.CONTENT_TYPE_JSON);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
                // The call goes through Firebase Performance's wrapper around the HttpClient
                // execute.
                HttpEntity httpEntity = com.google.firebase.perf.network.FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), strings[0]), httpPost).getEntity();

                // A missing entity leaves result null, which handleUpdateResponse treats as an
                // empty reply.
                if (httpEntity != null) {
                    inputStream = httpEntity.getContent();
                    result = HttpUtils.readStream(inputStream);
                    inputStream.close();
                }

                return result;
            } catch (Exception e) {
                // Any exception is printed, and the method returns null.
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
            try {
                // The dialog is dismissed before handling, so it closes whatever the reply is. The
                // catch dismisses it again as a fallback.
                progressDialog.dismiss();
                handleUpdateResponse(ret);
            } catch (Exception ex) {
                ex.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }


        }
    }
}
