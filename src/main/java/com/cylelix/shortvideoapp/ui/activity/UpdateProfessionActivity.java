/*
 * Edits the user's profession. The current value arrives as the KEY_PROFESSION extra and fills the
 * input, and a watcher keeps a character counter and colours the save text. Tapping save copies
 * the input into the profession field, which saveProfession posts with the user id, device id and
 * auth token. parseSaveResponse then shows a toast, sets result code 300 and finishes, or passes
 * the server message to ErrorMessageHelper. The profession field is the one piece of state shared
 * by the input, the request and the save path.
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

public class UpdateProfessionActivity extends LocaleActivity implements View.OnClickListener {
    private TextView
            actionBarTitle,
            saveButton,
            charCountText;
    private EditText
            professionInput;
    private RelativeLayout backArrowLayout;
    /**
     * Holds the intent value at start and the edited text after a save tap. saveProfession reads
     * it, so onClick assigns it first. It stays null when the extra is absent.
     */
    private String profession;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profession);

        UserPrefs.init(getApplicationContext());
        // getExtras() is read only after hasExtra confirms the key, so the bundle exists at this
        // point.
        if (getIntent().hasExtra("KEY_PROFESSION")) {
            profession = getIntent().getExtras().getString("KEY_PROFESSION");
        }
        initViews();
    }

    private void initViews() {

        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(UpdateProfessionActivity.this);
        actionBarTitle = findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.profession));

        saveButton = findViewById(R.id.tv_skip_signup);
        saveButton.setOnClickListener(UpdateProfessionActivity.this);
        saveButton.setText("Save");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

        charCountText = findViewById(R.id.tv_fullname_count);
        // The counter is set here only for a non-empty value. Otherwise it keeps whatever text the
        // layout gave it until the first edit.
        if (!TextUtils.isEmpty(profession) && profession.length()>0){
            charCountText.setText(profession.length() + "/30");
        }

        professionInput = (EditText) findViewById(R.id.et_fullname);

        // A TextWatcher added after setText is not called for that setText. The initial fill
        // therefore does not run the watcher, and the counter set above covers it.
        professionInput.setText(profession);
        professionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 30; a 12-character entry shows "12 /30".
                charCountText.setText(s.length() + " /30");
                // Save turns pink for any non-empty text, even text unchanged from the value
                // passed in.
                if (s.length() > 0) {
                    saveButton.setTextColor(getResources().getColor(R.color.login_pink));
                } else {
                    saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only status "success" completes the edit: a toast, result 300 with an empty intent, and
     * finish. Other statuses pass the message field to ErrorMessageHelper.showErrorByCode. A
     * missing status, empty input or a thrown parse error shows the generic error toast.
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
                                .showToast(getApplicationContext(), "Your profession has been updated successfully");
                        Intent returnIntent = new Intent();

                        // 300 is the result code the caller receives. The returned intent has no
                        // extras, so no new value travels back with it.
                        setResult(300, returnIntent);
                        finish();


                    } else {
                        message = responseObject.getString("message");
                        ErrorMessageHelper.showErrorByCode(UpdateProfessionActivity.this, message);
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
     * Builds the payload from the stored user id and auth token plus the device id and the current
     * profession field, and sends the same three headers as the other screens. The JSONObject
     * callback goes to parseSaveResponse. The VolleyError callback logs and shows the generic error
     * toast, and the screen stays open.
     */
    private void saveProfession() {
        JSONObject saveProfessionPayload;
        try {
            String userId = UserPrefs.getInstance().getUserId();
            saveProfessionPayload = new JSONObject();
            saveProfessionPayload.put(AppConstants.KEY_USER_ID, userId);
            saveProfessionPayload.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            saveProfessionPayload.put(AppConstants.KEY_AUTH_TOKEN, UserPrefs.getInstance().getAuthToken());
            saveProfessionPayload.put(AppConstants.KEY_PROFESSION, profession);

            JsonObjectRequest saveProfessionRequest = new JsonObjectRequest(1,
                    AppConstants.URL_UPDATE_PROFESSION,
                    saveProfessionPayload, new Response.Listener<JSONObject>() {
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
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(saveProfessionRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline it only shows a toast, and no request is built.
     */
    public void submitProfession() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            saveProfession();
        } else {
           ToastHelper
                    .showNoInternetToast(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View clickedView) {
        // The input is read at tap time, so the value sent is whatever the field holds now.
        // TextUtils.isEmpty is false for whitespace-only text, so such text passes this check.
        if (clickedView == saveButton) {
            profession = professionInput.getText().toString();
            if (!TextUtils.isEmpty(profession) && profession.length()>0){
                submitProfession();
            }else {
               ToastHelper.showToast(getApplicationContext(), "Enter your profession");
            }
        } else if (clickedView == backArrowLayout) {
            // Back finishes without setting a result.
            finish();
        }
    }
}
