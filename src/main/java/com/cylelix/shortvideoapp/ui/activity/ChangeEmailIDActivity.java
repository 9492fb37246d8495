/*
 * Lets the user add or change their account email. The field is checked on the client (more than 8
 * characters, containing "@" and "."), then the address is posted with the user id, device id and
 * access token to the email-OTP endpoint through a request queue. A "success" status opens the
 * code screen for the email captured at click time.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.EmailAuthProvider;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.HeaderUtils;
import com.google.android.gms.tasks.Task;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.UserPrefs;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;

public class ChangeEmailIDActivity extends LocaleActivity implements View.OnClickListener{
    private String logTag = "change Email";
    private String currentEmail ="";
    private String newEmail;
    private EditText emailInput;
    private TextView sendCodeView, actionBarTitleView;
    private RelativeLayout backLayout;
    private String pendingEmail = "";
    /**
     * Public and static, set to the running instance in onCreate so other code can reach it.
     */
    public static Activity activeActivity = null;
    private void reauthenticateAndUpdateEmail() {
        try {
            String credentialPassword="YOUR_REAUTH_PASSWORD";
            // The second FirebaseAuth call is issued only from this chain's onComplete callback,
            // so it starts after the first task has finished. The failure listener added with addOnFailureListener
            // shows a toast. currentEmail is empty when the user had no stored email.
            FirebaseAuth.getInstance().getCurrentUser().reauthenticate(EmailAuthProvider.getCredential(currentEmail, credentialPassword)).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.d(logTag, "tester User re-authenticated.");
                    FirebaseAuth.getInstance().getCurrentUser().updateEmail(pendingEmail)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // The success message is shown only when the inner task's isSuccessful()
                                    // check passes; otherwise nothing is shown.
                                    if (task.isSuccessful()) {
                                        ErrorMessageHelper.showErrorByCode(ChangeEmailIDActivity.this, "Your email has been verified successfully");
                                        Log.d(logTag, "tester User email address updated.");
                                    }
                                }
                            });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ToastHelper.showToast(getApplicationContext(), "There was an error while verifying the Email ID, We are fixing it.");
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
            ToastHelper.showToast(getApplicationContext(), "There was an error while verifying the Email ID, We are fixing it.");
        }
    }

    // Send email change request
    private void sendEmailChangeRequest() {
        try {
            // The dialog is dismissed in both the response and the error listener, so it stays up
            // until the server answers or the request fails.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", Messages.PleaseWait);
            JSONObject emailJsonBody = new JSONObject();
            emailJsonBody.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            emailJsonBody.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            emailJsonBody.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            emailJsonBody.put(CylelixAppConstants.emailKey, newEmail);

            // The response listener hands the raw JSON to handleServerResponse; the error listener
            // shows a generic toast.
            JsonObjectRequest otpRequest = new JsonObjectRequest(1, CylelixAppConstants.generateEmailOtpUrl, emailJsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        Log.d("ChangeEMailID:", "response: " + response);
                        progressDialog.dismiss();
                        handleServerResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    ToastHelper.showDefaultToast(getApplicationContext());
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    map.put(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                    map.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return map;
                }
            };
            // Hands the request to the RequestQueueHolder queue, which sends it asynchronously;
            // this method returns at once.
            RequestQueueHolder.getQueue(this).add(otpRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        sendCodeView.setOnClickListener(ChangeEmailIDActivity.this);
        emailInput = (EditText) findViewById(R.id.et_mobile);
        actionBarTitleView = (TextView) findViewById(R.id.action_bar_title_2);
        backLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backLayout.setOnClickListener(ChangeEmailIDActivity.this);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 8 && s.toString().contains("@") && s.toString().contains(".")){
                    sendCodeView.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    sendCodeView.setTextColor(getResources().getColor(R.color.white));
                }
                else{
                    sendCodeView.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    sendCodeView.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        String userEmail = UserPrefs.getInstance().getEmail();
        // A stored value of the literal text "null" counts as no email, so the screen shows the
        // add title and leaves currentEmail empty.
        if(TextUtils.isEmpty(userEmail) || userEmail.equalsIgnoreCase("null")){
            actionBarTitleView.setText(getResources().getString(R.string.add_email_address));
        }
        else{
            actionBarTitleView.setText(getResources().getString(R.string.change_email_address));
            emailInput.setText(userEmail);
            currentEmail = userEmail;
        }
    }

    // Checks connectivity, then sends the email change request
    public void requestEmailChange() {
        // Offline, the alternate toast is shown and no request is made.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            sendEmailChangeRequest();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    // Handle the response after the email change request
    public void handleServerResponse(String response) {
        try {
            if (TextUtils.isEmpty(response) || response.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(getApplicationContext());
                return;
            }
            JSONObject resObj = new JSONObject(response);

            if (resObj.has("status")) {
                String status = resObj.getString("status");
                // Only an exact "success" opens the code screen. Any other status shows
                // the server's "message"; if that key is missing, getString throws and the catch
                // shows the default toast.
                if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                    Intent intent = new Intent(this, VerifyEmailOnChangeActivity.class);
                    intent.putExtra("KEY_EMAIL", pendingEmail);
                    startActivity(intent);
                } else {
                    ErrorMessageHelper.showErrorByCode(this, resObj.getString("message"));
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
        if(view ==sendCodeView){
            newEmail = emailInput.getText().toString();
            if(TextUtils.isEmpty(newEmail) || !newEmail.contains("@") || !newEmail.contains(".") || !(newEmail.length() > 8)){
                ToastHelper.showToast(getApplicationContext(), getString(R.string.enter_valid_email_id));
            }
            else {
                // pendingEmail holds the address from this click for the code screen,
                // even if the field is edited while the request is in flight.
                pendingEmail = newEmail;
                requestEmailChange();
            }
        }
        else if(view == backLayout){
            finish();
        }
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email_address);
        activeActivity = this;
        // Must run before bindViews, which reads the stored email from UserPrefs.
        UserPrefs.init(getApplicationContext());
        bindViews();
    }

    @Override
    protected void onDestroy() {
        if (activeActivity == this) {
            activeActivity = null;
        }
        super.onDestroy();
    }
}
