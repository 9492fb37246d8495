/*
 * Lets a user enter a mobile number and pick a country dial code to start a password reset.
 * onCreate builds the views and copies any number passed in by the caller into them, then loads
 * the country list from an asset on a background task into countries, which the picker dialog
 * later filters. Tapping send checks the length and network, then posts an availability request. A
 * success reply opens the OTP screen with request code 100, and a result code 100 from it closes
 * this screen with the same code. mobileNumber and countryCode are shared by the watcher, the
 * dialog, the request and the forwarded intent.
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

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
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
import unnamed.CountryCodeAdapter;
import unnamed.CountrySelectListener;
import unnamed.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.NetworkUtils;
import unnamed.RequestQueueHolder;
import com.android.volley.Response;
import unnamed.UserPrefs;
import com.android.volley.VolleyError;

/*Change Password via Mobile number*/
public class ResetPasswordViaMobileActivity extends LocaleActivity implements View.OnClickListener {

    private EditText mobileInput;
    /**
     * Overwritten from the input on each send tap; sent in the request and forwarded to the OTP
     * screen.
     */
    private String mobileNumber = "";
    /**
     * Defaults to "+91"; replaced by the caller's extra or by a picker selection, and read by the
     * text watcher to choose its length rule.
     */
    private String countryCode = "+91";
    private TextView sendCodeButton;
    private LinearLayout countryCodeLayout;
    /**
     * Static and reassigned on every initViews call; shows the selected code and label after a
     * pick.
     */
    public static TextView countryCodeText;
    /**
     * Recreated on every opening of the picker, so no dialog state survives between openings.
     */
    private Dialog countriesDialog = null;
    /**
     * Created only when countries is non-empty at a picker opening, which is why every use of it
     * sits behind the same non-empty check and a null check.
     */
    private CountryCodeAdapter countryAdapter;
    /**
     * Filled by CountryLoadTask on the main thread; stays empty until that task finishes or if the
     * asset is unreadable.
     */
    private ArrayList<CommonItemBeen> countries = new ArrayList<>();
    private TextView verifyHintText;
    private String navFrom = "";
    private TextView actionBarTitle;
    private RelativeLayout backArrowLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_number);
        // initViews must run before restoreIntentData, because restoring writes into
        // countryCodeText, mobileInput and verifyHintText, which would still be null otherwise.
        readAppVersionInfo();
        initDependencies();
        initViews();
        restoreIntentData();
        new CountryLoadTask().execute();
    }

    /**
     * Looks up this package's version name and the default locale's language and region, keeping
     * them only in local variables.
     */
    private void readAppVersionInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        String lang = Locale.getDefault().getLanguage();

        String region = Locale.getDefault().getCountry();
    }

    /**
     * Restores only when KEY_MOBILE is present, and then takes both the number and
     * KEY_COUNTRY_CODE. Without KEY_NAV_FROM the hint keeps its layout text.
     * "VerifyMobileToResetPassword" in any case picks the reset hint, and any other or empty value
     * picks the SMS hint.
     */
    private void restoreIntentData() {
        if (getIntent().hasExtra("KEY_MOBILE")) {

            mobileNumber = getIntent().getExtras().getString("KEY_MOBILE");
            countryCode = getIntent().getExtras().getString("KEY_COUNTRY_CODE");

            countryCodeText.setText(countryCode);
            mobileInput.setText(mobileNumber);

            if (getIntent().hasExtra("KEY_NAV_FROM")) {
                navFrom = getIntent().getExtras().getString("KEY_NAV_FROM");
                if (!TextUtils.isEmpty(navFrom)) {
                    if (navFrom.equalsIgnoreCase("VerifyMobileToResetPassword")) {
                        verifyHintText.setText(getString(R.string.verify_your_mobile_to_reset_password));
                    } else {
                        verifyHintText.setText(getString(R.string.sms_verification_hint));
                    }
                } else {
                    verifyHintText.setText(getString(R.string.sms_verification_hint));
                }
            }
        }
    }

    /**
     * Sets the keyboard to stay hidden; called before the picker opens and after it closes.
     */
    private void adjustSoftInputMode() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initDependencies() {
        // Must run before sendMobileValidityRequest, which reads the access token through
        // UserPrefs.getInstance.
        UserPrefs.initialize(getApplicationContext());
    }

    /**
     * Builds a JSON body with device id, access token, mobile number and tel code, and sends it
     * with method code 1 and the post method header. A reply is turned into a string for
     * handleValidityResponse; a network error shows the default toast. If building the body
     * throws, the trace is printed and nothing is sent.
     */
    private void sendMobileValidityRequest() {

        try {
            final JSONObject params = new JSONObject();
            params.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
            params.put(AppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
            params.put(AppConstants.mobileKey, mobileNumber);
            params.put(AppConstants.telCodeKey, countryCode);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.checkMobileAvailabilityUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {

                    try {
                        Log.d("CheckMobileValidity", "response: " + response);

                        ResetPasswordViaMobileActivity.this.handleValidityResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    ToastHelper.showDefaultToast(getApplicationContext());
                    error.printStackTrace();
                }
            }) {
                @NonNull
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(AppConstants.contentTypeHeader, AppConstants.jsonContentType);
                    map.put(AppConstants.methodKey, AppConstants.postMethod);
                    map.put(AppConstants.authorizationHeader, HeaderUtils.getAuthHeader());
                    return map;
                }
            };
            Log.e("CheckMobileValidReq", AppConstants.checkMobileAvailabilityUrl);
            // Queues the request on the shared queue from RequestQueueHolder; the listeners above
            // run later, when the reply arrives.
            RequestQueueHolder.getInstance(ResetPasswordViaMobileActivity.this).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {

        sendCodeButton = findViewById(R.id.tv_send_code);
        sendCodeButton.setOnClickListener(this);

        verifyHintText = findViewById(R.id.tv_verify_mobile_hint);
        mobileInput = findViewById(R.id.et_mobile);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Highlights send only for a plausible length: "+91" needs exactly 10 characters,
                // and any other code needs 9 to 12. For example, 8 characters under "+44" stays
                // grey. countryCode is read per keystroke, so a new country takes effect at the
                // next edit.
                if ((countryCode.equalsIgnoreCase("+91") && charSequence.length() == 10)
                        || (!countryCode.equalsIgnoreCase("+91")
                        && charSequence.length() > 8 && charSequence.length() < 13)) {
                    sendCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    sendCodeButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    sendCodeButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    sendCodeButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        countryCodeText = findViewById(R.id.tv_country_code);
        countryCodeLayout = findViewById(R.id.layout_country_tel_code);
        countryCodeLayout.setOnClickListener(this);
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        actionBarTitle = findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.reset_password));
    }

    /**
     * Builds a new full-width, centred, cancelable dialog on each call. A failure anywhere in
     * setup is printed and the dialog may not show.
     */
    private void showCountryDialog() {
        try {
            countriesDialog = new Dialog(this, R.style.Theme_Dialog);
            countriesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            countriesDialog.setContentView(R.layout.dialog_countries);
            countriesDialog.setCanceledOnTouchOutside(true);
            countriesDialog.setCancelable(true);
            Window window = countriesDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            final RecyclerView recyclerView = countriesDialog.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            final ImageView cancelView = countriesDialog.findViewById(R.id.iv_cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countriesDialog.dismiss();
                    adjustSoftInputMode();
                }
            });
            final TextView clearTextView = countriesDialog.findViewById(R.id.iv_cancel_text);
            final EditText searchEdit = countriesDialog.findViewById(R.id.tv_search_edit);
            searchEdit.setFocusableInTouchMode(true);
            // setFocusedByDefault exists only from API 26, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                searchEdit.setFocusedByDefault(false);
            }
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // The clear label is visible only while the search field has text.
                    if (charSequence.toString().length() > 0) {
                        clearTextView.setVisibility(View.VISIBLE);
                    } else {
                        clearTextView.setVisibility(View.GONE);
                    }
                    // Filters through the adapter when countries are loaded; otherwise each
                    // keystroke shows a "No countries found" toast.
                    if (countries != null && countries.size() > 0 && countryAdapter != null) {
                        countryAdapter.getFilter().filter(charSequence.toString());
                    } else {
                        ToastHelper.showToast(getApplicationContext(), "No countries found");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {


                }
            });

            clearTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (countries != null && countries.size() > 0 && countryAdapter != null) {
                        // Resets the filter before emptying the field; setText("") then triggers
                        // the watcher again with empty text.
                        countryAdapter.getFilter().filter("");
                        clearTextView.setVisibility(View.GONE);
                        searchEdit.setText("");
                    }
                }
            });
            // When the list has not loaded yet, no adapter is attached, so the dialog opens with
            // an empty list.
            if (countries != null && countries.size() > 0) {
                countryAdapter = new CountryCodeAdapter(countries, this);
                recyclerView.setAdapter(countryAdapter);
                countryAdapter.setListener(new CountrySelectListener() {
                    @Override
                    public void onCountrySelected(String selectedCode, String code) {
                        // The label shows the second argument and the first joined by a space, but
                        // only the first argument becomes countryCode, which is sent to the server
                        // and forwarded.
                        countryCodeText.setText(code + " " + selectedCode);
                        countryCode = selectedCode;
                        if (countriesDialog != null) {
                            countriesDialog.dismiss();
                        }
                        adjustSoftInputMode();
                    }
                });
            }
            if (countriesDialog != null) {
                countriesDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sizes the buffer from available() and reads once, decoding with the platform default
     * charset. Returns "" on IOException, which makes CountryLoadTask skip parsing.
     */
    public String readAssetFile(String fileName) {

        String contents = "";

        try {
            InputStream in = getAssets().open(fileName);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();

            contents = new String(buffer);
        } catch (IOException e) {

            contents = "";
        }

        return contents;
    }

    public void checkConnectionAndSubmit() {

        // Without a connection nothing is sent and only the alternate toast appears.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            sendMobileValidityRequest();
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * Moves on only when status is "success" and message equals "10001", ignoring case. For
     * example, {"status":"success","message":"10001"} opens the OTP screen, while message "10002"
     * goes to ErrorMessageHelper as an error code. A missing status, or an unparsable body, shows
     * the default toast. A missing message makes getString throw, which also ends in the default
     * toast.
     */
    public void handleValidityResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject resObj = new JSONObject(response);
                if (resObj.has("status")) {
                    String code = resObj.getString("status");
                    String message = resObj.getString("message");
                    if (!TextUtils.isEmpty(code) && code.equals("success") && !code.equals("null")
                            && !TextUtils.isEmpty(message) && message.equalsIgnoreCase("10001")) {

                        Intent otpIntent = new Intent(ResetPasswordViaMobileActivity.this, VerifyMobileOTPActivity.class);
                        otpIntent.putExtra("KEY_MOBILE", mobileNumber);
                        otpIntent.putExtra("KEY_COUNTRY_CODE", countryCode);
                        // Tells the OTP screen which flow it serves; restoreIntentData checks this
                        // same value.
                        otpIntent.putExtra("KEY_NAV_FROM", "VerifyMobileToResetPassword");
                        // Request code 100 pairs with the check in onActivityResult.
                        startActivityForResult(otpIntent, 100);
                    } else {
                        ErrorMessageHelper.showErrorByCode(ResetPasswordViaMobileActivity.this, message);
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

    @Override
    protected void onDestroy() {
        if (countryCodeText != null && countryCodeText == findViewById(R.id.tv_country_code)) {
            countryCodeText = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 for request 100 closes this screen, passing 100 and an empty intent
        // to its own caller. Any other result leaves the user here to retry.
        if (requestCode == 100 && resultCode == 100) {
            setResult(100, new Intent());
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == sendCodeButton) {
            mobileNumber = mobileInput.getText().toString();
            // Accepts 8 to 13 characters whatever the country. For example, 8 characters under
            // "+91" pass here even though the button stays grey.
            if (mobileNumber.length() >= 8 && mobileNumber.length() <= 13) {
                checkConnectionAndSubmit();
            } else {
                ToastHelper.showToast(getApplicationContext(), "Enter valid mobile number");
            }
        } else if (view == countryCodeLayout) {
            // Hides the keyboard first so it does not cover the dialog as it opens.
            adjustSoftInputMode();
            showCountryDialog();
        } else if (view == backArrowLayout) {
            finish();
        }
    }

    /**
     * Reads the country asset off the main thread, then parses it in onPostExecute on the main
     * thread, so countries is only changed there. The list is appended to and never cleared;
     * onCreate starts the task once.
     */
    public class CountryLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            String countryCodes = readAssetFile("country_code_new.txt");

            return countryCodes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONArray countriesArr = new JSONArray(response);
                    for (int i = 0; i < countriesArr.length(); i++) {
                        CommonItemBeen countriesBeen = new CommonItemBeen();
                        JSONObject countryJsonNew = countriesArr.getJSONObject(i);

                        // Each entry needs Mob_code, Country_Name and country_code. A missing key
                        // throws, ends the loop and keeps the entries added so far.
                        countriesBeen.setTelCode(countryJsonNew.getString("Mob_code"));
                        countriesBeen.setCountryName(countryJsonNew.getString("Country_Name"));
                        countriesBeen.setCountryCode(countryJsonNew.getString("country_code"));
                        // The flag URL is the base, the lowercased country_code and ".JPEG"; for
                        // example, "IN" gives the base followed by "in.JPEG".
                        countriesBeen.setCountryFlag(AppConstants.flagThumbBaseUrl + countryJsonNew.getString("country_code").toLowerCase() + ".JPEG");
                        countries.add(countriesBeen);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
