/*
 * Bottom-sheet sign-up dialog offering Google, Facebook, email, mobile and existing-account entry
 * points. onCreateView sets up the Facebook and Google clients, starts fetching a Firebase
 * installation token, and expands the sheet after its first layout. Both social paths end by
 * filling email, name and loginType and calling startSocialLogin. That method posts those fields,
 * together with device and token data, to the social sign-up URL on an AsyncTask. The reply is
 * parsed to store the access token and user id, and navigation is handed to StageNavigator. The
 * email, mobile and login choices only start their own activities.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.ui.activity.LoginActivity;
import com.cylelix.shortvideoapp.ui.activity.NLMobileSignupActivity;
import com.cylelix.shortvideoapp.ui.activity.SignUpWithEmailIDActivity;
import com.cylelix.shortvideoapp.ui.activity.StageNavigator;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.ScreenUtils;
import com.cylelix.shortvideoapp.utils.TermsLinkHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    BottomSheetDialog bottomSheetDialog;
    /**
     * Static, so the value is shared by every instance. It is set to the full screen height, which
     * the layout listener applies as the sheet's peek height.
     */
    private static int peekHeight = 0;
    LoginButton facebookLoginButton;
    CallbackManager callbackManager;
    /**
     * Holds "facebook" or "Google" after a social login succeeds. SocialLoginTask maps anything
     * other than "facebook" (ignoring case) to the Google label.
     */
    private String loginType = "";
    private String email;
    private String name;
    private GoogleSignInClient googleSignInClient;
    /**
     * Filled asynchronously by registerFirebaseToken. It stays empty if that request fails or has
     * not completed when the login request is built.
     */
    private String fcmToken = "";
    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;
    /**
     * Filled from the currently signed-in Firebase user under the same conditions as fcmToken.
     */
    private String firebaseUid = "";

    private void setupFacebookLogin(View view) {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        // The LoginButton only delivers its callback after onActivityResult forwards the result to
        // this CallbackManager.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = view.findViewById(R.id.login_button);
        facebookLoginButton.setPermissions(Arrays.asList("email", "public_profile"));
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login carries only the token; the profile fields come from a
                // separate Graph request.
                handleFacebookToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                ToastHelper.showToast(getActivity(), "Facebook login has been canceled");
            }

            @Override
            public void onError(FacebookException error) {
                ToastHelper.showToast(getActivity(), "There was an error while login to facebook, Please try again");
            }
        });
    }


    private void initPeekHeight() {
        // The full screen height is read before layout so that onGlobalLayout can use it.
        peekHeight = ScreenUtils.getScreenHeight(getActivity());
        ScreenUtils.getScreenWidth(getActivity());
    }

    private void registerFirebaseToken() {
        try {
            this.firebaseAuth = FirebaseAuth.getInstance();
            FirebaseApp.initializeApp(getActivity());
            // Requests a fresh installation token (forceRefresh is true); the listener runs later,
            // when the request completes.
            FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                    // A failed request leaves fcmToken and firebaseUid at their previous values.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    String token = task.getResult().getToken();
                    fcmToken = token;
                    // Strips that literal prefix, if present, before storing the token.
                    String cleanToken = token.replace("InstanceID Token: ", "");
                    if (task.isSuccessful()) {
                        // If a Firebase user is already signed in, its non-empty uid is kept here
                        // and also written to UserPrefs.
                        firebaseUser = firebaseAuth.getCurrentUser();
                        if (firebaseUser != null) {
                            firebaseUid = firebaseUser.getUid();
                            if ( !TextUtils.isEmpty(firebaseUid)) {
                                UserPrefs.getInstance().setFirebaseUid(firebaseUid);
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(cleanToken) && !cleanToken.equals("")) {
                        // UserPrefs is initialised with the activity before the token is written.
                        UserPrefs.init(getActivity());
                        UserPrefs.getInstance().setFcmToken(cleanToken);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void handleFacebookToken(AccessToken token) {

        GraphRequest request;
        // Sends a Graph "me" request; the fields it asks for are set in the Bundle below.
        request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // getString throws JSONException when a field is absent, for example when no
                    // email is returned. startSocialLogin is then not reached.
                    String firstName = object.getString("first_name");
                    String lastName = object.getString("last_name");
                    String mail = object.getString("email");
                    // The value is discarded, but the call still throws when id is absent.
                    object.getString("id");
                    loginType = "facebook";
                    email = mail;
                    name = firstName + " " + lastName;
                    startSocialLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,email,id");
        request.setParameters(parameters);
        // The request runs asynchronously, so the callback above fills the fields after this
        // method returns.
        request.executeAsync();
        // The button callback is detached and automatic app-event logging is switched off once the
        // profile request has been queued.
        facebookLoginButton.unregisterCallback(callbackManager);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
    }

    private void setupGoogleSignIn() {
        UserPrefs.init(getActivity());
        // Uses default sign-in plus the email scope, because the backend request is keyed by
        // email.
        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        options.requestEmail();
        GoogleSignInOptions gso = options.build();
        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 100 is the value onActivityResult matches to route the result to
        // handleGoogleSignInResult.
        startActivityForResult(signInIntent, 100);
    }


    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult(ApiException.class) rethrows a sign-in failure as ApiException, which is
            // handled below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            email = account.getEmail();
            name = account.getDisplayName();
            // An empty, null or literal "null" email stops the flow with a toast, and no request
            // is sent.
            if (TextUtils.isEmpty(email) || email == null || email.equals("null")) {
                ToastHelper.showToast(getActivity(), "Sorry, there was an error, please try again");
            } else {
                loginType = "Google";
                startSocialLogin();
            }
        } catch (ApiException e) {
            e.printStackTrace();
            Log.w("ProfileActivity", "signInResult:failed code=" + e.getStatusCode());
            ToastHelper.showToast(getActivity(), "Sorry, there was an error, please try again");
        }
    }

    /**
     * Expects a top-level status, message and access_token, plus a data object containing user_id.
     * Any other shape ends in an error toast, and exceptions land in the catch block, which shows
     * the default toast.
     */
    public void handleSocialLoginResponse(String responseStr) {
        try {
            if (!TextUtils.isEmpty(responseStr) && !responseStr.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(responseStr);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    // Any status other than "success" shows the server's message through
                    // ErrorMessageHelper.
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        // getJSONObject and getString throw if data or access_token is missing,
                        // which leads to the default toast.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String token = jsonObject.getString("access_token");
                        if (!TextUtils.isEmpty(token) && !token.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setAccessToken(token);
                        }


                        // The logged-in flag is set only when user_id is non-empty and not "null".
                        if (dataObject.has("user_id") && dataObject.optString("user_id") != null) {
                            String userId = dataObject.getString("user_id");
                            if (!TextUtils.isEmpty(userId) && !userId.equalsIgnoreCase("null")) {
                                UserPrefs.getInstance().setUserId(userId);
                                UserPrefs.getInstance().setLoggedIn(true);
                            }
                        }
                        if (dataObject == null || TextUtils.isEmpty(dataObject.toString())) {
                            ToastHelper.showDefaultToast(getActivity());
                        }else if(StageNavigator.routeFromResponse(dataObject.toString(),getActivity())){
                            // the navigator has taken over
                        }else{
                            ToastHelper.showDefaultToast(getActivity());
                        }
                    } else {
                        ErrorMessageHelper.showErrorByCode(getActivity(), jsonObject.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(getActivity());
                }
            } else {
                ToastHelper.showDefaultToast(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getActivity());
        }
    }


    public void startSocialLogin() {
        // When offline, the alternate toast is shown and nothing is sent.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The URL reaches doInBackground as strings[0].
            new SocialLoginTask().execute(AppConstants.socialSignupUrl);
        } else {
            ToastHelper.showAltToast(getActivity());
        }
    }

    /**
     * Runs the network request off the main thread. onPreExecute shows a progress dialog, and
     * onPostExecute dismisses it before passing the body to handleSocialLoginResponse.
     */
    private class SocialLoginTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            HttpPost httpPost = null;
            String res;
            try {
                httpPost = new HttpPost(strings[0]);
                JSONObject jsonObject = new JSONObject();
                // The body reads the fields set by the login callbacks and registerFirebaseToken
                // at the moment the task runs.
                jsonObject.put(AppConstants.emailKey, email);
                jsonObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getActivity()));
                jsonObject.put(AppConstants.appVersionKey, DeviceUtils.getAppVersion(getActivity()));
                jsonObject.put(AppConstants.platformKey, AppConstants.platformAndroid);
                jsonObject.put(AppConstants.firebaseTokenKey, fcmToken);
                jsonObject.put(AppConstants.firebaseUidKey,firebaseUid);
                jsonObject.put(AppConstants.appLangCodeKey,DeviceUtils.getLanguageCode());
                jsonObject.put(AppConstants.fullNameKey, name);
                String loginTypeValue;
                if (loginType.equalsIgnoreCase("facebook")) {
                    loginTypeValue = AppConstants.facebookLabel;
                } else {
                    loginTypeValue = AppConstants.googleLabel;
                }
                jsonObject.put(AppConstants.socialLoginTypeKey, loginTypeValue);
                jsonObject.put(AppConstants.advertiserIdKey, UserPrefs.getInstance().getAdvertiserId());
                // Sends a UTF-8 body with the JSON content type and the authorization header from
                // HeaderUtils.
                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                stringEntity.setContentType(AppConstants.jsonContentType);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.methodKey, AppConstants.postMethod);
                final HttpClient httpClient = HttpUtils.createHttpClient(getActivity(), strings[0]);
                // Runs through FirebasePerfHttpClient, so Firebase Performance records the call.
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, httpPost);
                final HttpEntity httpentity = httpResponse.getEntity();
                // The body is read fully into a string. A missing entity or any exception yields
                // null, which handleSocialLoginResponse answers with the default toast.
                if (httpentity != null) {
                    final InputStream inputStream = httpentity.getContent();
                    res = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return res;
                }
                res = null;
            } catch (Exception e) {
                e.printStackTrace();
                res = null;
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed first, and any exception while handling the reply shows
                // the default toast.
                progressDialog.dismiss();
                handleSocialLoginResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showDefaultToast(getActivity());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "", Messages.PleaseWait);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result is forwarded to the Facebook CallbackManager first; request code 100 is
            // then routed to the Google handler.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestCode == 100) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    @Override
    public void onClick(View v) {
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, because the dialog supplies the container.
        View rootView = inflater.inflate(R.layout.dialog_signup,null);
        setupFacebookLogin(rootView);
        // Must run before the layout listener below reads peekHeight.
        initPeekHeight();
        setupGoogleSignIn();
        registerFirebaseToken();
        // Runs once after the first layout. The listener removes itself, finds the dialog's
        // design_bottom_sheet frame, sets the peek height with animation and expands the sheet.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before Jelly Bean only the older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                bottomSheetDialog = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setPeekHeight(peekHeight, true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // Keeps the soft keyboard hidden while the sheet is shown.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        TextView tv = (TextView) rootView.findViewById(R.id.tv_terms_and_privacy);
        // Each label gets a trailing space before TermsLinkHelper builds the linked text.
        TermsLinkHelper.setTermsLinks(getActivity(), tv, Messages.ContinuePrompt + " ", Messages.PrivacyPolicy + " ", Messages.TermsOfUse + " ");
        ImageView ivClose = (ImageView) rootView.findViewById(R.id.iv_close_comment_dialog);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });

        LinearLayout signUpGoogle = (LinearLayout) rootView.findViewById(R.id.layout_sign_up_with_google);
        signUpGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });

        LinearLayout emailId = (LinearLayout) rootView.findViewById(R.id.layout_sign_up_with_email);
        emailId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SignUpWithEmailIDActivity.class);
                intent.putExtra("KEY_NAV_FROM_SIGNUP","from_not_loggedin");
                startActivity(intent);
            }
        });

        LinearLayout facebook = (LinearLayout) rootView.findViewById(R.id.layout_sign_up_with_facebook);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no current token, the LoginButton runs the full login. With an existing
                // token, the profile request is sent straight away using that token.
                boolean isLoggedOutFB = AccessToken.getCurrentAccessToken() == null;
                if(isLoggedOutFB) {
                    facebookLoginButton.performClick();
                }else{
                    facebookLoginButton.setReadPermissions("email", "public_profile", "user_friends");
                    handleFacebookToken(AccessToken.getCurrentAccessToken());
                }
            }
        });

        LinearLayout mobileNumber = (LinearLayout) rootView.findViewById(R.id.layout_sign_up_with_mobile);
        mobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NLMobileSignupActivity.class);
                intent.putExtra("NAV_FROM", "signup");
                startActivity(intent);
            }
        });

        LinearLayout loginLayout = (LinearLayout) rootView.findViewById(R.id.layout_already_have_an_account);
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
            }
        });
        return rootView;
    }

}
