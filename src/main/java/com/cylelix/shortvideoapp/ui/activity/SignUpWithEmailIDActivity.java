/*
 * Collects an email and password for sign-up, posts them to the app's backend, and uses Firebase
 * email-link sign-in to confirm the address. Pressing Next sends the credentials with the verified
 * flag false. If the backend answers that the email is not verified, a sign-in link is mailed, the
 * email and password are parked in UserPrefs, and a 30-second resend countdown starts. When the
 * activity is reopened with the link in the KEYDeeplink extra, onCreate signs in with that link,
 * reloads the parked credentials and posts the sign-up again with the flag true. A verified reply
 * stores the access token and user id, hands the data object to StageNavigator to pick the next
 * screen, and creates the matching Firebase account, while the email, password and fromEmailLink
 * fields and the one progressDialog are shared by all these asynchronous paths.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.DrawableTouchListener;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.TermsLinkHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import unnamed.HeaderUtils;
import com.android.volley.toolbox.HttpHeaderParser;
import unnamed.CylelixAppConstants;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.Messages;
import com.android.volley.NetworkResponse;
import unnamed.NetworkUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import unnamed.RequestQueueHolder;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.google.android.gms.tasks.Task;
import unnamed.UserPrefs;
import com.android.volley.VolleyError;

/**
 * Acts as its own click listener: onClick tells the Next, skip, already-have-an-account and back
 * views apart by comparing references.
 */
public class SignUpWithEmailIDActivity extends LocaleActivity implements View.OnClickListener {

    private TextView nextButton;
    private EditText mobileEditText;
    private TextView skipSignupText;
    /**
     * Current email and password for every request; rewritten by each text watcher, by onClick and
     * by the deep-link path from UserPrefs, so whichever wrote last is what sendEmailSignUpRequest
     * posts.
     */
    private String email;
    private String password;
    private LinearLayout alreadyHaveAccountLayout;
    private LinearLayout notReceivedHintLayout;
    /**
     * Entry source from the KEY_SOURCE extra, passed to the EventLogger sign-up events; stays
     * empty when the extra is absent.
     */
    private String source = "";
    private TextView resendEmailInText;
    /**
     * One dialog slot shared by the link sign-in, the backend sign-up and the verification mail;
     * each show replaces the reference, so a later dismiss reaches only the most recent dialog.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private TextView usernameNote;
    /**
     * Value of the KEY_NAV_FROM_SIGNUP extra; when it equals from_not_loggedin, ignoring case,
     * initViews hides the skip and already-have-an-account options.
     */
    private String navigationSource = "";
    /**
     * Whether the password is currently shown as plain text; flipped by touches on the eye icon of
     * the password field.
     */
    private boolean passwordVisible = false;
    private FirebaseAuth firebaseAuth;

    private static final Pattern emailPattern = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE
    );
    /**
     * Sent to the backend as the email-verified flag: set true only after a successful link
     * sign-in in onCreate, and reset to false on every valid Next press.
     */
    private boolean fromEmailLink = false;
    private String logTag = "Signupwith email screen";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_with_email);
        // UserPrefs must be initialized here because the deep-link path below reads the parked
        // email and password from it.
        UserPrefs.initialize(getApplicationContext());
        if (getIntent().hasExtra("KEY_SOURCE")) {
            source = getIntent().getExtras().getString("KEY_SOURCE");
        }

        firebaseAuth = FirebaseAuth.getInstance();

        // Opened from the verification link: sign in with it and finish the sign-up
        if (getIntent().hasExtra("KEYDeeplink")) {
            String deepLink = getIntent().getExtras().getString("KEYDeeplink");
            // An empty link skips sign-in entirely and the screen opens as a fresh sign-up form.
            if (!TextUtils.isEmpty(deepLink)) {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                // Only a string Firebase recognises as an email sign-in link starts the sign-in;
                // any other link is ignored and the form opens normally.
                if (auth.isSignInWithEmailLink(deepLink)) {

                    progressDialog = ProgressDialog.show(this, "", Messages.PleaseWait);
                    // Signs in with the email parked by sendVerificationEmail on an earlier run,
                    // which has to be the address the link went to. The task callbacks run after
                    // onCreate has returned, so initViews has already bound the views that later
                    // steps touch.
                    auth.signInWithEmailLink(UserPrefs.getInstance().getTempEmail(), deepLink)
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    // A new activity instance starts with empty fields, so both
                                    // credentials are reloaded from UserPrefs. fromEmailLink is
                                    // set before the call so that the repeated backend sign-up
                                    // reports the email as verified.
                                    if (task.isSuccessful()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        AuthResult authResult = task.getResult();
                                        email = UserPrefs.getInstance().getTempEmail();
                                        password = UserPrefs.getInstance().getTempPassword();
                                        fromEmailLink = true;
                                        signUpWithEmail();
                                    } else {
                                        // A failed task is only logged here; the message the user
                                        // sees comes from the failure listener below.
                                        Log.e(logTag, "Error signing in with email link", task.getException());
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Each of the three listeners dismisses the dialog, because which of
                            // them fires depends on the outcome.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                            // The parked credentials are restored while fromEmailLink stays false,
                            // and Firebase's own error text is shown as it is.
                            email = UserPrefs.getInstance().getTempEmail();
                            password = UserPrefs.getInstance().getTempPassword();
                            AlertDialogHelper.showMessageDialog(SignUpWithEmailIDActivity.this, e.getMessage());

                        }
                    }).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }

        // Read after the deep-link block but before initViews, which depends on it to decide which
        // options are visible.
        if (getIntent().hasExtra("KEY_NAV_FROM_SIGNUP")) {
            navigationSource = getIntent().getExtras().getString("KEY_NAV_FROM_SIGNUP");
        } else {
            navigationSource = "";
        }
        initViews();
    }

    /**
     * Binds every view, applies visibility for the navigation source, and attaches watchers that
     * style the Next button active once the email and password look plausible. All three watchers
     * apply the same rule, so the button follows whichever field changed last.
     */
    private void initViews() {
        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        mobileEditText = (EditText) findViewById(R.id.et_mobile);
        skipSignupText = (TextView) findViewById(R.id.tv_skip_signup);
        skipSignupText.setOnClickListener(this);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.signup));
        usernameEditText = (EditText) findViewById(R.id.et_username);
        passwordEditText = (EditText) findViewById(R.id.et_create_password);
        usernameNote = (TextView) findViewById(R.id.tv_username_note);
        usernameNote.setText(getString(R.string.username_note));
        usernameNote.setTextColor(getColor(R.color.btn_txt_color_grey));
        alreadyHaveAccountLayout = (LinearLayout) findViewById(R.id.layout_already_have_an_account);
        alreadyHaveAccountLayout.setOnClickListener(this);
        if (!TextUtils.isEmpty(navigationSource) && navigationSource.equalsIgnoreCase("from_not_loggedin")) {
            skipSignupText.setVisibility(View.GONE);
            alreadyHaveAccountLayout.setVisibility(View.GONE);
        } else {
            skipSignupText.setVisibility(View.VISIBLE);
            alreadyHaveAccountLayout.setVisibility(View.VISIBLE);
        }
        resendEmailInText = (TextView) findViewById(R.id.tv_resend_email_in);
        notReceivedHintLayout = (LinearLayout) findViewById(R.id.layout_not_recieved_hint);
        // The not-received hint stays hidden until startResendCountdown shows it after a link has
        // been mailed.
        notReceivedHintLayout.setVisibility(View.GONE);
        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        TextView termsAndPrivacyTextView = findViewById(R.id.tv_terms_and_privacy);
        TermsLinkHelper.setTermsLinks(this,
                termsAndPrivacyTextView,
                Messages.ContinuePrompt + " ",
                Messages.PrivacyPolicy + " ",
                Messages.TermsOfUse + " "
        );

        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email = mobileEditText.getText().toString();
                password = passwordEditText.getText().toString();
                if (s.length() > 2 && s.toString().contains("@") && s.toString().contains(".")
                        && !TextUtils.isEmpty(password) && password.length() >= 6) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    nextButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The username takes no part in the Next rule; the rule is re-evaluated here only
                // so the button style stays in step with the other two fields.
                email = mobileEditText.getText().toString();
                password = passwordEditText.getText().toString();
                if (email.length() > 2 && email.contains("@") && email.contains(".")
                        && !TextUtils.isEmpty(password) && password.length() >= 6) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    nextButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
                // From 8 characters on, each keystroke shows the checking note and fires a
                // separate availability request. At 7 characters or fewer the default note comes
                // back and the server is not contacted.
                if (s.length() >= 8) {
                    usernameNote.setText(getString(R.string.checking));
                    usernameNote.setTextColor(getColor(R.color.actions_blue_color));
                    validateUsername(s.toString());
                } else {
                    usernameNote.setText(getString(R.string.username_note));
                    usernameNote.setTextColor(getColor(R.color.btn_txt_color_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email = mobileEditText.getText().toString();
                password = passwordEditText.getText().toString();
                // Here s is the password, so the length test applies to it, while the email keeps
                // the same length, @ and dot checks.
                if (s.length() >= 6 && !TextUtils.isEmpty(email) && email.length() > 2 &&
                        email.contains("@") && email.contains(".")) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    nextButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Touches on the right-hand eye icon toggle visibility; returning true reports the touch
        // as handled.
        passwordEditText.setOnTouchListener(new DrawableTouchListener.RightDrawableTouchListener(passwordEditText) {
            @Override
            public boolean onDrawableTouched() {
                if (passwordVisible) {
                    // A PasswordTransformationMethod masks the text and shows the closed eye; a
                    // null method shows plain text with the open eye.
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                    passwordVisible = false;
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_close_eye,0);
                } else {
                    passwordEditText.setTransformationMethod(null);
                    passwordVisible = true;
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_open_eye,0);
                }
                return true;
            }

        });
    }

    @Override
    public void onClick(View view) {

        if (view == nextButton) {
            email = mobileEditText.getText().toString();
            password = passwordEditText.getText().toString();
            if (!TextUtils.isEmpty(email) && email.contains("@") && email.contains(".") && email.length() > 8 && !email.contains(" ")) {
                // The literal text null, in any case, is refused as a password, along with
                // anything shorter than 6 characters.
                if (!TextUtils.isEmpty(password) && !password.equalsIgnoreCase("null")
                        && password.length() >= 6) {
                    // A manual submission is never treated as link-verified, even after an earlier
                    // link sign-in on this instance.
                    fromEmailLink = false;
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        // The sign-up event is logged only when the network is available, before
                        // the request is built.
                        EventLogger.signUp(this, CylelixAppConstants.emailLabel, source);
                        signUpWithEmail();
                    } else {
                        ToastHelper.showAltToast(getApplicationContext());
                    }
                } else {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.password_note));
                }
            } else {
                ToastHelper.showToast(getApplicationContext(), getString(R.string.enter_valid_email_id));
            }
        } else if (view == skipSignupText) {
            // Skip goes to the first unfinished onboarding step: with no interests it opens
            // ChooseInterests, with interests but no languages ChooseLanguages, and with both
            // present Home.
            String interests = UserPrefs.getInstance().getInterests();
            String languages = UserPrefs.getInstance().getLanguages();
            Intent intent;
            if (TextUtils.isEmpty(interests)) {
                intent = new Intent(SignUpWithEmailIDActivity.this, ChooseInterestsActivity.class);
            } else if (TextUtils.isEmpty(languages)) {
                intent = new Intent(SignUpWithEmailIDActivity.this, ChooseLanguagesActivity.class);
            } else {
                intent = new Intent(SignUpWithEmailIDActivity.this, HomeActivity.class);
            }
            // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back on the
            // next screen cannot return to sign-up.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (view == alreadyHaveAccountLayout) {
            // Login opens on top of this screen without finishing it, so back returns to the form.
            Intent intent = new Intent(SignUpWithEmailIDActivity.this, LoginWithEmailActivity.class);
            startActivity(intent);
        } else if (view == backArrowLayout) {
            finish();
        }
    }

    /**
     * Runs for 30 seconds with one tick per second. Each tick hides Next and shows the whole
     * seconds left, so 12500 ms remaining displays 12, and onFinish brings Next back labelled as
     * resend. Pressing it goes through onClick again, so a resend posts the backend sign-up again
     * rather than mailing the link directly.
     */
    private void startResendCountdown() {
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Visibility is reapplied on every tick rather than once at the start, so it is
                // the first tick that hides Next and shows the hint.
                notReceivedHintLayout.setVisibility(View.VISIBLE);
                nextButton.setClickable(false);
                resendEmailInText.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                resendEmailInText.setText(getString(R.string.resend_email_in) + ": " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                nextButton.setClickable(true);
                resendEmailInText.setVisibility(View.VISIBLE);
                resendEmailInText.setText(getString(R.string.resend_email));
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(getString(R.string.resend_email));
            }
        }.start();
    }

    /**
     * Connectivity gate for the username check; with no network a toast is shown instead, once for
     * each keystroke past 8 characters.
     */
    public void validateUsername(String username) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            checkUsername(username);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Posts the username with the device id and the stored access token. A reply goes to
     * handleUsernameResponse, while an error is only logged and leaves the checking note in place.
     */
    private void checkUsername(String username) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CylelixAppConstants.userNameKey, username);
            jsonObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

            // method 1 is POST
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1,
                    CylelixAppConstants.verifyUsernameUrl,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                handleUsernameResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            // Only a ServerError that carries a response has its body decoded,
                            // using the charset from the headers or utf-8 when none is given.
                            if (error instanceof ServerError && response != null) {
                                try {
                                    String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                    JSONObject obj = new JSONObject(res);
                                } catch (UnsupportedEncodingException e) {
                                    // Couldn't properly decode data to string
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    // returned data is not JSONObject?
                                    e.printStackTrace();
                                }
                            }
                            error.printStackTrace();
                        }
                    }
            ) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    params.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    params.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return params;
                }
            };
            // The request goes onto the shared queue from RequestQueueHolder and the listeners run
            // later, so this method returns before any answer arrives.
            RequestQueueHolder.getInstance(this).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for both the Next path and the link path. It checks only connectivity, so
     * callers must set email, password and fromEmailLink first.
     */
    public void signUpWithEmail() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            sendEmailSignUpRequest();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Shows the wait dialog, then posts the credentials with device id, app version, language,
     * platform, access token and advertiser id. The referral field is empty and the verified flag
     * comes from fromEmailLink.
     */
    private void sendEmailSignUpRequest() {
        try {
            progressDialog = ProgressDialog.show(this, "", Messages.PleaseWait);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CylelixAppConstants.passwordKey, password);
            jsonObject.put(CylelixAppConstants.emailKey, email);
            jsonObject.put(CylelixAppConstants.appVersionKey, DeviceUtils.getAppVersion(getApplicationContext()));
            jsonObject.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(CylelixAppConstants.appLangCodeKey, DeviceUtils.getAppLanguageCode());
            jsonObject.put(CylelixAppConstants.referredByKey, "");
            jsonObject.put(CylelixAppConstants.platformKey, CylelixAppConstants.platformAndroid);
            jsonObject.put(CylelixAppConstants.isEmailVerifiedKey, fromEmailLink);
            jsonObject.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            jsonObject.put(CylelixAppConstants.advertiserIdKey, UserPrefs.getInstance().getAdvertizerId());
            // method 1 is POST
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1,
                    CylelixAppConstants.eUserSignupUrl,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                // The dialog is dismissed before the reply is parsed, because the
                                // verification step may open a dialog of its own.
                                progressDialog.dismiss();
                                Log.d("EmailSignUp", "Resp: " + response.optString("status"));
                                handleSignUpResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            // A server error whose body is JSON has its message field passed to
                            // ErrorMessageHelper; other failures close the dialog and are only
                            // logged.
                            progressDialog.dismiss();
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                try {
                                    String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                    JSONObject obj = new JSONObject(res);
                                    ErrorMessageHelper.showErrorByCode(SignUpWithEmailIDActivity.this, obj.getString("message"));
                                } catch (UnsupportedEncodingException e) {
                                    // Couldn't properly decode data to string
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    // returned data is not JSONObject?
                                    e.printStackTrace();
                                }
                            }
                            error.printStackTrace();
                        }
                    }
            ) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    params.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    params.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return params;
                }
            };
            Log.e("EMail signup req", jsonObjectRequest.toString());
            RequestQueueHolder.getInstance(this).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the status, stores access_token, and branches on data.is_email_verified. True records
     * the user id, routes with StageNavigator and creates the Firebase account; false mails the
     * verification link. A missing data object, token or flag throws and is caught below, leaving
     * the screen as it was.
     */
    public void handleSignUpResponse(String results) {
        try {
            if (!TextUtils.isEmpty(results) && !results.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(results);
                // A reply without a status field is dropped with no message to the user.
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String accessToken = jsonObject.getString("access_token");
                        // The token is stored only when it is non-empty and not the text null, so
                        // an earlier token survives a blank one.
                        if (!TextUtils.isEmpty(accessToken) && !accessToken.equalsIgnoreCase("null")) {
                            UserPrefs.getInstance().setAccessToken(accessToken);
                        }
                        // check email veified or not
                        boolean isVeried = dataObject.getBoolean("is_email_verified");
                        if (isVeried) {
                            // The user id is stored and the completion event logged only when the
                            // id is usable; the routing below runs either way.
                            if (dataObject.has("user_id") && dataObject.optString("user_id") != null)  {
                                String id = dataObject.getString("user_id");
                                if (!TextUtils.isEmpty(id) && !id.equalsIgnoreCase("null")) {
                                    EventLogger.signUpCompleted(getApplicationContext(), CylelixAppConstants.emailLabel,id, source, true);
                                    UserPrefs.getInstance().setUserId(id);
                                    UserPrefs.getInstance().setFlagN(true);
                                }
                            }
                            if (dataObject != null && !TextUtils.isEmpty(dataObject.toString())) {
                                // StageNavigator chooses the next screen from the data object.
                                // finish runs only when it navigated; otherwise a default toast is
                                // shown and the form stays open.
                                boolean navigated = StageNavigator.routeFromResponse(dataObject.toString(), this);
                                if (navigated) {
                                    finish();
                                } else {
                                    ToastHelper.showDefaultToast(getApplicationContext());
                                }
                            } else {
                                ToastHelper.showDefaultToast(getApplicationContext());
                            }
                            // Runs after routing whatever its outcome, creating a Firebase account
                            // with the same email and password.
                            createUserWithEmail();
                        } else {
                            // Status is success but the email is unverified: the link is mailed,
                            // and opening it re-enters through onCreate.
                            sendVerificationEmail();
                        }
                    } else {
                        // Non-success replies carry a message that is passed to ErrorMessageHelper
                        // for display.
                        String message = jsonObject.getString("message");
                        ErrorMessageHelper.showErrorByCode(this, message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Firebase to mail a sign-in link to email. Only on success are the credentials parked in
     * UserPrefs for the link path in onCreate and the resend countdown started.
     */
    private void sendVerificationEmail() {
        progressDialog = ProgressDialog.show(this, "", Messages.PleaseWait);

        // This logs a sign-up event again, so a Next press that ends up here records two.
        EventLogger.signUp(this, CylelixAppConstants.emailLabel, source);

        // The device id is appended as the last query value of the continue URL.
        String continueUrl = "https://accounts.example/acctmgmt/__/auth/action?mode=verifyonsignup&oobCode=" + DeviceUtils.getDeviceId(getApplicationContext());
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        this.firebaseAuth.getCurrentUser();
        ActionCodeSettings.Builder builder = ActionCodeSettings.newBuilder();
        builder.setUrl(continueUrl);
        // Email-link sign-in requires the code to be handled in the app, which lets onCreate
        // receive the link and pass it to signInWithEmailLink.
        builder.setHandleCodeInApp(true);
        builder.setIOSBundleId("com.cylelix.shortvideoapp");
        // The Android package is set with install-if-missing true and the given minimum version
        // string.
        builder.setAndroidPackageName("com.cylelix.shortvideoapp", true, "6");
        ActionCodeSettings actionCodeSettings = builder.build();
        firebaseAuth.sendSignInLinkToEmail(email, actionCodeSettings)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        task.isSuccessful();
                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // UserPrefs is initialized again before the writes; the parked email and
                        // password are what the link path in onCreate reads back.
                        UserPrefs.initialize(getApplicationContext());
                        UserPrefs.getInstance().setTempEmail(email);
                        UserPrefs.getInstance().setTempPassword(password);
                        // The dialog names the address the link was sent to and asks the user to
                        // open it to finish signing up.
                        AlertDialogHelper.showMessageDialog(SignUpWithEmailIDActivity.this, getString(R.string.email_verification_link_sent_to) + " " + email + " Please verify the email by clicking the link to complete the signup");
                        startResendCountdown();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AlertDialogHelper.showMessageDialog(SignUpWithEmailIDActivity.this, e.getMessage());
                    }
                });
    }

    /**
     * Creates the Firebase account with the current email and password; the outcome is only logged
     * and does not affect navigation.
     */
    private void createUserWithEmail() {
        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.e(logTag, "createUserWithEmail:success");
                            firebaseAuth.getCurrentUser();
                        } else {
                            Log.e(logTag, "createUserWithEmail:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Sets the username note. A success status shows available in green; a message equal to 10007
     * shows already-exists in red; any other message is shown as it is in red. An empty reply, a
     * missing status or any exception shows the generic error in red.
     */
    public void handleUsernameResponse(String results) {
        try {
            if (!TextUtils.isEmpty(results) && !results.equalsIgnoreCase(null)) {
                JSONObject jsonObject = new JSONObject(results);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        usernameNote.setText(getString(R.string.username_available));
                        usernameNote.setTextColor(getColor(R.color.green));
                    } else {
                        String message = jsonObject.getString("message");
                        if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("10007")) {
                            usernameNote.setText(getString(R.string.username_already_exists));
                            usernameNote.setTextColor(getColor(R.color.red));
                        } else {
                            usernameNote.setText(message);
                            usernameNote.setTextColor(getColor(R.color.red));
                        }
                    }
                } else {
                    usernameNote.setText(getString(R.string.there_was_an_error));
                    usernameNote.setTextColor(getColor(R.color.red));
                }
            } else {
                usernameNote.setText(getString(R.string.there_was_an_error));
                usernameNote.setTextColor(getColor(R.color.red));
            }
        } catch (Exception e) {
            e.printStackTrace();
            usernameNote.setText(getString(R.string.there_was_an_error));
            usernameNote.setTextColor(getColor(R.color.red));
        }
    }
}
