/*
 * Edits the username. The KEY_USERNAME extra seeds both the input and originalUsername. A watcher
 * strips spaces and turns the save text pink only for a 6–20 character value that differs from the
 * original, ignoring case. Tapping save re-reads the input and checks the same range and
 * difference, then saveUsername posts the value. parseSaveResponse shows a toast, sets result 300
 * and finishes on success, or hands the message to ErrorMessageHelper.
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

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class UpdateUsernameActivity extends LocaleActivity implements View.OnClickListener {
    private TextView
            actionBarTitle,
            saveButton;
    private EditText
            usernameInput ;

    private RelativeLayout
            backArrowLayout;

    private RequestQueue requestQueue;

    /**
     * originalUsername stays as received and is the baseline for the unchanged check, while
     * username tracks edits. Both start empty so the comparisons have a value when the extra is
     * absent.
     */
    private String
            originalUsername = "",
            username = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_username);

        UserPrefs.init(getApplicationContext());
        if (getIntent().hasExtra("KEY_USERNAME")) {
            username = getIntent().getExtras().getString("KEY_USERNAME");
            originalUsername = getIntent().getExtras().getString("KEY_USERNAME");
        }
        initViews();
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

        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(UpdateUsernameActivity.this);
        actionBarTitle = findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.user_name));

        saveButton = findViewById(R.id.tv_skip_signup);
        saveButton.setOnClickListener(UpdateUsernameActivity.this);
        saveButton.setText("Save");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

        usernameInput = (EditText) findViewById(R.id.et_fullname);
        usernameInput.setText(username);

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // username is updated only while the length is within 6–20. Out-of-range text
                // leaves the last in-range value in the field until onClick re-reads the input.
                if (s.length()>=6 && s.length()<=20){
                    username = s.toString();
                    // The comparison ignores case, so changing "abcdef" to "ABCDEF" keeps the
                    // button grey.
                    if (!username.equalsIgnoreCase(originalUsername))saveButton.setTextColor(getResources().getColor(R.color.login_pink));
                    else saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }else {
                    saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Removing spaces calls setText from inside afterTextChanged, which runs the
                // watcher again. The second pass finds no space and changes nothing, so the
                // recursion stops after one extra round. The cursor is moved to the end so typing
                // continues after the text.
                if (usernameInput.getText().toString().contains(" ")){
                    usernameInput.setText(usernameInput.getText().toString().replaceAll(" ", ""));
                    usernameInput.setSelection(usernameInput.getText().length());
                    Toast.makeText(getApplicationContext(), "No spaces allowed and special characters are allowed except underscore and dot (_ and .)",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * On success it shows a toast, returns result 300 with an empty intent and finishes. Other
     * statuses route the message field through ErrorMessageHelper.showErrorByCode. A missing
     * status, empty input or an exception shows the generic error toast.
     */
    public void parseSaveResponse(String responseResult) {
        String status, message;
        try {
            if (!TextUtils.isEmpty(responseResult) && !responseResult.equalsIgnoreCase(null)) {
                JSONObject responseObject = new JSONObject(responseResult);
                if (responseObject.has("status")) {
                    status = responseObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {


                        ToastHelper
                                .showToast(getApplicationContext(), "Your username has been updated successfully");
                        Intent returnIntent = new Intent();

                        setResult(300, returnIntent);
                        finish();


                    } else {
                        message = responseObject.getString("message");
                        ErrorMessageHelper.showErrorByCode(UpdateUsernameActivity.this, message);
                    }
                } else {
                    ToastHelper.showErrorToast(getApplicationContext());
                }
            } else {
                ToastHelper.showErrorToast(getApplicationContext());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ToastHelper.showErrorToast(getApplicationContext());
        }
    }

    /**
     * Sends the user id, device id, auth token and the current username field to the username
     * endpoint. The JSONObject callback parses the reply. The VolleyError callback logs and shows the
     * generic error toast, leaving the screen open.
     */
    private void saveUsername() {
        JSONObject saveUsernamePayload;
        try {
            String userId = UserPrefs.getInstance().getUserId();
            saveUsernamePayload = new JSONObject();
            saveUsernamePayload.put(AppConstants.KEY_USER_ID, userId);
            saveUsernamePayload.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            saveUsernamePayload.put(AppConstants.KEY_AUTH_TOKEN, UserPrefs.getInstance().getAuthToken());
            saveUsernamePayload.put(AppConstants.KEY_USERNAME, username);

            JsonObjectRequest updateProfileRequest = new JsonObjectRequest(1,
                    AppConstants.URL_UPDATE_USERNAME,
                    saveUsernamePayload, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {

                    try {
                        parseSaveResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError volleyError) {
                            volleyError.printStackTrace();
                            ToastHelper.showErrorToast(getApplicationContext());
                        }
                    }) {

                // Request headers
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    headers.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_VALUE);
                    headers.put(AppConstants.HEADER_API_KEY, AppConstants.API_KEY_VALUE);
                    headers.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthorization());
                    return headers;
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue
                    .add(updateProfileRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline it only shows a toast, and the entered name stays in the field for another try.
     */
    public void submitUsername() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            saveUsername();
        } else {
            ToastHelper
                    .showNoInternetToast(getApplicationContext());
        }
    }

    @Override
    public void onClick(View clickedView) {
        // The input is re-read here because the watcher may have left username at an older
        // in-range value. A value equal to the original, ignoring case, does nothing: no request
        // and no toast. A length outside 6–20 shows the username_note string.
        if (clickedView == saveButton) {
            username = usernameInput.getText().toString();
            if (!TextUtils.isEmpty(username) && username.length()>= 6 && username.length()<= 20){
                if (!username.equalsIgnoreCase(originalUsername))submitUsername();
            }else {
                ToastHelper
                        .showToast(getApplicationContext(), getString(R.string.username_note));
            }
        } else if (clickedView == backArrowLayout) {
            // Back finishes with no result set.
            finish();
        }
    }
}
