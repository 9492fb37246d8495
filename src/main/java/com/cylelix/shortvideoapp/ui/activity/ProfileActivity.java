/*
 * Shows and refreshes the signed-in user's personal details, and lets the user delete the account.
 * Each time the screen resumes, loadProfile checks connectivity and posts the user id, device id
 * and client token as JSON through the activity's Volley queue. populateProfile fills the rows
 * from the reply and writes email, gender, birth date and phone back into UserPrefs. Tapping a row
 * opens the matching edit screen, which is why the reload sits in onResume. Deletion runs from
 * showDeleteDialog to requestAccountDeletion, then sendDeleteAccountRequest, then
 * handleDeleteResponse, which blanks the stored profile and closes the screen.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backArrowLayout;
    private TextView titleText;
    private TextView phoneText, emailText, dobText, genderText, passwordText;
    private RelativeLayout phoneNumberLayout, emailLayout, passwordLayout, dobLayout, genderLayout, securityLayout;
    /**
     * Last gender read from the server, handed to the gender editor; it stays empty until a
     * profile reply with a usable gender arrives.
     */
    private String gender = "";
    private TextView deleteAccountText;
    private RequestQueue requestQueue;
    /**
     * Held in a field so the dialog's own button listeners can dismiss it; replaced on each
     * showDeleteDialog call.
     */
    Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // UserPrefs must be initialised before initViews, which reads the stored mobile number and
        // tel code through getInstance.
        UserPrefs.init(getApplicationContext());
        // One queue per activity, shared by the profile and delete requests and stopped in
        // onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down, so requests still
        // waiting in it are not processed for a closing screen.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the rows after returning from any of
        // the edit screens opened in onClick.
        loadProfile();
    }

    private void initViews() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleText = findViewById(R.id.action_bar_title_2);
        titleText.setText(getResources().getString(R.string.personal_details));

        TextView tvSecurity = findViewById(R.id.tv_security);
        phoneText = findViewById(R.id.tv_phone);
        // Cached values are shown until the server reply arrives, and the text "null" counts as
        // empty. For example tel code "+1" and mobile "5550100" display as "+1 - 5550100", while
        // populateProfile later writes "+1-5550100" without spaces.
        String mobile = UserPrefs.getInstance().getMobile();
        if (!TextUtils.isEmpty(mobile) && !mobile.equalsIgnoreCase("null")) {
            phoneText.setText(UserPrefs.getInstance().getTelCode() + " - " + UserPrefs.getInstance().getMobile());
        } else {
            phoneText.setText("");
        }
        emailText = findViewById(R.id.tv_email);
        dobText = findViewById(R.id.tv_dob);
        genderText = findViewById(R.id.tv_gender);
        emailText = findViewById(R.id.tv_email);
        deleteAccountText = findViewById(R.id.tv_delete_account);
        deleteAccountText.setOnClickListener(this);
        passwordText = findViewById(R.id.tv_password);
        // Both the password text and its row lead to the password screen; onClick checks for
        // either view.
        passwordText.setOnClickListener(this);

        phoneNumberLayout = findViewById(R.id.layout_phone_number);
        emailLayout = findViewById(R.id.layout_email);
        passwordLayout = findViewById(R.id.layout_password);
        genderLayout = findViewById(R.id.layout_gender);
        dobLayout = findViewById(R.id.layout_dob);
        securityLayout = findViewById(R.id.layout_security);

        phoneNumberLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        dobLayout.setOnClickListener(this);
        securityLayout.setOnClickListener(this);
    }

    /**
     * Posts the account-deletion request with the same body and headers as the profile request. A
     * blocking progress dialog stays up until either listener dismisses it.
     */
    private void sendDeleteAccountRequest() {
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(ProfileActivity.this, "", Messages.LOADING);
            String userID = UserPrefs.getInstance().getUserId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(AppConstants.KEY_USER_ID, userID);
            jsonObject.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(AppConstants.KEY_CLIENT_TOKEN, UserPrefs.getInstance().getClientToken());

            // Method 1 is Volley's POST, and the JSONObject is sent as the request body.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.URL_DELETE_ACCOUNT, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        progressDialog.dismiss();
                        // The reply is turned back into text because handleDeleteResponse parses
                        // from a string.
                        handleDeleteResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    progressDialog.dismiss();
                    ToastHelper.showErrorToast(getApplicationContext());
                    error.printStackTrace();
                }
            }) {
                // Headers are rebuilt on each call: the JSON content type, the fixed client header
                // and the authorization value that HeaderUtils returns at send time.
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    params.put(AppConstants.HEADER_CLIENT, AppConstants.CLIENT_VALUE);
                    params.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeaderValue());
                    return params;
                }
            };
            requestQueue.add(jsonObjectRequest);
        } catch (Exception er) {
            er.printStackTrace();
        }

    }

    /**
     * Same request shape as the delete call but with no progress dialog, so the screen stays
     * usable with cached values while it runs; a failure only shows a toast.
     */
    private void sendProfileRequest() {
        try {
            String mUserId = UserPrefs.getInstance().getUserId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(AppConstants.KEY_USER_ID, mUserId);
            jsonObject.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(AppConstants.KEY_CLIENT_TOKEN, UserPrefs.getInstance().getClientToken());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.URL_PROFILE, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        populateProfile(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    ToastHelper.showErrorToast(getApplicationContext());
                    error.printStackTrace();
                }
            }) {
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    params.put(AppConstants.HEADER_CLIENT, AppConstants.CLIENT_VALUE);
                    params.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeaderValue());
                    return params;
                }
            };
            requestQueue.add(jsonObjectRequest);
        } catch (Exception er) {
            er.printStackTrace();
        }

    }


    /**
     * Parses the profile reply and updates each row on its own: a field is applied only when it is
     * non-empty and not the text "null", which is what org.json's getString returns for a JSON
     * null. A success status with no data object changes nothing and shows no toast. A missing
     * status or any other status shows the error toast.
     */
    public void populateProfile(String result) {
        try {
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase(null)) {

                ToastHelper.showErrorToast(getApplicationContext());
                return;
            }
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // getString throws when a key is absent, so a reply without email, or
                        // without any later key, jumps to the catch; rows set before that point
                        // keep their new values.
                        String emailID = object.getString("email");

                        if (!TextUtils.isEmpty(emailID) && !emailID.equalsIgnoreCase("null")) {
                            emailText.setText(emailID);
                            UserPrefs.getInstance().setEmail(emailID);
                        }
                        String genderStr = object.getString("gender");

                        if (!TextUtils.isEmpty(genderStr) && !genderStr.equalsIgnoreCase("null")) {
                            genderText.setText(genderStr);
                            gender = genderStr;
                            // Also kept in the field so onClick can pass it to
                            // UpdateGenderActivity.
                            UserPrefs.getInstance().setGender(genderStr);
                        }

                        String password = object.getString("password");
                        if (!TextUtils.isEmpty(password) && !password.equalsIgnoreCase("null")) {
                            // Only the display is set. onClick uses whether this text is empty to
                            // choose between changing and creating a password.
                            passwordText.setText(password);
                        }

                        String dob = object.getString("dob");
                        if (!TextUtils.isEmpty(dob) && !dob.equalsIgnoreCase("null")) {
                            dobText.setText(dob);
                            UserPrefs.getInstance().setDob(dob);
                        }

                        String mobileNumber = object.getString("mobile");
                        if (!TextUtils.isEmpty(mobileNumber) && !mobileNumber.equalsIgnoreCase("null")) {

                            String tel_code = object.getString("tel_code");
                            // With both parts present the row reads, for example, "+1-5550100" and
                            // both values are saved. Without a usable tel code only the number is
                            // shown and neither value is saved.
                            if (!TextUtils.isEmpty(tel_code) && !tel_code.equalsIgnoreCase("null")) {

                                phoneText.setText(tel_code + "-" + mobileNumber);
                                UserPrefs.getInstance().setMobile(mobileNumber);
                                UserPrefs.getInstance().setTelCode(tel_code);
                            } else {

                                phoneText.setText(mobileNumber);
                            }
                        }
                    }
                } else {
                    ToastHelper.showErrorToast(getApplicationContext());
                }
            } else {

                ToastHelper.showErrorToast(getApplicationContext());
            }
        } catch (Exception er) {
            er.printStackTrace();
            ToastHelper.showErrorToast(getApplicationContext());
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields assigned in initViews, so each
        // clickable view must be stored before it gets this listener.
        if (v == backArrowLayout) {
            finish();
        } else if (v == securityLayout) {
            Intent intent = new Intent(this, SecurityActivity.class);
            startActivity(intent);
        } else if (v == phoneNumberLayout) {
            Intent intent = new Intent(this, ChangeMobileNumberActivity.class);
            startActivity(intent);
        } else if (v == emailLayout) {
            Intent intent = new Intent(this, ChangeEmailIDActivity.class);
            startActivity(intent);
        } else if (v == genderLayout) {
            Intent intent = new Intent(this, UpdateGenderActivity.class);
            // This is an empty string if the profile has not loaded or had no gender.
            intent.putExtra("KEY_GENDER", gender);
            startActivity(intent);
        } else if (v == dobLayout) {
            Intent intent = new Intent(this, UpdateDobActivity.class);
            startActivity(intent);
        } else if (v == passwordLayout || v == passwordText) {
            String pwdValue = passwordText.getText().toString();
            Intent intent = new Intent(this, ChangeOrAddPasswordActivity.class);
            // The password screen's mode comes from the displayed text. A loaded password such as
            // "abc123" gives "Changepassword"; an empty row, with no password or no reply yet,
            // gives "CreatePassword".
            intent.putExtra("KEY_NAV_FROM", (!TextUtils.isEmpty(pwdValue) && pwdValue.length() > 0) ? "Changepassword" : "CreatePassword");
            startActivity(intent);
        } else if (v == deleteAccountText) {
            showDeleteDialog(ProfileActivity.this, "Are you sure, Would you like to delete the account?");
        }
    }

    /**
     * Builds a two-button dialog with no title. Delete dismisses it and starts the deletion after
     * a connectivity check; Cancel only dismisses it.
     */
    public void showDeleteDialog(Context context, String message) {
        try {
            String msg = message.replace("", "").trim();
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert_2_buttons);
            TextView messageText = dialog.findViewById(R.id.tv_error_message);
            messageText.setText(msg);
            Button buttonOk = dialog.findViewById(R.id.btn_ok);
            buttonOk.setText("Delete");
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestAccountDeletion();
                }
            });

            Button buttonNo = dialog.findViewById(R.id.btn_cancel);
            buttonNo.setText("Cancel");
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception er) {
            er.printStackTrace();
        }

    }

    /**
     * On a success status it marks the account deleted and logged out in UserPrefs, blanks the
     * stored profile fields and closes this screen. Any other outcome, including an unparsable
     * reply, shows the error toast and leaves the stored data unchanged.
     */
    public void handleDeleteResponse(String response) {
        try {
            if (TextUtils.isEmpty(response) || response.equalsIgnoreCase(null)) {
                ToastHelper.showErrorToast(getApplicationContext());
                return;
            }

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                    UserPrefs.getInstance().setAccountDeleted(true);
                    UserPrefs.getInstance().setLoggedIn(false);
                    UserPrefs.getInstance().setUserId("");
                    UserPrefs.getInstance().setMobile("");
                    UserPrefs.getInstance().setEmail("");
                    UserPrefs.getInstance().setTelCode("");
                    UserPrefs.getInstance().setUserName("");
                    UserPrefs.getInstance().setProfileImage("");
                    UserPrefs.getInstance().setDob("");
                    UserPrefs.getInstance().setFullName("");
                    UserPrefs.getInstance().setBio("");
                    UserPrefs.getInstance().setGender("");
                    finish();
                } else {
                    ToastHelper.showErrorToast(getApplicationContext());
                }
            } else {
                ToastHelper.showErrorToast(getApplicationContext());
            }
        } catch (Exception er) {
            er.printStackTrace();
            ToastHelper.showErrorToast(getApplicationContext());
        }
    }

    /**
     * Connectivity is checked first, so an offline tap shows the no-internet toast and no request
     * is queued.
     */
    public void requestAccountDeletion() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            sendDeleteAccountRequest();
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
        }
    }

    /**
     * Called from onResume. When offline, the cached phone number set in initViews stays and the
     * no-internet toast is shown.
     */
    public void loadProfile() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            sendProfileRequest();
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
        }
    }
}
