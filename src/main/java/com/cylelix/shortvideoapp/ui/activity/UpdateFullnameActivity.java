/*
 * Lets the user edit their full name and send it to the server. onCreate reads any starting name
 * from the launch intent, and initViews puts it into the input and sets up the length counter and
 * the save colour. A save tap copies the input text into the fullName field and checks its length.
 * When the device is online, submitFullName posts the name, and the reply goes to
 * handleUpdateResponse. On success that handler stores the name in UserPrefs, returns result code
 * 300 and closes the screen.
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

public class UpdateFullnameActivity extends BaseActivity implements View.OnClickListener {

    private EditText fullNameInput;
    private TextView fullNameCount;
    private TextView saveButton;
    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    /**
     * Starts as the intent extra, or null, and is overwritten with the input text on each save
     * tap. submitFullName reads it when the request is built, and handleUpdateResponse reads it
     * again when the reply arrives.
     */
    private String fullName;

    private void submitFullName() {
        try {
            String userId = UserPrefs.getInstance().getUserId();
            // The body carries the user id and access token from UserPrefs and the device id,
            // alongside the new name. A JSONException from put lands in the outer catch, and then
            // nothing is sent.
            JSONObject requestParams = new JSONObject();
            requestParams.put(CylelixAppConstants.userIdKey, userId);
            requestParams.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            requestParams.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            requestParams.put(CylelixAppConstants.fullNameKey, fullName);

            // Method 1 is a POST request
            JsonObjectRequest stringRequest = new JsonObjectRequest(1, CylelixAppConstants.updateNameUrl,
                    requestParams,
                    new Response.Listener<JSONObject>() {


                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                // The JSON reply is turned back into a string so the string-based
                                // handler can parse it. Any exception from the handler is only
                                // logged.
                                handleUpdateResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // Network and server errors are logged and the default toast appears. The
                    // screen stays open, so the user can tap save again.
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
            // The request runs asynchronously on the shared queue. This method returns at once,
            // and the result arrives through the listeners above.
            RequestQueueHolder.getQueue(this).add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.full_name));

        saveButton = (TextView) findViewById(R.id.tv_skip_signup);
        saveButton.setOnClickListener(this);
        saveButton.setText("Save");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

        fullNameCount = (TextView) findViewById(R.id.tv_fullname_count);

        // The counter is filled only when a starting name exists. Otherwise it keeps its layout
        // text until the first edit.
        if(!TextUtils.isEmpty(fullName) && fullName.length() > 0){
            fullNameCount.setText(fullName.length() + "/30");
        }

        fullNameInput = (EditText) findViewById(R.id.et_fullname);
        fullNameInput.setText(fullName);
        // The listener is added after setText, so a prefilled name leaves the save text grey until
        // the first edit.
        fullNameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The save text turns pink from 4 characters up, which matches the check in onClick.
            // For example, "Ann" stays grey and "Anna" turns pink.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fullNameCount.setText(s.length() + " /30");
                if(s.length() > 3){
                    saveButton.setTextColor(getResources().getColor(R.color.login_pink));
                } else{
                    saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
            }
        });


    }

    /**
     * Only a status of exactly "success" counts as success. Any other status shows the server's
     * message through ErrorMessageHelper. A reply without a status shows the default toast. A
     * parse failure or a missing message falls into the catch and also shows the default toast.
     */
    public void handleUpdateResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success")
                            && !status.equals("null")) {
                        ToastHelper.showToast(getApplicationContext(), "Your fullname has been updated successfully");
                        UserPrefs.getInstance().setFullName(fullName);
                        Intent fullnameChangeIntent = new Intent();
                        // Result code 300 with an empty intent tells the launching activity that
                        // the update succeeded. The name itself is not passed back.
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
            submitFullName();

        } else {
            // When offline, the alternate toast is shown and no request is queued.
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            fullName = fullNameInput.getText().toString();
            // A name needs at least 4 characters. Spaces count and the text is not trimmed, so it
            // is sent exactly as typed.
            if (TextUtils.isEmpty(fullName) || fullName.length() <=3) {
                ToastHelper.showToast(getApplicationContext(), "Enter your full name");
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
        setContentView(R.layout.activity_add_fullname);
        // UserPrefs is initialised before any save, because submitFullName and
        // handleUpdateResponse read it through getInstance.
        UserPrefs.initialize(getApplicationContext());

        // This is read before initViews, because initViews puts the value into the input and the
        // counter.
        if(getIntent().hasExtra("KEY_FULLNAME")){
            fullName = getIntent().getExtras().getString("KEY_FULLNAME");
        }
        initViews();
    }
}
