/*
 * Runs the launch screen: it reads the launching intent for deep links and campaign (utm)
 * parameters, gathers device identifiers and push tokens, registers the device with the backend,
 * and then opens the next screen. onCreate starts several independent asynchronous jobs
 * (advertising id, dynamic link, push token, installation token), and these all write into the
 * shared fields and MyApplication globals, so whichever finishes last wins. A stored installation
 * token together with a logged-in flag goes straight to startSessionAndNavigate. Otherwise the
 * device details are posted and onLoginResponse continues the chain. navigateToNextScreen holds
 * all routing and finishes the activity.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.model.User;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.GetPreferencesWorker;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

import bolts.AppLinks;
import unnamed.HeaderUtils;
import unnamed.CylelixAppConstants;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import unnamed.UserPrefs;

public class SplashActivity extends AppCompatActivity implements Serializable {
    /**
     * Counts as usable only when non-empty and not the text "null". The login and
     * credential-storing paths also require more than 50 characters, so a shorter token skips
     * login and goes straight to routing.
     */
    private String installationToken = "";
    private String logTag = "Splashscreen";
    /**
     * Set from the intent data in onCreate before any async work starts; null means a plain
     * launch. navigateToNextScreen routes on its text, and handleDynamicLink reads utm parameters
     * from it.
     */
    Uri deepLinkUri = null;
    private boolean isLoggedIn = false;
    private FirebaseAuth firebaseAuth;
    private String firebaseUid;
    /**
     * A single thread, so the install-referrer connection is started off the main thread, one job
     * at a time.
     */
    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    private String advertisingId = "";
    /**
     * The five utm fields start empty and can be filled by the app-link parse, the dynamic-link
     * handler and the install referrer; a later writer overwrites an earlier value. Their current
     * values go to sendCampaignDetails and enqueuePreferencesWorker.
     */
    private String utmSource = "";
    private String utmMedium = "";
    private String utmCampaign = "";
    private String utmTerm = "";
    private String utmContent = "";
    private boolean campaignTracked;
    private String decodedLink = "";
    /**
     * Set when the intent carries the "ActivityRedirect" extra. navigateToNextScreen turns it into
     * "RedirectToActivity" = "Yes" on the home intents.
     */
    private boolean hasActivityRedirect;
    private String fcmToken = "";

    /**
     * Posts a JSON description of the device to the login URL. A reply goes to onLoginResponse,
     * which stores credentials and continues to routing; a transport error sends the user to
     * SignUpActivity. The request runs on the queue, so this method returns before either callback
     * runs.
     */
    private void sendDeviceDetails() {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put(CylelixAppConstants.brandKey, Build.BRAND);
            jsonBody.put(CylelixAppConstants.modelKey, Build.MODEL);
            jsonBody.put(CylelixAppConstants.osVersionKey, Build.VERSION.RELEASE);
            jsonBody.put(CylelixAppConstants.carrierKey, DeviceUtils.getCarrierName(getApplicationContext()));
            jsonBody.put(CylelixAppConstants.platformKey, CylelixAppConstants.platformName);
            jsonBody.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            // The installation token, not fcmToken, is what goes under the push-notification key.
            jsonBody.put(CylelixAppConstants.pushNotificationTokenKey, installationToken);
            jsonBody.put(CylelixAppConstants.countryCodeKey, DeviceUtils.getCountryCode());
            jsonBody.put(CylelixAppConstants.appLangCodeKey, DeviceUtils.getLanguageCode());
            jsonBody.put(CylelixAppConstants.pushNotificationEnabledKey, true);
            jsonBody.put(CylelixAppConstants.appVersionKey, DeviceUtils.getAppVersion(getApplicationContext()));
            jsonBody.put(CylelixAppConstants.referredByKey, "");
            // Holds whatever fetchAdvertisingId has stored so far; because that lookup runs
            // asynchronously, this can still be the initial empty string.
            jsonBody.put(CylelixAppConstants.advertiserIdKey, advertisingId);

            // 1 = POST
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, CylelixAppConstants.loginUrl, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        // The response object is turned back into text because onLoginResponse
                        // takes a string and parses it again.
                        onLoginResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // Any network or HTTP failure skips all routing logic and opens the plain
                    // sign-up screen.
                    navigateToSignUp();
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthHeader());
                    return headers;
                }
            };

            // The callbacks above run later, after onCreate has already returned.
            RequestQueueHolder.getInstance(SplashActivity.this).addToRequestQueue(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MyApplication.pageIndex is bumped once per splash creation, so a recreated splash
        // increments it again.
        Log.e("CheckIntValue", String.valueOf(MyApplication.pageIndex));
        MyApplication.pageIndex = MyApplication.pageIndex + 1;
        Log.e("DraftVideosSize", String.valueOf(MyApplication.feedNews.size()));
        try {
            setContentView(R.layout.activity_splash_screen);
            // Must run before every UserPrefs.getInstance() call below; fetchInstallationToken
            // repeats it before it writes.
            UserPrefs.init(getApplicationContext());

            Intent intent = getIntent();
            intent.getAction();
            Uri data = intent.getData();

            try {
                // The extra's value is ignored; its presence alone sets the flag.
                if (intent.hasExtra("ActivityRedirect")) {
                    hasActivityRedirect = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A password-reset link is kept for routing and its code for the reset screen. The
            // advertising id lookup, campaign parsing and dynamic-link handling are all skipped, so
            // no campaign request is sent on this launch.
            if (data != null && data.toString().contains("?mode=resetPassword")) {
                deepLinkUri = data;
                UserPrefs.getInstance().setResetCode(data.getQueryParameter("oobCode"));
            } else {
                deepLinkUri = data;
                fetchAdvertisingId();

                // Only read campaign parameters when not relaunched from recent apps
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {

                    Uri intentData = AppLinks.getTargetUrlFromInboundIntent(SplashActivity.this, getIntent());
                    if (intentData != null) {
                        try {
                            // Decoding first turns encoded separators into real ones, which the
                            // splits below rely on; for example
                            // "utm_source%3Dnews%26utm_medium%3Dsms" becomes
                            // "utm_source=news&utm_medium=sms".
                            decodedLink = URLDecoder.decode(intentData.toString(), "UTF-8");
                            if (decodedLink != null && decodedLink.length() > 0 && decodedLink.contains("utm_source")) {
                                MyApplication.hasCampaignData = true;
                                // The '?' is quoted because split takes a regex. For
                                // "...?utm_source=news&utm_campaign=spring", split[1] is the
                                // query, which is then split into pairs on '&'. Each matched pair
                                // keeps the piece between its first '=' and any second '=', so
                                // utmSource becomes "news" and utmCampaign becomes "spring".
                                // Matching uses contains, so the first key found in a pair decides
                                // which field it fills.
                                String[] split = decodedLink.split(Pattern.quote("?"));
                                String[] split1 = split[1].split("&");
                                for (int i = 0; i < split1.length; i++) {
                                    if (split1[i].contains("utm_source")) {
                                        utmSource = split1[i].split("=")[1];
                                    } else if (split1[i].contains("utm_campaign")) {
                                        utmCampaign = split1[i].split("=")[1];
                                    } else if (split1[i].contains("utm_medium")) {
                                        utmMedium = split1[i].split("=")[1];
                                    } else if (split1[i].contains("utm_term")) {
                                        utmTerm = split1[i].split("=")[1];
                                    } else if (split1[i].contains("utm_content")) {
                                        utmContent = split1[i].split("=")[1];
                                    }
                                }
                                // Copied into the MyApplication globals; keys absent from the link
                                // keep their previous value.
                                MyApplication.utmSource = utmSource;
                                MyApplication.utmCampaign = utmCampaign;
                                MyApplication.utmMedium = utmMedium;
                                MyApplication.utmContent = utmContent;
                                MyApplication.utmTerm = utmTerm;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs asynchronously; its success callback may overwrite the utm values parsed
                // above.
                handleDynamicLink();

            }
            // This is the token persisted by fetchInstallationToken on an earlier launch.
            installationToken = UserPrefs.getInstance().getInstallationToken();
            UserPrefs.getInstance().loadPreferences();
            isLoggedIn = UserPrefs.getInstance().isLoggedIn();

            // Runs on every launch, logged in or not; its callback writes the user record only if
            // a user id is already stored.
            fetchFcmToken();

            // There are three ways out. A usable stored token plus the login flag goes straight to
            // routing. A stored token without login posts the device details again. No usable
            // token fetches a fresh one first, and that token then decides between login and
            // routing.
            if (!TextUtils.isEmpty(installationToken) && !installationToken.equalsIgnoreCase("null")) {
                if (isLoggedIn) {
                    startSessionAndNavigate();
                } else {
                    sendDeviceDetailsIfOnline();
                }
            } else {
                fetchInstallationToken();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lookup runs in doInBackground. onPostExecute then stores the id and posts the campaign
     * details, so the campaign request is sent once on every launch that isn't a password-reset
     * link, carrying whatever utm values are set at that moment.
     */
    private void fetchAdvertisingId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                AdvertisingIdClient.Info advertisingIdInfo = null;
                try {
                    advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(SplashActivity.this.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    advertisingId = advertisingIdInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return advertisingId;
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                // Runs on the main thread. The id is persisted in UserPrefs before the campaign
                // request reads the field.
                SplashActivity.this.advertisingId = advertisingId;
                UserPrefs.getInstance().setAdvertisingId(advertisingId);
                sendCampaignDetailsIfOnline();
            }
        }.execute();
    }

    /**
     * Obtains a fresh installation token when none is stored. A failed task routes with the
     * existing state. A successful one stores the token and then either logs in through
     * sendDeviceDetailsIfOnline or routes directly, depending on the token's length.
     */
    private void fetchInstallationToken() {
        try {
            firebaseAuth = FirebaseAuth.getInstance();
            FirebaseApp.initializeApp(this);

            FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                    // On success, a non-empty string read from the current user object, when there
                    // is one, is kept in firebaseUid and UserPrefs.
                    if (task.isSuccessful()) {
                        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
                        if (currentUser != null) {
                            String uid = currentUser.getUid();
                            if (!TextUtils.isEmpty(uid)) {
                                firebaseUid = uid;
                                UserPrefs.getInstance().setFirebaseUid(uid);
                            }
                        }
                    } else {
                        // On failure nothing is stored and routing continues with the existing state.
                        if (!task.isSuccessful()) {
                            navigateToNextScreen();
                            return;
                        }
                    }
                    // The literal "InstanceID Token: " prefix is stripped, so only the token text
                    // is stored and compared.
                    String token = task.getResult().getToken().replace("InstanceID Token: ", "");
                    installationToken = token;
                    if (!TextUtils.isEmpty(installationToken) && !installationToken.equals("")) {
                        UserPrefs.init(getApplicationContext());
                        UserPrefs.getInstance().setInstallationToken(installationToken);
                        // A token of 50 characters or fewer is saved but not used for login; the
                        // user is routed with whatever state UserPrefs already holds.
                        if (!TextUtils.isEmpty(installationToken) && !installationToken.equalsIgnoreCase("null") && installationToken.length() > 50) {
                            sendDeviceDetailsIfOnline();
                        } else {
                            navigateToNextScreen();
                        }
                    } else {
                        navigateToNextScreen();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while starting the request still moves the user on.
            e.printStackTrace();
            navigateToNextScreen();
        }
    }

    /**
     * Listens for a pending dynamic link. On a non-null result, the utm parameters are read from
     * deepLinkUri (the intent data), or from the returned link object when there is no intent
     * data. utm_source, utm_campaign
     * and utm_medium must all be present, while utm_term and utm_content are optional. Only the
     * first value of each is used. A match logs two analytics events and copies the values into
     * the fields and the MyApplication globals.
     */
    private void handleDynamicLink() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                if (pendingDynamicLinkData != null) {
                    String utmSourceValue, utmIdValue, utmCampaignValue, utmPlacementvalue, utmMarketingTacticValue;
                    try {
                        // If neither deepLinkUri nor the returned link is available, or its query
                        // can't be read, this throws and the catch below drops the whole update.
                        Uri linkUri = deepLinkUri != null ? deepLinkUri : pendingDynamicLinkData.getLink();
                        List<String> utmSource = linkUri.getQueryParameters("utm_source");
                        List<String> utmid = linkUri.getQueryParameters("utm_campaign");
                        List<String> utmcampaign = linkUri.getQueryParameters("utm_medium");
                        List<String> utmplacement = linkUri.getQueryParameters("utm_term");
                        List<String> utmmarketingtactic = linkUri.getQueryParameters("utm_content");
                        if (utmSource != null && utmid != null) {
                            if (utmSource.size() > 0 && utmid.size() > 0) {
                                if (utmcampaign != null && utmcampaign.size() > 0) {
                                    Bundle bundle = new Bundle();
                                    utmSourceValue = utmSource.get(0);
                                    bundle.putString("source", utmSourceValue);
                                    utmCampaignValue = utmid.get(0);
                                    bundle.putString("campaign", utmCampaignValue);
                                    utmPlacementvalue = utmcampaign.get(0);
                                    bundle.putString("medium", utmPlacementvalue);
                                    SplashActivity.this.utmSource = utmSourceValue;
                                    utmCampaign = utmCampaignValue;
                                    utmMedium = utmPlacementvalue;

                                    if (utmplacement != null && utmplacement.size() > 0) {
                                        utmMarketingTacticValue = utmplacement.get(0);
                                        bundle.putString("term", utmMarketingTacticValue);
                                        utmTerm = utmMarketingTacticValue;
                                    }

                                    if (utmmarketingtactic != null && utmmarketingtactic.size() > 0) {
                                        utmIdValue = utmmarketingtactic.get(0);
                                        bundle.putString("content", utmIdValue);
                                        utmContent = utmIdValue;
                                    }

                                    // Both events carry the same bundle, which has keys only for
                                    // the parameters present; for example, a link without utm_term
                                    // logs source, campaign, medium and, if given, content.
                                    FirebaseAnalytics.getInstance(SplashActivity.this).logEvent("campaign_details", bundle);
                                    FirebaseAnalytics.getInstance(SplashActivity.this).logEvent("app_open", bundle);
                                    campaignTracked = true;

                                    MyApplication.hasCampaignData = true;
                                    MyApplication.utmSource = SplashActivity.this.utmSource;
                                    MyApplication.utmCampaign = utmCampaign;
                                    MyApplication.utmMedium = utmMedium;
                                    MyApplication.utmContent = utmContent;
                                    MyApplication.utmTerm = utmTerm;
                                }

                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                // A failure is only logged; the utm values from the app-link parse remain.
                Log.w(logTag, "getDynamicLink:onFailure", e);
            }
        });
    }

    /**
     * The worker is enqueued before routing, so it captures the utm values current at this moment;
     * navigateToNextScreen then finishes the activity.
     */
    public void startSessionAndNavigate() {
        enqueuePreferencesWorker();
        navigateToNextScreen();
    }

    /**
     * Failures are ignored. On success the token is persisted and passed to saveUserToDatabase.
     * Nothing waits for this, so it can arrive after the activity has finished.
     */
    private void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        String token = task.getResult();
                        fcmToken = token;
                        UserPrefs.getInstance().setFcmToken(token);
                        saveUserToDatabase(fcmToken);
                    }
                });
    }

    /**
     * Runs on backgroundExecutor, so the referrer connection setup stays off the main thread.
     */
    private void handleInstallReferrerClient(InstallReferrerClient referrerClient) {
        readInstallReferrer(referrerClient);
    }

    /**
     * If either interests preference is set, a deep link picks the target: content and profile
     * links open by id, and sign-in and reset-password links need the temp email that their
     * screens stored when sending the link. Without a deep link, the user goes through interests,
     * then languages, then home. If neither preference is set, a sign-up screen opens, carrying
     * the deep link when there is one.
     */
    private void navigateToNextScreen() {
        Intent intent;
        String userID = UserPrefs.getInstance().getUserId();
        // The stored user id and the device id are passed to EventLogger before any screen opens.
        EventLogger.setUserProperties(getApplicationContext(),
                userID, DeviceUtils.getDeviceId(getApplicationContext()));

        boolean instagramInterestsPreference = UserPrefs.getInstance().getInstagramInterestsPreference();
        boolean youTubeInterestsPreference = UserPrefs.getInstance().getYouTubeInterestsPreference();
        boolean isChooseInterestsSkipped = UserPrefs.getInstance().isChooseInterestsSkipped();
        boolean isChooseLanguagesSkipped = UserPrefs.getInstance().isChooseLanguagesSkipped();
        String privousSelectedInterests = UserPrefs.getInstance().getSelectedInterests();
        String privousSelectedLanguages = UserPrefs.getInstance().getSelectedLanguages();

        if ((instagramInterestsPreference) || (youTubeInterestsPreference)) {
            String tempEmail = UserPrefs.getInstance().getTempEmail();

            if (deepLinkUri != null) {
                String contentID;
                // An empty or "null" email means that sign-in and reset-password links fall
                // through to the plain home screen.
                if (TextUtils.isEmpty(tempEmail) || tempEmail.equalsIgnoreCase("null")) {

                    // The id is the text after the last '/' (of the path, for content links),
                    // trimmed; a link ending in
                    // "/download/abc123" gives "abc123". That id is also kept in
                    // MyApplication.deepLinkContentId.
                    if (deepLinkUri.toString().contains("https://www.videoapp.example/download/")) {
                        contentID = deepLinkUri.getEncodedPath().substring(deepLinkUri.getEncodedPath().lastIndexOf('/') + 1).trim();
                        MyApplication.deepLinkContentId = contentID;
                        intent = new Intent(this, HomeActivity.class);
                        intent.putExtra("KeyContentID", contentID);
                        startActivity(intent);
                    } else if (deepLinkUri.toString().contains("https://www.videoapp.example/user/")) {
                        contentID = deepLinkUri.toString().substring(deepLinkUri.toString().lastIndexOf('/') + 1).trim();
                        MyApplication.deepLinkContentId = contentID;
                        intent = new Intent(this, UserProfileActivity.class);
                        intent.putExtra(CylelixAppConstants.profileIdKey, contentID);
                        startActivity(intent);
                    } else {

                        intent = new Intent(this, HomeActivity.class);
                        intent.putExtra("KeyContentID", "");
                        if (hasActivityRedirect) {
                            intent.putExtra("RedirectToActivity", "Yes");
                        }
                        startActivity(intent);
                    }

                } else {
                    // With an email stored, the mode checks run before the content-link checks. A
                    // link containing "mode=signIn" therefore goes to email sign-up even if its
                    // path matches a content prefix.
                    if (deepLinkUri.toString().contains("mode=signIn")) {

                        intent = new Intent(this, SignUpWithEmailIDActivity.class);
                        intent.putExtra("KEYDeeplink", deepLinkUri.toString());
                        startActivity(intent);
                    } else if (deepLinkUri.toString().contains("mode=resetPassword")) {
                        intent = new Intent(this, ResetPasswordViaEmailActivity.class);
                        intent.putExtra("KEYDeeplink", deepLinkUri.toString());
                        startActivity(intent);

                    } else {
                        if (deepLinkUri.toString().contains("https://www.videoapp.example/download/")) {
                            contentID = deepLinkUri.getEncodedPath().substring(deepLinkUri.getEncodedPath().lastIndexOf('/') + 1).trim();
                            MyApplication.deepLinkContentId = contentID;
                            intent = new Intent(this, HomeActivity.class);
                            intent.putExtra("KeyContentID", contentID);
                            startActivity(intent);
                        } else if (deepLinkUri.toString().contains("https://www.videoapp.example/user/")) {
                            contentID = deepLinkUri.toString().substring(deepLinkUri.toString().lastIndexOf('/') + 1).trim();
                            MyApplication.deepLinkContentId = contentID;
                            intent = new Intent(this, UserProfileActivity.class);
                            intent.putExtra(CylelixAppConstants.profileIdKey, contentID);
                            startActivity(intent);
                        } else {

                            intent = new Intent(this, HomeActivity.class);
                            intent.putExtra("KeyContentID", "");
                            if(hasActivityRedirect) {
                                intent.putExtra("RedirectToActivity", "Yes");
                            }
                            startActivity(intent);
                        }
                    }
                }
            } else {
                // Each onboarding step shows only when it wasn't skipped and nothing was selected
                // before; for example, interests chosen but languages neither chosen nor skipped
                // opens ChooseLanguagesActivity.
                if ((!isChooseInterestsSkipped) && (TextUtils.isEmpty(privousSelectedInterests) || privousSelectedInterests == null)) {
                    intent = new Intent(this, ChooseInterestsActivity.class);
                } else if ((!isChooseLanguagesSkipped) && (TextUtils.isEmpty(privousSelectedLanguages) || privousSelectedLanguages == null)) {
                    intent = new Intent(this, ChooseLanguagesActivity.class);
                } else {
                    intent = new Intent(this, HomeActivity.class);
                    if (hasActivityRedirect) {
                        intent.putExtra("RedirectToActivity", "Yes");
                    }
                }
                startActivity(intent);
            }
        } else {
            // Without a deep link the plain sign-up screen opens. Any deep link, including a
            // content link, goes to the email sign-up screen with the full link text.
            if (deepLinkUri == null) {
                intent = new Intent(this, SignUpActivity.class);
            } else {

                intent = new Intent(this, SignUpWithEmailIDActivity.class);
                intent.putExtra("KEYDeeplink", deepLinkUri.toString());
            }
            startActivity(intent);
        }
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    /**
     * Used only when the login request fails at the network level.
     */
    private void navigateToSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Writes a User record built from the stored profile fields and the given push token. A stored
     * id equal to "null" is treated as empty. Nothing is written unless both the id and the token
     * are non-empty, so before the first login this does nothing. Exceptions are printed and
     * swallowed.
     */
    private void saveUserToDatabase(String pushToken) {
        try {
            String localUserID = UserPrefs.getInstance().getUserId();
            if (TextUtils.isEmpty(localUserID) || localUserID.equalsIgnoreCase("null")) {
                localUserID = "";
            }

            if (localUserID.length() != 0 && pushToken.length() != 0) {

                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
                User user = new User(localUserID,
                        DeviceUtils.getDeviceId(this),
                        pushToken,
                        UserPrefs.getInstance().getFullName(),
                        UserPrefs.getInstance().getUserName(),
                        "Android",
                        UserPrefs.getInstance().getProfilePicture(),
                        UserPrefs.getInstance().getMobileNumber(),
                        UserPrefs.getInstance().getGender(),
                        UserPrefs.getInstance().getDateOfBirth(),
                        UserPrefs.getInstance().getBio(),
                        UserPrefs.getInstance().getUserType());

                if (!TextUtils.isEmpty(localUserID) && !localUserID.equalsIgnoreCase("null")) {
                    databaseReference.child("users").child(localUserID).setValue(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the current utm values to GetPreferencesWorker as input data, as a one-time request
     * tagged "GetPreferencesWorker". If enqueueing fails, the exception is printed and routing
     * still continues in the caller.
     */
    private void enqueuePreferencesWorker() {
        try {
            Data.Builder builder = new Data.Builder();
            builder.putString("UTMSource", utmSource);
            builder.putString("UTMMedium", utmMedium);
            builder.putString("UTMCampaign", utmCampaign);
            builder.putString("UTMContent", utmContent);
            builder.putString("UTMTerm", utmTerm);
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(GetPreferencesWorker.class).addTag("GetPreferencesWorker").setInputData(builder.build()).build();
            WorkManager.getInstance(this).enqueue(oneTimeWorkRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the device id, advertising id, stored access token and the five utm values to the utm
     * endpoint, after persisting utmSource. Errors are only printed, so this request never affects
     * navigation.
     */
    private void sendCampaignDetails() {
        try {

            UserPrefs.getInstance().setUtmSource(utmSource);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonBody.put(CylelixAppConstants.advertisingIdKey, advertisingId);
            jsonBody.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getUserAccessToken());
            jsonBody.put(CylelixAppConstants.utmCampaignKey, utmCampaign);
            jsonBody.put(CylelixAppConstants.utmMediumKey, utmMedium);
            jsonBody.put(CylelixAppConstants.utmSourceKey, utmSource);
            jsonBody.put(CylelixAppConstants.utmTermKey, utmTerm);
            jsonBody.put(CylelixAppConstants.utmContentKey, utmContent);

            // 1 = POST
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, CylelixAppConstants.insertUtmDataUrl, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        onCampaignResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headers.put(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                    headers.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthHeader());
                    return headers;
                }
            };

            RequestQueueHolder.getInstance(SplashActivity.this).addToRequestQueue(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The referrer string is a bare query such as "utm_source=news&utm_medium=cpc", so only '&'
     * and '=' splits are needed. Parsed values overwrite the fields and globals; an empty string
     * leaves them unchanged. The string is also passed to CampaignTrackingReceiver inside a
     * synthetic INSTALL_REFERRER intent, even when it is null or empty.
     */
    private void parseInstallReferrer(String referrerString) {
        try {
            CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
            intent.putExtra("referrer", referrerString);
            if(referrerString != null) {
                try {
                    if (referrerString.length() > 0) {
                        String[] split = referrerString.split("&");
                        for (int i = 0; i < split.length; i++) {
                            if (split[i].contains("utm_source")) {
                                utmSource = split[i].split("=")[1];
                            } else if (split[i].contains("utm_medium")) {
                                utmMedium = split[i].split("=")[1];
                            } else if (split[i].contains("utm_campaign")) {
                                utmCampaign = split[i].split("=")[1];
                            } else if (split[i].contains("utm_content")) {
                                utmContent = split[i].split("=")[1];
                            } else if (split[i].contains("utm_term")) {
                                utmTerm = split[i].split("=")[1];
                            }
                        }

                        MyApplication.hasCampaignData = true;
                        MyApplication.utmSource = utmSource;
                        MyApplication.utmCampaign = utmCampaign;
                        MyApplication.utmMedium = utmMedium;
                        MyApplication.utmContent = utmContent;
                        MyApplication.utmTerm = utmTerm;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            receiver.onReceive(getApplicationContext(), intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the "checkedInstallReferrer" flag in this activity's private preferences
     * is true. readInstallReferrer sets that flag only after a successful read. The caller is
     * onLoginResponse, so the referrer is checked only after a login reply.
     */
    void checkInstallReferrer() {

        try {
            if (!getPreferences(Context.MODE_PRIVATE).getBoolean("checkedInstallReferrer", false)) {
                final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
                backgroundExecutor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                handleInstallReferrerClient(referrerClient);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only response code 0 reads the referrer; the flag is then committed synchronously and the
     * connection is ended. Any other code, or a RemoteException, returns before the flag is
     * written, so a later login tries again.
     */
    void readInstallReferrer(final InstallReferrerClient referrerClient) {
        try {
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {

                    // 0: connection established
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        ReferrerDetails response;
                        try {
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            referrerClient.endConnection();
                            return;
                        }
                        String referrerUrl = response.getInstallReferrer();
                        parseInstallReferrer(referrerUrl);

                        getPreferences(Context.MODE_PRIVATE).edit().putBoolean("checkedInstallReferrer", true).commit();
                        // Disconnect the referrer client once the referrer has been read
                        referrerClient.endConnection();
                        if (!TextUtils.isEmpty(referrerUrl)) {
                            enqueuePreferencesWorker();
                            sendCampaignDetailsIfOnline();
                        }
                    } else {
                        referrerClient.endConnection();
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When offline, a toast is shown and no request is sent; routing continues with the existing
     * state.
     */
    public void sendDeviceDetailsIfOnline() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            sendDeviceDetails();
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
            navigateToNextScreen();
        }
    }

    /**
     * The same network check guards the campaign request, which otherwise runs silently.
     */
    public void sendCampaignDetailsIfOnline() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            sendCampaignDetails();
        } else {
            ToastHelper.showNoInternetToast(getApplicationContext());
        }
    }

    /**
     * Parses the reply and reads its status; nothing in state or navigation depends on the result.
     */
    public void onCampaignResponse(String pResponse) {
        try {
            if (!TextUtils.isEmpty(pResponse) && !pResponse.equalsIgnoreCase(null)) {
                JSONObject jsonResponse = new JSONObject(pResponse);
                if (jsonResponse.has("status")) {
                    jsonResponse.getString("status").equalsIgnoreCase("success");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any reply with a "status" key counts as a login. In that case the install referrer is
     * checked; if the token is over 50 characters, the user id and access token from "data" are
     * stored along with the logged-in flag; and the session starts. A reply without "status", or
     * an empty one, shows an error toast and routes with the existing state.
     */
    public void onLoginResponse(String pResponse) {
        try {
            if (!TextUtils.isEmpty(pResponse) && !pResponse.equalsIgnoreCase(null)) {
                JSONObject jsonResponse = new JSONObject(pResponse);
                if (jsonResponse.has("status")) {
                    checkInstallReferrer();
                    if (!TextUtils.isEmpty(installationToken) && !installationToken.equalsIgnoreCase("null") && installationToken.length() > 50) {
                        // If "data" or either key is missing, this throws before setLoggedIn runs,
                        // and the catch below routes instead of starting the session.
                        UserPrefs.getInstance().setUserId(jsonResponse.getJSONObject("data").getString("user_id"));
                        UserPrefs.getInstance().setAccessToken(jsonResponse.getJSONObject("data").getString("access_token"));
                        UserPrefs.getInstance().setLoggedIn(true);
                    }
                    startSessionAndNavigate();
                } else {
                    ToastHelper.showErrorToast(getApplicationContext());
                    navigateToNextScreen();
                }
            } else {
                ToastHelper.showErrorToast(getApplicationContext());
                navigateToNextScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showErrorToast(getApplicationContext());
            navigateToNextScreen();
        }
    }
}
