/*
 * Lets a signed-in user pick content languages from a list the server provides, then saves the
 * choice. onCreate shows a loading state and calls loadLanguages. handleLanguagesResponse turns
 * the reply into CommonItemBeen rows, marks the ones already stored in the session, and gives them
 * to a single-column CategoryAdapter. Taps toggle rows through onItemSelected. The apply button
 * joins the selected codes into selectedCodes and posts them. On success handleUpdateResponse
 * stores the codes in the session and restarts at HomeActivity. The languages list is shared by
 * the adapter, the toggle handler and the apply handler.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.CategoryAdapter;
import unnamed.HeaderUtils;
import unnamed.UserPrefs;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import unnamed.ApiConstants;

public class UpdateContentLanguagesActivity extends BaseActivity implements View.OnClickListener,
        CategoryAdapter.OnCategoryClickListener{
    /**
     * Rows shown by the adapter. Each successful fetch replaces this list, and the toggle and
     * apply handlers read the selection flags of its items.
     */
    private ArrayList<CommonItemBeen> languages = new ArrayList<>();
    private RecyclerView languagesRecycler;
    private CategoryAdapter adapter;
    private TextView actionBarTitle;
    private RelativeLayout backArrowLayout;
    private LinearLayout applyLayout;
    private TextView skipSignupView;
    private TextView applyButton;
    private TextView noContentView;
    private ProgressBar progressBar;

    /**
     * Comma-joined codes of the selected rows. onClick rebuilds it before each submit,
     * requestUpdateLanguages sends it, and handleUpdateResponse stores it in the session.
     */
    private String selectedCodes = "";

    /**
     * Starts in the loading state, with only the progress bar visible. The apply bar stays hidden
     * until showContentOrEmpty finds at least one language.
     */
    private void initViews() {

        backArrowLayout = (RelativeLayout)findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText("");

        skipSignupView = (TextView) findViewById(R.id.tv_skip_signup);
        skipSignupView.setOnClickListener(this);
        skipSignupView.setVisibility(View.GONE);

        applyButton = (TextView) findViewById(R.id.tv_apply);
        applyButton.setOnClickListener(this);
        applyLayout = (LinearLayout) findViewById(R.id.layout_apply);

        languagesRecycler = (RecyclerView) findViewById(R.id.recyclerview_languages);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_common);
        noContentView = (TextView) findViewById(R.id.tv_no_content_common);

        progressBar.setVisibility(View.VISIBLE);
        languagesRecycler.setVisibility(View.GONE);
        noContentView.setVisibility(View.GONE);
        applyLayout.setVisibility(View.GONE);
    }

    /**
     * Both branches hide the spinner and the list. Connectivity is checked again at the time of
     * the error, so a failure while offline shows the no-network text rather than the generic
     * error.
     */
    private void showErrorState() {
        if (NetworkUtils.isOnline(getApplicationContext())) {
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
     * A null or empty list falls to the no-data message. The apply bar becomes visible only in the
     * content branch and keeps its earlier visibility otherwise.
     */
    private void showContentOrEmpty() {
        if (languages != null && languages.size() > 0) {
            progressBar.setVisibility(View.GONE);
            languagesRecycler.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
            noContentView.setText("");
            applyLayout.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            languagesRecycler.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentView.setText(getString(R.string.no_data_found));
        }
    }

    /**
     * The body carries only the device id. Replies go through handleLanguagesResponse, and
     * transport errors end in showErrorState. If building the request throws, the exception is
     * only logged and the loading state stays on screen.
     */
    private void requestLanguages() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            JsonObjectRequest postRequest = new JsonObjectRequest(1,
                    ApiConstants.getLanguagesUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                // The JSON reply is turned back into a string, so that it can
                                // share the string-based parser.
                                handleLanguagesResponse(response.toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            error.printStackTrace();
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                try {
                                    String res = new String(response.data,
                                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                    new JSONObject(res);
                                } catch (UnsupportedEncodingException e) {
                                    // Couldn't properly decode data to string
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    // returned data is not JSONObject?
                                    e.printStackTrace();
                                }
                            }
                            // This runs for every error type, after the optional decode of a
                            // server-error body.
                            showErrorState();
                        }
                    }) {
                // We need to Override this method so that we may add our headers
                // to the network request. We are going to be adding a simple authorization
                // header here.
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Built fresh on each call, so the authorization value comes from
                    // HeaderProvider at the moment the request is sent.
                    Map<String, String> headers = new HashMap<>();
                    headers.put(ApiConstants.contentTypeHeader, ApiConstants.jsonContentType);
                    headers.put(ApiConstants.methodKey, ApiConstants.postMethod);
                    headers.put(ApiConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }
            };
            RequestQueueHolder.getInstance(this).addToRequestQueue(postRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the user id, device id, access token and the current selectedCodes. selectedCodes must
     * be built before this runs, which onClick does.
     */
    private void requestUpdateLanguages() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiConstants.userIdKey, UserPrefs.getInstance().getUserId());
            jsonObject.put(ApiConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(ApiConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            jsonObject.put(ApiConstants.languagesKey, selectedCodes);
            JsonObjectRequest postRequest = new JsonObjectRequest(1,
                    ApiConstants.selectLanguagesUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                handleUpdateResponse(response.toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            // On failure only a toast appears, and the activity stays open with
                            // its selection, so the user can tap apply again.
                            ToastHelper.showDefaultToast(getApplicationContext());
                            error.printStackTrace();
                        }
                    }) {
                // We need to Override this method so that we may add our headers
                // to the network request. We are going to be adding a simple authorization
                // header here.
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(ApiConstants.contentTypeHeader, ApiConstants.jsonContentType);
                    headers.put(ApiConstants.methodKey, ApiConstants.postMethod);
                    headers.put(ApiConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return headers;
                }
            };
            RequestQueueHolder.getInstance(this).addToRequestQueue(postRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offline, this shows a toast and the no-network state at once, and no request is queued.
     */
    public void loadLanguages() {
        if (NetworkUtils.isOnline(getApplicationContext())) {
            requestLanguages();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
            showErrorState();
        }
    }

    public void submitSelection() {
        if (NetworkUtils.isOnline(getApplicationContext())) {
            requestUpdateLanguages();
        } else {
            // Offline, no request is made and the selection stays, so apply can be tapped again.
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * A "success" status rebuilds the list. Any other status shows the server's message and leaves
     * the loading state on screen. A missing status, an empty reply, or any parse error, such as a
     * missing "data" array or a missing field in an item, ends in showErrorState.
     */
    public void handleLanguagesResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("status")) {
                    String status = responseObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        JSONArray values = responseObject.getJSONArray("data");
                        languages = null;
                        languages = new ArrayList<>();
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject object = values.getJSONObject(i);
                            CommonItemBeen been = new CommonItemBeen();
                            been.setItemID(object.getString("lang_code"));
                            been.setItemName(object.getString("lang_name"));
                            been.setItemTxtName(object.getString("regional_name"));

                            // A row is preselected when its code is one of the comma-separated
                            // entries of the stored language string. For example, stored "hi,ta" and lang_code "ta"
                            // gives true.
                            String userSelectedLangs = UserPrefs.getInstance().getLanguages();
                            String userSelectedLang = object.getString("lang_code");
                            if (!TextUtils.isEmpty(userSelectedLangs) && !userSelectedLangs.equalsIgnoreCase("null") && ("," + userSelectedLangs + ",").contains("," + userSelectedLang + ",")) {
                                been.setSelected(true);
                            } else {
                                been.setSelected(false);
                            }
                            languages.add(been);
                        }

                        // A vertical grid with one span works as a plain list.
                        int spanCount = 1; // 1 columns

                        // The adapter is attached only when there are rows. showContentOrEmpty
                        // then picks which view to show in both cases.
                        if (languages != null && languages.size() > 0){
                            adapter = new CategoryAdapter(this, languages, this);
                            languagesRecycler.setAdapter(adapter);
                            GridLayoutManager manager = new GridLayoutManager(this, spanCount,
                                    GridLayoutManager.VERTICAL, false);
                            languagesRecycler.setLayoutManager(manager);
                        }

                        showContentOrEmpty();

                    } else {
                        AlertDialogHelper.showMessageDialog(this, responseObject.getString("message"));
                    }
                }else {
                    showErrorState();
                }
            }else {
                showErrorState();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showErrorState();
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the back stack, so back from home cannot return here.
     */
    private void openHome(){
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Only a "success" status stores the codes and logs them. A non-success status shows the
     * message and stays here. A missing status, an empty reply or a parse error shows a toast but
     * still goes home without saving the codes.
     */
    public void handleUpdateResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("status")) {
                    String status = responseObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        EventLogger.recordLanguages(this, UserPrefs.getInstance().getUserId(),
                                selectedCodes);
                        UserPrefs.getInstance().setLanguages(selectedCodes);
                        openHome();
                    } else {
                        AlertDialogHelper.showMessageDialog(this, responseObject.getString("message"));
                    }
                }else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                    openHome();
                }
            }else {
                ToastHelper.showDefaultToast(getApplicationContext());
                openHome();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
            openHome();
        }
    }

    @Override
    public void onItemClick(CommonItemBeen interest) {
        // Flips the tapped item's flag. The loop that follows decides the apply button's look from
        // whether any row in languages is selected.
        if (interest.isSelected()){
            interest.setSelected(false);
        }else {
            interest.setSelected(true);
        }

        boolean selected = false;
        for (int i=0; i<languages.size(); i++){
            if (languages.get(i).isSelected()){
                selected = true;
            }
        }

        if (selected){
            applyButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
            applyButton.setTextColor(getResources().getColor(R.color.white));
        }else {
            applyButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
            applyButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
        }

        // Redraws every row so the new flag shows. The adapter reads the same list that was passed
        // to it in handleLanguagesResponse.
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_content_languages);
        // The session must be initialised before handleLanguagesResponse and the click handlers
        // call UserPrefs.getInstance.
        UserPrefs.init(getApplicationContext());
        initViews();
        loadLanguages();
    }

    @Override
    public void onClick(View view) {
        // Skip sets the languagesSkip flag and goes home with a cleared task, without sending
        // anything to the server. This view is hidden in initViews.
        if (view == skipSignupView) {
            EventLogger.skipChooseLanguages(this);
            UserPrefs.getInstance().setLanguagesSkip(true);
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            finish();
        } else if (view == applyButton) {
            if (languages != null && languages.size() > 0){
                boolean isSelected = false;
                // rebuild the list so repeated taps don't append codes again
                selectedCodes = "";
                for (int i=0; i<languages.size(); i++){
                    if (languages.get(i).isSelected()){
                        isSelected = true;
                        if (!TextUtils.isEmpty(selectedCodes)){
                            selectedCodes += "," + languages.get(i).getItemID();
                        }else {
                            selectedCodes = languages.get(i).getItemID();
                        }
                    }
                }

                if (isSelected){
                    submitSelection();
                }else {
                    // Nothing is sent while no row is selected, so the server never receives an
                    // empty list from here.
                    ToastHelper.showToast(getApplicationContext(), "Select atleast one language to continue");
                }
            }else {
                ToastHelper.showToast(getApplicationContext(), getString(R.string.no_data_found));
            }
        } else if (view == backArrowLayout) {
            finish();
        }
    }
}
