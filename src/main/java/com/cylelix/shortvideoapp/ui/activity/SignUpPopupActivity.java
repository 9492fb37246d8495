package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.TermsLinkHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import com.google.android.gms.tasks.Task;
import unnamed.Messages;
import unnamed.NetworkUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import unnamed.UserPrefs;

public class SignUpPopupActivity extends LocaleActivity {

    private static final int RC_SIGN_IN = 100;
    private String loginType = "";
    private String source = "";
    private String email;
    private String fullName;
    CallbackManager callbackManager;
    LoginButton facebookLoginButton;
    private GoogleSignInClient googleSignInClient;

    private String fcmToken = "";
    private FirebaseAuth firebaseAuth;
    private String firebaseUid = "";
    private FirebaseUser currentUser;

    private void initFacebookLogin() {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
        facebookLoginButton.setPermissions(Arrays.asList(
                "email", "public_profile"));

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                ToastHelper.showToast(getApplicationContext(), "Facebook login has been canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                ToastHelper.showToast(getApplicationContext(), "There was an error while login to facebook, Please try again " + exception.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_signup);

        UserPrefs.init(SignUpPopupActivity.this);

        if (getIntent().hasExtra("KEY_SOURCE")) {
            source = getIntent().getExtras().getString("KEY_SOURCE");
        }

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            initFacebookLogin();
        }

        initFirebase();

        TextView termsText = findViewById(R.id.tv_terms_and_privacy);
        TermsLinkHelper.setupTermsText(this, termsText, Messages.ContinuePrompt + " ", Messages.PrivacyPolicy + " ", Messages.TermsOfUse + " ");

        ImageView closeDialogImageView = findViewById(R.id.iv_close_comment_dialog);
        closeDialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout signUpWithGoogle = findViewById(R.id.layout_sign_up_with_google);
        signUpWithGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    EventLogger.logLoginClick(SignUpPopupActivity.this, AppConstants.googleLoginLabel, source);
                    startGoogleSignIn();
                } else {
                    ToastHelper.showNoInternetToast(getApplicationContext());
                }
            }
        });

        LinearLayout signUpWithEmail = findViewById(R.id.layout_sign_up_with_email);
        signUpWithEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent signUpWithEmail = new Intent(SignUpPopupActivity.this, SignUpWithEmailIDActivity.class);
                signUpWithEmail.putExtra("KEY_NAV_FROM_SIGNUP", "from_not_loggedin");
                signUpWithEmail.putExtra("KEY_SOURCE", source);
                startActivity(signUpWithEmail);
            }
        });

        LinearLayout signUpWithFacebook = findViewById(R.id.layout_sign_up_with_facebook);
        signUpWithFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        EventLogger.logLoginClick(SignUpPopupActivity.this, AppConstants.facebookLoginLabel, source);

                        initFacebookLogin();

                        boolean isLoggedOut = AccessToken.getCurrentAccessToken() == null;
                        if (isLoggedOut) {
                            facebookLoginButton.performClick();
                        } else {
                            facebookLoginButton.setReadPermissions("email", "public_profile", "user_friends");
                            handleFacebookToken(AccessToken.getCurrentAccessToken());
                        }
                    } else {
                        ToastHelper.showNoInternetToast(getApplicationContext());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastHelper.showErrorToast(getApplicationContext());
                }
            }
        });

        LinearLayout layoutSignUpMobile = findViewById(R.id.layout_sign_up_with_mobile);
        layoutSignUpMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent signUpWithMobileIntent = new Intent(SignUpPopupActivity.this, NLMobileSignupActivity.class);
                signUpWithMobileIntent.putExtra("NAV_FROM", "signup");
                signUpWithMobileIntent.putExtra("KEY_SOURCE", source);
                startActivity(signUpWithMobileIntent);
            }
        });

        LinearLayout layoutAlreadyHaveAnAccount = findViewById(R.id.layout_already_have_an_account);
        layoutAlreadyHaveAnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent loginIntent = new Intent(SignUpPopupActivity.this, LoginActivity.class);
                loginIntent.putExtra("KEY_SOURCE", source);
                startActivity(loginIntent);
            }
        });
    }

    private void initFirebase() {

        try {
            firebaseAuth = FirebaseAuth.getInstance();

            FirebaseApp.initializeApp(getApplicationContext());
            FirebaseInstallations.getInstance().getToken(true)
                    .addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }

                            fcmToken = task.getResult().getToken();
                            String rawToken = fcmToken.replace("InstanceID Token: ", "");

                            if (task.isSuccessful()) {
                                currentUser = firebaseAuth.getCurrentUser();
                                if (currentUser != null) {
                                    firebaseUid = currentUser.getUid();
                                    if (!TextUtils.isEmpty(firebaseUid))
                                        UserPrefs.getInstance().setFirebaseUid(firebaseUid);
                                }
                            }

                            if (!TextUtils.isEmpty(rawToken) && !rawToken.equals("")) {
                                UserPrefs.init(getApplicationContext());
                                UserPrefs.getInstance().setFcmToken(rawToken);
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleFacebookToken(AccessToken accessToken) {

        // Get Facebook user info
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        try {
                            String firstName = json.getString("first_name");
                            String surName = json.getString("last_name");
                            String email = json.getString("email");
                            String id = json.getString("id");

                            loginType = "facebook";
                            SignUpPopupActivity.this.email = email;
                            fullName = firstName + " " + surName;
                            sendSignUpRequest();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,email,id");
        request.setParameters(parameters);
        request.executeAsync();

        // Detach the login callback from the button
        facebookLoginButton.unregisterCallback(callbackManager);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
    }

    // Google Login
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            email = acct.getEmail();
            fullName = acct.getDisplayName();

            if (!TextUtils.isEmpty(email) && email != null && !email.equals("null")) {
                loginType = "Google";
                sendSignUpRequest();
            } else {
                ToastHelper.showToast(getApplicationContext(), "Sorry, there was an error, please try again");
            }

        } catch (ApiException e) {
            e.printStackTrace();
            Log.w("SignUpPopupActivity", "signInResult:failed code=" + e.getStatusCode());
            if (e.getStatusCode() != 12501) {
                ToastHelper.showToast(getApplicationContext(), "Sorry, there was an error, please try again. " + e.getMessage());
            }
        }
    }

    private void startGoogleSignIn() {
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.D);
        gsoBuilder.requestEmail();
        GoogleSignInOptions gso = gsoBuilder.build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        launchGoogleSignInIntent();
    }

    private void launchGoogleSignInIntent() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void handleLoginResponse(String respString) {

        Context context = getApplicationContext();
        try {
            if (!TextUtils.isEmpty(respString) && !respString.equalsIgnoreCase(null)) {
                JSONObject responseObject = new JSONObject(respString);
                if (responseObject.has("status")) {
                    String respStatus = responseObject.getString("status");
                    if (!TextUtils.isEmpty(respStatus)
                            && respStatus.equals("success")
                            && !respStatus.equals("null")) {
                        JSONObject payloadObject = responseObject.getJSONObject("data");
                        String accessToken = responseObject.getString("access_token");

                        if (!TextUtils.isEmpty(accessToken) && !accessToken.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setAccessToken(accessToken);
                        }

                        if (payloadObject.has("user_id") && payloadObject.optString("user_id") != null) {
                            String userId = payloadObject.getString("user_id");
                            if (!TextUtils.isEmpty(userId) && !userId.equalsIgnoreCase("null")) {
                                if (loginType.equalsIgnoreCase("facebook")) {
                                    EventLogger.logLoginSuccess(getApplicationContext(), AppConstants.facebookLoginLabel, userId, source, true);
                                } else {
                                    EventLogger.logLoginSuccess(getApplicationContext(), AppConstants.googleLoginLabel, userId, source, true);
                                }

                                UserPrefs.getInstance().setUserId(userId);

                                UserPrefs.getInstance().setLoggedIn(true);
                            }
                        }

                        if (payloadObject != null && !TextUtils.isEmpty(payloadObject.toString())) {

                            if (StageNavigator.routeFromResponse(payloadObject.toString(), SignUpPopupActivity.this)) {
                                return;
                            }
                        }
                    } else {
                        AlertDialogHelper.showAlert(this, responseObject.getString("message"));
                        return;
                    }
                }
            }
            ToastHelper.showErrorToast(context);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showErrorToast(context);
        }
    }

    public void sendSignUpRequest() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            SignUpTask signUpTask = new SignUpTask();
            signUpTask.execute(AppConstants.socialSignupUrl);
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // facebook callback
            if (callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // google login callback
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    private class SignUpTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... args) {

            String result = null;
            try {
                HttpPost httppost = new HttpPost(args[0]);
                StringEntity entity = null;

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(AppConstants.emailKey, email);

                jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));

                jsonObject.put(AppConstants.appVersionKey, DeviceUtils.getAppVersion(getApplicationContext()));
                jsonObject.put(AppConstants.platformKey, AppConstants.platformAndroid);

                jsonObject.put(AppConstants.firebaseTokenKey, fcmToken);
                jsonObject.put(AppConstants.firebaseUidKey, firebaseUid);
                jsonObject.put(AppConstants.appLangCodeKey, DeviceUtils.getLanguageCode());
                jsonObject.put(AppConstants.fullNameKey, fullName);

                jsonObject.put(AppConstants.socialLoginTypeKey, loginType.equalsIgnoreCase("facebook") ? AppConstants.facebookLabel : AppConstants.googleLabel);
                jsonObject.put(AppConstants.advertiserIdKey, UserPrefs.getInstance().getAdvertiserId());

                entity = new StringEntity(jsonObject.toString(), "UTF-8");
                httppost.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                entity.setContentType(AppConstants.jsonContentType);

                httppost.setEntity(entity);
                httppost.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                org.apache.http.HttpResponse regularHttpResponse = FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), args[0]), httppost);
                HttpEntity resEntityDeleteMsgz = regularHttpResponse.getEntity();

                if (resEntityDeleteMsgz != null) {
                    InputStream is = resEntityDeleteMsgz.getContent();
                    result = HttpUtils.readStream(is);
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                handleLoginResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showErrorToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(SignUpPopupActivity.this, "", Messages.PleaseWait);
        }
    }
}
