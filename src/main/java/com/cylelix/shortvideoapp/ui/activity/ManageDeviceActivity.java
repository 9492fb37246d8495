/*
 * Shows the signed-in user's devices as a single-column list. onCreate prepares UserPrefs and
 * binds the views, then loadDevices checks connectivity and fetchDeviceList posts the user ID,
 * this device's ID and the access token to the devices endpoint. The response body is passed as
 * text to showDevices, which parses each entry into a CommonItemBeen and installs a new
 * DeviceAdapter. Failures are either logged or shown as a toast, and nothing is retried.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiConstants;
import com.android.volley.AuthFailureError;
import unnamed.DeviceAdapter;
import unnamed.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import com.android.volley.Response;
import unnamed.UserPrefs;
import com.android.volley.VolleyError;

public class ManageDeviceActivity extends BaseActivity implements View.OnClickListener, DeviceAdapter.Callback {

    private RelativeLayout backArrowLayout;
    private TextView titleView;

    private RecyclerView devicesRecycler;
    /**
     * Starts empty and is reassigned, not cleared, on each successful response in showDevices.
     */
    private ArrayList<CommonItemBeen> devices = new ArrayList<>();

    @Override
    public void onClick(View view) {

        if (view == backArrowLayout) {

            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_devices);

        // Must run before loadDevices, because fetchDeviceList reads the user ID and access token
        // through UserPrefs.getInstance().
        UserPrefs.initialize(getApplicationContext());

        initViews();
        loadDevices();
    }

    private void fetchDeviceList() {

        try {

            String userID = UserPrefs.getInstance().getUserId();

            JSONObject jsonObject = new JSONObject();

            jsonObject.put(ApiConstants.userIdKey, userID);
            jsonObject.put(ApiConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(ApiConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());

            // Method 1 is POST
            JsonObjectRequest jsonRequest = new JsonObjectRequest(1, ApiConstants.getUserDevicesUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                showDevices(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // Network or HTTP errors are logged and shown as the generic toast, and the
                    // list stays as it was.
                    error.printStackTrace();
                    ToastHelper.showDefaultToast(getApplicationContext());

                }
            }) {
                // Every request carries a JSON content type, a method header and the authorization
                // value from HeaderUtils, built each time headers are requested.
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(ApiConstants.contentTypeHeader, ApiConstants.jsonContentType);
                    params.put(ApiConstants.methodKey, ApiConstants.postMethod);
                    params.put(ApiConstants.authorizationHeader, HeaderUtils.getAuthorization());
                    return params;
                }
            };
            // The request runs asynchronously, so both listeners fire later, after fetchDeviceList
            // has already returned.
            RequestQueueHolder.getRequestQueue(this).add(jsonRequest);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void initViews() {

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_bar_title_2);
        titleView.setText(getResources().getString(R.string.manage_devices));

        devicesRecycler = (RecyclerView) findViewById(R.id.recycler_view_devices);

    }

    public void loadDevices() {

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            fetchDeviceList();

        } else {

            ToastHelper.showAltToast(getApplicationContext());
        }

    }

    /**
     * Expects an object like {status, data: [{device_model, last_login, is_current_device}]}. A
     * missing key or wrong type throws into the catch, which shows the default toast.
     */
    public void showDevices(String response) {

        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {


                JSONObject mainObject = new JSONObject(response);
                if (mainObject.has("status")) {

                    String statusString = mainObject.getString("status");

                    // Only the exact string success counts, and any other status value produces
                    // the No devices found toast.
                    if (!TextUtils.isEmpty(statusString) && statusString.equals("success") && !statusString.equals("null")) {

                        JSONArray jsonArray = mainObject.getJSONArray("data");

                        devices = null;
                        devices = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {


                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            CommonItemBeen commonItemBeen = new CommonItemBeen();
                            commonItemBeen.setItemName(jsonObject.getString("device_model"));
                            commonItemBeen.setDateTime(jsonObject.getString("last_login"));
                            commonItemBeen.setCurrentDevice(jsonObject.getBoolean("is_current_device"));

                            devices.add(commonItemBeen);
                        }


                        // An empty data array builds no adapter, so whatever the recycler showed
                        // before stays on screen and no message appears.
                        if (devices != null && devices.size() > 0) {

                            DeviceAdapter deviceAdapter = new DeviceAdapter(this, devices, this);

                            devicesRecycler.setAdapter(deviceAdapter);

                            // A span count of 1 with vertical orientation makes the grid behave as
                            // a plain list with one row per device.
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);

                            devicesRecycler.setLayoutManager(gridLayoutManager);

                        }

                    } else {

                        ToastHelper.showToast(getApplicationContext(), "No devices found");
                    }

                } else {

                    // A body without a status field, or an empty body, is treated as malformed and
                    // gets the generic toast.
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

    @Override
    public void onItemClick(CommonItemBeen item) {

    }
}
