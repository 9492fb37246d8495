/*
 * Handles the username step of sign-up: it checks availability while the user types, submits a
 * chosen name, or asks the server to generate one on skip. The text watcher keeps the shared
 * username field current and, from 6 characters on, queues a JSON request whose reply
 * showUsernameAvailability turns into the note under the input. Next starts SubmitUsernameTask and
 * Skip starts SkipUsernameTask; both post JSON off the main thread. Their replies store the
 * returned access token and hand the data object to StageNavigator.routeFromResponse, which picks
 * the next screen and reports whether it did.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import unnamed.HeaderUtils;
import com.android.volley.toolbox.HttpHeaderParser;
import unnamed.HttpUtils;
import unnamed.CylelixAppConstants;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.Messages;
import com.android.volley.NetworkResponse;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import com.android.volley.Response;
import com.android.volley.ServerError;
import unnamed.UserPrefs;
import com.android.volley.VolleyError;

public class AddUsernameActivity extends LocaleActivity implements View.OnClickListener {


    /**
     * Written by the text watcher on every change and by onClick, and read on SubmitUsernameTask's
     * background thread. The value sent is whatever the field holds when doInBackground builds the
     * body.
     */
    private String username = "";
    private EditText usernameInput;
    private TextView nextButton, skipButton, usernameNote;


    /**
     * Builds the check body from the typed name, the device id and the stored access token, then
     * queues it. One request is queued per qualifying keystroke, and any exception while building
     * is only logged.
     */
    private void postUsernameCheck(@NonNull final String username) {
        try {
            JSONObject jsonRootObject = new JSONObject();
            jsonRootObject.put(CylelixAppConstants.userNameKey, username);
            jsonRootObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonRootObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

            // method 1 is POST
            JsonObjectRequest postRequest = new JsonObjectRequest(1, CylelixAppConstants.verifyUsernameUrl, jsonRootObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject map) {
                            try {
                                // The reply object is turned back into a string because
                                // showUsernameAvailability parses from text; that method catches
                                // its own errors.
                                showUsernameAvailability(map.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            // On a ServerError with a body, the body is decoded with the charset
                            // from the response headers (utf-8 if none) and parsed as JSON, and
                            // only decode or parse failures are logged. usernameNote is not
                            // touched on any error, so it keeps the checking text.
                            NetworkResponse networkResponse = error.networkResponse;
                            if (error instanceof ServerError && networkResponse != null) {
                                try {
                                    String res = new String(networkResponse.data,
                                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                    new JSONObject(res);
                                } catch (UnsupportedEncodingException e) {
                                    // Couldn't properly decode data to string
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    // returned data is not JSONObject?
                                    e.printStackTrace();
                                }
                            }
                            error.printStackTrace();
                        }
                    }
            ) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }
            };
            RequestQueueHolder.getInstance(this).addToRequestQueue(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        skipButton = findViewById(R.id.tv_skip_signup);
        skipButton.setOnClickListener(this);


        usernameNote = findViewById(R.id.tv_username_note);
        usernameNote.setText(getString(R.string.username_note));
        // The note starts as the grey hint; the watcher and showUsernameAvailability later replace
        // both its text and its color.
        usernameNote.setTextColor(getColor(R.color.btn_txt_color_grey));
        usernameInput = findViewById(R.id.et_username);
        usernameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Runs on every edit. The button style needs 6 to 20 characters inclusive, but the
            // check only needs 6 or more, so a 21-character name shows a grey button and still
            // triggers a check. Under 6, for example 5 characters, the note returns to the hint
            // and no request is sent.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                username = s.toString();
                if (!TextUtils.isEmpty(username) && s.length() >= 6 && s.length() <= 20) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    nextButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }

                if (s.length() >= 6) {
                    usernameNote.setText(getString(R.string.checking));
                    usernameNote.setTextColor(getColor(R.color.actions_blue_color));
                    checkUsername(s.toString());
                } else {
                    usernameNote.setText(getString(R.string.username_note));
                    usernameNote.setTextColor(getColor(R.color.btn_txt_color_grey));

                }
            }
        });
    }


    /**
     * Both this and submitUsername check connectivity first, so an offline tap shows a toast and
     * starts no task or dialog.
     */
    public void skipUsername() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new SkipUsernameTask().execute(CylelixAppConstants.generateUsernameUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    public void submitUsername() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new SubmitUsernameTask().execute(CylelixAppConstants.setUsernameUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Posts the user id, device id and access token with no username so the server can supply one;
     * the reply goes to handleSkipResponse.
     */
    private class SkipUsernameTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {

            InputStream is = null;
            String response = null;
            HttpEntity resEntity = null;

            try {

                HttpPost post = new HttpPost(params[0]);

                JSONObject jsonRootObject = new JSONObject();
                jsonRootObject.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonRootObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonRootObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

                StringEntity requestEntity = new StringEntity(jsonRootObject.toString(), "UTF-8");

                post.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                requestEntity.setContentType(CylelixAppConstants.jsonContentType);
                post.setEntity(requestEntity);
                post.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);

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
                // The dialog is dismissed before the handler runs so it closes even for a null
                // reply; the handler catches its own parse errors and shows the default toast.
                progressDialog.dismiss();
                handleSkipResponse(s);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(AddUsernameActivity.this, "", Messages.PleaseWait);
        }

    }

    /**
     * Follows the same flow as SkipUsernameTask but adds the username field and passes the reply
     * to handleSubmitResponse. Both tasks return null when any step throws or the reply has no
     * entity.
     */
    private class SubmitUsernameTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {

            InputStream is = null;
            String response = null;
            HttpEntity resEntity = null;

            try {

                HttpPost post = new HttpPost(params[0]);

                JSONObject jsonRootObject = new JSONObject();
                jsonRootObject.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonRootObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                // The user id and token are read from UserPrefs at send time, so a token saved by
                // an earlier reply in this activity is the one used.
                jsonRootObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                jsonRootObject.put(CylelixAppConstants.userNameKey, username);

                StringEntity requestEntity = new StringEntity(jsonRootObject.toString(), "UTF-8");

                post.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                requestEntity.setContentType(CylelixAppConstants.jsonContentType);
                post.setEntity(requestEntity);
                post.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);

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
            progressDialog = ProgressDialog.show(AddUsernameActivity.this, "", Messages.PleaseWait);
        }

    }


    /**
     * Called from the text watcher, so while offline every qualifying keystroke shows the toast
     * again.
     */
    public void checkUsername(String username) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            postUsernameCheck(username);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Maps the check reply onto the note. Status "success" shows the available text in green.
     * Otherwise a message of exactly "10007" shows the already-exists text, and any other message
     * is shown as sent; both appear in red. A missing status, an empty reply or a missing message
     * key shows the generic error text.
     */
    public void showUsernameAvailability(String responseData) {
        try {

            if (!TextUtils.isEmpty(responseData) && !responseData.equalsIgnoreCase(null)) {
                JSONObject rootObject = new JSONObject(responseData);

                if (rootObject.has("status")) {
                    String status = rootObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        usernameNote.setText(getString(R.string.username_available));
                        usernameNote.setTextColor(getColor(R.color.green));


                    } else {
                        String message = rootObject.getString("message");

                        if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("10007")) {
                            usernameNote.setText(getString(R.string.username_already_exists));
                            usernameNote.setTextColor(getColor(R.color.red));
                        } else {
                            usernameNote.setText(message);
                            usernameNote.setTextColor(getColor(R.color.red));
                        }

                    }
                } else {

                    usernameNote.setText(getString(R.string.there_was_an_error));
                    usernameNote.setTextColor(getColor(R.color.red));
                }
            } else {
                usernameNote.setText(getString(R.string.there_was_an_error));
                usernameNote.setTextColor(getColor(R.color.red));
            }
        } catch (Exception e) {

            e.printStackTrace();
            usernameNote.setText(getString(R.string.there_was_an_error));
            usernameNote.setTextColor(getColor(R.color.red));
        }
    }


    public void handleSubmitResponse(String responseData) {
        try {

            if (!TextUtils.isEmpty(responseData) && !responseData.equalsIgnoreCase(null)) {
                JSONObject rootObject = new JSONObject(responseData);

                if (rootObject.has("status")) {
                    String status = rootObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        JSONObject dataObject = rootObject.getJSONObject("data");

                        // The access token is saved before the data check, so a returned token is
                        // kept even when routing fails afterwards.
                        String accessToken = rootObject.getString("access_token");
                        if (!TextUtils.isEmpty(accessToken) && !accessToken.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setAccessToken(accessToken);
                        }
                        if (dataObject == null || TextUtils.isEmpty(dataObject.toString())) {
                            ToastHelper.showDefaultToast(getApplicationContext());
                            return;
                        }
                        // Returns here only when StageNavigator reports it handled the data. A
                        // false result leaves this screen open and shows the default toast.
                        if (StageNavigator.routeFromResponse(dataObject.toString(), AddUsernameActivity.this)) {
                            return;
                        }
                        ToastHelper.showDefaultToast(getApplicationContext());
                    } else {

                        // Submit failures show the server message in a dialog through
                        // AlertDialogHelper, while skip failures go through
                        // ErrorMessageHelper.showErrorByCode.
                        AlertDialogHelper.showMessageDialog(AddUsernameActivity.this, rootObject.getString("message"));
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
     * Mirrors handleSubmitResponse step for step and differs only in how a non-success status is
     * reported.
     */
    public void handleSkipResponse(String responseData) {
        try {

            if (!TextUtils.isEmpty(responseData) && !responseData.equalsIgnoreCase(null)) {
                JSONObject rootObject = new JSONObject(responseData);

                if (rootObject.has("status")) {
                    String status = rootObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        JSONObject dataObject = rootObject.getJSONObject("data");

                        String accessToken = rootObject.getString("access_token");
                        if (!TextUtils.isEmpty(accessToken) && !accessToken.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setAccessToken(accessToken);
                        }
                        if (dataObject == null || TextUtils.isEmpty(dataObject.toString())) {
                            ToastHelper.showDefaultToast(getApplicationContext());
                            return;
                        }
                        if (StageNavigator.routeFromResponse(dataObject.toString(), AddUsernameActivity.this)) {
                            return;
                        }
                        ToastHelper.showDefaultToast(getApplicationContext());
                    } else {

                        ErrorMessageHelper.showErrorByCode(AddUsernameActivity.this, rootObject.getString("message"));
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


    //Handlin onclick listener
    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            username = usernameInput.getText().toString();
            // Repeats the 6 to 20 bounds because Next stays clickable while grey. The availability
            // note is not consulted, so a submit goes ahead whatever the last check showed.
            if (TextUtils.isEmpty(username) || username.length() < 6 || username.length() > 20) {
                ToastHelper.showToast(getApplicationContext(), getString(R.string.username_note));
            } else {
                submitUsername();
            }

        } else if (view == skipButton) {
            // This skip always contacts the server, unlike the full-name screen's skip, which
            // opens HomeActivity directly.
            skipUsername();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_username);
        // UserPrefs.init runs before any getInstance call made by the check request or the tasks.
        UserPrefs.init(getApplicationContext());
        initViews();
    }
}
