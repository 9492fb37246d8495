/*
 * Lets the user share a referral link through the system share chooser. A click on the invite
 * layout first reads a stored link from UserPrefs and shares it straight away if it is non-empty.
 * Otherwise, when the network is available, it sends the user id, device id and session token as
 * JSON to the referral endpoint and shows a wait dialog. The response handler dismisses that
 * dialog and passes the body to handleReferralResponse. A "success" status shares
 * data.referal_link, and any other status shows the server message in an alert.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;
import unnamed.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import com.android.volley.VolleyError;

/**
 * One listener serves both the back arrow and the invite layout, and onClick tells them apart by
 * view id.
 */
public class InviteFriendActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reloaded from UserPrefs on every invite click, so a link parsed from a server response lasts
     * only until the next click.
     */
    private String referralLink = "";

    private LinearLayout inviteFriendsLayout;
    private RelativeLayout backArrowLayout;
    private TextView actionBarTitle;
    /**
     * Stays null until the first fetch, which is why both response handlers check it for null
     * before dismissing.
     */
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        // Must run before the UserPrefs.getInstance() calls made later in onClick and
        // fetchReferralLink.
        UserPrefs.init(getApplicationContext());

        setupInviteButton();
        setupActionBar();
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
     * When offline, only a toast is shown: no request is built and no wait dialog appears.
     */
    private void fetchReferralLinkOrWarn() {
        if (NetworkUtils.isNetworkAvailable(InviteFriendActivity.this)) {
            fetchReferralLink();
        } else {
            ToastHelper.showNoInternetToast(InviteFriendActivity.this);
        }
    }

    private void fetchReferralLink() {
        try {
            // The body carries the user id, the device id and the session token, each under its
            // key from CylelixAppConstants.
            JSONObject body = new JSONObject();
            body.put(CylelixAppConstants.KEY_USER_ID, UserPrefs.getInstance().getUserId());
            body.put(CylelixAppConstants.KEY_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            body.put(CylelixAppConstants.KEY_TOKEN, UserPrefs.getInstance().getSessionToken());

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(1, CylelixAppConstants.URL_GET_REFERRAL_LINK, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                Log.d("getreferrallink", "response: " + response);
                                handleReferralResponse(response.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the try/catch, so the dialog is dismissed even when
                            // parsing the response throws.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            ToastHelper.showToast(InviteFriendActivity.this, "Error on getting referral link");
                            error.printStackTrace();
                            // On error the user gets a generic toast and the dialog is closed, and
                            // referralLink keeps its current value.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }) {
                // Request headers
                @Override
                @NonNull
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request sends a JSON content type plus an authorization value built by
                    // HeaderUtils.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put(CylelixAppConstants.HEADER_CONTENT_TYPE, CylelixAppConstants.CONTENT_TYPE_JSON);
                    headers.put(CylelixAppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthorizationHeader());
                    return headers;
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(InviteFriendActivity.this);
            }
            requestQueue.add(jsObjRequest);
            // Shown only after the request has been handed to Volley. If anything earlier in the try
            // block throws, the catch skips this line and no dialog is left open.
            progressDialog = ProgressDialog.show(InviteFriendActivity.this, "", Messages.PleaseWait);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupActionBar() {
        backArrowLayout = (RelativeLayout)findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText("Invite friends");
    }

    private void setupInviteButton() {
        inviteFriendsLayout=(LinearLayout)findViewById(R.id.llInviteActivityInviteFriends);
        inviteFriendsLayout.setOnClickListener(this);
    }

    /**
     * The shared text is a fixed prefix followed by the link, so a link "abc" gives "Install
     * India's Short video app abc".
     */
    private void shareReferralLink(String link) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "Install India's Short video app " + link);
        i.setType("text/plain");
        // Passing a null title gives the chooser no custom heading.
        startActivity(Intent.createChooser(i, null));
    }

    /**
     * A body without a "status" key does nothing. A missing "data", "referal_link" or "message"
     * key throws, and the catch swallows it, so the user sees no feedback in those cases.
     */
    public void handleReferralResponse(String responseBody) {
        try {
            if (!TextUtils.isEmpty(responseBody) && !responseBody.equalsIgnoreCase(null)) {
                JSONObject jsObj = new JSONObject(responseBody);
                if (jsObj.has("status")) {
                    String status = jsObj.getString("status");
                    // Status is matched case-insensitively, so "SUCCESS" also takes the share
                    // path.
                    if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success") && !status.equals("null")) {
                        JSONObject dataObj = jsObj.getJSONObject("data");
                        referralLink = dataObj.getString("referal_link");
                        shareReferralLink(referralLink);
                    } else {
                        // Any status other than success shows the server's "message" text in an
                        // alert instead of sharing.
                        AlertDialogHelper.showAlert(InviteFriendActivity.this, jsObj.getString("message"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.back_arrow_layout:
                this.finish();
                break;
            case R.id.llInviteActivityInviteFriends:
                // Share the stored link, or fetch one from the server if none is stored
                referralLink = UserPrefs.getInstance().getReferralLink();
                // An empty stored link means there is nothing cached yet, so one is requested from
                // the server.
                if (referralLink.length() == 0) {
                    fetchReferralLinkOrWarn();
                } else {
                    // A cached link is shared directly, with no network check and no wait dialog.
                    shareReferralLink(referralLink);
                }
                break;
        }
    }
}
