/*
 * Loads interest categories from the server, shows them as selectable chips in a wrapping flexbox
 * list, and posts the chosen category codes before moving on to the language step. onCreate sets
 * the loading state, then loadInterests checks connectivity and either sends the fetch or shows
 * the offline message. The fetch's success callback feeds parseInterests, which replaces the
 * interests list, attaches a CategoryAdapter and picks the content, empty or error state. Taps
 * toggle each item's selected flag in the shared interests list. The next button joins the
 * selected IDs into selectedInterests, which submitInterests sends and handleSaveResponse stores
 * once the server reports success.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.CategoryAdapter;
import unnamed.HeaderUtils;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Acts as the listener for its own skip and next views and as the CategoryAdapter's item listener,
 * so all selection state lives in this activity's fields.
 */
public class ChooseInterestsActivity extends LocaleActivity implements View.OnClickListener, CategoryAdapter.OnCategoryClickListener {
    private TextView skipSignupView, continueView, noContentView;
    private LinearLayout nextLayout;
    /**
     * The adapter built in parseInterests holds this same list, so the selected flags that
     * onItemClick flips are the ones onClick reads; parseInterests swaps in a new list on every
     * successful load.
     */
    private ArrayList<CommonItemBeen> interests = new ArrayList<>();
    private RecyclerView interestsRecycler;
    CategoryAdapter adapter;
    /**
     * Comma-joined item IDs rebuilt on each next tap: for example, selecting A and C gives "A,C".
     * It is sent as the categories value and written to UserPrefs only after a success reply.
     */
    private String selectedInterests = "";
    private ProgressBar progressBar;
    private RequestQueue requestQueue;

    /**
     * Sends only the device ID. A reply goes to parseInterests and a failure goes to showError,
     * either of which replaces the loading state.
     */
    private void requestInterests() {
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(this.getApplicationContext()));

            // The JsonObjectRequest is built from the code 1, the categories URL, the body and the two callbacks,
            // and its overridden getHeaders supplies the header map.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    1, AppConstants.getCategoriesUrl, requestObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                // The reply is turned back into text so that parseInterests does
                                // all the parsing and its own error handling.
                                parseInterests(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    error.printStackTrace();
                    // showError chooses its message from connectivity at the moment of failure,
                    // not from the error itself.
                    showError();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A new map is built on each call, so the authorization value is read from
                    // HeaderUtils every time getHeaders runs.
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    headers.put(AppConstants.methodKey, AppConstants.postMethod);
                    headers.put(AppConstants.authorizationHeader, HeaderUtils.getAuthToken());
                    return headers;
                }
            };
            // Nothing after this line waits for a reply; the screen changes only inside the
            // callbacks above.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads selectedInterests at send time rather than taking it as a parameter, so onClick must
     * rebuild the field before this runs. Along with it go the user ID and access token from
     * UserPrefs and the device ID.
     */
    private void submitInterests() {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put(AppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            requestObj.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(this.getApplicationContext()));
            requestObj.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            requestObj.put(AppConstants.categoriesKey, selectedInterests);
            JsonObjectRequest arrayRequest = new JsonObjectRequest(1, AppConstants.selectInterestsUrl, requestObj, new Response.Listener<JSONObject>() {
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
                    // A failed save only shows a toast, so the user stays here with the selection
                    // intact and can tap next again.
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

            Volley.newRequestQueue(this).add(arrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the language step without finish(), so this screen stays on the back stack underneath
     * it.
     */
    private void openChooseLanguages() {
        Intent chooseLand = new Intent(ChooseInterestsActivity.this, ChooseLanguagesActivity.class);
        startActivity(chooseLand);
    }

    /**
     * Sets the loading state: the progress bar is visible while the list, the empty text and the
     * next row stay hidden until showContent or showError runs. The flexbox manager lets chips of
     * different widths wrap onto rows.
     */
    private void initViews() {
        skipSignupView = findViewById(R.id.tv_skip_signup);
        skipSignupView.setOnClickListener(this);
        nextLayout = findViewById(R.id.layout_next);
        nextLayout.setOnClickListener(this);
        nextLayout.setVisibility(View.GONE);
        continueView = findViewById(R.id.tv_continue);
        interestsRecycler = findViewById(R.id.recyclerView_interests);
        FlexboxLayoutManager flexboxLayoutManagerall = new FlexboxLayoutManager(ChooseInterestsActivity.this);
        interestsRecycler.setLayoutManager(flexboxLayoutManagerall);
        progressBar = findViewById(R.id.progressBar_common);
        noContentView = findViewById(R.id.tv_no_content_common);
        progressBar.setVisibility(View.VISIBLE);
        interestsRecycler.setVisibility(View.GONE);
        noContentView.setVisibility(View.GONE);
    }

    /**
     * Both branches hide the progress bar and list and show the text view; only the message
     * differs, a general error when connected and no-network when not. The next row keeps whatever
     * visibility it had.
     */
    private void showError() {
        if (NetworkUtils.isConnected(this.getApplicationContext())) {
            progressBar.setVisibility(View.GONE);
            interestsRecycler.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentView.setText(getString(R.string.there_was_an_error));
        } else {
            progressBar.setVisibility(View.GONE);
            interestsRecycler.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentView.setText(getString(R.string.no_network_connection));
        }
    }

    /**
     * The next row is shown only when at least one item exists. With an empty list, the no-data
     * text appears and the row stays hidden from initViews.
     */
    private void showContent() {
        if (interests != null && interests.size() > 0) {
            progressBar.setVisibility(View.GONE);
            interestsRecycler.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
            noContentView.setText("");
            nextLayout.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            interestsRecycler.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentView.setText(getString(R.string.no_data_found));
        }
    }

    /**
     * Offline, the request is never built; the user gets a toast plus the no-network message in
     * place of the spinner.
     */
    public void loadInterests() {
        if (NetworkUtils.isConnected(this.getApplicationContext())) {
            requestInterests();
        } else {
            ToastHelper.showAltToast(this.getApplicationContext());
            showError();
        }
    }

    /**
     * Offline, only a toast is shown and selectedInterests is kept, so a later tap rebuilds it and
     * retries.
     */
    public void saveInterests() {
        if (NetworkUtils.isConnected(this.getApplicationContext())) {
            submitInterests();
        } else {
            ToastHelper.showAltToast(this.getApplicationContext());
        }
    }

    /**
     * Expects an object with a status field and, when it is "success", a data array whose entries
     * each carry category_code, category_name and logo. A missing key throws and ends in showError
     * through the catch, while a non-success status shows the error state and the server's message
     * in a dialog. For example, two data entries give two items and showContent reveals the list; an
     * empty array gives the no-data state.
     */
    public void parseInterests(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject object = new JSONObject(response);
                if (object.has("status")) {
                    String statusStr = object.getString("status");
                    if (!TextUtils.isEmpty(statusStr) && statusStr.equals("success") && !statusStr.equals("null")) {
                        JSONArray interestsArray = object.getJSONArray("data");
                        // Builds a new list, so selection flags from any earlier load are dropped.
                        interests = null;
                        interests = new ArrayList<>();
                        for (int pos = 0; pos < interestsArray.length(); pos++) {
                            JSONObject interestObject = interestsArray.getJSONObject(pos);
                            CommonItemBeen commonItemBeen = new CommonItemBeen();
                            commonItemBeen.setItemID(interestObject.getString("category_code"));
                            commonItemBeen.setItemName(interestObject.getString("category_name"));
                            commonItemBeen.setItemImage(interestObject.getString("logo"));
                            interests.add(commonItemBeen);
                        }
                        // The adapter is created only when items exist; on an empty result the
                        // recycler keeps the adapter it already had, which on first load is none.
                        if (interests != null && interests.size() > 0) {
                            adapter = new CategoryAdapter(this, interests, this);
                            interestsRecycler.setAdapter(adapter);
                        }
                        showContent();
                    } else {
                        showError();
                        AlertDialogHelper.showMessageDialog(this, object.getString("message"));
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
     * Only a success status saves: it logs the event with the user ID and the selection, stores
     * selectedInterests in UserPrefs and opens the language step. A non-success status shows the
     * server message. An empty reply, a reply without status, or any exception shows the default
     * toast. In every failure case the user stays on this screen.
     */
    public void handleSaveResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject object = new JSONObject(response);
                if (object.has("status")) {
                    String statusStr = object.getString("status");
                    if (!TextUtils.isEmpty(statusStr) && statusStr.equals("success") && !statusStr.equals("null")) {
                        if (!TextUtils.isEmpty(statusStr) && statusStr.equals("success") && !statusStr.equals("null")) {
                            EventLogger.logInterestsSaved(this, UserPrefs.getInstance().getUserId(), selectedInterests);
                            UserPrefs.getInstance().setInterests(selectedInterests);
                            openChooseLanguages();
                        } else {
                            AlertDialogHelper.showMessageDialog(this, object.getString("message"));
                        }
                    } else {
                        AlertDialogHelper.showMessageDialog(this, object.getString("message"));
                    }
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    /**
     * Flips the tapped item's flag, then scans the whole list: the continue view looks active if
     * any item is selected and grey if none is. For example, selecting one item activates it, and
     * deselecting that same item with nothing else chosen greys it again. notifyDataSetChanged
     * then redraws every item with its new flag.
     */
    @Override
    public void onItemClick(CommonItemBeen commonItemBeen) {
        if (commonItemBeen.isSelected()) {
            commonItemBeen.setSelected(false);
        } else {
            commonItemBeen.setSelected(true);
        }
        boolean continueChange = false;
        for (int pos = 0; pos < interests.size(); pos++) {
            if (interests.get(pos).isSelected()) {
                continueChange = true;
            }
        }
        if (continueChange) {
            continueView.setBackground(getResources().getDrawable(R.drawable.btn_active));
            continueView.setTextColor(getResources().getColor(R.color.white));


        } else {
            continueView.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
            continueView.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Skip records the skip flag and opens the language step without sending anything. Next
     * rebuilds the ID string from the flags in list order, not tap order: with items X, Y, Z where
     * Z and then X were tapped, the result is "X,Z". With nothing selected, it only shows a toast.
     */
    @Override
    public void onClick(View v) {
        if (v == skipSignupView) {
            EventLogger.logInterestsSkipped(this);
            UserPrefs.getInstance().setInterestsSkip(true);
            Intent chooseLand = new Intent(ChooseInterestsActivity.this, ChooseLanguagesActivity.class);
            startActivity(chooseLand);
        } else if (v == nextLayout) {
            boolean isValid = false;
            // Rebuild the selection from the current state on every tap
            selectedInterests = "";
            for (int pos = 0; pos < interests.size(); pos++) {
                if (interests.get(pos).isSelected()) {
                    isValid = true;
                    if (!TextUtils.isEmpty(selectedInterests)) {
                        selectedInterests = selectedInterests + "," + interests.get(pos).getItemID();
                    } else {
                        selectedInterests = interests.get(pos).getItemID();
                    }

                }
            }
            if (isValid) {
                saveInterests();
            } else {
                ToastHelper.showToast(this.getApplicationContext(), "Select atleast one interest to continue");
            }
        }
    }

    /**
     * UserPrefs.init runs before anything here calls UserPrefs.getInstance(), which the click and
     * save paths do.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_interests);
        UserPrefs.init(this.getApplicationContext());
        initViews();
        loadInterests();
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
