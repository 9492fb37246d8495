/*
 * Loads the available languages, lists them one per row, and posts the chosen language codes
 * before sending the user to the home screen as a fresh task. onCreate sets the loading state and
 * calls loadLanguages, whose reply goes to parseLanguages to fill the languages list, attach a
 * LanguageAdapter and pick the content, empty or error state. Item taps toggle flags in that
 * shared list and restyle the apply view. The apply button joins the selected codes into
 * selectedLanguages, which submitLanguages sends and handleSaveResponse stores on success. Skip
 * and most save outcomes end on the home screen with the back stack cleared.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.LanguageAdapter;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

/**
 * Listens to its own skip and apply views and to LanguageAdapter item taps, so the fields below
 * hold all selection state.
 */
public class ChooseLanguagesActivity extends LocaleActivity implements View.OnClickListener, LanguageAdapter.OnLanguageClickListener {
    private TextView skipView, applyView, noContentView;
    private LinearLayout languagesLayout;
    /**
     * The adapter shares this list with the click handlers, so flags flipped in onItemClicked are
     * the ones onClick reads. parseLanguages replaces it with a new list on every successful load.
     */
    private ArrayList<CommonItemBeen> languages = new ArrayList<>();
    private RecyclerView languagesRecycler;
    private LanguageAdapter adapter;
    /**
     * Comma-joined lang_code values from the last apply tap, in list order; it is sent to the
     * server and, on success, stored in UserPrefs.
     */
    private String selectedLanguages = "";
    private ProgressBar progressBar;
    private RequestQueue requestQueue;

    private RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Posts only the device ID. A reply goes to parseLanguages, and any failure ends in showError.
     */
    private void requestLanguages() {
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(this.getApplicationContext()));

            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    1, AppConstants.getLanguagesUrl, requestObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                parseLanguages(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    error.printStackTrace();
                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            new JSONObject(responseBody);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Always reached after the decode attempt above, because both its
                    // UnsupportedEncodingException and its JSONException are caught and only
                    // printed.
                    showError();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A new map is built on each call, so the authorization value comes from
                    // HeaderUtils at the time s runs.
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.methodKey, AppConstants.postMethod);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthToken());
                    return headers;
                }
            };
            getQueue().add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads selectedLanguages when it runs, so onClick must fill it first. Along with it go the
     * user ID and access token from UserPrefs and the device ID, sent with the same headers as the
     * fetch.
     */
    private void submitLanguages() {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            requestObj.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(this.getApplicationContext()));
            requestObj.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            requestObj.put(AppConstants.languagesKey, selectedLanguages);
            JsonObjectRequest arrayRequest = new JsonObjectRequest(1, AppConstants.selectLanguagesUrl, requestObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        handleSaveResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // A failed save request only shows a toast and keeps the user here, while
                    // handleSaveResponse moves on in most cases.
                    ToastHelper.showDefaultToast(getApplicationContext());
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.methodKey, AppConstants.postMethod);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthToken());
                    return headers;
                }
            };

            getQueue().add(arrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK leaves home as the only activity in a new task, so back
     * cannot return to either onboarding screen; finish() ends this one as well.
     */
    private void openHome() {
        Intent chooseLand = new Intent(ChooseLanguagesActivity.this, HomeActivity.class);
        chooseLand.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooseLand);
        finish();
    }

    /**
     * Everything except the progress bar starts hidden, including the apply row. Unlike the
     * interests screen, the layout manager is set later in parseLanguages, after the adapter.
     */
    private void initViews() {
        skipView = findViewById(R.id.tv_skip_signup);
        skipView.setOnClickListener(this);
        applyView = findViewById(R.id.tv_apply);
        applyView.setOnClickListener(this);
        languagesLayout = findViewById(R.id.layout_apply);
        languagesRecycler = findViewById(R.id.recyclerview_languages);
        progressBar = findViewById(R.id.progressBar_common);
        noContentView = findViewById(R.id.tv_no_content_common);
        progressBar.setVisibility(View.VISIBLE);
        languagesRecycler.setVisibility(View.GONE);
        noContentView.setVisibility(View.GONE);
        languagesLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner and list and shows a general error when connected or no-network when not;
     * the apply row keeps its visibility.
     */
    private void showError() {
        if (NetworkUtils.isConnected(this.getApplicationContext())) {
            progressBar.setVisibility(View.GONE);
            languagesRecycler.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentView.setText(getString(R.string.there_was_an_error));
        } else {
            progressBar.setVisibility(View.GONE);
            languagesRecycler.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentView.setText(getString(R.string.no_network_connection));
        }
    }

    /**
     * The apply row appears only when at least one language exists; otherwise the no-data text
     * shows.
     */
    private void showContent() {
        if (languages != null && languages.size() > 0) {
            progressBar.setVisibility(View.GONE);
            languagesRecycler.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
            noContentView.setText("");
            languagesLayout.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            languagesRecycler.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentView.setText(getString(R.string.no_data_found));
        }
    }

    /**
     * Offline, no request is sent; a toast and the no-network message replace the spinner.
     */
    public void loadLanguages() {
        if (NetworkUtils.isConnected(this.getApplicationContext())) {
            requestLanguages();
        } else {
            ToastHelper.showAltToast(this.getApplicationContext());
            showError();
        }
    }

    /**
     * Offline, only a toast is shown and selectedLanguages is kept, so the user can tap apply
     * again.
     */
    public void saveLanguages() {
        if (NetworkUtils.isConnected(this.getApplicationContext())) {
            submitLanguages();
        } else {
            ToastHelper.showAltToast(this.getApplicationContext());
        }
    }

    /**
     * Each data entry must carry lang_code, lang_name and regional_name; a missing key throws and
     * the catch shows the error state. A non-success status shows the server message in a dialog.
     * When the list is non-empty, a one-column vertical GridLayoutManager gives one row per
     * language and is set again on each load.
     */
    public void parseLanguages(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject object = new JSONObject(response);
                if (object.has("status")) {
                    String statusStr = object.getString("status");
                    if (!TextUtils.isEmpty(statusStr) && statusStr.equals("success") && !statusStr.equals("null")) {
                        JSONArray languagesArray = object.getJSONArray("data");
                        // Builds a fresh list, so flags from an earlier load are lost.
                        languages = null;
                        languages = new ArrayList<>();
                        for (int pos = 0; pos < languagesArray.length(); pos++) {
                            JSONObject languageObject = languagesArray.getJSONObject(pos);
                            CommonItemBeen commonItemBeen = new CommonItemBeen();
                            commonItemBeen.setItemID(languageObject.getString("lang_code"));
                            commonItemBeen.setItemName(languageObject.getString("lang_name"));
                            commonItemBeen.setItemTxtName(languageObject.getString("regional_name"));
                            languages.add(commonItemBeen);
                        }
                        if (languages != null && languages.size() > 0) {
                            adapter = new LanguageAdapter(this, languages, this);
                            languagesRecycler.setAdapter(adapter);
                            GridLayoutManager gridLayoutManagerall = new GridLayoutManager(this, 1,
                                    GridLayoutManager.VERTICAL,
                                    false);
                            languagesRecycler.setLayoutManager(gridLayoutManagerall);
                        }
                        showContent();
                    } else {
                        AlertDialogHelper.showMessageDialog(this, object.getString("message"));
                        showError();
                    }
                } else {
                    showError();
                }
            } else {
                showError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Success logs the event, stores selectedLanguages in UserPrefs and opens home. A non-success
     * status shows the server message and returns, keeping the user here. An empty reply or one
     * without status shows the default toast and still opens home, and an exception does the same
     * through the catch. So only an explicit non-success status stops the user from leaving.
     */
    public void handleSaveResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject object = new JSONObject(response);
                if (object.has("status")) {
                    String statusStr = object.getString("status");
                    if (!TextUtils.isEmpty(statusStr) && statusStr.equals("success") && !statusStr.equals("null")) {
                        EventLogger.logLanguagesSaved(this, UserPrefs.getInstance().getUserId(), selectedLanguages);
                        UserPrefs.getInstance().setLanguages(selectedLanguages);
                    } else {
                        AlertDialogHelper.showMessageDialog(this, object.getString("message"));
                        return;
                    }
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
            // Reached after success and after both toast branches, because the non-success branch
            // has already returned.
            openHome();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
            openHome();
        }
    }

    /**
     * Flips the tapped flag, then scans the whole list: any selected language makes the apply view
     * active and none makes it grey. For example, with two selected, deselecting one keeps it
     * active. notifyDataSetChanged redraws every row with its current flag.
     */
    @Override
    public void onItemClicked(CommonItemBeen commonItemBeen) {
        if (commonItemBeen.isSelected()) {
            commonItemBeen.setSelected(false);
        } else {
            commonItemBeen.setSelected(true);
        }
        boolean applyChange = false;
        for (int pos = 0; pos < languages.size(); pos++) {
            if (languages.get(pos).isSelected()) {
                applyChange = true;
            }
        }
        if (applyChange) {
            applyView.setBackground(getResources().getDrawable(R.drawable.btn_active));
            applyView.setTextColor(getResources().getColor(R.color.white));
        } else {
            applyView.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
            applyView.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Skip sets the skip flag and goes home with the task cleared, the same way openHome does.
     * Apply first checks that the list is non-empty, so a tap before any data has loaded shows the
     * no-data toast.
     */
    @Override
    public void onClick(View v) {
        if (v == skipView) {
            EventLogger.logLanguagesSkipped(this);
            UserPrefs.getInstance().setLanguagesSkip(true);
            Intent chooseLand = new Intent(ChooseLanguagesActivity.this, HomeActivity.class);
            chooseLand.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooseLand);
            finish();
        } else if (v == applyView) {
            if (languages != null && languages.size() > 0) {
                boolean isValid = false;
                // Rebuild the selection from the current state on every tap
                selectedLanguages = "";
                // Walks the list in order: with A, B, C and only B and C selected, the result is
                // "B,C". With nothing selected, a toast asks for a choice and nothing is sent.
                for (int pos = 0; pos < languages.size(); pos++) {
                    if (languages.get(pos).isSelected()) {
                        isValid = true;
                        if (!TextUtils.isEmpty(selectedLanguages)) {
                            selectedLanguages = selectedLanguages + "," + languages.get(pos).getItemID();
                        } else {
                            selectedLanguages = languages.get(pos).getItemID();
                        }

                    }
                }
                if (isValid) {
                    saveLanguages();
                } else {
                    ToastHelper.showToast(this.getApplicationContext(), "Select atleast one language to continue");
                }
            } else {
                ToastHelper.showToast(this.getApplicationContext(), getString(R.string.no_data_found));
            }
        }
    }

    /**
     * UserPrefs.init runs before the save and skip paths call UserPrefs.getInstance().
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_languages);
        UserPrefs.init(this.getApplicationContext());
        initViews();
        loadLanguages();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}
