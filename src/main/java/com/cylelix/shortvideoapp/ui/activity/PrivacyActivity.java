/*
 * Loads the signed-in user's privacy settings from the server, shows them, and writes the whole
 * set back whenever one of the two switches changes. FetchSettingsTask and UpdateSettingsTask each
 * post a JSON body on a background thread, and their replies reach handleSettingsResponse and
 * handleUpdateResponse on the UI thread. The two handlers drive each other: a fetch that finds no
 * stored record triggers a save of the field defaults, and a save the server confirms triggers a
 * fresh fetch. The settingsLoading flag stops switch changes made while fetched values are applied
 * from being sent back. Tapping a row opens PrivacyDetailsActivity, and onResume fetches again so
 * edits made there appear.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;

/**
 * Its fields are the local copy of the server record, and saveSettings always builds its request
 * from all of them.
 */
public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    private Switch privateAccountSwitch, suggestAccountSwitch;
    /**
     * suggestAccount, personalizedAds and filterSpamComments start true and the others start
     * false; these starting values are what saveSettings sends when the server reports that no
     * record exists.
     */
    private boolean privateAccount, suggestAccount = true, personalizedAds = true, filterSpamComments = true, filterKeywords;
    /**
     * Each text setting starts as "Everyone", is overwritten by any non-null value the server
     * returns, and is sent back exactly as held.
     */
    private String downloadVideosSetting = "Everyone", directMessagesSetting = "Everyone", duetVideosSetting = "Everyone", reactVideosSetting = "Everyone", likedVideosSetting = "Everyone", commentVideosSetting = "Everyone";
    /**
     * contentLayout holds the whole settings view and is only made visible after a successful
     * load; the other layouts are the tappable rows.
     */
    private LinearLayout contentLayout, personalisationLayout, videoDownloadsLayout, directMessagesLayout, reactLayout, duetLayout, viewVideoLayout, commentLayout, commentFiltersLayout, blockedAccountsLayout;
    // While true, switch changes come from the loaded settings and are not sent back to the server
    private boolean settingsLoading = true;
    /**
     * Each answer view shows the raw server text for the matching setting, or On/Off for the spam
     * filter.
     */
    private TextView downloadVideosAnswer, directMessagesAnswer, duetVideosAnswer, reactVideosAnswer, likedVideosAnswer, commentVideosAnswer,spamFilterAnswer;

    /**
     * Called from onCreate, from onResume, and after every update the server confirms; offline, it
     * only shows a toast and the content stays hidden.
     */
    private void fetchSettings() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            PrivacyActivity.FetchSettingsTask fetchSettingsTask = new PrivacyActivity.FetchSettingsTask();
            fetchSettingsTask.execute(AppConstants.GET_USER_PRIVACY_URL);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Every setting is sent, not just the changed one, so the stored record is rebuilt from the
     * current fields.
     */
    private void saveSettings() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            PrivacyActivity.UpdateSettingsTask updateSettingsTask = new PrivacyActivity.UpdateSettingsTask();
            // AsyncTask params are Strings, so booleans travel as "true" or "false"; indices 1 to
            // 11 here must stay in the order UpdateSettingsTask reads them.
            updateSettingsTask.execute(AppConstants.SET_USER_PRIVACY_URL, String.valueOf(privateAccount), String.valueOf(suggestAccount), String.valueOf(personalizedAds), downloadVideosSetting, directMessagesSetting, duetVideosSetting, reactVideosSetting, likedVideosSetting, commentVideosSetting, String.valueOf(filterSpamComments), String.valueOf(filterKeywords));
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    private void initActionBar() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        actionBarTitle = findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.privacy));
    }

    private void initViews() {

        contentLayout = findViewById(R.id.llTotalLayoutActivityPrivacy);
        // Hidden at start so the default values are neither shown nor toggled before real settings
        // arrive.
        contentLayout.setVisibility(View.GONE);
        privateAccountSwitch = findViewById(R.id.switchPrivateAccount);
        suggestAccountSwitch = findViewById(R.id.switchSuggestAccount);
        personalisationLayout = findViewById(R.id.llViewPersonalisationActivityPrivacy);
        videoDownloadsLayout = findViewById(R.id.llViewVideoDownloadsActivityPrivacy);
        directMessagesLayout = findViewById(R.id.llViewDirectMessagesActivityPrivacy);
        reactLayout = findViewById(R.id.llViewReactActivityPrivacy);
        duetLayout = findViewById(R.id.llViewDuetActivityPrivacy);
        viewVideoLayout = findViewById(R.id.llViewViewVideoActivityPrivacy);
        commentLayout = findViewById(R.id.llViewCommentActivityPrivacy);
        commentFiltersLayout = findViewById(R.id.llViewCommentFiltersActivityPrivacy);
        blockedAccountsLayout = findViewById(R.id.llViewBlockedAccountsActivityPrivacy);
        personalisationLayout.setOnClickListener(this);
        videoDownloadsLayout.setOnClickListener(this);
        directMessagesLayout.setOnClickListener(this);
        reactLayout.setOnClickListener(this);
        duetLayout.setOnClickListener(this);
        viewVideoLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        commentFiltersLayout.setOnClickListener(this);
        blockedAccountsLayout.setOnClickListener(this);

        downloadVideosAnswer = findViewById(R.id.tvSafetyOneAnswer);
        directMessagesAnswer = findViewById(R.id.tvSafetyTwoAnswer);
        duetVideosAnswer = findViewById(R.id.tvSafetyThreeAnswer);
        reactVideosAnswer = findViewById(R.id.tvSafetyFourAnswer);
        likedVideosAnswer = findViewById(R.id.tvSafetyFiveAnswer);
        commentVideosAnswer = findViewById(R.id.tvSafetySixAnswer);
        spamFilterAnswer = findViewById(R.id.tvSafetySevenAnswer);
    }

    /**
     * Sends only the identity fields (user id, device id, access token) and returns the raw body,
     * or null on any exception or empty entity.
     */
    private class FetchSettingsTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpPost httpPost = new HttpPost(params[0]);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(AppConstants.USER_ID_KEY, UserPrefs.getInstance().getUserId());
                jsonObject.put(AppConstants.DEVICE_ID_KEY, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(AppConstants.USER_ACCESS_TOKEN_KEY, UserPrefs.getInstance().getAccessToken());

                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.AUTHORIZATION_HEADER, HeaderUtils.getAuthorizationValue());
                stringEntity.setContentType(AppConstants.JSON_CONTENT_TYPE);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.METHOD_KEY, AppConstants.POST_METHOD);

                // Run through the Firebase Performance wrapper so the call is timed, using the
                // client HttpUtils gives for this URL.
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), params[0]), httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {

                    InputStream inputStream = httpEntity.getContent();
                    String response = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Dismissed first so the dialog is gone before any toast, dialog or follow-up
                // request the handler starts.
                progressDialog.dismiss();
                handleSettingsResponse(s);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PrivacyActivity.this, "", Messages.PleaseWait);
        }
    }

    public void handleSettingsResponse(String s) {
        try {
            // A null body makes TextUtils.isEmpty true, so the check stops before equalsIgnoreCase
            // runs.
            if (TextUtils.isEmpty(s) || s.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(getApplicationContext());
            } else {
                JSONObject jsonObject = new JSONObject(s);
                if (!jsonObject.has("status")) {
                    ToastHelper.showDefaultToast(getApplicationContext());
                    return;
                }
                String status = jsonObject.getString("status");
                // Only the exact lowercase "success" goes on; any other status shows the server's
                // message.
                if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                    // "no data found" (any case) means the user has no stored record. Trace: the
                    // fetch gets this message, saveSettings posts the defaults, the reply
                    // "settings updated successfully" makes handleUpdateResponse fetch again, and
                    // that second fetch fills the screen. The content stays hidden until then.
                    if (jsonObject.getString("message").equalsIgnoreCase("no data found")) {
                        saveSettings();
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Set before any setChecked call, because a change of checked state fires
                        // the listener at once; while the flag is true the listener only copies
                        // the value into its field.
                        settingsLoading = true;
                        // getBoolean accepts a JSON boolean or the text "true"/"false"; a missing
                        // key or any other value throws into the catch. The toast then shows, the
                        // remaining fields keep their old values and the content stays hidden.
                        if (!String.valueOf(data.getBoolean("private_account")).equalsIgnoreCase("null")) {
                            if (data.getBoolean("private_account")) {
                                privateAccount = true;
                                privateAccountSwitch.setChecked(true);
                            } else {
                                privateAccount = false;
                                privateAccountSwitch.setChecked(false);
                            }
                        }
                        if (!String.valueOf(data.getBoolean("suggest_account_to_others")).equalsIgnoreCase("null")) {
                            if (data.getBoolean("suggest_account_to_others")) {
                                suggestAccount = true;
                                suggestAccountSwitch.setChecked(true);
                            } else {
                                suggestAccount = false;
                                suggestAccountSwitch.setChecked(false);
                            }
                        }
                        if (!String.valueOf(data.getBoolean("personalized_ads")).equalsIgnoreCase("null")) {
                            // No control on this screen shows this value; it is kept so each save
                            // sends it back unchanged.
                            personalizedAds = data.getBoolean("personalized_ads");
                        }
                        // Android's org.json renders a JSON null as the text "null", so a null
                        // field is skipped and keeps its earlier value. For example,
                        // "download_videos": null leaves "Everyone" in place.
                        if (!String.valueOf(data.getString("download_videos")).equalsIgnoreCase("null")) {
                            downloadVideosSetting = data.getString("download_videos");
                            downloadVideosAnswer.setText(data.getString("download_videos"));
                        }
                        if (!String.valueOf(data.getString("direct_messages_allowed")).equalsIgnoreCase("null")) {
                            directMessagesSetting = data.getString("direct_messages_allowed");
                            directMessagesAnswer.setText(data.getString("direct_messages_allowed"));
                        }
                        if (!String.valueOf(data.getString("duet_videos_allowed")).equalsIgnoreCase("null")) {
                            duetVideosSetting = data.getString("duet_videos_allowed");
                            duetVideosAnswer.setText(data.getString("duet_videos_allowed"));
                        }
                        if (!String.valueOf(data.getString("react_videos_allowed")).equalsIgnoreCase("null")) {
                            reactVideosSetting = data.getString("react_videos_allowed");
                            reactVideosAnswer.setText(data.getString("react_videos_allowed"));
                        }
                        if (!String.valueOf(data.getString("view_liked_videos_allowed")).equalsIgnoreCase("null")) {
                            likedVideosSetting = data.getString("view_liked_videos_allowed");
                            likedVideosAnswer.setText(data.getString("view_liked_videos_allowed"));
                        }
                        if (!String.valueOf(data.getString("comment_videos_allowed")).equalsIgnoreCase("null")) {
                            commentVideosSetting = data.getString("comment_videos_allowed");
                            commentVideosAnswer.setText(data.getString("comment_videos_allowed"));
                        }
                        if (!String.valueOf(data.getBoolean("filter_spam_comments")).equalsIgnoreCase("null")) {
                            filterSpamComments = data.getBoolean("filter_spam_comments");
                            // The spam filter's stored boolean is shown as "On" or "Off" instead
                            // of its raw value.
                            if (data.getBoolean("filter_spam_comments")) {
                                spamFilterAnswer.setText("On");
                            } else {
                                spamFilterAnswer.setText("Off");
                            }
                        }
                        if (!String.valueOf(data.getBoolean("filter_keywords")).equalsIgnoreCase("null")) {
                            // Like personalizedAds, filterKeywords has no view here and is only
                            // held so saves send it back.
                            filterKeywords = data.getBoolean("filter_keywords");
                        }
                        // Cleared only after every field is applied; from now on each switch
                        // change posts the full set.
                        settingsLoading = false;
                        // This is the only path that shows the settings, so a failed or incomplete
                        // load leaves the screen blank.
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    // getString throws if "message" is missing, which sends control to the catch
                    // and the default toast.
                    AlertDialogHelper.showMessageDialog(PrivacyActivity.this, jsonObject.getString("message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            settingsLoading = false;
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Expects twelve params: the URL at index 0 followed by the eleven settings in the order
     * saveSettings passes them.
     */
    private class UpdateSettingsTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpPost httpPost = new HttpPost(params[0]);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(AppConstants.USER_ID_KEY, UserPrefs.getInstance().getUserId());
                jsonObject.put(AppConstants.DEVICE_ID_KEY, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(AppConstants.USER_ACCESS_TOKEN_KEY, UserPrefs.getInstance().getAccessToken());
                // Boolean.valueOf returns true only for "true", ignoring case; any other text
                // becomes false.
                jsonObject.put(AppConstants.PRIVATE_ACCOUNT_KEY, Boolean.valueOf(params[1]));
                jsonObject.put(AppConstants.SUGGEST_ACCOUNT_KEY, Boolean.valueOf(params[2]));
                jsonObject.put(AppConstants.PERSONALIZED_ADS_KEY, Boolean.valueOf(params[3]));
                jsonObject.put(AppConstants.DOWNLOAD_VIDEOS_KEY, String.valueOf(params[4]));
                jsonObject.put(AppConstants.DIRECT_MESSAGES_ALLOWED_KEY, String.valueOf(params[5]));
                jsonObject.put(AppConstants.DUET_VIDEOS_ALLOWED_KEY, String.valueOf(params[6]));
                jsonObject.put(AppConstants.REACT_VIDEOS_ALLOWED_KEY, String.valueOf(params[7]));
                jsonObject.put(AppConstants.VIEW_LIKED_VIDEOS_ALLOWED_KEY, String.valueOf(params[8]));
                jsonObject.put(AppConstants.COMMENT_VIDEOS_ALLOWED_KEY, String.valueOf(params[9]));
                jsonObject.put(AppConstants.FILTER_SPAM_COMMENTS_KEY, Boolean.valueOf(params[10]));
                jsonObject.put(AppConstants.FILTER_KEYWORDS_KEY, Boolean.valueOf(params[11]));

                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                httpPost.setHeader(AppConstants.AUTHORIZATION_HEADER, HeaderUtils.getAuthorizationValue());
                stringEntity.setContentType(AppConstants.JSON_CONTENT_TYPE);
                httpPost.setEntity(stringEntity);
                httpPost.setHeader(AppConstants.METHOD_KEY, AppConstants.POST_METHOD);

                HttpResponse httpResponse = FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), params[0]), httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {

                    InputStream inputStream = httpEntity.getContent();
                    String response = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                progressDialog.dismiss();
                // The reply is handed on only after the dialog closes, since a confirmed save
                // starts a fetch with its own dialog.
                handleUpdateResponse(s);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PrivacyActivity.this, "", Messages.PleaseWait);
        }
    }

    public void handleUpdateResponse(String s) {
        try {
            if (TextUtils.isEmpty(s) || s.equalsIgnoreCase(null)) {
                ToastHelper.showDefaultToast(getApplicationContext());
            } else {
                JSONObject jsonObject = new JSONObject(s);
                if (!jsonObject.has("status")) {
                    ToastHelper.showDefaultToast(getApplicationContext());
                    return;
                }
                String status = jsonObject.getString("status");
                if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                    // Only this exact success message, ignoring case, triggers a fetch so the
                    // screen matches the stored record. Any other success text is shown in a
                    // dialog and nothing is reloaded.
                    if (jsonObject.getString("message").equalsIgnoreCase("settings updated successfully")) {
                        fetchSettings();
                    } else {
                        AlertDialogHelper.showMessageDialog(PrivacyActivity.this, jsonObject.getString("message"));
                    }
                } else {
                    AlertDialogHelper.showMessageDialog(PrivacyActivity.this, jsonObject.getString("message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back_arrow_layout:
                finish();
                break;
            // Every row opens the same details screen. ActivityTitle says which setting to edit,
            // and the two account flags are passed as "true"/"false" strings.
            case R.id.llViewPersonalisationActivityPrivacy:
                intent = new Intent(this, PrivacyDetailsActivity.class);
                intent.putExtra("ActivityTitle", "PersonalisedAds");
                intent.putExtra("isPrivate", String.valueOf(privateAccount));
                intent.putExtra("isSuggestToOthers", String.valueOf(suggestAccount));
                startActivity(intent);
                break;
            case R.id.llViewVideoDownloadsActivityPrivacy:
                intent = new Intent(this, PrivacyDetailsActivity.class);
                intent.putExtra("ActivityTitle", "AllowDownloadVideos");
                intent.putExtra("isPrivate", String.valueOf(privateAccount));
                intent.putExtra("isSuggestToOthers", String.valueOf(suggestAccount));
                startActivity(intent);
                break;
            case R.id.llViewDirectMessagesActivityPrivacy:
                intent = new Intent(this, PrivacyDetailsActivity.class);
                intent.putExtra("ActivityTitle", "SendDirectMessage");
                intent.putExtra("isPrivate", String.valueOf(privateAccount));
                intent.putExtra("isSuggestToOthers", String.valueOf(suggestAccount));
                startActivity(intent);
                break;
            case R.id.llViewReactActivityPrivacy:
                intent = new Intent(this, PrivacyDetailsActivity.class);
                intent.putExtra("ActivityTitle", "ReactToVideos");
                intent.putExtra("isPrivate", String.valueOf(privateAccount));
                intent.putExtra("isSuggestToOthers", String.valueOf(suggestAccount));
                startActivity(intent);
                break;
            case R.id.llViewDuetActivityPrivacy:
                intent = new Intent(this, PrivacyDetailsActivity.class);
                intent.putExtra("ActivityTitle", "DuetVideos");
                intent.putExtra("isPrivate", String.valueOf(privateAccount));
                intent.putExtra("isSuggestToOthers", String.valueOf(suggestAccount));
                startActivity(intent);
                break;
            case R.id.llViewViewVideoActivityPrivacy:
                intent = new Intent(this, PrivacyDetailsActivity.class);
                intent.putExtra("ActivityTitle", "ViewVideos");
                intent.putExtra("isPrivate", String.valueOf(privateAccount));
                intent.putExtra("isSuggestToOthers", String.valueOf(suggestAccount));
                startActivity(intent);
                break;
            case R.id.llViewCommentActivityPrivacy:
                intent = new Intent(this, PrivacyDetailsActivity.class);
                intent.putExtra("ActivityTitle", "Comments");
                intent.putExtra("isPrivate", String.valueOf(privateAccount));
                intent.putExtra("isSuggestToOthers", String.valueOf(suggestAccount));
                startActivity(intent);
                break;
            case R.id.llViewCommentFiltersActivityPrivacy:
                intent = new Intent(this, PrivacyDetailsActivity.class);
                intent.putExtra("ActivityTitle", "CommentFilters");
                intent.putExtra("isPrivate", String.valueOf(privateAccount));
                intent.putExtra("isSuggestToOthers", String.valueOf(suggestAccount));
                startActivity(intent);
                break;
            case R.id.llViewBlockedAccountsActivityPrivacy:
                intent = new Intent(this, PrivacyDetailsActivity.class);
                intent.putExtra("ActivityTitle", "BlockedAccounts");
                intent.putExtra("isPrivate", String.valueOf(privateAccount));
                intent.putExtra("isSuggestToOthers", String.valueOf(suggestAccount));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initActionBar();
        initViews();
        fetchSettings();
        // The fetch runs asynchronously, so its response arrives after these listeners are
        // attached. The listeners then fire from setChecked, but settingsLoading keeps those calls
        // from saving.
        privateAccountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The field is updated even while loading, so it always matches the switch the
                // user sees.
                privateAccount = b;
                if (!settingsLoading) {
                    saveSettings();
                }
            }
        });
        suggestAccountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                suggestAccount = b;
                if (!settingsLoading) {
                    saveSettings();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start as well as on each return, such as from
        // PrivacyDetailsActivity, so settings changed elsewhere are reloaded into the fields and
        // views.
        fetchSettings();
    }
}
