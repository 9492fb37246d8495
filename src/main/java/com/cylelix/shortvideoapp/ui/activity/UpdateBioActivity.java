/*
 * Edits the user's bio with a live character counter and saves it to the server. onClick reads the
 * text and, if it is non-empty and the device is online, sendBioUpdate posts a JSON body with the
 * user id, device id, access token and bio through the shared request queue. handleUpdateResponse
 * then checks the status field. On success it shows a toast, sets result code 300 and finishes.
 * Otherwise it shows the server message or a default toast.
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
import com.android.volley.AuthFailureError;
import unnamed.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import com.android.volley.Response;
import unnamed.UserPrefs;
import com.android.volley.VolleyError;

public class UpdateBioActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout backArrowLayout;
    private TextView titleText,saveButton;
    private EditText bioEditText;
    private TextView wordCountText;
    private String bio;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bio);

        // UserPrefs must be initialised before sendBioUpdate reads the user id and access token
        // from it.
        UserPrefs.init(getApplicationContext());

        // Any existing bio passed in fills the editor and the counter. Without the extra, bio
        // stays null.
        if(getIntent().hasExtra("KEY_BIO")){
            bio = getIntent().getExtras().getString("KEY_BIO");
        }

        initViews();
    }

    /**
     * The request passes 1 as its method code, and the headers also carry the POST method value
     * and an authorization header. A network error is printed and shows the default toast, and the
     * screen stays open.
     */
    private void sendBioUpdate() {
        try {
            String userID =UserPrefs.getInstance().getUserId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(AppConstants.userIdKey, userID);
            jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            jsonObject.put(AppConstants.bioKey, bio);

            JsonObjectRequest _request2 = new JsonObjectRequest(1, AppConstants.updateBioUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        // The JSON reply is turned back into a string so that handleUpdateResponse
                        // can parse it on its own.
                        handleUpdateResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    error.printStackTrace();
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public @NonNull
                Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.methodKey,AppConstants.postMethod);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                    return headers;
                }
            };

            RequestQueueHolder.getInstance(this).add(_request2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(){
        backArrowLayout=findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleText=findViewById(R.id.action_bar_title_2);
        titleText.setText(getResources().getString(R.string.bio));
        saveButton=findViewById(R.id.tv_skip_signup);
        saveButton.setOnClickListener(this);
        saveButton.setText("Save");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
        wordCountText=findViewById(R.id.tv_words_count_bio);
        // The counter shows characters, not words, over a fixed 80. For example, a 25-character
        // bio shows 25/80. The 80 is used only in the label.
        if(!TextUtils.isEmpty(bio) && (bio.length()>0)) {
            wordCountText.setText(bio.length()+"/"+80);
        } else {
            wordCountText.setText("0/"+80);
        }
        bioEditText=findViewById(R.id.et_fullname);
        bioEditText.setText(bio);
        bioEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The save label turns pink for non-empty text and grey for empty text. It starts
                // grey even when a bio is prefilled, until the text changes.
                wordCountText.setText(s.length()+"/"+80);
                if(s.length()>0){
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

    public void handleUpdateResponse(String response) {
        try {
            // Empty or missing responses fall through to the default toast.
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject json = new JSONObject(response);
                if (json.has("status")) {
                    String status = json.getString("status");
                    // Only an exact "success" status counts. Any other status shows the server's
                    // message field. If that field is missing, getString throws and the catch
                    // shows the default toast.
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        ToastHelper.showToast(getApplicationContext(),"Your bio has been updated successfully");
                        Intent intent = new Intent();
                        // Result code 300 with an empty intent tells the calling screen the bio
                        // changed. The new text itself is not returned.
                        setResult(300, intent);
                        finish();
                    } else {
                        ErrorMessageHelper.showErrorByCode(this, json.getString("message"));
                    }
                } else ToastHelper.showDefaultToast(getApplicationContext());
            } else ToastHelper.showDefaultToast(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());

        }
    }
    /**
     * When offline no request is made and an alternate toast is shown instead.
     */
    public void submitBio() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
           sendBioUpdate();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    @Override
    public void onClick(View view) {
      if(view==saveButton){
          // The bio field is overwritten with the current text before validation, so an empty
          // entry shows the prompt toast and sends nothing.
          bio=bioEditText.getText().toString();
          if(!TextUtils.isEmpty(bio) && (bio.length()>0)) {
          submitBio();
          } else {
              ToastHelper.showToast(getApplicationContext(),"Enter about you");
          }
      } else if(view==backArrowLayout){
          finish();
      }
    }
}
