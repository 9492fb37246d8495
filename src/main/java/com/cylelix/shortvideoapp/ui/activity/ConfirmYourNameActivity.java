/*
 * Collects the user's full name during sign-up, sends it to the server, then stores the returned
 * profile data and opens whichever screen the server names as the next stage. onCreate loads the
 * stored user id and access token and the KEY_FULLNAME extra, then initViews wires the buttons and
 * the name field. Tapping Next copies the field into fullName, and SubmitNameTask reads that field
 * on a background thread. onPostExecute then passes the response body to handleSubmitResponse on
 * the main thread. Skip opens HomeActivity without sending anything.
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
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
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

public class ConfirmYourNameActivity extends LocaleActivity implements View.OnClickListener {

    /**
     * Replaced in onCreate by the stored access token, and sent as the userAccessTokenKey field of
     * the request body.
     */
    private String deviceToken = "";
    private String userId;

    private EditText nameField;
    private TextView nextButton;
    private TextView skipButton;
    /**
     * Seeded from the launching intent and overwritten on every Next tap. The background task
     * reads it, so onClick sets it before submitName starts the task.
     */
    private String fullName;

    private void initViews() {
        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        skipButton = findViewById(R.id.tv_skip_signup);
        skipButton.setOnClickListener(this);

        nameField = findViewById(R.id.et_fullname);
        // The prefill runs before the watcher is attached, so it does not restyle the button;
        // onCreate applies the matching style after initViews.
        nameField.setText(fullName);
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than three characters means at least four: "Ann" leaves the button grey and
                // "Anna" makes it active. This only styles the button; onClick applies the same
                // length rule before submitting.
                if (s.length() > 3) {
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


    }

    /**
     * Without a connection no request is made and only the alternate toast is shown.
     */
    public void submitName() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new SubmitNameTask().execute(AppConstants.updateNameUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Expects a top-level "status" and "access_token", and a "data" object holding "user_id",
     * "stage_next_screen" and an optional "cylelix_user". Any exception that escapes the inner
     * blocks ends in the default toast.
     */
    public void handleSubmitResponse(String data) {
        try {
            if (!TextUtils.isEmpty(data) && !data.equalsIgnoreCase(null)) {
                JSONObject jObj = new JSONObject(data);
                if (jObj.has("status")) {
                    String st = jObj.getString("status");
                    // Only the exact value "success" continues. Any other status shows the
                    // server's "message" in a dialog, and if that key is missing the outer catch
                    // shows the default toast instead.
                    if (!TextUtils.isEmpty(st) && st.equals("success") && !st.equals("null")) {
                        try {
                            JSONObject dataJson = jObj.getJSONObject("data");

                            // Store the user id & access token
                            String userId = dataJson.getString("user_id");
                            // The user id and flag are saved before the token and stage are read,
                            // so they stay saved even if a later getString throws.
                            UserPrefs.getInstance().setUserId(userId);
                            UserPrefs.getInstance().setFlagN(true);
                            // Read from the top level, not from "data". A missing key throws into
                            // the inner catch, which shows the default toast without navigating.
                            String deviceId = jObj.getString("access_token");
                            // A literal "null" string is skipped, which keeps the token already
                            // stored.
                            if (!TextUtils.isEmpty(deviceId) && !deviceId.equalsIgnoreCase("null")) {
                                UserPrefs.getInstance().setAccessToken(deviceId);
                            }
                            // getString throws if the key is absent; the value is stored only when
                            // non-empty, and it also drives the routing below.
                            String stage_next_screen = dataJson.getString("stage_next_screen");
                            if (!TextUtils.isEmpty(stage_next_screen)) {
                                UserPrefs.getInstance().setStageNextScreen(stage_next_screen);
                            }

                            try {
                                // Failures inside cylelix_user are only logged, so a malformed
                                // profile object never blocks the routing that follows.
                                if (dataJson.has("cylelix_user") && (dataJson.get("cylelix_user") != null) && !dataJson.get("cylelix_user").toString().isEmpty() && !TextUtils.isEmpty(dataJson.get("cylelix_user").toString())) {
                                    try {
                                        JSONObject dataUser = dataJson.getJSONObject("cylelix_user");
                                        String userName = dataUser.getString("user_name");
                                        if (!TextUtils.isEmpty(userName)) {
                                            UserPrefs.getInstance().setUsername(userName);
                                        }
                                        String full_name = dataUser.getString("full_name");
                                        if (!TextUtils.isEmpty(full_name)) {
                                            // Stored as the full name, so the handle saved from
                                            // user_name above, e.g. "ann_k", stays the username.
                                            UserPrefs.getInstance().setFullName(full_name);
                                        }
                                        String user_pic = dataUser.getString("user_pic");
                                        if (!TextUtils.isEmpty(user_pic)) {
                                            UserPrefs.getInstance().setUserImage(user_pic);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //next route
                            if (stage_next_screen.equalsIgnoreCase("fill_name")) {
                                // Stages are matched case-insensitively: fill_name, fill_dob,
                                // fill_categories, fill_languages and feed each open their own
                                // screen.
                                Intent next = new Intent(ConfirmYourNameActivity.this, AddUsernameActivity.class);
                                startActivity(next);
                            } else if (stage_next_screen.equalsIgnoreCase("fill_dob")) {
                                Intent next = new Intent(ConfirmYourNameActivity.this, AddBirthdayActivity.class);
                                startActivity(next);
                            } else if (stage_next_screen.equalsIgnoreCase("fill_categories")) {
                                UserPrefs.getInstance().setStageNextScreen(stage_next_screen);

                                Intent next = new Intent(ConfirmYourNameActivity.this, ChooseInterestsActivity.class);
                                startActivity(next);
                            } else if (stage_next_screen.equalsIgnoreCase("fill_languages")) {
                                Intent next = new Intent(ConfirmYourNameActivity.this, ChooseLanguagesActivity.class);
                                startActivity(next);
                            } else if (stage_next_screen.equalsIgnoreCase("feed")) {
                                Intent next = new Intent(ConfirmYourNameActivity.this, HomeActivity.class);
                                startActivity(next);
                            } else {
                                // An unrecognised stage returns before finish(), so the user stays
                                // on this screen with no message even though the ids were already
                                // saved.
                                return;
                            }
                            // Closes this screen after any recognised stage, so Back does not
                            // return to the name step.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.showDefaultToast(getApplicationContext());
                        }
                    } else {
                        AlertDialogHelper.showMessageDialog(ConfirmYourNameActivity.this, jObj.getString("message"));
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
        // Views are compared by identity against the stored button references.
        if (view == nextButton) {
            fullName = nameField.getText().toString();
            // The same rule the watcher uses for styling: fewer than four characters shows a
            // prompt instead of submitting.
            if (!TextUtils.isEmpty(fullName) && fullName.length() > 3) {
                submitName();
            } else {
                ToastHelper.showToast(getApplicationContext(), "Enter your full name");
            }
        }else if (view == skipButton) {
            // Skipping saves nothing and sends no request.
            Intent next = new Intent(this, HomeActivity.class);
            startActivity(next);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_your_name);

        // init must run before getInstance supplies the stored values.
        UserPrefs.init(getApplicationContext());
        userId = UserPrefs.getInstance().getUserId();
        deviceToken = UserPrefs.getInstance().getAccessToken();

        // The launching intent must carry extras. A missing KEY_FULLNAME yields null, which the
        // length checks treat as empty.
        fullName = getIntent().getExtras().getString("KEY_FULLNAME");

        initViews();

        // Needed because the watcher was attached after setText, so it never styled the prefilled
        // name.
        if (!TextUtils.isEmpty(fullName) && fullName.length() > 3) {
            nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));

            nextButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            nextButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
            nextButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
        }
    }


    /**
     * Async task for submitting the name
     */
    private class SubmitNameTask extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute on the main thread and dismissed in onPostExecute, so it covers
         * exactly the request's lifetime.
         */
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... urls) {
            // Stays null when the request throws or the response has no entity;
            // handleSubmitResponse then shows the default toast.
            String res = null;
            try {
                //Set up a HttpClient request
                HttpPost sendPostReq = new HttpPost(urls[0]);
                // The body carries the stored user id, this device's id, the stored token and the
                // name captured on the last Next tap.
                JSONObject holder = new JSONObject();
                holder.put(AppConstants.userIdKey, userId);
                holder.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                holder.put(AppConstants.userAccessTokenKey, deviceToken);
                holder.put(AppConstants.fullNameKey, fullName);

                StringEntity se = new StringEntity(holder.toString(), "UTF-8");
                sendPostReq.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthHeaderValue());
                se.setContentType(AppConstants.jsonContentType);
                sendPostReq.setEntity(se);
                // A method-name header is added alongside the real POST method.
                sendPostReq.setHeader(AppConstants.methodKey, AppConstants.postMethod);
                HttpClient httpClient = HttpUtils.createHttpClient(getApplicationContext(), urls[0]);
                // The Firebase Performance wrapper runs the request through the given client and
                // records its timing.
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
                // Dismissed before handling so the dialog never stays over the next screen or the
                // server's message dialog.
                pDialog.dismiss();
                handleSubmitResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                pDialog.dismiss();
                ToastHelper.showDefaultToast(ConfirmYourNameActivity.this.getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = ProgressDialog.show(ConfirmYourNameActivity.this, "", Messages.PleaseWait);
        }
    }

}
