/*
 * Lets the user pick interest categories and save them. On create it requests the category list
 * with the device id, builds CommonItemBeen items from the reply, marks an item selected when its
 * code occurs in the stored interests string, and shows the items in a wrapping flexbox list
 * through CategoryAdapter. Chip taps come back through onItemClick, which toggles the item and
 * restyles the continue button. Tapping the next layout joins the selected codes into
 * selectedInterestIds, which submitInterests sends and parseSaveResponse stores in UserPrefs
 * before closing. The interests list and selectedInterestIds are the state shared between the
 * fetch, the adapter callbacks and the save path.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class UpdateInterestsActivity extends LocaleActivity implements View.OnClickListener,
        CategoryAdapter.OnCategoryClickListener {
    /**
     * Backing list for the adapter. parseInterestsResponse replaces it with a new list rather than
     * clearing it, and the adapter is rebuilt right after, so any future reassignment also needs a
     * new adapter.
     */
    private ArrayList<CommonItemBeen> interests = new ArrayList<>();
    private LinearLayout nextLayout;
    private RecyclerView interestsRecyclerView;
    /**
     * Created only after a non-empty reply. onItemClick calls notifyDataSetChanged on it, and
     * clicks can only arrive from the chips this adapter shows.
     */
    CategoryAdapter adapter;
    private TextView
            actionBarTitle,
            skipSignupText,
            continueText,
            noContentText;
    private ProgressBar progressBar;
    private RelativeLayout backArrowLayout;

    /**
     * Comma-joined category codes: if codes A and C are selected it holds "A,C". It is rebuilt on
     * every next tap and saved to UserPrefs after a successful submit, so it must be set before
     * saveInterests runs.
     */
    private String selectedInterestIds = "";

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_interests);

        // init runs before initViews and fetchInterests, so every later UserPrefs.getInstance()
        // call on this screen comes after it.
        UserPrefs.init(getApplicationContext());
        initViews();
        // Loading starts at once. initViews has already shown the progress bar and hidden the
        // list, and the parse or error paths later replace that state.
        fetchInterests();
    }

    /**
     * Posts the device id to the interests endpoint. The JSONObject callback turns the reply back
     * into a string for parseInterestsResponse. The VolleyError callback logs the error and switches the
     * screen to its error state.
     */
    private void loadInterests() {
        JSONObject payload;
        try {
            payload = new JSONObject();
            payload.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));

            JsonObjectRequest interestsRequest = new JsonObjectRequest(1,
                    AppConstants.URL_GET_INTERESTS,
                    payload, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {

                    try {
                        parseInterestsResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError volleyError) {
                            volleyError.printStackTrace();
                            showErrorState();
                        }
                    })
            {

                // Request headers
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A fresh map is built on every call. It carries the content type, the API key
                    // and the authorization value from HeaderUtils, the same three headers
                    // submitInterests sends.
                    Map<String, String> headers = new HashMap<>();

                    headers.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_VALUE);
                    headers.put(AppConstants.HEADER_API_KEY, AppConstants.API_KEY_VALUE);
                    headers.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthorization());
                    return headers;
                }
            };

            // Building and handing off the request sit in one try, so a failure at any step is
            // only logged.
            getRequestQueue()
                    .add(interestsRequest);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the user id, device id, auth token and the comma-joined selectedInterestIds to the
     * update endpoint. The JSONObject callback goes to parseSaveResponse. The VolleyError callback shows
     * the generic error toast and leaves the screen open, so the user can tap next again.
     */
    private void submitInterests() {
        JSONObject submitInterestsPayload;

        try {
            submitInterestsPayload = new JSONObject();
            submitInterestsPayload.put(AppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
            submitInterestsPayload.put(AppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            submitInterestsPayload.put(AppConstants.KEY_AUTH_TOKEN, UserPrefs.getInstance().getAuthToken());
            // The ids travel as one comma-separated string, such as "A,C", not as a JSON array.
            submitInterestsPayload.put(AppConstants.KEY_INTERESTS, selectedInterestIds);

            JsonObjectRequest submitInterestsRequest = new JsonObjectRequest(1,
                    AppConstants.URL_UPDATE_INTERESTS,
                    submitInterestsPayload, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {

                    try {
                        parseSaveResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError volleyError) {
                            ToastHelper
                                    .showErrorToast(getApplicationContext());
                            volleyError.printStackTrace();
                        }
                    })
            {

                // Request headers
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    headers.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_VALUE);
                    headers.put(AppConstants.HEADER_API_KEY, AppConstants.API_KEY_VALUE);
                    headers.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthorization());
                    return headers;
                }
            };

            getRequestQueue()
                    .add(submitInterestsRequest);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void closeScreen() {
        finish();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Binds the views and sets the loading state. The progress bar is shown, the list and the
     * empty text are hidden, and the next button stays hidden until refreshContentState finds
     * items.
     */
    private void initViews() {
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(UpdateInterestsActivity.this);
        actionBarTitle = findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText("");

        skipSignupText = findViewById(R.id.tv_skip_signup);
        skipSignupText.setOnClickListener(UpdateInterestsActivity.this);
        skipSignupText.setVisibility(View.GONE);

        nextLayout = findViewById(R.id.layout_next);
        nextLayout.setOnClickListener(UpdateInterestsActivity.this);
        nextLayout.setVisibility(View.GONE);

        continueText = findViewById(R.id.tv_continue);

        interestsRecyclerView = findViewById(R.id.recyclerView_interests);
        // FlexboxLayoutManager wraps the category chips onto as many rows as they need instead of
        // using a fixed column count.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(UpdateInterestsActivity.this);
        interestsRecyclerView.setLayoutManager(layoutManager);

        progressBar = findViewById(R.id.progressBar_common);
        noContentText = findViewById(R.id.tv_no_content_common);

        progressBar.setVisibility(View.VISIBLE);
        interestsRecyclerView.setVisibility(View.GONE);
        noContentText.setVisibility(View.GONE);
    }

    /**
     * Both branches hide the progress bar and the list and show noContentText. Only the message
     * differs, and it is chosen by whether the network is reachable when the error is handled, not
     * when the request started.
     */
    private void showErrorState() {

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.GONE);
            interestsRecyclerView.setVisibility(View.GONE);
            noContentText.setVisibility(View.VISIBLE);
            noContentText.setText(getString(R.string.there_was_an_error));
        } else {
            progressBar.setVisibility(View.GONE);
            interestsRecyclerView.setVisibility(View.GONE);
            noContentText.setVisibility(View.VISIBLE);
            noContentText.setText(getString(R.string.no_network_connection));
        }
    }

    /**
     * Chooses between the list and the empty message by the current size of interests. An empty
     * data array lands in the else branch, which shows no_data_found and leaves the next button
     * hidden.
     */
    private void refreshContentState(){

        if (interests != null && interests.size() > 0) {
            progressBar.setVisibility(View.GONE);
            interestsRecyclerView.setVisibility(View.VISIBLE);

            noContentText.setVisibility(View.GONE);
            noContentText.setText("");

            nextLayout.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            interestsRecyclerView.setVisibility(View.GONE);
            noContentText.setVisibility(View.VISIBLE);
            noContentText.setText(getString(R.string.no_data_found));
        }
    }

    /**
     * Checks connectivity before loading. When offline it shows a toast and calls showErrorState,
     * which then picks the no-network message.
     */
    public void fetchInterests(){
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadInterests();
        }else {
            ToastHelper
                    .showNoInternetToast(getApplicationContext());
            showErrorState();
        }
    }

    /**
     * Works like fetchInterests, but when offline it only shows a toast. The list already on
     * screen is left as it is.
     */
    public void saveInterests(){
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            submitInterests();
        }else {
            ToastHelper
                    .showNoInternetToast(getApplicationContext());
        }
    }

    /**
     * Rebuilds the list only when status equals "success". Any other status shows the server
     * message in a dialog and leaves the loading state as it was. A missing status key, empty
     * input or a thrown exception ends in showErrorState. A missing key inside any one item throws
     * from getString too, so the whole list gives way to the error text.
     */
    public void parseInterestsResponse(String responseResult) {
        String status, message;

        try {
            if (!TextUtils.isEmpty(responseResult) && !responseResult.equalsIgnoreCase(null)) {
                JSONObject responseObject = new JSONObject(responseResult);
                if (responseObject.has("status")) {
                    status = responseObject.getString("status");

                        if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {


                            JSONArray dataJsonArray = responseObject.getJSONArray("data");
                            // A new list is created for every successful reply, so earlier items
                            // and their selection flags are discarded.
                            interests = null;
                            interests = new ArrayList<>();

                            for (int i = 0; i < dataJsonArray.length(); i++) {

                                JSONObject interestJsonObject = dataJsonArray.getJSONObject(i);
                                CommonItemBeen common = new CommonItemBeen();
                                common.setItemID(interestJsonObject.getString("category_code"));
                                common.setItemName(interestJsonObject.getString("category_name"));
                                common.setItemImage(interestJsonObject.getString("logo"));

                                // An item starts selected when its category_code is one of the
                                // comma-separated stored interests. An empty or "null" stored value leaves
                                // every item unselected.
                                String userInterestIds = UserPrefs.getInstance().getUserInterests();
                                String interestId = interestJsonObject.getString("category_code");

                                if (TextUtils.isEmpty(userInterestIds) || userInterestIds.equalsIgnoreCase("null") || !Arrays.asList(userInterestIds.split("\\s*,\\s*")).contains(interestId)){
                                    common.setSelected(false);
                                }else {
                                    common.setSelected(true);
                                }
                                interests.add(common);
                            }

                            // The adapter is attached only when there is at least one item. This
                            // matches refreshContentState, which then reveals the list and the
                            // next button.
                            if (interests != null && interests.size() > 0) {
                                adapter = new CategoryAdapter(UpdateInterestsActivity.this, interests, this);
                                interestsRecyclerView.setAdapter(adapter);
                            }
                            refreshContentState();

                        } else {
                            // For a non-success status the server's message field is shown in a
                            // dialog. If that key is missing, getString throws and the catch shows
                            // the error state instead.
                            message = responseObject.getString("message");
                            AlertDialogHelper.showMessageDialog(this, message);
                        }
                }
                else {
                    showErrorState();
                }
            }
            else {
                showErrorState();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            showErrorState();
        }
    }

    /**
     * On status "success" it logs the event, writes selectedInterestIds to UserPrefs so a later
     * load preselects those codes, and finishes. A non-success status shows the server message in
     * a dialog. A missing status, empty input or a parse error shows the generic error toast.
     */
    public void parseSaveResponse(String responseResult) {
        String status, message;

        try {
            if (!TextUtils.isEmpty(responseResult) && !responseResult.equalsIgnoreCase(null)) {
                JSONObject responseObject = new JSONObject(responseResult);
                if (responseObject.has("status")) {
                    status = responseObject.getString("status");

                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                            // Logging and saving both use selectedInterestIds as it was joined at
                            // the tap that started this request.
                            EventLogger.recordInterests(UpdateInterestsActivity.this, UserPrefs.getInstance().getUserId(), selectedInterestIds);
                            UserPrefs.getInstance().setUserInterests(selectedInterestIds);

                            closeScreen();

                        } else {
                            message = responseObject.getString("message");
                            AlertDialogHelper.showMessageDialog(this, message);

                        }
                    }
                    else {
                        message = responseObject.getString("message");
                        AlertDialogHelper.showMessageDialog(this, message);
                    }
                }
                else {
                  ToastHelper.showErrorToast(getApplicationContext());
                }
            }
            else {
                ToastHelper.showErrorToast(getApplicationContext());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
          ToastHelper.showErrorToast(getApplicationContext());
        }
    }

    /**
     * Called by CategoryAdapter when a chip is tapped. It flips that item's flag, then scans the
     * whole list so the button turns active if any item is selected. For example, deselecting the
     * last selected chip turns the button grey again. notifyDataSetChanged redraws every chip so
     * the toggled one shows its new state.
     */
    @Override
    public void onItemClick(CommonItemBeen commonItemBeen) {

        boolean selectCategory = commonItemBeen.isSelected();
        if (selectCategory)commonItemBeen.setSelected(false);
        else commonItemBeen.setSelected(true);

        boolean selected = false;
        for (int i = 0; i < interests.size(); i++){
            if (interests.get(i).isSelected()){
                selected = true;
            }
        }
        if (selected){
            nextLayout.setBackground(getResources().getDrawable(R.drawable.btn_active));
            continueText.setTextColor(getResources().getColor(R.color.white));
        }else {
            nextLayout.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
            continueText.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Routes clicks for the three wired views by comparing object identity.
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView == skipSignupText) {
            EventLogger.skipChooseInterests(UpdateInterestsActivity.this);
            UserPrefs.getInstance().setInterestsSkipped(true);
            Intent nextIntent = new Intent(UpdateInterestsActivity.this, ChooseLanguagesActivity.class);
            startActivity(nextIntent);
        } else if (clickedView == nextLayout) {
            // Rejoins the codes from scratch on every tap, so deselected items drop out. With A, B
            // and C where A and C are selected, the result is "A,C"; a comma is added only once
            // the string is already non-empty. Nothing is sent when no item is selected.
            boolean selected = false;
            selectedInterestIds = "";
            for (int i = 0; i < interests.size(); i++){
                if (interests.get(i).isSelected()){
                    selected = true;
                    if (!TextUtils.isEmpty(selectedInterestIds))selectedInterestIds = selectedInterestIds+","+interests.get(i).getItemID();
                    else selectedInterestIds = interests.get(i).getItemID();
                }
            }
            if (selected){
                saveInterests();
            }else {
                ToastHelper
                        .showToast(getApplicationContext(), "Select atleast one interest to continue");
            }
        } else if (clickedView == backArrowLayout) {
            // Back closes without saving, and the stored interests are left as they were.
            finish();
        }
    }
}
