/*
 * Shows one section of the user's privacy settings, chosen by the "ActivityTitle" intent extra,
 * and keeps it in step with the server. onCreate first wires the views. PrivacySettingsTask then
 * posts the user's credentials, and handlePrivacyResponse copies the returned values into the
 * option fields, check marks and switches before showSection reveals the one matching layout.
 * Every tap on an option row or flip of a switch updates those same fields and calls saveSettings,
 * which posts all twelve values through UpdatePrivacyTask. The blocked-accounts section instead
 * pages a list through BlockedAccountsTask, using loadedCount as the offset, and reloads it from
 * the start in onResume after the adapter reports a change.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FollowersFollowingModel;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BlockedAccountsAdapter;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;

/**
 * Serves as the click listener for the back arrow and every option row. It is also the adapter's
 * listener for changes to a blocked account, so both kinds of user action end up in this one
 * object.
 */
public class PrivacyDetailsActivity extends BaseActivity implements View.OnClickListener,
        BlockedAccountsAdapter.BlockedAccountListener {

    /**
     * Switch-backed settings, sent as "true" or "false" text by saveSettings and overwritten from
     * the server response. personalisedAds and filterSpamComments start true and filterKeywords
     * starts false until a response or a switch flip changes them.
     */
    private boolean personalisedAds = true, filterSpamComments = true, filterKeywords;
    /**
     * Selected index per setting: 0 is the first choice (On or Everyone), 1 the second (Off,
     * Friends or Only me) and 2 is No one. Each index is passed to its set... method, which turns
     * it into the text value and the visible check mark.
     */
    private int downloadVideosOption, directMessageOption, duetOption, reactOption, viewOption, commentOption;
    /**
     * Text values sent to the server by saveSettings. Only the set... methods assign them, always
     * from literals, so each one matches the check mark shown and is never null. The defaults here
     * apply until the response or a tap replaces them.
     */
    private String downloadVideos = "On", directMessagesAllowed = "Everyone", duetVideosAllowed = "Everyone",
            reactVideosAllowed = "Everyone", viewLikedVideosAllowed = "Everyone", commentVideosAllowed = "Everyone";
    /**
     * All three are replaced from intent extras in readIntentExtras, so these defaults hold only
     * until onCreate. isPrivate and isSuggestToOthers are never shown on this screen; they are
     * sent back unchanged on every save so that the update always carries the full set of
     * settings.
     */
    private String activityTitle = "", isPrivate = "false", isSuggestToOthers = "true";
    // while true, switch changes come from loaded settings and are not saved back
    private boolean isLoadingSettings = true;

    /**
     * loadedCount is the number of blocked accounts received so far and doubles as the offset of
     * the next page request. scrollPosition is the row the list jumps to after a further page is
     * shown.
     */
    private int loadedCount = 0, scrollPosition = 0;
    /**
     * isFirstLoad starts false and becomes true only in the onResume reset. hasMoreData must be
     * true for the end-of-list listener to ask for another page. isLoading is cleared after each
     * blocked-accounts response that carries a status, and while true it blocks paging.
     */
    private boolean isFirstLoad, hasMoreData = true, isLoading;
    /**
     * Set by the adapter callback and consumed in onResume, where it triggers a reload of the
     * blocked list.
     */
    private boolean accountChanged = false;

    private RelativeLayout backArrowLayout;
    /**
     * Action-bar title. It stays hidden until showSection gives it the section's title text.
     */
    private TextView titleView;

    /**
     * Section containers, of which showSection makes at most one visible, plus the clickable row
     * for each choice inside those sections.
     */
    private LinearLayout personalisedAdsLayout, videosDownloadedLayout, sendDirectMessagesLayout, duetLayout,
            whoCanReactLayout, whoCanViewLayout, whoCanCommentLayout, commentFiltersLayout, blockedAccountsLayout,
            onDownloadVideosLayout, offDownloadVideosLayout, everyoneDirectMessageLayout, friendsDirectMessageLayout,
            noOneDirectMessageLayout, everyoneDuetLayout, friendsDuetLayout, noOneDuetLayout,
            everyoneWhoCanReactLayout, friendsWhoCanReactLayout, noOneWhoCanReactLayout, everyoneWhoCanViewLayout,
            onlyMeWhoCanViewLayout, everyoneWhoCanCommentLayout, friendsWhoCanCommentLayout,
            noOneWhoCanCommentLayout;
    private RecyclerView blockedAccountsRecyclerView;
    private LinearLayout noBlockedLayout;
    /**
     * Backing list handed to the adapter. Pages are appended to this same instance; onResume swaps
     * in a fresh list, which is why it also drops the adapter there.
     */
    private ArrayList<FollowersFollowingModel> blockedAccounts = new ArrayList<>();
    private BlockedAccountsAdapter blockedAccountsAdapter;


    /**
     * Check marks. Within one setting's group exactly one is visible after the matching set...
     * method has run.
     */
    private ImageView onDownloadVideoIcon, offDownloadVideoIcon, everyoneDirectMessageIcon, friendsDirectMessageIcon,
            noOneDirectMessageIcon, everyoneDuetIcon, friendsDuetIcon, noOneDuetIcon, everyoneWhoCanReactIcon,
            friendsWhoCanReactIcon, noOneWhoCanReactIcon, everyoneWhoCanViewIcon, onlyMeWhoCanViewIcon,
            everyoneWhoCanCommentIcon, friendsWhoCanCommentIcon, noOneWhoCanCommentIcon;

    /**
     * Their change listeners are attached in initViews and write straight into the matching
     * boolean fields.
     */
    private Switch filterSpamSwitch, filterKeywordsSwitch, personalisedAdsSwitch;
    /**
     * Called by BlockedAccountsAdapter through BlockedAccountListener. It only records that
     * something changed; the list is reloaded later in onResume, not here.
     */
    @Override
    public void onAccountChanged(FollowersFollowingModel model) {
        accountChanged = true;
    }

    /**
     * Fetches the stored privacy settings. The request runs off the main thread in doInBackground,
     * and the raw body goes to handlePrivacyResponse on the main thread. As an inner class it
     * reads the activity's context and fields directly.
     */
    private class PrivacySettingsTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        /**
         * params[0] is the endpoint URL. Returns the response body as text, or null when the
         * entity is missing or any step throws; handlePrivacyResponse treats null as a failed
         * call.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                String url = params[0];
                HttpPost httppost = new HttpPost(url);
                JSONObject jsonObject = new JSONObject();

                // The request body holds only the user id, device id and token, read from
                // UserPrefs and the device.
                jsonObject.put(CylelixAppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
                jsonObject.put(CylelixAppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(CylelixAppConstants.KEY_TOKEN, UserPrefs.getInstance().getToken());

                // The JSON is encoded as UTF-8 and tagged with the app's content type. The auth
                // header and the extra header go on the request itself, not on the entity.
                StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                httppost.setHeader(CylelixAppConstants.AUTH_HEADER_KEY, HeaderUtils.getAuthHeader());
                se.setContentType(CylelixAppConstants.CONTENT_TYPE);
                httppost.setEntity(se);
                httppost.setHeader(CylelixAppConstants.EXTRA_HEADER_KEY, CylelixAppConstants.EXTRA_HEADER_VALUE);

                // FirebasePerfHttpClient.execute runs the request on the client from HttpUtils and
                // records it for Firebase Performance Monitoring.
                HttpResponse httpresponse = FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), url), httppost);
                HttpEntity he = httpresponse.getEntity();

                // A response without an entity falls through to the final return null.
                if (he != null) {
                    InputStream isr = he.getContent();
                    String jsonString = HttpUtils.readStream(isr);
                    isr.close();
                    return jsonString;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Dismisses the progress dialog first, so a dialog opened by the handler is not covered by
         * it. If either step throws, the dialog is dismissed again and the generic toast is shown.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {

                progressDialog.dismiss();
                handlePrivacyResponse(response);

            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        /**
         * Runs on the main thread before doInBackground. The dialog is stored so that
         * onPostExecute can dismiss it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PrivacyDetailsActivity.this, "", Messages.PleaseWait);
        }
    }

    /**
     * Binds the blocked list to the RecyclerView, or shows the empty layout instead. With
     * isFirstLoad true it always builds a new adapter and clears the flag. Otherwise it reuses an
     * existing adapter, refreshes it and jumps to scrollPosition, so a further page lands on its
     * first new row: with 20 rows loaded, reaching the bottom sets scrollPosition to 20, and the
     * next page is shown from row 20. An empty list hides the RecyclerView and shows
     * noBlockedLayout and a toast in both branches.
     */
    private void showBlockedAccounts() {

        if (isFirstLoad) {
            isFirstLoad = false;
            if (blockedAccounts != null && blockedAccounts.size() > 0) {

                // Adapter, layout manager and visibility are set together, because the
                // RecyclerView draws nothing until it has both an adapter and a layout manager.
                blockedAccountsAdapter = new BlockedAccountsAdapter(this, blockedAccounts, this);
                blockedAccountsRecyclerView.setAdapter(blockedAccountsAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                blockedAccountsRecyclerView.setLayoutManager(layoutManager);

                noBlockedLayout.setVisibility(View.GONE);
                blockedAccountsRecyclerView.setVisibility(View.VISIBLE);
            } else {
                blockedAccountsRecyclerView.setVisibility(View.GONE);
                // Shown on every redraw that finds the list empty, not only the first one.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                noBlockedLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (blockedAccounts != null && blockedAccounts.size() > 0) {
                // The adapter is still null when accounts first arrive after onCreate, because
                // isFirstLoad starts false and this branch handles that load as well.
                if (blockedAccountsAdapter != null) {

                    // The adapter holds this same blockedAccounts instance, so notifying it is
                    // enough to show the appended rows.
                    blockedAccountsAdapter.notifyDataSetChanged();
                    blockedAccountsRecyclerView.scrollToPosition(scrollPosition);
                } else {

                    blockedAccountsAdapter = new BlockedAccountsAdapter(this, blockedAccounts, this);
                    blockedAccountsRecyclerView.setAdapter(blockedAccountsAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    blockedAccountsRecyclerView.setLayoutManager(layoutManager);
                }
                noBlockedLayout.setVisibility(View.GONE);
                blockedAccountsRecyclerView.setVisibility(View.VISIBLE);
            } else {
                blockedAccountsRecyclerView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                noBlockedLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Applies the fetched settings to the fields, check marks and switches, then reveals the
     * requested section. The body must be a JSON object whose "status" is exactly "success"; any
     * other status shows the server's "message" in a dialog. A missing body, a missing status or
     * any parse error ends in the generic toast.
     */
    public void handlePrivacyResponse(String response) {
        try {

            // Both a null body from the task and the literal text "null" count as a failed call.
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase("null")) {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {

                    String status = jsonObject.getString("status");

                    // Only the exact value "success" passes. For example "Success" or "failed"
                    // shows the message dialog and leaves every section hidden.
                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")) {

                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                        return;
                    }


                    // "message" is read only after the status check, and it must be present even
                    // on success or the call ends in the generic toast.
                    String message = jsonObject.getString("message");
                    // Compared ignoring case. On this path no data object is read; the current
                    // field defaults are sent to the server through saveSettings.
                    if (message.equalsIgnoreCase("no data found")) {
                        saveSettings();
                        showSection(activityTitle);
                        isLoadingSettings = false;
                    } else {

                        // From here on the response must carry a "data" object; if the key is
                        // missing, the call throws and shows the generic toast.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Raised again before any switch is set. The switch listeners that
                        // setChecked fires then copy values into the fields without each one
                        // starting a save.
                        isLoadingSettings = true;

                        // these values are read but not applied on this screen
                        String.valueOf(dataObject.getBoolean("private_account")).equalsIgnoreCase("null");
                        String.valueOf(dataObject.getBoolean("suggest_account_to_others")).equalsIgnoreCase("null");

                        // getBoolean throws if the key is missing or is not a boolean. That stops
                        // the remaining parsing and shows the generic toast, so later settings
                        // keep their previous values.
                        if (!String.valueOf(dataObject.getBoolean("personalized_ads")).equalsIgnoreCase("null")) {
                            if (dataObject.getBoolean("personalized_ads") == true) {
                                personalisedAds = true;
                            } else {
                                personalisedAds = false;
                            }
                            setPersonalisedAdsSwitch(personalisedAds);
                        }


                        // A JSON null read by getString comes back as the text "null", which skips
                        // this block and keeps the current choice. Any other value except "On"
                        // (ignoring case) selects Off, so "off" and "Disabled" both give option 1.
                        if (!String.valueOf(dataObject.getString("download_videos")).equalsIgnoreCase("null")) {
                            if (dataObject.getString("download_videos").equalsIgnoreCase("On")) {
                                downloadVideosOption = 0;
                            } else {
                                downloadVideosOption = 1;
                            }
                            setDownloadVideos(downloadVideosOption);
                        }

                        // Three-way mapping: "Everyone" gives 0, "Friends" gives 1, and anything
                        // else, including "No one", gives 2.
                        if (!String.valueOf(dataObject.getString("direct_messages_allowed")).equalsIgnoreCase("null")) {
                            if (dataObject.getString("direct_messages_allowed").equalsIgnoreCase("Everyone")) {
                                directMessageOption = 0;
                            } else if (dataObject.getString("direct_messages_allowed").equalsIgnoreCase("Friends")) {
                                directMessageOption = 1;
                            } else {
                                directMessageOption = 2;
                            }
                            setDirectMessagePermission(directMessageOption);
                        }

                        // Same mapping as direct messages; an unrecognised value such as "Nobody"
                        // also lands on 2.
                        if (!String.valueOf(dataObject.getString("duet_videos_allowed")).equalsIgnoreCase("null")) {
                            if (dataObject.getString("duet_videos_allowed").equalsIgnoreCase("Everyone")) {
                                duetOption = 0;
                            } else if (dataObject.getString("duet_videos_allowed").equalsIgnoreCase("Friends")) {
                                duetOption = 1;
                            } else {
                                duetOption = 2;
                            }
                            setDuetPermission(duetOption);
                        }

                        // Same three-way mapping, applied to reacting to videos.
                        if (!String.valueOf(dataObject.getString("react_videos_allowed")).equalsIgnoreCase("null")) {
                            if (dataObject.getString("react_videos_allowed").equalsIgnoreCase("Everyone")) {
                                reactOption = 0;
                            } else if (dataObject.getString("react_videos_allowed").equalsIgnoreCase("Friends")) {
                                reactOption = 1;
                            } else {
                                reactOption = 2;
                            }
                            setReactPermission(reactOption);
                        }

                        // Two-way mapping: only "Everyone" gives 0, and every other value, such as
                        // "Only me", gives 1.
                        if (!String.valueOf(dataObject.getString("view_liked_videos_allowed")).equalsIgnoreCase("null")) {
                            if (dataObject.getString("view_liked_videos_allowed").equalsIgnoreCase("Everyone")) {
                                viewOption = 0;
                            } else {
                                viewOption = 1;
                            }
                            setViewPermission(viewOption);
                        }

                        // Same three-way mapping, applied to comments.
                        if (!String.valueOf(dataObject.getString("comment_videos_allowed")).equalsIgnoreCase("null")) {
                            if (dataObject.getString("comment_videos_allowed").equalsIgnoreCase("Everyone")) {
                                commentOption = 0;
                            } else if (dataObject.getString("comment_videos_allowed").equalsIgnoreCase("Friends")) {
                                commentOption = 1;
                            } else {
                                commentOption = 2;
                            }
                            setCommentPermission(commentOption);
                        }


                        // Setting the switch fires its listener, which stores the value; no save
                        // follows because isLoadingSettings is still true.
                        if (!String.valueOf(dataObject.getBoolean("filter_spam_comments")).equalsIgnoreCase("null")) {
                            if (dataObject.getBoolean("filter_spam_comments") == true) {
                                filterSpamComments = true;
                            } else {
                                filterSpamComments = false;
                            }
                            setFilterSpamSwitch(filterSpamComments);
                        }

                        // Last value read. Only when it succeeds are the section shown and saving
                        // turned back on.
                        if (!String.valueOf(dataObject.getBoolean("filter_keywords")).equalsIgnoreCase("null")) {
                            if (dataObject.getBoolean("filter_keywords") == true) {
                                filterKeywords = true;
                            } else {
                                filterKeywords = false;
                            }
                            setFilterKeywordsSwitch(filterKeywords);
                        }

                        // The section appears only after every setting has been applied, so the
                        // user never sees the defaults in place of stored choices. For
                        // BlockedAccounts this also starts the first page request.
                        showSection(activityTitle);
                        // From now on a switch flip by the user is saved straight away.
                        isLoadingSettings = false;
                    }

                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            }
            else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Appends one page of blocked accounts and redraws the list. Each item becomes a
     * FollowersFollowingModel built from "user_id", "user_name", "full_name" and "user_pic", and
     * every added item advances loadedCount: a page of 15 after 20 earlier rows leaves it at 35
     * for the next offset. An empty page clears hasMoreData, which stops the end-of-list listener
     * from asking again. For any response that carries a status, isLoading is cleared afterwards.
     */
    public void handleBlockedResponse(String response) {
        try {

            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase("null")) {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {

                    String status = jsonObject.getString("status");

                    // A non-success status only shows the server message; the list, loadedCount
                    // and hasMoreData stay as they were.
                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")) {

                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                    } else {

                        String message = jsonObject.getString("message");
                        // A "no data found" message skips parsing but still redraws, so an empty
                        // first response shows the empty layout.
                        if (!message.equalsIgnoreCase("no data found")) {

                            // An item missing any of the four keys throws. The accounts added
                            // before it stay in the list and are still counted in loadedCount.
                            JSONArray dataArray = jsonObject.getJSONArray("data");

                            if (dataArray.length() != 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject1 = dataArray.getJSONObject(i);
                                    FollowersFollowingModel model = new FollowersFollowingModel(jsonObject1.getString("user_id"),
                                            jsonObject1.getString("user_name"), jsonObject1.getString("full_name"), jsonObject1.getString("user_pic"),
                                            false, false);
                                    // Appended to the list the adapter already holds, which is why
                                    // showBlockedAccounts only needs to notify it.
                                    blockedAccounts.add(model);
                                    loadedCount++;
                                }


                                // Only set when the list was reset in onResume; it records the
                                // size of that first page.
                                if (isFirstLoad) {
                                    scrollPosition = dataArray.length();
                                }

                            } else {
                                // Once cleared, only the onResume reset sets it true again.
                                hasMoreData = false;
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                            }

                        }
                        showBlockedAccounts();
                    }
                    isLoading = false;
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            }
            else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Reports the outcome of a save. Full success needs both status "success" and the message
     * "settings updated successfully" (any case); a success status with any other message still
     * shows that message in a dialog. Nothing is reverted on failure, so the fields and check
     * marks keep the user's choice even when the server refuses it.
     */
    public void handleUpdateResponse(String response) {
        try {

            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase("null")) {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {

                    String status = jsonObject.getString("status");

                    if(TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")){

                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                        return;
                    }

                    // Reached only with status "success". The wording of the message decides
                    // between the toast and the dialog.
                    String message = jsonObject.getString("message");

                    if (message.equalsIgnoreCase("settings updated successfully")) {
                        Toast.makeText(this, getResources().getString(R.string.privacy_settings_updated), Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            }
            else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Posts the full set of settings. Parameters are positional and must match saveSettings
     * exactly: 0 URL, 1 private account, 2 suggest account, 3 personalised ads, 4 download videos,
     * 5 direct messages, 6 duet, 7 react, 8 view liked videos, 9 comments, 10 spam filter, 11
     * keyword filter.
     */
    private class UpdatePrivacyTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = params[0];
                HttpPost httppost = new HttpPost(url);
                JSONObject jsonObject = new JSONObject();

                jsonObject.put(CylelixAppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
                jsonObject.put(CylelixAppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(CylelixAppConstants.KEY_TOKEN, UserPrefs.getInstance().getToken());
                // Boolean.valueOf accepts "true" in any case and turns everything else, including
                // the text "null", into false. So a missing isPrivate extra, passed through
                // String.valueOf, is sent as false.
                jsonObject.put(CylelixAppConstants.KEY_PRIVATE_ACCOUNT, Boolean.valueOf(params[1]));
                jsonObject.put(CylelixAppConstants.KEY_SUGGEST_ACCOUNT, Boolean.valueOf(params[2]));
                jsonObject.put(CylelixAppConstants.KEY_PERSONALIZED_ADS, Boolean.valueOf(params[3]));
                // Choice settings are sent as their text, for example "Friends" or "No one",
                // exactly as the set... methods stored them.
                jsonObject.put(CylelixAppConstants.KEY_DOWNLOAD_VIDEOS, String.valueOf(params[4]));
                jsonObject.put(CylelixAppConstants.KEY_DIRECT_MESSAGES, String.valueOf(params[5]));
                jsonObject.put(CylelixAppConstants.KEY_DUET_VIDEOS, String.valueOf(params[6]));
                jsonObject.put(CylelixAppConstants.KEY_REACT_VIDEOS, String.valueOf(params[7]));
                jsonObject.put(CylelixAppConstants.KEY_VIEW_LIKED_VIDEOS, String.valueOf(params[8]));
                jsonObject.put(CylelixAppConstants.KEY_COMMENT_VIDEOS, String.valueOf(params[9]));
                jsonObject.put(CylelixAppConstants.KEY_FILTER_SPAM, Boolean.valueOf(params[10]));
                jsonObject.put(CylelixAppConstants.KEY_FILTER_KEYWORDS, Boolean.valueOf(params[11]));


                StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                httppost.setHeader(CylelixAppConstants.AUTH_HEADER_KEY, HeaderUtils.getAuthHeader());
                se.setContentType(CylelixAppConstants.CONTENT_TYPE);
                httppost.setEntity(se);
                httppost.setHeader(CylelixAppConstants.EXTRA_HEADER_KEY, CylelixAppConstants.EXTRA_HEADER_VALUE);

                HttpResponse httpresponse = FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), url), httppost);
                HttpEntity he = httpresponse.getEntity();

                if (he != null) {
                    InputStream isr = he.getContent();
                    String jsonString = HttpUtils.readStream(isr);
                    isr.close();
                    return jsonString;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Same dismiss-then-handle order as the fetch task, but the body goes to
         * handleUpdateResponse.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {

                progressDialog.dismiss();
                handleUpdateResponse(response);

            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PrivacyDetailsActivity.this, "", Messages.PleaseWait);
        }
    }

    /**
     * Requests one page of blocked accounts. It sends loadedCount as the offset, so 0 asks from
     * the start. loadedCount is read on the background thread while the body is built, after the
     * main thread has updated it.
     */
    private class BlockedAccountsTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = params[0];
                HttpPost httppost = new HttpPost(url);
                JSONObject jsonObject = new JSONObject();

                jsonObject.put(CylelixAppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
                jsonObject.put(CylelixAppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
                jsonObject.put(CylelixAppConstants.KEY_TOKEN, UserPrefs.getInstance().getToken());
                // The offset is the number of rows already received, so the next page starts after
                // the rows already shown.
                jsonObject.put(CylelixAppConstants.KEY_OFFSET, loadedCount);

                StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                httppost.setHeader(CylelixAppConstants.AUTH_HEADER_KEY, HeaderUtils.getAuthHeader());
                se.setContentType(CylelixAppConstants.CONTENT_TYPE);
                httppost.setEntity(se);
                httppost.setHeader(CylelixAppConstants.EXTRA_HEADER_KEY, CylelixAppConstants.EXTRA_HEADER_VALUE);

                HttpResponse httpresponse = FirebasePerfHttpClient.execute(HttpUtils.getHttpClient(getApplicationContext(), url), httppost);
                HttpEntity he = httpresponse.getEntity();

                if (he != null) {
                    InputStream isr = he.getContent();
                    String jsonString = HttpUtils.readStream(isr);
                    isr.close();
                    return jsonString;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {

                // The progress dialog is dismissed before the list is redrawn.
                progressDialog.dismiss();
                handleBlockedResponse(response);

            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PrivacyDetailsActivity.this, "", Messages.PleaseWait);

        }
    }

    /**
     * Starts one page request when a network is available. Otherwise it shows the alternate toast
     * and requests nothing, leaving the list as it was.
     */
    private void loadBlockedAccounts() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new BlockedAccountsTask().execute(CylelixAppConstants.URL_BLOCKED_ACCOUNTS);
        } else {
            // No retry is scheduled; a later scroll to the bottom or the onResume reset calls this
            // again.
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Missing extras leave these fields null. activityTitle is used in showSection and onResume,
     * so the "ActivityTitle" extra must be present. A null isPrivate or isSuggestToOthers is sent
     * as false on save.
     */
    private void readIntentExtras() {
        activityTitle = getIntent().getStringExtra("ActivityTitle");
        isPrivate = getIntent().getStringExtra("isPrivate");
        isSuggestToOthers = getIntent().getStringExtra("isSuggestToOthers");
    }

    /**
     * Without a network no request is made, so no section is revealed and the title stays hidden.
     */
    private void fetchPrivacySettings() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new PrivacySettingsTask().execute(CylelixAppConstants.URL_GET_PRIVACY_SETTINGS);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * 0 selects On and any other value selects Off. The stored text and both check marks change
     * together.
     */
    private void setDownloadVideos(int i) {
        if (i == 0) {
            downloadVideos = "On";
            onDownloadVideoIcon.setVisibility(View.VISIBLE);
            offDownloadVideoIcon.setVisibility(View.GONE);
        } else {
            downloadVideos = "Off";
            onDownloadVideoIcon.setVisibility(View.GONE);
            offDownloadVideoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 gives Everyone, 1 gives Friends, and any other value gives No one. Options 0 and 1 fall
     * through to hide the No one mark; option 2 returns early after showing it. For example, 1
     * shows only the Friends mark and stores "Friends".
     */
    private void setCommentPermission(int i) {
        if (i == 0) {
            commentVideosAllowed = "Everyone";
            everyoneWhoCanCommentIcon.setVisibility(View.VISIBLE);
            friendsWhoCanCommentIcon.setVisibility(View.GONE);

        } else if (i == 1) {
            commentVideosAllowed = "Friends";
            everyoneWhoCanCommentIcon.setVisibility(View.GONE);
            friendsWhoCanCommentIcon.setVisibility(View.VISIBLE);
        } else {
            commentVideosAllowed = "No one";
            everyoneWhoCanCommentIcon.setVisibility(View.GONE);
            friendsWhoCanCommentIcon.setVisibility(View.GONE);
            noOneWhoCanCommentIcon.setVisibility(View.VISIBLE);
            return;
        }
        noOneWhoCanCommentIcon.setVisibility(View.GONE);
    }

    /**
     * Same pattern as setCommentPermission: the shared last line hides the No one mark unless
     * option 2 returned first.
     */
    private void setDirectMessagePermission(int i) {
        if (i == 0) {
            directMessagesAllowed = "Everyone";
            everyoneDirectMessageIcon.setVisibility(View.VISIBLE);
            friendsDirectMessageIcon.setVisibility(View.GONE);

        } else if (i == 1) {
            directMessagesAllowed = "Friends";
            everyoneDirectMessageIcon.setVisibility(View.GONE);
            friendsDirectMessageIcon.setVisibility(View.VISIBLE);
        } else {
            directMessagesAllowed = "No one";
            everyoneDirectMessageIcon.setVisibility(View.GONE);
            friendsDirectMessageIcon.setVisibility(View.GONE);
            noOneDirectMessageIcon.setVisibility(View.VISIBLE);
            return;
        }
        noOneDirectMessageIcon.setVisibility(View.GONE);
    }

    /**
     * Duet version of the same three-way pattern; any value other than 0 or 1 is No one.
     */
    private void setDuetPermission(int i) {
        if (i == 0) {
            duetVideosAllowed = "Everyone";
            everyoneDuetIcon.setVisibility(View.VISIBLE);
            friendsDuetIcon.setVisibility(View.GONE);

        } else if (i == 1) {
            duetVideosAllowed = "Friends";
            everyoneDuetIcon.setVisibility(View.GONE);
            friendsDuetIcon.setVisibility(View.VISIBLE);
        } else {
            duetVideosAllowed = "No one";
            everyoneDuetIcon.setVisibility(View.GONE);
            friendsDuetIcon.setVisibility(View.GONE);
            noOneDuetIcon.setVisibility(View.VISIBLE);
            return;
        }
        noOneDuetIcon.setVisibility(View.GONE);
    }

    /**
     * React version of the same three-way pattern, with the same early return for No one.
     */
    private void setReactPermission(int i) {
        if (i == 0) {
            reactVideosAllowed = "Everyone";
            everyoneWhoCanReactIcon.setVisibility(View.VISIBLE);
            friendsWhoCanReactIcon.setVisibility(View.GONE);

        } else if (i == 1) {
            reactVideosAllowed = "Friends";
            everyoneWhoCanReactIcon.setVisibility(View.GONE);
            friendsWhoCanReactIcon.setVisibility(View.VISIBLE);
        } else {
            reactVideosAllowed = "No one";
            everyoneWhoCanReactIcon.setVisibility(View.GONE);
            friendsWhoCanReactIcon.setVisibility(View.GONE);
            noOneWhoCanReactIcon.setVisibility(View.VISIBLE);
            return;
        }
        noOneWhoCanReactIcon.setVisibility(View.GONE);
    }

    /**
     * Sets the switch to the loaded value and leaves it enabled in both cases. The change reaches
     * the listener registered in initViews, which copies it into personalisedAds; whether it is
     * also saved depends only on isLoadingSettings.
     */
    private void setPersonalisedAdsSwitch(boolean checked) {
        if (checked) {
            personalisedAdsSwitch.setEnabled(false);
            personalisedAdsSwitch.setChecked(true);
        } else {
            personalisedAdsSwitch.setEnabled(false);
            personalisedAdsSwitch.setChecked(false);
        }

        personalisedAdsSwitch.setEnabled(true);
    }

    /**
     * Same steps for the spam filter switch; its listener writes filterSpamComments.
     */
    private void setFilterSpamSwitch(boolean checked) {
        if (checked) {
            filterSpamSwitch.setEnabled(false);
            filterSpamSwitch.setChecked(true);
        } else {
            filterSpamSwitch.setEnabled(false);
            filterSpamSwitch.setChecked(false);
        }

        filterSpamSwitch.setEnabled(true);
    }

    /**
     * Same steps for the keyword filter switch; its listener writes filterKeywords.
     */
    private void setFilterKeywordsSwitch(boolean checked) {
        if (checked) {
            filterKeywordsSwitch.setEnabled(false);
            filterKeywordsSwitch.setChecked(true);
        } else {
            filterKeywordsSwitch.setEnabled(false);
            filterKeywordsSwitch.setChecked(false);
        }

        filterKeywordsSwitch.setEnabled(true);
    }

    /**
     * 0 gives Everyone and any other value gives "Only me", with the matching single check mark.
     */
    private void setViewPermission(int i) {
        if (i == 0) {
            viewLikedVideosAllowed = "Everyone";
            everyoneWhoCanViewIcon.setVisibility(View.VISIBLE);
            onlyMeWhoCanViewIcon.setVisibility(View.GONE);
        } else {
            viewLikedVideosAllowed = "Only me";
            everyoneWhoCanViewIcon.setVisibility(View.GONE);
            onlyMeWhoCanViewIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends every setting at once, not only the one that changed, in the positional order
     * UpdatePrivacyTask expects. Each call starts its own request, so two quick taps send two
     * complete sets. Without a network nothing is sent, but the field and check mark already show
     * the new choice.
     */
    private void saveSettings() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new UpdatePrivacyTask().execute(CylelixAppConstants.URL_UPDATE_PRIVACY_SETTINGS, String.valueOf(isPrivate), String.valueOf(isSuggestToOthers), String.valueOf(personalisedAds), downloadVideos, directMessagesAllowed, duetVideosAllowed,
                    reactVideosAllowed, viewLikedVideosAllowed, commentVideosAllowed, String.valueOf(filterSpamComments), String.valueOf(filterKeywords));
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * The back arrow is handled in onClick. showSection replaces this title text for every known
     * section, and the second title view stays hidden.
     */
    private void initActionBar() {
        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.action_bar_title_3);
        titleView.setText(getResources().getString(R.string.privacy));
        titleView.setVisibility(View.GONE);

        TextView titleView2 = (TextView) findViewById(R.id.action_bar_title_2);
        titleView2.setVisibility(View.GONE);
    }

    /**
     * Looks up every view and attaches the listeners. It must run before fetchPrivacySettings,
     * because the response handler writes to these check marks and switches.
     */
    private void initViews() {
        personalisedAdsLayout = (LinearLayout) findViewById(R.id.llPersonalisedAdsActivityPrivacyDetails);
        videosDownloadedLayout = (LinearLayout) findViewById(R.id.llVideosDownloadedActivityPrivacyDetails);
        sendDirectMessagesLayout = (LinearLayout) findViewById(R.id.llSendDirectMessagesActivityPrivacyDetails);
        duetLayout = (LinearLayout) findViewById(R.id.llDuetActivityPrivacyDetails);
        whoCanReactLayout = (LinearLayout) findViewById(R.id.llWhoCanReactActivityPrivacyDetails);
        whoCanViewLayout = (LinearLayout) findViewById(R.id.llWhoCanViewActivityPrivacyDetails);
        whoCanCommentLayout = (LinearLayout) findViewById(R.id.llWhoCanCommentActivityPrivacyDetails);
        commentFiltersLayout = (LinearLayout) findViewById(R.id.llCommentFiltersActivityPrivacyDetails);
        blockedAccountsLayout = (LinearLayout) findViewById(R.id.llBlockedAccountsPrivacyDetails);
        blockedAccountsRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewBlockedAccountsPrivacyDetails);
        noBlockedLayout = (LinearLayout) findViewById(R.id.llNoBlockedPrivacyDetailsActivity);

        // Paging trigger: when scrolling stops with no room left downward, the next page is
        // requested if paging is allowed.
        blockedAccountsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // reached the bottom of the list: load the next page
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Recorded even when no request follows, so the next redraw jumps to the
                        // first row after those already loaded; with 20 rows this is 20.
                        scrollPosition = loadedCount;
                        // hasMoreData starts true, is cleared by an empty page, and is set true
                        // again by the onResume reset.
                        if (hasMoreData && !isLoading) {
                            loadBlockedAccounts();
                        }
                    }
                }
            }
        });

        onDownloadVideosLayout = (LinearLayout) findViewById(R.id.llOnDownloadVideosActivityPrivacyDetails);
        offDownloadVideosLayout = (LinearLayout) findViewById(R.id.llOffDownloadVideosActivityPrivacyDetails);
        everyoneDirectMessageLayout = (LinearLayout) findViewById(R.id.llEveryoneDirectMessageActivityPrivacyDetails);
        friendsDirectMessageLayout = (LinearLayout) findViewById(R.id.llFriendsDirectMessageActivityPrivacyDetails);
        noOneDirectMessageLayout = (LinearLayout) findViewById(R.id.llNoOneDirectMessageActivityPrivacyDetails);
        everyoneDuetLayout = (LinearLayout) findViewById(R.id.llEveryoneDuetActivityPrivacyDetails);
        friendsDuetLayout = (LinearLayout) findViewById(R.id.llFriendsDuetActivityPrivacyDetails);
        noOneDuetLayout = (LinearLayout) findViewById(R.id.llNoOneDuetActivityPrivacyDetails);
        everyoneWhoCanReactLayout = (LinearLayout) findViewById(R.id.llEveryoneWhoCanReactActivityPrivacyDetails);
        friendsWhoCanReactLayout = (LinearLayout) findViewById(R.id.llFriendsWhoCanReactActivityPrivacyDetails);
        noOneWhoCanReactLayout = (LinearLayout) findViewById(R.id.llNoOneWhoCanReactActivityPrivacyDetails);
        everyoneWhoCanViewLayout = (LinearLayout) findViewById(R.id.llEveryoneWhoCanViewActivityPrivacyDetails);
        onlyMeWhoCanViewLayout = (LinearLayout) findViewById(R.id.llOnlyMeWhoCanViewActivityPrivacyDetails);
        everyoneWhoCanCommentLayout = (LinearLayout) findViewById(R.id.llEveryoneWhoCanCommentActivityPrivacyDetails);
        friendsWhoCanCommentLayout = (LinearLayout) findViewById(R.id.llFriendsWhoCanCommentActivityPrivacyDetails);
        noOneWhoCanCommentLayout = (LinearLayout) findViewById(R.id.llNoOneWhoCanCommentActivityPrivacyDetails);

        // All option rows share onClick, which tells them apart by view id.
        onDownloadVideosLayout.setOnClickListener(this);
        offDownloadVideosLayout.setOnClickListener(this);
        everyoneDirectMessageLayout.setOnClickListener(this);
        friendsDirectMessageLayout.setOnClickListener(this);
        noOneDirectMessageLayout.setOnClickListener(this);
        everyoneDuetLayout.setOnClickListener(this);
        friendsDuetLayout.setOnClickListener(this);
        noOneDuetLayout.setOnClickListener(this);
        everyoneWhoCanReactLayout.setOnClickListener(this);
        friendsWhoCanReactLayout.setOnClickListener(this);
        noOneWhoCanReactLayout.setOnClickListener(this);
        everyoneWhoCanViewLayout.setOnClickListener(this);
        onlyMeWhoCanViewLayout.setOnClickListener(this);
        everyoneWhoCanCommentLayout.setOnClickListener(this);
        friendsWhoCanCommentLayout.setOnClickListener(this);
        noOneWhoCanCommentLayout.setOnClickListener(this);

        onDownloadVideoIcon = (ImageView) findViewById(R.id.ivOnDownloadVideoActivityPrivacyDetails);
        offDownloadVideoIcon = (ImageView) findViewById(R.id.ivOffDownloadVideoActivityPrivacyDetails);
        everyoneDirectMessageIcon = (ImageView) findViewById(R.id.ivEveryoneSendDirectMessageActivityPrivacyDetails);
        friendsDirectMessageIcon = (ImageView) findViewById(R.id.ivFriendsDirectMessageActivityPrivacyDetails);
        noOneDirectMessageIcon = (ImageView) findViewById(R.id.ivNoOneDirectMessageActivityPrivacyDetails);
        everyoneDuetIcon = (ImageView) findViewById(R.id.ivEveryoneDuetActivityPrivacyDetails);
        friendsDuetIcon = (ImageView) findViewById(R.id.ivFriendsDuetActivityPrivacyDetails);
        noOneDuetIcon = (ImageView) findViewById(R.id.ivNoOneDuetActivityPrivacyDetails);
        everyoneWhoCanReactIcon = (ImageView) findViewById(R.id.ivEveryoneWhoCanReactActivityPrivacyDetails);
        friendsWhoCanReactIcon = (ImageView) findViewById(R.id.ivFriendsWhoCanReactActivityPrivacyDetails);
        noOneWhoCanReactIcon = (ImageView) findViewById(R.id.ivNoOneWhoCanReactActivityPrivacyDetails);
        everyoneWhoCanViewIcon = (ImageView) findViewById(R.id.ivEveryoneWhoCanViewActivityPrivacyDetails);
        onlyMeWhoCanViewIcon = (ImageView) findViewById(R.id.ivOnlyMeWhoCanViewActivityPrivacyDetails);
        everyoneWhoCanCommentIcon = (ImageView) findViewById(R.id.ivEveryoneWhoCanCommentActivityPrivacyDetails);
        friendsWhoCanCommentIcon = (ImageView) findViewById(R.id.ivFriendsWhoCanCommentActivityPrivacyDetails);
        noOneWhoCanCommentIcon = (ImageView) findViewById(R.id.ivNoOneWhoCanCommentActivityPrivacyDetails);

        personalisedAdsSwitch = (Switch) findViewById(R.id.switchPersonalisedAdsActivityPrivacyDetails);
        filterSpamSwitch = (Switch) findViewById(R.id.switchFilterSpamActivityPrivacyDetails);
        filterKeywordsSwitch = (Switch) findViewById(R.id.switchFilterKeywordsActivityPrivacyDetails);

        // This listener fires both for user flips and for setChecked calls from the response
        // handler. The field always tracks the switch, but saving waits until isLoadingSettings is
        // false.
        personalisedAdsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                personalisedAds = isChecked;

                if (!isLoadingSettings) {
                    saveSettings();
                }
            }
        });

        filterSpamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                filterSpamComments = isChecked;

                if (!isLoadingSettings) {
                    saveSettings();
                }
            }
        });

        filterKeywordsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                filterKeywords = isChecked;

                if (!isLoadingSettings) {
                    saveSettings();
                }
            }
        });
    }

    /**
     * Shows exactly one section container for a known title, compared ignoring case, and sets and
     * shows the title. An unknown title leaves the sections as they are and the title hidden. Only
     * BlockedAccounts starts a network request, for the first page.
     */
    private void showSection(String title) {
        if (title.equalsIgnoreCase("PersonalisedAds")) {
            personalisedAdsLayout.setVisibility(View.VISIBLE);
            videosDownloadedLayout.setVisibility(View.GONE);
            sendDirectMessagesLayout.setVisibility(View.GONE);
            duetLayout.setVisibility(View.GONE);
            whoCanReactLayout.setVisibility(View.GONE);
            whoCanViewLayout.setVisibility(View.GONE);
            whoCanCommentLayout.setVisibility(View.GONE);
            commentFiltersLayout.setVisibility(View.GONE);
            blockedAccountsLayout.setVisibility(View.GONE);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.personalisation_and_data));

        } else if (title.equalsIgnoreCase("AllowDownloadVideos")) {
            personalisedAdsLayout.setVisibility(View.GONE);
            videosDownloadedLayout.setVisibility(View.VISIBLE);
            sendDirectMessagesLayout.setVisibility(View.GONE);
            duetLayout.setVisibility(View.GONE);
            whoCanReactLayout.setVisibility(View.GONE);
            whoCanViewLayout.setVisibility(View.GONE);
            whoCanCommentLayout.setVisibility(View.GONE);
            commentFiltersLayout.setVisibility(View.GONE);
            blockedAccountsLayout.setVisibility(View.GONE);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.tv_safety_one));

        } else if (title.equalsIgnoreCase("SendDirectMessage")) {
            personalisedAdsLayout.setVisibility(View.GONE);
            videosDownloadedLayout.setVisibility(View.GONE);
            sendDirectMessagesLayout.setVisibility(View.VISIBLE);
            duetLayout.setVisibility(View.GONE);
            whoCanReactLayout.setVisibility(View.GONE);
            whoCanViewLayout.setVisibility(View.GONE);
            whoCanCommentLayout.setVisibility(View.GONE);
            commentFiltersLayout.setVisibility(View.GONE);
            blockedAccountsLayout.setVisibility(View.GONE);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.tv_safety_two));

        } else if (title.equalsIgnoreCase("DuetVideos")) {
            personalisedAdsLayout.setVisibility(View.GONE);
            videosDownloadedLayout.setVisibility(View.GONE);
            sendDirectMessagesLayout.setVisibility(View.GONE);
            duetLayout.setVisibility(View.VISIBLE);
            whoCanReactLayout.setVisibility(View.GONE);
            whoCanViewLayout.setVisibility(View.GONE);
            whoCanCommentLayout.setVisibility(View.GONE);
            commentFiltersLayout.setVisibility(View.GONE);
            blockedAccountsLayout.setVisibility(View.GONE);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.tv_safety_three));

        } else if (title.equalsIgnoreCase("ReactToVideos")) {
            personalisedAdsLayout.setVisibility(View.GONE);
            videosDownloadedLayout.setVisibility(View.GONE);
            sendDirectMessagesLayout.setVisibility(View.GONE);
            duetLayout.setVisibility(View.GONE);
            whoCanReactLayout.setVisibility(View.VISIBLE);
            whoCanViewLayout.setVisibility(View.GONE);
            whoCanCommentLayout.setVisibility(View.GONE);
            commentFiltersLayout.setVisibility(View.GONE);
            blockedAccountsLayout.setVisibility(View.GONE);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.tv_safety_four));

        } else if (title.equalsIgnoreCase("ViewVideos")) {
            personalisedAdsLayout.setVisibility(View.GONE);
            videosDownloadedLayout.setVisibility(View.GONE);
            sendDirectMessagesLayout.setVisibility(View.GONE);
            duetLayout.setVisibility(View.GONE);
            whoCanReactLayout.setVisibility(View.GONE);
            whoCanViewLayout.setVisibility(View.VISIBLE);
            whoCanCommentLayout.setVisibility(View.GONE);
            commentFiltersLayout.setVisibility(View.GONE);
            blockedAccountsLayout.setVisibility(View.GONE);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.tv_safety_five));

        } else if (title.equalsIgnoreCase("Comments")) {
            personalisedAdsLayout.setVisibility(View.GONE);
            videosDownloadedLayout.setVisibility(View.GONE);
            sendDirectMessagesLayout.setVisibility(View.GONE);
            duetLayout.setVisibility(View.GONE);
            whoCanReactLayout.setVisibility(View.GONE);
            whoCanViewLayout.setVisibility(View.GONE);
            whoCanCommentLayout.setVisibility(View.VISIBLE);
            commentFiltersLayout.setVisibility(View.GONE);
            blockedAccountsLayout.setVisibility(View.GONE);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.tv_safety_six));

        } else if (title.equalsIgnoreCase("CommentFilters")) {
            personalisedAdsLayout.setVisibility(View.GONE);
            videosDownloadedLayout.setVisibility(View.GONE);
            sendDirectMessagesLayout.setVisibility(View.GONE);
            duetLayout.setVisibility(View.GONE);
            whoCanReactLayout.setVisibility(View.GONE);
            whoCanViewLayout.setVisibility(View.GONE);
            whoCanCommentLayout.setVisibility(View.GONE);
            commentFiltersLayout.setVisibility(View.VISIBLE);
            blockedAccountsLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.comment_filters));

        } else if (title.equalsIgnoreCase("BlockedAccounts")) {
            personalisedAdsLayout.setVisibility(View.GONE);
            videosDownloadedLayout.setVisibility(View.GONE);
            sendDirectMessagesLayout.setVisibility(View.GONE);
            duetLayout.setVisibility(View.GONE);
            whoCanReactLayout.setVisibility(View.GONE);
            whoCanViewLayout.setVisibility(View.GONE);
            whoCanCommentLayout.setVisibility(View.GONE);
            commentFiltersLayout.setVisibility(View.GONE);
            blockedAccountsLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.blocked_accounts));

            // The first page uses loadedCount as its offset, which is 0 unless pages were loaded
            // earlier.
            loadBlockedAccounts();
        }
    }


    /**
     * Each option row sets its index, redraws its group through the matching set... method and
     * saves at once. Tapping the choice that is already selected still sends a save. The back
     * arrow only finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow_layout:
                finish();
                break;
            case R.id.llOnDownloadVideosActivityPrivacyDetails:
                downloadVideosOption = 0;
                setDownloadVideos(downloadVideosOption);
                saveSettings();
                break;
            case R.id.llOffDownloadVideosActivityPrivacyDetails:
                downloadVideosOption = 1;
                setDownloadVideos(downloadVideosOption);
                saveSettings();
                break;
            case R.id.llEveryoneDirectMessageActivityPrivacyDetails:
                directMessageOption = 0;
                setDirectMessagePermission(directMessageOption);
                saveSettings();
                break;
            case R.id.llFriendsDirectMessageActivityPrivacyDetails:
                directMessageOption = 1;
                setDirectMessagePermission(directMessageOption);
                saveSettings();
                break;
            case R.id.llNoOneDirectMessageActivityPrivacyDetails:
                directMessageOption = 2;
                setDirectMessagePermission(directMessageOption);
                saveSettings();
                break;
            case R.id.llEveryoneDuetActivityPrivacyDetails:
                duetOption = 0;
                setDuetPermission(duetOption);
                saveSettings();
                break;
            case R.id.llFriendsDuetActivityPrivacyDetails:
                duetOption = 1;
                setDuetPermission(duetOption);
                saveSettings();
                break;
            case R.id.llNoOneDuetActivityPrivacyDetails:
                duetOption = 2;
                setDuetPermission(duetOption);
                saveSettings();
                break;
            case R.id.llEveryoneWhoCanReactActivityPrivacyDetails:
                reactOption = 0;
                setReactPermission(reactOption);
                saveSettings();
                break;
            case R.id.llFriendsWhoCanReactActivityPrivacyDetails:
                reactOption = 1;
                setReactPermission(reactOption);
                saveSettings();
                break;
            case R.id.llNoOneWhoCanReactActivityPrivacyDetails:
                reactOption = 2;
                setReactPermission(reactOption);
                saveSettings();
                break;
            case R.id.llEveryoneWhoCanViewActivityPrivacyDetails:
                viewOption = 0;
                setViewPermission(viewOption);
                saveSettings();
                break;
            case R.id.llOnlyMeWhoCanViewActivityPrivacyDetails:
                viewOption = 1;
                setViewPermission(viewOption);
                saveSettings();
                break;
            case R.id.llEveryoneWhoCanCommentActivityPrivacyDetails:
                commentOption = 0;
                setCommentPermission(commentOption);
                saveSettings();
                break;
            case R.id.llFriendsWhoCanCommentActivityPrivacyDetails:
                commentOption = 1;
                setCommentPermission(commentOption);
                saveSettings();
                break;
            case R.id.llNoOneWhoCanCommentActivityPrivacyDetails:
                commentOption = 2;
                setCommentPermission(commentOption);
                saveSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: extras first so activityTitle is known when the response arrives, then the
     * views, then the fetch, whose handler uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_details);

        readIntentExtras();
        initActionBar();
        initViews();

        fetchPrivacySettings();
    }

    /**
     * Also runs right after onCreate; accountChanged is false then, so no second request starts.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // reload the blocked list from the start if an account was changed
        if(activityTitle.equalsIgnoreCase("BlockedAccounts") && accountChanged) {
            accountChanged = false;

            // A new list replaces the old one, so the adapter, which held the old list, is dropped
            // as well and rebuilt in showBlockedAccounts.
            blockedAccounts = new ArrayList<>();

            // hasMoreData true turns paging back on, and loadedCount 0 makes the next request
            // start at the first row.
            hasMoreData = true;
            scrollPosition = 0;
            loadedCount = 0;
            isFirstLoad = true;
            blockedAccountsAdapter = null;

            loadBlockedAccounts();
        }
    }
}
