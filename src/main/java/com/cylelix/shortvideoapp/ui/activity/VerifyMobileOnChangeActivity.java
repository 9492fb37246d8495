/*
 * Confirms a changed phone number with an SMS code and then saves it on the server. onCreate reads
 * the number and country code from the launching intent and asks Firebase phone auth to send a
 * code at once. onCodeSent stores the verification id, and verifyOtp later pairs it with the six
 * typed digits. A successful Firebase sign-in calls submitMobileUpdate, whose background task
 * posts the new number. handleUpdateResponse then stores the number locally and returns RESULT_OK
 * only when the server answers with status "success". The fields mobile, countryCode and
 * verificationId are shared by all these steps.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.PinEntryEditText;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import com.google.android.gms.tasks.Task;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import unnamed.NetworkUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import unnamed.UserPrefs;

public class VerifyMobileOnChangeActivity extends LocaleActivity implements View.OnClickListener{

    private FirebaseAuth auth;

    private RelativeLayout backArrowLayout;

    private TextView skipView;
    private TextView verifyView;

    private PinEntryEditText otpInput;

    private TextView resendOtpView;

    /**
     * Local number from the intent; it goes to Firebase with countryCode in front and is posted to
     * the server as a separate field.
     */
    private String mobile;
    /**
     * Prefix for the number sent to Firebase; for example "+91" and "9876543210" become
     * "+919876543210". It is also shown in the prompt and posted on its own.
     */
    private String countryCode="";
    /**
     * Empty until onCodeSent fires, and verifyOtp refuses to build a credential while it is empty,
     * so tapping verify before a code has been sent only shows "Invalid OTP".
     */
    private String verificationId ="";
    /**
     * Holds the last code typed or auto-filled; onClick overwrites it from the input before
     * verifying.
     */
    private String enteredOtp;
    private TextView otpSentToView;



    /**
     * Both values are read only when KEY_MOBILE is present; otherwise mobile stays null and
     * countryCode keeps its empty default. This must run before sendOtp and initViews, which both
     * use these values.
     */
    private void readIntentExtras(){

        if(getIntent().hasExtra("KEY_MOBILE")){
            mobile = getIntent().getExtras().getString("KEY_MOBILE");
            countryCode = getIntent().getExtras().getString("KEY_COUNTRY_CODE");

        }


    }

    /**
     * Each call starts a fresh Firebase verification with a 60 second timeout, and the next
     * onCodeSent replaces verificationId, so only the latest code can match. It is used both at
     * creation and by the resend button.
     */
    private void sendOtp(String mobileNum){
        PhoneAuthOptions.Builder builder =PhoneAuthOptions.newBuilder(auth);
        builder.setPhoneNumber(countryCode+mobileNum);
        builder.setTimeout(60L, TimeUnit.SECONDS);
        builder.setActivity(this);
        builder.setCallbacks(verificationCallbacks);
        PhoneAuthProvider.verifyPhoneNumber(builder.build());

    }

    /**
     * Failures are only shown as a toast. An automatic verification does not sign in by itself: it
     * puts its code into otpInput, which enables verify through the text watcher, so the user
     * still taps verify. When the credential carries no SMS code, nothing happens.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationFailed(FirebaseException e) {
            Toast.makeText(VerifyMobileOnChangeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            String code = credential.getSmsCode();
            if (code != null) {
                enteredOtp = code;
                otpInput.setText(code);
            }
        }

        @Override
        public void onCodeSent(String verifId, PhoneAuthProvider.ForceResendingToken token) {
            // The id is kept for getCredential in verifyOtp, but the resend token is dropped, so a
            // resend starts a new verification instead of using the token.
            super.onCodeSent(verifId, token);
            verificationId = verifId;
        }
    };
    private void initViews(){

        TextView toolbarTitle = findViewById(R.id.action_bar_title_2);
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        skipView = findViewById(R.id.tv_skip_signup);
        skipView.setOnClickListener(this);
        skipView.setVisibility(View.GONE);

        verifyView = findViewById(R.id.tv_verify);
        verifyView.setOnClickListener(this);

        otpInput = findViewById(R.id.et_mobile);

        resendOtpView = findViewById(R.id.tv_resend_otp);
        resendOtpView.setOnClickListener(this);

        otpSentToView = findViewById(R.id.tv_otp_sent_to);
        // The second line shows the target number, for example "+91 - 9876543210".
        otpSentToView.setText(getResources().getString(R.string.enter_6_digit_otp)+" \n" + countryCode + " - " + mobile);


        //enable the verify button only once six digits are entered
        otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly six characters enable verify, and any other length disables it again, so
                // deleting one digit greys the button out.
                if(s.length()==6){

                    verifyView.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    verifyView.setTextColor(getResources().getColor(R.color.white));
                    verifyView.setEnabled(true);

                }else {
                    verifyView.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    verifyView.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                    verifyView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    /**
     * On success, the phone number Firebase now holds for the current user is cached, and only
     * then is the server update sent. On failure, a wrong code gets "Invalid code entered..." and
     * any other error gets a generic message; no server call is made in either case.
     */
    private void signInWithCredential(PhoneAuthCredential credential){
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if(task.isSuccessful()){

                    String phoneNumber = auth.getCurrentUser().getPhoneNumber();
                    if(!TextUtils.isEmpty(phoneNumber)){
                        UserPrefs.getInstance().setVerifiedPhoneNumber(phoneNumber);
                    }

                    submitMobileUpdate();


                }
                else {
                    String message = "Something is wrong, we will fix it soon...";
                    if(task.getException() instanceof FirebaseAuthInvalidCredentialsException){
                        message = "Invalid code entered...";
                    }
                    try {
                        ToastHelper.showToast(getApplicationContext(),message);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Builds a credential from the stored verification id and the typed code, where an empty id
     * means no code has been sent yet. Any exception while building or starting the sign-in ends
     * in a generic retry toast.
     */
    private void verifyOtp(String number){
        try {
            if(verificationId.length()>0){
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, number);
                signInWithCredential(credential);

            }
            else {
                ToastHelper.showToast(getApplicationContext(),"Invalid OTP");
            }
        }catch (Exception e){
            e.printStackTrace();
            ToastHelper.showToast(getApplicationContext(),"There was an error in verifying the mobile number, please try again later.");
        }

    }

    /**
     * Connectivity is checked first so the task never starts offline, and the update URL is passed
     * as the task's only argument.
     */
    public void submitMobileUpdate(){
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
            MobileUpdateTask mobileUpdateTask = new MobileUpdateTask();
            mobileUpdateTask.execute(new String[]{CylelixAppConstants.updateUserMobileUrl});
        }else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Shows a blocking progress dialog, posts the update off the main thread, and hands the raw
     * body back to handleUpdateResponse in onPostExecute.
     */
    private class MobileUpdateTask extends AsyncTask<String,String,String>{

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            try {

                HttpPost httpPost = new HttpPost(strings[0]);
                JSONObject jsonObject = new JSONObject();

                // The body carries the session identity (user id, device id, access token)
                // together with the new number and country code as separate fields.
                jsonObject.put(CylelixAppConstants.userIdKey,UserPrefs.getInstance().getUserId());
                jsonObject.put(CylelixAppConstants.deviceIdKey,DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(CylelixAppConstants.userAccessTokenKey,UserPrefs.getInstance().getAccessToken());
                jsonObject.put(CylelixAppConstants.mobileKey,mobile);

                jsonObject.put(CylelixAppConstants.telCodeKey,countryCode);



                StringEntity stringEntity = new StringEntity(jsonObject.toString(),"UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getHeaderValue());

                stringEntity.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(CylelixAppConstants.methodKey,CylelixAppConstants.postMethod);
                HttpClient httpClient = HttpUtils.createClient(getApplicationContext(),strings[0]);
                HttpEntity httpEntity;

                // The request goes through the Firebase performance wrapper so it is timed. The
                // body is read fully and the stream is closed before the text is returned.
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient,httpPost);
                httpEntity = httpResponse.getEntity();
                String response;

                if(httpEntity!=null){

                    InputStream inputStream = httpEntity.getContent();
                    response = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return response;
                }

            }catch (Exception e){
                e.printStackTrace();
            }


            // Reached when there is no entity or anything throws; handleUpdateResponse treats this
            // null as a failure.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(VerifyMobileOnChangeActivity.this,"", Messages.PleaseWait);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {

                // The dialog is dismissed before parsing and again in the catch, so it is closed
                // whether or not handling throws.
                progressDialog.dismiss();
                handleUpdateResponse(response);
            }catch (Exception e){
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }
    }

    /**
     * Success requires a status exactly equal to "success", case-sensitive, so "Success" or
     * "failed" both take the error path, which passes the message field to ErrorMessageHelper. A
     * missing status, an empty or "null" body, bad JSON or a missing message all end in the
     * default toast.
     */
    public void handleUpdateResponse(String response){

        try {
            if(!TextUtils.isEmpty(response)&&!response.equalsIgnoreCase("null")){

                JSONObject responseObject = new JSONObject(response);

                if(responseObject.has("status")){
                    String statusVal = responseObject.getString("status");
                    if(TextUtils.isEmpty(statusVal)||statusVal.equalsIgnoreCase("null")||!statusVal.equals("success")){
                        String messageKey = responseObject.getString("message");
                        ErrorMessageHelper.showErrorByCode(VerifyMobileOnChangeActivity.this,messageKey);
                    }else {
                        // The new number is saved locally only here, after both Firebase and the
                        // server have accepted it. RESULT_OK tells the caller the change went
                        // through.
                        UserPrefs.getInstance().setMobile(mobile);
                        UserPrefs.getInstance().setCountryCode(countryCode);

                        ToastHelper.showToast(VerifyMobileOnChangeActivity.this,"Mobile updated successfully!");

                        setResult(RESULT_OK,new Intent());
                        finish();
                    }

                }else {
                    ToastHelper.showDefaultToast(getApplicationContext());

                }
            }else {
                ToastHelper.showDefaultToast(getApplicationContext());

            }

        }catch (Exception e){
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());

        }
    }

    @Override
    public void onBackPressed() {
        // Sets result code 44 and slides the screen out to the right.
        setResult(44,new Intent());
        super.onBackPressed();
        finish();

        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onClick(View view) {

        if(view == verifyView){
            enteredOtp = otpInput.getText().toString();
            // The length is checked again here, so only a six-character code reaches verifyOtp.
            if(enteredOtp.length()==6){
                verifyOtp(enteredOtp);

            }
            else {
                //prompt to enter OTP
                ToastHelper.showToast(getApplicationContext(),"Enter 6 digit OTP to verify");
            }

        }
        else if(view == resendOtpView){
            // The old verification id stays in place until the next onCodeSent replaces it.
            sendOtp(mobile);
        }
        else if(view == backArrowLayout){
            // The back arrow finishes without setResult, so the caller gets the default canceled
            // result rather than 44.
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_otp_verification);

        // UserPrefs must be initialised before the sign-in and update steps read it.
        UserPrefs.init(getApplicationContext());
        auth = FirebaseAuth.getInstance();

        readIntentExtras();
        sendOtp(mobile);//send otp upon creation of activity

        // Views are set up after the send request and read mobile and countryCode for the prompt.
        initViews();
    }
}
