/*
 * Collects the user's full name during sign-up, posts it to the server and opens whichever screen
 * the server names next. onCreate loads the stored user id and access token from UserPrefs, and
 * the text watcher styles the Next button. onClick checks the name before submitFullName starts
 * FullNameSubmitTask. The task posts JSON off the main thread, then onPostExecute passes the raw
 * reply to handleSubmitResponse, which saves the returned user fields to UserPrefs and starts the
 * next activity. Skip makes no request and goes straight to HomeActivity.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;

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

public class AddFullnameActivity extends LocaleActivity implements View.OnClickListener {

    /**
     * fullName is set in onClick just before the task starts and is read later in doInBackground.
     * userId and mobileNumber are read once from UserPrefs in onCreate; mobileNumber holds
     * whatever UserPrefs.getAccessToken returned.
     */
    private String fullName, userId, mobileNumber;
    private TextView nextButton, skipButton;
    private EditText fullNameInput;

    private void initViews() {
        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        skipButton = findViewById(R.id.tv_skip_signup);
        skipButton.setOnClickListener(this);

        fullNameInput = findViewById(R.id.et_fullname);
        fullNameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Only changes how the button looks: more than 3 characters gives the active style, so
            // "abcd" (4) is active and "abc" (3) is grey. The click listener stays attached either
            // way, so onClick repeats the same length test.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 3) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    nextButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
            }
        });
    }

    /**
     * Checks connectivity first, so no task or progress dialog starts while offline; the URL
     * reaches the task as params[0].
     */
    public void submitFullName() {

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new FullNameSubmitTask().execute(CylelixAppConstants.updateNameUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Runs one POST per click. onPreExecute shows the dialog on the main thread, doInBackground
     * makes the network call, and onPostExecute dismisses the dialog before handling the reply.
     * The result is null when any step throws or the reply has no entity.
     */
    private class FullNameSubmitTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {

            InputStream is = null;
            String response = null;
            HttpEntity resEntity = null;

            try {

                HttpPost post = new HttpPost(params[0]);

                JSONObject jsonRootObject = new JSONObject();
                // The access token comes from the mobileNumber field, so it is the value UserPrefs
                // held when this activity was created.
                jsonRootObject.put(CylelixAppConstants.userIdKey, userId);
                jsonRootObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonRootObject.put(CylelixAppConstants.userAccessTokenKey, mobileNumber);
                jsonRootObject.put(CylelixAppConstants.fullNameKey, fullName);

                StringEntity requestEntity = new StringEntity(jsonRootObject.toString(), "UTF-8");

                post.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                requestEntity.setContentType(CylelixAppConstants.jsonContentType);
                post.setEntity(requestEntity);
                post.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);

                // A client is built for each request from the context and URL;
                // FirebasePerfHttpClient.execute runs it and records the call for Firebase
                // Performance Monitoring.
                HttpClient httpClient = HttpUtils.createClient(getApplicationContext(), params[0]);

                HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, post);

                resEntity = httpResponse.getEntity();

                if (resEntity != null) {

                    is = resEntity.getContent();

                    response = HttpUtils.readStream(is);

                    is.close();
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The dialog is dismissed first so it closes even when the reply is null or
                // unusable. If anything here throws, the catch dismisses it again and shows the
                // default toast.
                progressDialog.dismiss();
                handleSubmitResponse(s);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(AddFullnameActivity.this, "", Messages.PleaseWait);
        }

    }


    /**
     * Expects a JSON object with status, and on success also data and a root-level access_token.
     * Any missing required key makes getString or getJSONObject throw, which lands in the outer
     * catch and shows the default toast.
     */
    public void handleSubmitResponse(String responseData) {
        try {
            if (!TextUtils.isEmpty(responseData) && !responseData.equalsIgnoreCase(null)) {
                JSONObject rootObject = new JSONObject(responseData);

                if (rootObject.has("status")) {
                    String status = rootObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        JSONObject dataObject = rootObject.getJSONObject("data");
                        // Values are saved one after another. If access_token or stage_next_screen
                        // is missing, the user id and flagN are already stored when the exception
                        // stops the method, and no screen is opened.
                        String userId = dataObject.getString("user_id");
                        if (!TextUtils.isEmpty(userId)) {
                            UserPrefs.getInstance().setUserId(userId);
                        }
                        UserPrefs.getInstance().setFlagN(true);
                        String accessToken = rootObject.getString("access_token");
                        if (!TextUtils.isEmpty(accessToken) && !accessToken.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setAccessToken(accessToken);
                        }
                        String stageNextScreen = dataObject.getString("stage_next_screen");
                        if (!TextUtils.isEmpty(stageNextScreen)) {
                            UserPrefs.getInstance().setStageNextScreen(stageNextScreen);
                        }

                        try {
                            // Has its own try blocks, so a missing or non-object cylelix_user, or a
                            // missing field inside it, is only logged and the navigation below
                            // still runs.
                            if (dataObject.has("cylelix_user") && dataObject.get("cylelix_user") != null && !dataObject.get("cylelix_user").toString().isEmpty() && !TextUtils.isEmpty(dataObject.get("cylelix_user").toString())) {
                                try {
                                    JSONObject cylelixUserObject = dataObject.getJSONObject("cylelix_user");
                                    String username = cylelixUserObject.getString("user_name");
                                    if (!TextUtils.isEmpty(username)) {
                                        UserPrefs.getInstance().setUsername(username);
                                    }
                                    // setUsername is called for both user_name and full_name, so
                                    // when both are non-empty the full_name value is the one left
                                    // stored.
                                    String name = cylelixUserObject.getString("full_name");
                                    if (!TextUtils.isEmpty(name)) {
                                        UserPrefs.getInstance().setUsername(name);
                                    }
                                    String userPic = cylelixUserObject.getString("user_pic");
                                    if (!TextUtils.isEmpty(userPic)) {
                                        UserPrefs.getInstance().setUserImage(userPic);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Matching ignores case. "fill_name" opens AddUsernameActivity, and "feed"
                        // and any unlisted value both open HomeActivity. finish() then removes
                        // this screen so Back does not return to it.
                        if (stageNextScreen.equalsIgnoreCase("fill_name")) {
                            startActivity(new Intent(AddFullnameActivity.this, AddUsernameActivity.class));
                        } else if (stageNextScreen.equalsIgnoreCase("fill_dob")) {
                            startActivity(new Intent(AddFullnameActivity.this, AddBirthdayActivity.class));
                        } else if (stageNextScreen.equalsIgnoreCase("fill_categories")) {
                            UserPrefs.getInstance().setStageNextScreen(stageNextScreen);
                            startActivity(new Intent(AddFullnameActivity.this, ChooseInterestsActivity.class));
                        } else if (stageNextScreen.equalsIgnoreCase("fill_languages")) {
                            startActivity(new Intent(AddFullnameActivity.this, ChooseLanguagesActivity.class));
                        } else if (stageNextScreen.equalsIgnoreCase("feed")) {
                            startActivity(new Intent(AddFullnameActivity.this, HomeActivity.class));
                        } else {
                            startActivity(new Intent(AddFullnameActivity.this, HomeActivity.class));
                        }
                        finish();
                    } else {
                        // A non-success status passes the server's message string to
                        // ErrorMessageHelper.showErrorByCode. If the message key is missing,
                        // getString throws and the default toast shows instead.
                        ErrorMessageHelper.showErrorByCode(AddFullnameActivity.this, rootObject.getString("message"));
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


    //Handling onclick listener
    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            fullName = fullNameInput.getText().toString();
            // Repeats the watcher's rule because Next stays clickable while grey: a name of 3 or
            // fewer characters only shows a toast.
            if (TextUtils.isEmpty(fullName) || fullName.length() <= 3) {
                ToastHelper.showToast(getApplicationContext(), "Enter your full name");
            } else {
                submitFullName();
            }
        } else if (view == skipButton) {
            //handle skip signup behavior
            startActivity(new Intent(AddFullnameActivity.this, HomeActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_name);
        // UserPrefs.init must run before the getInstance reads below. Both values are captured
        // once here and reused by every later submit.
        UserPrefs.init(getApplicationContext());
        userId = UserPrefs.getInstance().getUserId();
        mobileNumber = UserPrefs.getInstance().getAccessToken();
        initViews();
    }
}
