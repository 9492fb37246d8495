/*
 * Lets the user pick one of four gender options and send the choice to the server. onCreate takes
 * any stored gender from the launch intent, and initViews pre-checks the matching radio and
 * rewrites the value in its canonical spelling. Each tap on an option row updates the radios by
 * hand and stores the canonical string in the gender field, which is the only state shared across
 * methods. A save tap with a non-empty gender goes through the connectivity check to submitGender.
 * The reply reaches handleUpdateResponse, which on success saves the gender in UserPrefs, returns
 * result code 300 and closes the screen.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.TermsLinkHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import unnamed.HeaderUtils;
import unnamed.CylelixAppConstants;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import com.android.volley.Response;
import unnamed.UserPrefs;
import com.android.volley.VolleyError;

public class UpdateGenderActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private RadioButton nonBinaryRadio;
    private RadioButton preferNotToSayRadio;
    private TextView saveButton;
    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    private RelativeLayout maleLayout;
    private RelativeLayout femaleLayout;
    private RelativeLayout nonBinaryLayout;
    private RelativeLayout preferNotToSayLayout;
    /**
     * An empty string means no option has been chosen, and the save check in onClick rejects it.
     * The intent extra in onCreate and every option tap overwrite it.
     */
    private String gender = "";

    private void submitGender() {
        try {
            String userId = UserPrefs.getInstance().getUserId();
            final String submittedGender = gender;
            // The body holds the user id, device id and access token together with the chosen
            // gender. A JSONException from put is caught below, and then no request is queued.
            JSONObject requestParams = new JSONObject();
            requestParams.put(CylelixAppConstants.userIdKey, userId);
            requestParams.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            requestParams.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            requestParams.put(CylelixAppConstants.genderKey, gender);

            // Method 1 is a POST request
            JsonObjectRequest stringRequest = new JsonObjectRequest(1, CylelixAppConstants.updateGenderUrl,
                    requestParams,
                    new Response.Listener<JSONObject>() {


                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                // The gender is the value captured when the request was built, so
                                // a tap on another option while the request is in flight does not
                                // change what gets stored locally.
                                handleUpdateResponse(response.toString(), submittedGender);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // Failures are logged and the default toast is shown. The screen stays open.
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
            // The request is queued asynchronously, and its outcome arrives through the listeners
            // above.
            RequestQueueHolder.getQueue(this).add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.gender));

        saveButton = (TextView) findViewById(R.id.tv_skip_signup);
        saveButton.setOnClickListener(this);
        saveButton.setText("Save");
        saveButton.setVisibility(View.VISIBLE);
        // Save starts grey. It turns pink below when a stored gender exists, or later on the first
        // option tap.
        saveButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));


        maleLayout = (RelativeLayout) findViewById(R.id.layout_gender_male);
        maleLayout.setOnClickListener(this);
        femaleLayout = (RelativeLayout) findViewById(R.id.layout_gender_female);
        femaleLayout.setOnClickListener(this);
        nonBinaryLayout = (RelativeLayout) findViewById(R.id.layout_gender_no_binary);
        nonBinaryLayout.setOnClickListener(this);
        preferNotToSayLayout = (RelativeLayout) findViewById(R.id.layout_gender_prefer_not_to_say);
        preferNotToSayLayout.setOnClickListener(this);

        maleRadio = (RadioButton) findViewById(R.id.radio_btn_male);
        femaleRadio = (RadioButton) findViewById(R.id.radio_btn_female);
        nonBinaryRadio = (RadioButton) findViewById(R.id.radio_btn_no_binary);
        preferNotToSayRadio = (RadioButton) findViewById(R.id.radio_btn_prefer_not_to_say);

        // All four radios are cleared first, so at most one ends up checked after the
        // pre-selection below.
        maleRadio.setChecked(false);
        femaleRadio.setChecked(false);
        nonBinaryRadio.setChecked(false);
        preferNotToSayRadio.setChecked(false);
        // Pre-select the stored gender and normalise its spelling
        if(!TextUtils.isEmpty(gender)){
            saveButton.setTextColor(getResources().getColor(R.color.login_pink));
            if(gender.equalsIgnoreCase("Male")){
                maleRadio.setChecked(true);
                gender = "Male";
            } else if(gender.equalsIgnoreCase("Female")){
                femaleRadio.setChecked(true);
                gender = "Female";
            } else if(gender.equalsIgnoreCase("Non-binary")){
                nonBinaryRadio.setChecked(true);
                gender = "Non-binary";
            } else if(gender.equalsIgnoreCase("Prefer not to say")){
                preferNotToSayRadio.setChecked(true);
                gender = "Prefer not to say";
            }
        }

        TextView updateTermsPrivacyTextView = (TextView) findViewById(R.id.tv_terms_and_privacy);
        // TermsLinkHelper gets the prompt, privacy and terms strings, each with a trailing space,
        // and lays them out in this text view.
        TermsLinkHelper.setTermsLinks(this, updateTermsPrivacyTextView, Messages.ContinuePrompt + " ", Messages.PrivacyPolicy + " ", Messages.TermsOfUse + " ");



    }

    /**
     * genderString is what gets stored on success. Only a status of exactly "success" counts. Any
     * other status shows the server's message through ErrorMessageHelper. A missing status, a
     * missing message or a parse error ends in the default toast.
     */
    public void handleUpdateResponse(String response, String genderString) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success")
                            && !status.equals("null")) {
                        ToastHelper.showToast(getApplicationContext(), "Your gender has been updated successfully");
                        // The gender is stored locally only after the server confirms, so the
                        // saved value never runs ahead of the server.
                        UserPrefs.getInstance().setGender(genderString);
                        Intent fullnameChangeIntent = new Intent();
                        // Result code 300 with an empty intent signals success to the launching
                        // activity. The chosen gender is not passed back in it.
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
            submitGender();
        } else {
            // When offline, the alternate toast is shown and no request is made.
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            // An empty gender means no option was tapped and no stored value came in with the
            // intent, so the save stops here with a prompt.
            if (TextUtils.isEmpty(gender) || gender.equalsIgnoreCase("")) {
                ToastHelper.showToast(getApplicationContext(), "Select your Gender");
                return;
            }
            attemptUpdate();

        } else if (view == backArrowLayout) {
            finish();
            return;

        }else if(view == maleLayout){
            saveButton.setTextColor(getResources().getColor(R.color.login_pink));
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
            nonBinaryRadio.setChecked(false);
            preferNotToSayRadio.setChecked(false);
            gender = "Male";
        }else if(view == femaleLayout){
            saveButton.setTextColor(getResources().getColor(R.color.login_pink));
            maleRadio.setChecked(false);
            femaleRadio.setChecked(true);
            nonBinaryRadio.setChecked(false);
            preferNotToSayRadio.setChecked(false);
            gender = "Female";
        }else if(view == nonBinaryLayout){
            saveButton.setTextColor(getResources().getColor(R.color.login_pink));
            maleRadio.setChecked(false);
            femaleRadio.setChecked(false);
            nonBinaryRadio.setChecked(true);
            preferNotToSayRadio.setChecked(false);
            gender = "Non-binary";
        }else if(view == preferNotToSayLayout){
            saveButton.setTextColor(getResources().getColor(R.color.login_pink));
            maleRadio.setChecked(false);
            femaleRadio.setChecked(false);
            nonBinaryRadio.setChecked(false);
            preferNotToSayRadio.setChecked(true);
            gender = "Prefer not to say";
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_gender);
        // UserPrefs is initialised before any save, because submitGender and handleUpdateResponse
        // use getInstance.
        UserPrefs.initialize(getApplicationContext());

        // This is read before initViews, which uses it to pre-check a radio and to colour the save
        // text.
        if(getIntent().hasExtra("KEY_GENDER")){
            gender = getIntent().getExtras().getString("KEY_GENDER");
        }
        initViews();
    }
}
