/*
 * Lets the user enter an Instagram profile link and send it to the server. onCreate reads any
 * existing link from the launch intent, and initViews puts it into the input and attaches a
 * watcher. The watcher strips spaces and turns save pink once the text looks like a link. A save
 * tap copies the text into profileLink and applies the same link check. When online,
 * submitProfileLink posts the link, and handleUpdateResponse returns result code 300 and closes
 * the screen on success.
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

import com.android.volley.AuthFailureError;
import unnamed.HeaderUtils;
import unnamed.CylelixAppConstants;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import com.android.volley.Response;
import unnamed.UserPrefs;
import com.android.volley.VolleyError;

public class UpdateInstalinkActivity extends BaseActivity implements View.OnClickListener {

    private EditText linkInput;
    private TextView saveButton;
    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    /**
     * Holds the intent extra at first. Each save tap overwrites it with the input text, and that
     * text is what submitProfileLink sends.
     */
    private String profileLink;

    private void submitProfileLink() {
        try {
            String userId = UserPrefs.getInstance().getUserId();
            // The body holds the user id, device id and access token alongside the link. A
            // JSONException from put is caught below, and then nothing is sent.
            JSONObject requestParams = new JSONObject();
            requestParams.put(CylelixAppConstants.userIdKey, userId);
            requestParams.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            requestParams.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            requestParams.put(CylelixAppConstants.profileLinkKey, profileLink);

            // Method 1 is a POST request
            JsonObjectRequest stringRequest = new JsonObjectRequest(1, CylelixAppConstants.updateInstaLinkUrl,
                    requestParams,
                    new Response.Listener<JSONObject>() {


                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                handleUpdateResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // Errors are logged and the default toast is shown. The screen stays open.
                    error.printStackTrace();
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            }
            ) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    params.put(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                    params.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                    return params;
                }
            };
            RequestQueueHolder.getQueue(this).add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.instagram));

        saveButton = (TextView) findViewById(R.id.tv_skip_signup);
        saveButton.setOnClickListener(this);
        saveButton.setText("Save");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

        // The link is typed into the view with the et_fullname id in this layout.
        linkInput = (EditText) findViewById(R.id.et_fullname);
        // The watcher is added after this setText, so a prefilled link is neither stripped of
        // spaces nor recoloured until the first edit.
        linkInput.setText(profileLink);
        linkInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Strip any spaces typed into the link
                if(linkInput.getText().toString().contains(" ")){
                    linkInput.setText(linkInput.getText().toString().replaceAll(" ", ""));
                    linkInput.setSelection(linkInput.getText().length());
                    Toast.makeText(getApplicationContext(), "No Spaces Allowed",Toast.LENGTH_LONG).show();

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save turns pink only when the text has at least 10 characters and contains both
                // "insta" in any case and a dot, as "instagram.com/abc" does. Otherwise it goes
                // grey.
                if(s.length() >= 10){
                    if(s.toString().toLowerCase().contains("insta") && s.toString().contains(".")) {
                        saveButton.setTextColor(getResources().getColor(R.color.login_pink));
                    } else {
                        saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                    }
                } else {
                    saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
            }
        });


    }

    /**
     * Only a status of exactly "success" counts as success. Any other status shows the server's
     * message through ErrorMessageHelper. A missing status, a missing message or a parse error
     * ends in the default toast.
     */
    public void handleUpdateResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success")
                            && !status.equals("null")) {
                        ToastHelper.showToast(getApplicationContext(), "Your instagram profile link has been updated successfully");
                        // Nothing is written to UserPrefs here. The caller learns of success only
                        // through result code 300.
                        Intent fullnameChangeIntent = new Intent();
                        setResult(300, fullnameChangeIntent);
                        finish();

                    } else {
                        String errorMessage = jsonObject.getString("message");
                        ErrorMessageHelper.showErrorByCode(this, errorMessage);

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

    public void attemptUpdate() {
        boolean isNetwork = NetworkUtils.isOnline(getApplicationContext());
        if (isNetwork) {
            submitProfileLink();

        } else {
            // When offline, the alternate toast is shown and no request is queued.
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            profileLink = linkInput.getText().toString();
            // Save enforces the same rule as the watcher's colour check. "insta.com" has 9
            // characters and is rejected, while "insta.com/a" has 11 and passes.
            if (TextUtils.isEmpty(profileLink) || profileLink.length() < 10 || !profileLink.toLowerCase().contains("insta") || !profileLink.contains(".")) {
                ToastHelper.showToast(getApplicationContext(), "Enter valid Instagram profile link");
                return;
            }
            attemptUpdate();

        } else if (view == backArrowLayout) {
            finish();
            return;

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_insta_link);
        // UserPrefs is initialised before any save, because submitProfileLink reads the user id
        // and token through getInstance.
        UserPrefs.initialize(getApplicationContext());

        // This is read before initViews, which puts the value into the input.
        if(getIntent().hasExtra("KEY_PROFILE_LINK")){
            profileLink = getIntent().getExtras().getString("KEY_PROFILE_LINK");
        }
        initViews();
    }
}
