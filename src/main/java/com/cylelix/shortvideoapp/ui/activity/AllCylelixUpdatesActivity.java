/*
 * Shows the signed-in user's account updates as a single-column list. onCreate initializes
 * UserPrefs and calls initViews, which sets the title and calls fetchUpdates. That method either
 * queues a JSON POST or shows the offline message. The response listener passes the reply text to
 * parseUpdatesResponse, which rebuilds the updates list, installs a new CylelixUpdatesAdapter and
 * chooses between the list, the empty-state text and a message dialog. There is no paging or type
 * selection: every request carries only the user id, device id and access token.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CylelixUpdatesModel;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.HeaderUtils;
import unnamed.CylelixAppConstants;
import unnamed.CylelixUpdatesAdapter;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import unnamed.UserPrefs;

public class AllCylelixUpdatesActivity extends LocaleActivity implements View.OnClickListener {

    private RelativeLayout backArrowLayout;
    private TextView titleView;
    private RecyclerView recyclerView;

    private ProgressBar progressBar;
    private TextView noContentView;
    private CylelixUpdatesAdapter adapter;
    /**
     * Replaced by each successful parse, so the screen shows only the latest reply.
     */
    private ArrayList<CylelixUpdatesModel> updates = new ArrayList<>();

    /**
     * Posts to getAccountActivitiesUrl with the stored user id, device id and access token; the
     * reply is handled later on the listener. A failure while building the body is only printed,
     * and the spinner stays visible.
     */
    private void requestUpdates(String url) {
        try {
            JSONObject object = new JSONObject();
            object.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
            object.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            object.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

            JsonObjectRequest request = new JsonObjectRequest(
                    1,
                    CylelixAppConstants.getAccountActivitiesUrl,
                    object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                parseUpdatesResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            // An error shows the generic toast, hides the spinner and the list and
                            // shows the empty-state text.
                            ToastHelper.showDefaultToast(getApplicationContext());
                            error.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            noContentView.setVisibility(View.VISIBLE);
                            noContentView.setText("No account updates found.");

                        }
                    }
            ) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put(CylelixAppConstants.contentTypeHeader, CylelixAppConstants.jsonContentType);
                    headerMap.put(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                    headerMap.put(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorizationValue());
                    return headerMap;
                }
            };
            // Queued on the shared RequestQueueHolder queue, so this returns without waiting for
            // the reply.
            RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleView = findViewById(R.id.action_bar_title_2);

        recyclerView = findViewById(R.id.recyclerView_all_activities);

        progressBar = findViewById(R.id.progressBar_common);
        noContentView = findViewById(R.id.tv_no_content_common);

        // Until a reply is parsed, the spinner shows and both the list and the empty-state text
        // are hidden.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noContentView.setVisibility(View.GONE);



        // A one-span vertical grid acts as a single-column list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this,
                1,
                GridLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(mLayoutManager);


        titleView.setText(getResources().getString(R.string.account_updates));
        fetchUpdates(CylelixAppConstants.getUserFollowingUrl);

    }


    /**
     * This method fetches updates
     */
    public void fetchUpdates(String url) {

        // When offline, nothing is queued and the empty-state view shows the no-network text.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            requestUpdates(url);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
            recyclerView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentView.setText(getString(R.string.no_network_connection));
        }
    }

    /**
     * This method parses the updates response
     */
    public void parseUpdatesResponse(String response) {

        try {
            // Hidden first, so any outcome, including an exception, removes the spinner.
            progressBar.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {

                    String status = jsonObject.getString("status");

                    // Only the exact string success is accepted. Any other status shows the
                    // server's message key in a dialog, and a missing message key throws into the
                    // catch.
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {

                        // If data is absent or is not an array, nothing is shown and no toast
                        // appears.
                        if (jsonObject.optJSONArray("data") != null) {

                            JSONArray updatesArray = jsonObject.getJSONArray("data");

                            updates = null;
                            updates = new ArrayList<>();

                            for (int i = 0; i < updatesArray.length(); i++) {

                                JSONObject updateObject = updatesArray.getJSONObject(i);

                                CylelixUpdatesModel updatesModel = new CylelixUpdatesModel();

                                // Each element must have user_id, activity_date, activity and
                                // activity_type. A missing key throws, and the catch shows the
                                // generic toast instead of any rows.
                                updatesModel.setUserID(updateObject.getString("user_id"));
                                updatesModel.setActivityDate(updateObject.getString("activity_date"));
                                updatesModel.setActivityMessage(updateObject.getString("activity"));
                                updatesModel.setActivityType(updateObject.getString("activity_type"));


                                updates.add(updatesModel);
                            }



                            // For example, three elements give three rows and show the list; an
                            // empty data array shows No account updates found.
                            if (updates != null && updates.size() > 0) {

                                adapter = new CylelixUpdatesAdapter(updates, AllCylelixUpdatesActivity.this);
                                recyclerView.setAdapter(adapter);

                                noContentView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } else {
                                noContentView.setVisibility(View.VISIBLE);
                                noContentView.setText("No account updates found.");
                                recyclerView.setVisibility(View.GONE);

                            }
                        }
                    } else {

                        AlertDialogHelper.showMessageDialog(this, jsonObject.getString("message"));
                    }
                    // Every reply with a status key ends here; the toast below covers only empty
                    // text or a missing status.
                    return;
                }
            }

            ToastHelper.showDefaultToast(this);

        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showDefaultToast(this);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == backArrowLayout) {

            finish();

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_activities);

        // Must run before initViews, whose fetch reads the user id and token through
        // UserPrefs.getInstance.
        UserPrefs.initialize(getApplicationContext());

        initViews();
    }


}
