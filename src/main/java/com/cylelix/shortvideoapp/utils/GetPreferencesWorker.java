/*
 * Background WorkManager job that asks the server for app preferences and stores the reply in
 * UserPrefs and in MyApplication statics. doWork checks the network and queues a preferences
 * request. Its response listener passes the JSON to handlePreferencesResponse, which saves
 * domains, the token, profile fields and report types. When MyApplication.hasCampaignData is set,
 * the handler starts a chain: fetch the advertising id on a background thread, then send the UTM
 * data to the server. Both requests go through the shared RequestQueueHolder queue, and their
 * outcome never changes the Result the worker returns.
 */
package com.cylelix.shortvideoapp.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cylelix.shortvideoapp.application.MyApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import unnamed.UserPrefs;

public class GetPreferencesWorker extends Worker {

    /**
     * Kept so RequestQueueHolder.getInstance can be given a Context when requests are queued.
     */
    private Context context;
    /**
     * Starts as "" and keeps its last value if the advertising id lookup fails. It is written on
     * the background thread and again in onPostExecute.
     */
    private String advertisingId = "";
    /**
     * Set in doWork from the "UTMSource" input key and saved as the install source when UTM data
     * is submitted. Data.getString returns null if the key was not supplied.
     */
    private String utmSource = "";

    public GetPreferencesWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Builds the preferences payload from the stored user id and access token plus the device id
     * and language code, then queues it. Exceptions while building the payload are printed and
     * nothing is sent.
     */
    private void requestPreferences() {
        try {

            String userid = UserPrefs.getInstance().getUserId();

            final JSONObject payload = new JSONObject();
            payload.put(AppConstants.userIdKey, userid);
            payload.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            payload.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            payload.put(AppConstants.appLangCodeKey, DeviceUtils.getLanguageCode());

            // Sent with method code 1 to getPreferencesUrl. The listener receives the parsed JSON
            // and passes its string form to handlePreferencesResponse.
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.getPreferencesUrl,

                    payload, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        String res = response.toString();

                        handlePreferencesResponse(res);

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
                // Each request carries the JSON content type, the post method key and an
                // authorization header from HeaderUtils. The authorization header is read when the
                // queue asks for headers, not when the request is built.
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headerMap.put(AppConstants.methodKey, AppConstants.postMethod);
                    headerMap.put(AppConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                    return headerMap;
                }
            };

            // Only queues the request; the response arrives later through the listeners, after
            // doWork may already have returned.
            RequestQueueHolder.getInstance(context).add(jsonObjectRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns success, whether the device was offline or the request fails later.
     */
    @Override
    @NonNull
    public Result doWork() {

        Data inputData = getInputData();

        utmSource = inputData.getString("UTMSource");
        String utmMedium = inputData.getString("UTMMedium");
        String utmCampaign = inputData.getString("UTMCampaign");
        String utmTerm = inputData.getString("UTMTerm");
        String utmContent = inputData.getString("UTMContent");

        // Goes to the network only when it is available; otherwise a toast is shown and no request
        // is made.
        requestPreferencesIfOnline();

        return Result.success();
    }

    /**
     * Shows a toast when the response is empty, has no "status" key, or throws while parsing. An
     * empty status returns silently, and any status other than "success" does nothing. The steps
     * run in order, and a missing data key throws into the outer catch, so every later step is
     * skipped. For example, if "ml_domain" is absent, neither the access token nor the profile is
     * stored.
     */
    public void handlePreferencesResponse(String responseString) {
        try {

            if (TextUtils.isEmpty(responseString) || responseString.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(getApplicationContext());
            } else {
                JSONObject jsonObj = new JSONObject(responseString);

                if (jsonObj.has("status")) {
                    String status = jsonObj.getString("status");
                    if (TextUtils.isEmpty(status)) {
                        return;
                    }
                    if (status.equals("success") && !status.equals("null")) {

                        // getJSONObject and getInt throw if "data" or "app_version" is missing,
                        // which aborts the whole update.
                        JSONObject dataObj = jsonObj.getJSONObject("data");

                        /****Store app version**/
                        MyApplication.appVersion = dataObj.getInt("app_version");

                        /****store search domain**/
                        String search_domain = dataObj.getString("search_domain");
                        if (!TextUtils.isEmpty(search_domain) && !search_domain.equalsIgnoreCase("null")) {

                            UserPrefs.getInstance().setSecondaryValue("https://" + search_domain + "/");

                        }

                        /****store ml domain**/
                        String ml_domain = dataObj.getString("ml_domain");
                        // Same rule as the search domain, but saved with setPrimaryValue.
                        if (!TextUtils.isEmpty(ml_domain) && !ml_domain.equalsIgnoreCase("null")) {

                            UserPrefs.getInstance().setPrimaryValue("https://" + ml_domain + "/");

                        }

                        /****Store token****/
                        String access_token = jsonObj.getString("access_token");
                        // The token is read from the top-level object, not from "data". Empty
                        // values, "null" and a single space keep the existing token.
                        if (!TextUtils.isEmpty(access_token) && !access_token.equalsIgnoreCase("null") && !access_token.equals(" ")) {
                            UserPrefs.getInstance().setAccessToken(access_token);
                        }

                        // The flag is cleared before the lookup starts, so later responses do not
                        // submit UTM data again unless something sets the flag back to true.
                        if (MyApplication.hasCampaignData) {
                            MyApplication.hasCampaignData = false;
                            fetchAdvertisingId();
                        }

                        /****Store stage next screen****/
                        String stage_next_screen = dataObj.getString("stage_next_screen");

                        if (!TextUtils.isEmpty(stage_next_screen)) {

                            UserPrefs.getInstance().setStageNextScreen(stage_next_screen);
                        }

                        // A false user_status clears the stored profile and user id. The
                        // "cylelix_user" block below can then fill them again from this same
                        // response.
                        boolean user_status = dataObj.getBoolean("user_status");

                        if (user_status == false) {
                            Log.e("usridddd22", UserPrefs.getInstance().getUserId());
                            UserPrefs.getInstance().setFullName("");
                            UserPrefs.getInstance().setUserImage("");
                            UserPrefs.getInstance().setUsername("");
                            UserPrefs.getInstance().setMobile("");
                            UserPrefs.getInstance().setUserId("");
                            UserPrefs.getInstance().setFlagN(false);
                            UserPrefs.getInstance().setEmail("");
                        }

                        /*****Store current user details****/

                        try {

                            // The profile block has its own try, so a missing field here skips
                            // only the rest of the profile and the report types are still stored.
                            // Fields are applied in order, and getString throws on a missing key,
                            // so one missing field skips every field after it.
                            if (dataObj.has("cylelix_user") && dataObj.optJSONObject("cylelix_user") != null && dataObj.get("cylelix_user") != null && !dataObj.get("cylelix_user").toString().isEmpty() && !TextUtils.isEmpty(dataObj.get("cylelix_user").toString())) {
                                JSONObject userObj = dataObj.getJSONObject("cylelix_user");
                                String user_name = userObj.getString("user_name");
                                if (!TextUtils.isEmpty(user_name)) {
                                    UserPrefs.getInstance().setUsername(user_name);

                                }

                                String full_name = userObj.getString("full_name");
                                if (!TextUtils.isEmpty(full_name)) {
                                    UserPrefs.getInstance().setFullName(full_name);

                                }

                                String user_pic = userObj.getString("user_pic");
                                System.out.println("user_pic --== " + user_pic);

                                if (!TextUtils.isEmpty(user_pic)) {

                                    UserPrefs.getInstance().setUserImage(user_pic);
                                }

                                String user_id = userObj.getString("user_id");
                                if (!TextUtils.isEmpty(user_id)) {
                                    UserPrefs.getInstance().setUserId(user_id);

                                }

                                // Unlike the string fields, the verified flag is always written,
                                // with no empty check.
                                boolean user_verified = userObj.getBoolean("user_verified");

                                UserPrefs.getInstance().setVerified(user_verified);

                                String user_type = userObj.getString("user_type");
                                if (!TextUtils.isEmpty(user_type)) {
                                    UserPrefs.getInstance().setUserType(user_type);

                                }

                                String user_level = userObj.getString("user_level");
                                if (!TextUtils.isEmpty(user_level)) {
                                    UserPrefs.getInstance().setExtraValue(user_level);

                                }

                                String gender = userObj.getString("gender");
                                if (!TextUtils.isEmpty(gender) && !userObj.getString("gender").equalsIgnoreCase("null")) {
                                    UserPrefs.getInstance().setGender(gender);

                                }

                                String interests = userObj.getString("interests");
                                if (!TextUtils.isEmpty(interests) && !userObj.getString("interests").equalsIgnoreCase("null")) {

                                    UserPrefs.getInstance().setInterests(interests);
                                }

                                String dob = userObj.getString("dob");

                                // "0001-01-01T00:00:00" is treated as "no date". It is not stored,
                                // along with empty values and "null".
                                if (!TextUtils.isEmpty(dob) && !userObj.getString("dob").equalsIgnoreCase("null") && !userObj.getString("dob").equalsIgnoreCase("0001-01-01T00:00:00")) {
                                    UserPrefs.getInstance().setDob(dob);
                                }

                                // Also clears a placeholder date that an earlier response may have
                                // stored.
                                if (UserPrefs.getInstance().getDob().equalsIgnoreCase("0001-01-01T00:00:00")) {

                                    UserPrefs.getInstance().setDob("");

                                }

                                String feed_language = userObj.getString("feed_languages");

                                if (!TextUtils.isEmpty(feed_language) && !userObj.getString("feed_languages").equalsIgnoreCase("null")) {

                                    UserPrefs.getInstance().setLanguages(feed_language);
                                }

                                /****Store current user details End****/

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            // Replaced only when the key holds a JSON array; otherwise the
                            // previous list in MyApplication is kept.
                            if (dataObj.optJSONArray("report_types") != null) {
                                MyApplication.reportReasons = dataObj.getJSONArray("report_types");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            if (dataObj.optJSONArray("report_user_types") != null) {
                                MyApplication.reportUserTypes = dataObj.getJSONArray("report_user_types");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    // Reached when the response has no "status" key at all.
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            }

        } catch (Exception e) {
            // Any parse error or missing required key ends up here, after whatever steps already
            // ran.
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Parses the UTM reply and reads its status. Parse errors are printed and swallowed, and no
     * stored state is changed here.
     */
    public void handleUtmResponse(String responseString) {
        try {

            if (!TextUtils.isEmpty(responseString) && !responseString.equalsIgnoreCase(null)) {

                JSONObject jsonObj = new JSONObject(responseString);
                if (jsonObj.has("status")) {
                    String status = jsonObj.getString("status");
                    status.equalsIgnoreCase("success");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the advertising id off the main thread, then saves it and submits UTM data in
     * onPostExecute. This order means the submit always happens after the id lookup has finished.
     */
    private void fetchAdvertisingId() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // If the helper throws, the info stays null. The getId call below then throws
                // NullPointerException, which is caught, so the field keeps its previous value (""
                // on first use).
                AdvertisingIdClient.Info advertisingIDInfo = null;
                try {
                    advertisingIDInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    advertisingId = advertisingIDInfo.getId();
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
                return advertisingId;
            }

            // Runs on the main thread with the value from doInBackground, so the id is saved
            // before the UTM request reads it.
            @Override
            protected void onPostExecute(String advertId) {
                advertisingId = advertId;
                UserPrefs.getInstance().setAdvertizerId(advertisingId);

                submitUtmIfOnline();

            }
        }.execute();
    }

    /**
     * Saves utmSource as the install source and queues a request to insertUtmDataUrl. The payload
     * holds the device id, the advertising id, the access token and the five UTM values.
     */
    private void submitUtmParams() {

        try {
            UserPrefs.getInstance().setInstallSource(utmSource);

            final JSONObject payload = new JSONObject();
            payload.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            payload.put(AppConstants.advertisingIdKey, advertisingId);
            payload.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            // The UTM values come from the MyApplication static fields, not from the worker's
            // input data. Only the install source uses the input value.
            payload.put(AppConstants.utmCampaignKey, MyApplication.utmCampaign);
            payload.put(AppConstants.utmMediumKey, MyApplication.utmMedium);
            payload.put(AppConstants.utmSourceKey, MyApplication.utmSource);
            payload.put(AppConstants.utmTermKey, MyApplication.utmTerm);
            payload.put(AppConstants.utmContentKey, MyApplication.utmContent);

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.insertUtmDataUrl,
                    payload, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        Log.d("TAG", "submit utm response: " + response);
                        String res = response.toString();

                        handleUtmResponse(res);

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
                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headerMap.put(AppConstants.methodKey, AppConstants.postMethod);
                    headerMap.put(AppConstants.authorizationHeader, HeaderUtils.getAuthorizationHeader());
                    return headerMap;
                }
            };

            // Shares the same queue as the preferences request, and its response goes to
            // handleUtmResponse.
            RequestQueueHolder.getInstance(context).add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends UTM data only when the network is available; otherwise a toast is shown and the
     * one-shot flag stays cleared.
     */
    public void submitUtmIfOnline() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            submitUtmParams();
        } else {
            ToastHelper.showAltToast(getApplicationContext());

        }
    }

    /**
     * Gate used by doWork. Going offline means no preferences request and only a toast.
     */
    public void requestPreferencesIfOnline() {

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            requestPreferences();
        } else {
            ToastHelper.showAltToast(getApplicationContext());

        }

    }


}
