/*
 * Lets the user enter or edit a YouTube link and save it to their account. onCreate takes any
 * existing link from the "KEY_PROFILE_LINK" extra so that setupViews can prefill the input. The
 * input's watcher strips spaces and tints the save label as a hint. Tapping save copies the text
 * into youtubeLink and checks it. If a network is available, sendUpdateRequest posts the link with
 * the user id, device id and access token. handleUpdateResponse reads the reply and, on "success",
 * returns result code 300 and closes.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ApiConstants;
import com.android.volley.AuthFailureError;
import unnamed.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import com.android.volley.Response;
import unnamed.UserPrefs;
import com.android.volley.VolleyError;

public class UpdateYoutubeLinkActivity extends LocaleActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView saveButton;
    private EditText linkInput;
    /**
     * Starts as the extra's link, or null when the extra is absent; onClick overwrites it with the
     * typed text before sending, and sendUpdateRequest reads it from here, so a save must go
     * through onClick.
     */
    private String youtubeLink;

    /**
     * Builds the JSON body from UserPrefs values and the device id, then queues a POST. A reply is
     * passed on as a string to handleUpdateResponse. A network error is printed and the default
     * toast is shown, and the screen stays open. An exception while building the body is only
     * printed, and in that case nothing is queued.
     */
    private void sendUpdateRequest() {
        try {
            String userId = UserPrefs.getInstance().getUserId();

            JSONObject params = new JSONObject();
            params.put(ApiConstants.KEY_USER_ID, userId);
            params.put(ApiConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            params.put(ApiConstants.KEY_ACCESS_TOKEN, UserPrefs.getInstance().getAccessToken());
            params.put(ApiConstants.KEY_YOUTUBE_LINK, youtubeLink);

            // 1 is the POST method
            JsonObjectRequest request = new JsonObjectRequest(1, ApiConstants.URL_UPDATE_YOUTUBE_LINK, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject data) {
                            try {
                                // The reply object is turned back into text here and parsed again
                                // inside handleUpdateResponse.
                                handleUpdateResponse(data.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError volleyError) {
                            volleyError.printStackTrace();
                            ToastHelper.showDefaultToast(getApplicationContext());
                        }
                    }) {
                // Each request sends content type, accept and an authorization value that is
                // fetched from HeaderUtils when the headers are built.
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(ApiConstants.HEADER_CONTENT_TYPE, ApiConstants.VALUE_CONTENT_TYPE);
                    headers.put(ApiConstants.HEADER_ACCEPT, ApiConstants.VALUE_ACCEPT);
                    headers.put(ApiConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthorization());
                    return headers;
                }
            };

            // The queue runs the request asynchronously, so both listeners fire later on their
            // own.
            RequestQueueHolder.getInstance(this).addToRequestQueue(request);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void setupViews() {
        backLayout = findViewById(R.id.back_arrow_layout);
        backLayout.setOnClickListener(this);
        titleView = findViewById(R.id.action_bar_title_2);
        titleView.setText(getResources().getString(R.string.youtube));
        saveButton = findViewById(R.id.tv_skip_signup);
        saveButton.setOnClickListener(this);
        saveButton.setText("Save");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
        linkInput = findViewById(R.id.et_fullname);
        linkInput.setText(youtubeLink);
        linkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Colour hint only: text longer than 10 characters that contains "youtube" in any
                // case and a dot turns the label pink. For example, "youtube.com/x" has 13
                // characters and turns pink. Any other text goes back to grey.
                if (s.length() > 10) {
                    if (s.toString().toLowerCase().contains("youtube") && s.toString().contains(".")) {

                        saveButton.setTextColor(getResources().getColor(R.color.login_pink));
                    } else {
                        saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                    }
                } else saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replacing the text fires this watcher again. The second pass finds no spaces and
                // stops. The cursor is moved to the end because setText resets the selection. For
                // example, typing "you tube" leaves "youtube".
                if (linkInput.getText().toString().contains(" ")) {
                    linkInput.setText(linkInput.getText().toString().replaceAll(" ", ""));
                    linkInput.setSelection(linkInput.getText().length());
                    Toast.makeText(getApplicationContext(), "No Spaces Allowed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Expects a JSON object with "status". Only "success" leads to the toast, the result and
     * finish. Any other status shows the reply's "message" through ErrorMessageHelper. If
     * "message" is absent, getString throws, and the catch shows the default toast. An empty reply
     * or one without "status" also gets the default toast.
     */
    public void handleUpdateResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {

                JSONObject responseObject = new JSONObject(response);

                if (responseObject.has("status")) {

                    String status = responseObject.getString("status");

                    if (!TextUtils.isEmpty(status) && status.equals("success")
                            && !status.equals("null")) {
                        ToastHelper.showToast(getApplicationContext(), "Your youtube link has been updated successfully");
                        // The caller can test for code 300 in onActivityResult; the Intent carries
                        // no extras.
                        setResult(300, new Intent());
                        finish();
                    } else {
                        String message = responseObject.getString("message");
                        ErrorMessageHelper.showErrorByCode(UpdateYoutubeLinkActivity.this, message);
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
     * Without a network no request is made and only the alternate toast is shown.
     */
    public void submitIfConnected() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            sendUpdateRequest();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            youtubeLink = linkInput.getText().toString();
            if (!TextUtils.isEmpty(youtubeLink) && youtubeLink.length() > 10 && youtubeLink.toLowerCase().contains("youtube") && youtubeLink.contains(".")) {
                submitIfConnected();
            } else ToastHelper.showToast(getApplicationContext(), "Enter valid Youtube link");
        } else if (v == backLayout) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_update_youtube_link);
        // UserPrefs must be initialised before sendUpdateRequest calls getInstance for the user id
        // and token.
        UserPrefs.init(getApplicationContext());
        // Read before setupViews so that the input shows the current link when the screen opens.
        if ((this.getIntent().hasExtra("KEY_PROFILE_LINK"))) {
            youtubeLink = getIntent().getExtras().getString("KEY_PROFILE_LINK");
        }
        setupViews();
    }
}
