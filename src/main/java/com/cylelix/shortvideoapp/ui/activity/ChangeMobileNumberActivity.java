/*
 * Lets the user add or change the mobile number on their account and start verifying it. onCreate
 * reads an optional KEY_MOBILE_NUMBER extra, sets up preferences and views, starts the Firebase
 * listener that saves the device token, and runs CountryListTask, which loads the country list
 * from an asset file into countries. The country dialog reads that shared list, and picking an
 * entry updates countryCode. Tapping send checks the length, posts the number and country code to
 * the check-mobile endpoint, and on a success status opens VerifyMobileOnChangeActivity. A
 * RESULT_OK reply with request code 1 then closes this screen.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.installations.InstallationTokenResult;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.TermsLinkHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.CountryCodeAdapter;
import unnamed.CountrySelectListener;
import unnamed.HeaderUtils;
import com.google.android.gms.tasks.Task;
import unnamed.Messages;
import unnamed.NetworkUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import unnamed.RequestQueueHolder;
import unnamed.UserPrefs;

public class ChangeMobileNumberActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backArrowLayout;
    private TextView titleView;
    private LinearLayout countryCodeLayout;
    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;
    private String instanceToken;
    private Dialog countryDialog = null;
    /**
     * Defaults to "+91". initViews replaces it with the saved tel code when a number is already
     * stored, and a dialog pick replaces it again. It is sent with the check request and passed to
     * the verify screen, and onTextChanged uses it to choose which length rule colours the button.
     */
    private String countryCode = "+91";
    private EditText mobileEditText;
    private TextView sendCodeView;
    /**
     * Starts from the KEY_MOBILE_NUMBER extra when one is given. onClick overwrites it with the
     * field's text on every send tap, so the request and the verify screen always get what is on
     * screen at that moment.
     */
    private String mobileNumber = "";
    private String userId="";
    private CountryCodeAdapter countryAdapter;
    /**
     * Set in initViews. It shows only the bare tel code for a saved number, but "name code" after
     * a pick in the country dialog.
     */
    public static TextView countryCodeView;
    /**
     * Filled only in CountryListTask.onPostExecute, on the main thread. Until that task finishes
     * the list is empty, so the dialog gets no adapter.
     */
    private ArrayList<CommonItemBeen> countries =new ArrayList<>();

    private void readAppVersion() {
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = pinfo.versionName;
        String languageToLoad = "" + Locale.getDefault().getLanguage();
        String countryToLoad = "" + Locale.getDefault().getCountry();
    }

    /**
     * The work happens in a completion listener, so instanceToken, firebaseUser and userId stay at
     * their initial values until it fires. A failure while setting up the chain is caught and only
     * printed.
     */
    private void initFirebase() {
        try {
            firebaseAuth = FirebaseAuth.getInstance();
            com.google.firebase.FirebaseApp.initializeApp(this);
            com.google.firebase.installations.FirebaseInstallations.getInstance()
                    .getToken(true)
                    .addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                            // An unsuccessful task returns early and leaves every field and
                            // preference unchanged.
                            if (!task.isSuccessful()) {
                                return;
                            }

                            // Installation auth token
                            String token = task.getResult().getToken();
                            instanceToken = token;
                            // The raw string goes into instanceToken, while the copy saved as the
                            // device token has any "InstanceID Token: " prefix removed. For
                            // example, "InstanceID Token: abc" is saved as "abc".
                            String deviceToken = token.replace("InstanceID Token: ", "");
                            if (task.isSuccessful()) {
                                // Task completed successfully
                                firebaseUser = firebaseAuth.getCurrentUser();
                                // The uid is written to preferences only when a current user
                                // exists and the id is non-empty, so with no user the saved uid is
                                // left as it was.
                                if (firebaseUser != null) {
                                    userId = firebaseUser.getUid();
                                    if (!TextUtils.isEmpty(userId)) {
                                        UserPrefs.getInstance().setFirebaseUid(userId);
                                    }
                                }
                            }


                            if (!TextUtils.isEmpty(deviceToken) && !deviceToken.equals("")) {
                                // Preferences are initialised again here, so this write does not
                                // rely on initSession having run first.
                                UserPrefs.init(getApplicationContext());
                                UserPrefs.getInstance().setDeviceToken(deviceToken);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_number);

        // The extra is optional. Without it, mobileNumber stays "" until the first send tap.
        if (getIntent().hasExtra("KEY_MOBILE_NUMBER")) {
            mobileNumber = getIntent().getExtras().getString("KEY_MOBILE_NUMBER");
        }

        // Order matters: initSession must come before initViews, because initViews reads the saved
        // mobile number and tel code through UserPrefs.getInstance().
        readAppVersion();
        initSession();
        initViews();
        initFirebase();

        // Loads the country list off the main thread. If the user opens the dialog before the task
        // completes, the dialog finds an empty list.
        new CountryListTask().execute();
    }

    /**
     * Sets this window's soft input mode to always hidden, which is how both the dialog paths and
     * onClick keep the keyboard down.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initSession() {
        UserPrefs.init(getApplicationContext());
    }


    /**
     * Builds a JSON body with the user id, device id, session token, number and country code, then
     * queues the request and returns at once. The outcome arrives later in onResponse or
     * onErrorResponse. If building the body throws, the exception is only printed and nothing is
     * sent.
     */
    private void checkMobileNumber() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(AppConstants.PARAM_USER_ID, UserPrefs.getInstance().getUserId());
            jsonObject.put(AppConstants.PARAM_DEVICE_ID, DeviceUtils.getDeviceId(getApplicationContext()));
            jsonObject.put(AppConstants.PARAM_SESSION_TOKEN, UserPrefs.getInstance().getSessionToken());
            jsonObject.put(AppConstants.PARAM_MOBILE, mobileNumber);
            jsonObject.put(AppConstants.PARAM_COUNTRY_CODE, countryCode);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    1, AppConstants.URL_CHECK_MOBILE,
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        Log.d("TAG", "checkmobileresponse: " + response);
                        // The reply is passed on as a string, and handleCheckResponse parses it
                        // again. Anything that escapes that method is caught here.
                        handleCheckResponse(response.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    // A network or server error shows only the generic toast, and the screen stays
                    // as it is.
                    ToastHelper.showDefaultToast(getApplicationContext());
                    error.printStackTrace();
                }
            }) {

                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The headers are rebuilt each time they are requested, so the authorization
                    // value is whatever HeaderUtils returns when the request is sent.
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_JSON);
                    headers.put(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
                    headers.put(AppConstants.HEADER_AUTHORIZATION, HeaderUtils.getAuthHeaderValue());
                    return headers;
                }
            };
            RequestQueueHolder.getRequestQueue(ChangeMobileNumberActivity.this).add(jsonObjReq);

        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    private void initViews() {
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        sendCodeView.setOnClickListener(this);

        mobileEditText = findViewById(R.id.et_mobile);
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // Only the button's colour changes, never whether it can be tapped, and onClick
            // applies its own wider 8 to 13 check. For "+91" exactly 10 characters turn the button
            // active; for any other code it takes 9 to 12. For example, with "+44" and 8 digits
            // the button stays grey, yet a tap still sends the request.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Enable the send button once the number has a plausible length
                if ((countryCode.equalsIgnoreCase("+91") && charSequence.length() == 10)
                        || (!countryCode.equalsIgnoreCase("+91") && charSequence.length() > 8 && charSequence.length() < 13)) {
                    sendCodeView.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    sendCodeView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    sendCodeView.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    sendCodeView.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        countryCodeView = findViewById(R.id.tv_country_code);
        countryCodeLayout = findViewById(R.id.layout_country_tel_code);
        countryCodeLayout.setOnClickListener(this);

        TextView textViewToMakeClickable = (TextView) findViewById(R.id.tv_terms_and_privacy);
        TermsLinkHelper.setTermsLinks(this, textViewToMakeClickable, Messages.ContinuePrompt + " ", Messages.PrivacyPolicy + " ", Messages.TermsOfUse + " ");


        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleView = findViewById(R.id.action_bar_title_2);

        String mobileNum = UserPrefs.getInstance().getMobileNumber();
        String telCode = UserPrefs.getInstance().getTelCode();
        // The literal text "null" counts as no saved number, the same as an empty value.
        if (!TextUtils.isEmpty(mobileNum) && !mobileNum.equalsIgnoreCase("null")) {

            titleView.setText(getResources().getString(R.string.change_mobile_number));
            countryCodeView.setText(telCode);
            // setText fires the watcher before countryCode is updated on the next line, so the
            // first colour is judged by the "+91" rule.
            mobileEditText.setText(mobileNum);
            countryCode = telCode;
        } else {
            titleView.setText(getResources().getString(R.string.add_your_mobile_number));
        }


    }


    /**
     * Builds a new Dialog on every call and overwrites countryDialog. The adapter and the
     * selection listener are attached only if countries is non-empty at that moment.
     */
    private void showCountryDialog() {


        try {
            countryDialog = new Dialog(this, R.style.Theme_Dialog);
            countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            countryDialog.setContentView(R.layout.dialog_countries);
            countryDialog.setCanceledOnTouchOutside(true);
            countryDialog.setCancelable(true);
            Window window = countryDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            RecyclerView itemListView = (RecyclerView) countryDialog.findViewById(R.id.recyclerView);
            itemListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            itemListView.addItemDecoration(
                    new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            itemListView.setItemAnimator(new DefaultItemAnimator());
            ImageView imageView = (ImageView) countryDialog.findViewById(R.id.iv_cancel);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countryDialog.dismiss();
                    hideKeyboard();
                }
            });
            TextView cancelText = (TextView) countryDialog.findViewById(R.id.iv_cancel_text);
            EditText searchEdit = (EditText) countryDialog.findViewById(R.id.tv_search_edit);
            searchEdit.setFocusableInTouchMode(true);
            // setFocusedByDefault exists only from API 26, so older devices skip the call.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                searchEdit.setFocusedByDefault(false);
            }

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The cancel label is visible exactly while the search field holds text.
                    if (s.toString().length() > 0) {
                        cancelText.setVisibility(View.VISIBLE);
                    } else {
                        cancelText.setVisibility(View.GONE);
                    }

                    // Filtering goes through countryAdapter, which is created only when the list
                    // was non-empty as the dialog opened. With an empty list, each keystroke shows
                    // "No countries found" instead.
                    if (countryAdapter != null) {
                        countryAdapter.getFilter().filter(s.toString());
                    } else {
                        ToastHelper.showToast(getApplicationContext(), "No countries found");
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (countryAdapter != null) {
                        // Filtering with "" restores the full list. Clearing searchEdit then fires
                        // onTextChanged once more, which hides the label again and repeats the
                        // empty filter.
                        countryAdapter.getFilter().filter("");
                        cancelText.setVisibility(View.GONE);
                        searchEdit.setText("");
                    }

                }
            });

            if (countries != null && countries.size() > 0) {
                countryAdapter = new CountryCodeAdapter(countries, this);
                itemListView.setAdapter(countryAdapter);
                countryAdapter.setListener(new CountrySelectListener() {
                    @Override
                    public void onCountrySelected(String telCode, String countryName) {

                        // The label shows the name, a space, then the code, while only the code
                        // goes into countryCode for the request.
                        countryCodeView.setText(countryName + " " + telCode);
                        countryCode = telCode;

                        if (countryDialog!=null){
                            countryDialog.dismiss();
                        }
                        hideKeyboard();

                    }
                });
            }

            if (countryDialog != null) {
                countryDialog.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Reads the whole asset with one read into a buffer sized by available(), then decodes it with
     * the platform default charset. An IOException returns "", which CountryListTask treats as no
     * data.
     */
    public String readAssetFile(String fileName) {

        String text = "";
        InputStream is = null;
        byte[] buffer;
        try {
            is = getAssets().open(fileName);

            int size = is.available();

            buffer = new byte[size];

            is.read(buffer);

            is.close();
            text = new String(buffer);
        } catch (IOException e) {
        }
        return text;
    }


    /**
     * Without a connection, only the alternate toast is shown and no request is queued.
     */
    public void checkNetworkAndSend() {
        if (NetworkUtils.isConnected(getApplicationContext()))
            checkMobileNumber();
        else
            ToastHelper.showAltToast(getApplicationContext());

    }

    /**
     * Parses the check reply. An empty reply, a missing "status" or any parse exception all end in
     * the generic toast.
     */
    public void handleCheckResponse(String ret) {
        try {
            if (!TextUtils.isEmpty(ret) && !ret.equalsIgnoreCase(null)) {
                JSONObject jrsp = new JSONObject(ret);
                if (jrsp.has("status")) {
                    String status = jrsp.getString("status");
                    // Only an exact lowercase "success" counts. Any other status goes to the error
                    // branch.
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        ToastHelper.showToast(getApplicationContext(),"Verify OTP");
                        Intent intent = new Intent(this, VerifyMobileOnChangeActivity.class);
                        intent.putExtra("KEY_MOBILE", mobileNumber);
                        intent.putExtra("KEY_COUNTRY_CODE", countryCode);
                        // Request code 1 is the value onActivityResult waits for.
                        startActivityForResult(intent, 1);
                    } else {
                        // If "message" is absent, getString throws, and the catch below shows the
                        // generic toast.
                        String message = jrsp.getString("message");
                        ErrorMessageHelper.showErrorByCode(this, message);
                    }
                } else {
                    ToastHelper.showDefaultToast(getApplicationContext());
                }
            } else {
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showDefaultToast(getApplicationContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as backing out of the verify screen, keeps this screen open so
        // the user can try again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (countryCodeView != null && countryCodeView.getContext() == this) {
            countryCodeView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == sendCodeView) {
            mobileNumber = mobileEditText.getText().toString();
            // Both bounds are inclusive, and every character in the field counts: 8 characters
            // pass, 7 or 14 show "Enter valid mobile number".
            if (mobileNumber.length() >= 8 && mobileNumber.length() <= 13) {
                checkNetworkAndSend();
            } else {
                ToastHelper.showToast(getApplicationContext(), "Enter valid mobile number");
            }
        } else if (view == countryCodeLayout) {
            hideKeyboard();
            showCountryDialog();

        } else if (view == backArrowLayout) {
            finish();
        }
    }

    public class CountryListTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return readAssetFile("country_code_new.txt");
        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
            try {

                if (!TextUtils.isEmpty(ret)) {
                    JSONArray jsonArray = new JSONArray(ret);
                    // Entries are appended in asset order. A malformed entry throws and ends the
                    // loop, keeping the entries already added.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommonItemBeen cc = new CommonItemBeen();
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        cc.setTelCode(jsonObj.getString("Mob_code"));
                        cc.setCountryName(jsonObj.getString("Country_Name"));
                        cc.setCountryCode(jsonObj.getString("country_code"));
                        // The flag URL is the base constant, the lowercased country code and
                        // ".JPEG". For example, country_code "IN" gives the base followed by
                        // "in.JPEG".
                        cc.setCountryFlag(AppConstants.URL_COUNTRY_FLAGS + jsonObj.getString("country_code").toLowerCase() + ".JPEG");
                        countries.add(cc);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
