/*
 * Collects a mobile number and a dialing code for sign-up, checks the number's length, and then
 * opens VerifyMobileOTPActivity with the number, the code, and the navigation extras. onCreate
 * reads the incoming extras and initialises UserPrefs. It then binds the views, starts an
 * asynchronous Firebase callback that stores the user id and token, resets the stored sign-up and
 * login state, and starts CountryLoadTask. That task fills the shared countries list, which the
 * country picker dialog reads. The current countryCode, which starts at "+91", sets the length
 * rule used both for the button's colour and for the final check.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CommonItemBeen;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.TermsLinkHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CountryCodeAdapter;
import unnamed.CountrySelectListener;
import com.google.android.gms.tasks.Task;
import unnamed.CylelixAppConstants;
import unnamed.Messages;
import com.google.android.gms.tasks.OnCompleteListener;
import unnamed.UserPrefs;

/**
 * A single onClick serves the send button, the country row and the back arrow, telling them apart
 * by comparing view references.
 */
public class NLMobileSignupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mobileNumber is overwritten from the input box before every check that uses it. countryCode
     * changes only when a country is picked in the dialog.
     */
    private String mobileNumber = "", countryCode = "+91", instanceToken;
    private EditText mobileInput;
    private TextView sendCodeButton;
    private LinearLayout countryCodeLayout;
    private Dialog countryDialog = null;
    /**
     * Assigned in bindViews. When a country is picked it is rewritten to "name code", for example
     * "India +91".
     */
    public static TextView countryCodeText;
    private String userId = "";
    private FirebaseUser currentUser;
    private FirebaseAuth firebaseAuth;
    private String navFrom = "", source = "";
    private RelativeLayout backArrowLayout;

    private TextView actionBarTitle;
    private CountryCodeAdapter countryAdapter;
    /**
     * Empty until CountryLoadTask's onPostExecute appends the parsed entries on the main thread.
     * The picker and its search box check its size before using the adapter.
     */
    private ArrayList<CommonItemBeen> countries = new ArrayList<>();

    private void readAppVersion() {

        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        Locale.getDefault().getLanguage();
        Locale.getDefault().getCountry();
    }

    /**
     * Returns at once; the listener at the end of the chain runs later. A failed task returns
     * without writing anything to UserPrefs. Any exception thrown while setting the call up is
     * printed and swallowed, so the screen still opens.
     */
    private void initFirebaseAndToken() {
        try {
            firebaseAuth = FirebaseAuth.getInstance();
            FirebaseApp.initializeApp(this);
            FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Get new Instance ID token
                    instanceToken = task.getResult().getToken();
                    // Strips the literal prefix if it is present, for example "InstanceID Token:
                    // abc" becomes "abc". A string without the prefix passes through unchanged.
                    String token = instanceToken.replace("InstanceID Token: ", "");

                    if (task.isSuccessful()) {
                        // The user id is stored only when there is a current user and that user's
                        // id is non-empty.
                        currentUser = firebaseAuth.getCurrentUser();
                        if (currentUser != null) {
                            userId = currentUser.getUid();
                            if (!TextUtils.isEmpty(userId)) {
                                UserPrefs.getInstance().setUserId(userId);
                            }
                        }
                    }
                    // Nothing is written when the token is empty, so an empty result never
                    // overwrites a stored token.
                    if (!TextUtils.isEmpty(token) && !token.equals("")) {
                        UserPrefs.init(getApplicationContext());
                        UserPrefs.getInstance().setInstanceToken(token);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces the keyboard to stay hidden for this window. It is called before the picker opens and
     * whenever the picker closes.
     */
    private void hideSoftInput() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Runs before the UserPrefs.getInstance() calls made later in onCreate.
     */
    private void initAnalytics() {
        UserPrefs.init(getApplicationContext());
    }


    /**
     * The keyboard mode is switched to always visible only when the view actually took focus.
     */
    private void focusInput(final View view) {
        boolean isFocus = view.requestFocus();
        if (isFocus) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void bindViews() {
        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        sendCodeButton.setOnClickListener(this);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only recolours the button and never disables it; validateMobileNumber makes the
                // real decision. For +91 exactly 10 characters turns it active. For any other
                // code, 8 to 13 characters inclusive turns it active. For example, "98765" under
                // +44 has 5 characters, which is under 8, so the button stays grey. The raw text
                // is measured here without trimming.
                if (countryCode.equalsIgnoreCase("+91")) {
                    if ((s.length() == 10)) {
                        sendCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                        sendCodeButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        sendCodeButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                        sendCodeButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                    }
                } else {
                    if (s.length() < 8 || s.length() > 13) {
                        sendCodeButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                        sendCodeButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                    } else {
                        sendCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                        sendCodeButton.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        countryCodeText = (TextView) findViewById(R.id.tv_country_code);
        countryCodeLayout = (LinearLayout) findViewById(R.id.layout_country_tel_code);
        countryCodeLayout.setOnClickListener(this);

        TextView termsAndPrivacy = (TextView) findViewById(R.id.tv_terms_and_privacy);
        // Each of the three message strings is passed with a trailing space added.
        TermsLinkHelper.setTermsLinks(this, termsAndPrivacy, Messages.ContinuePrompt + " ", Messages.PrivacyPolicy + " ", Messages.TermsOfUse + " ");

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        actionBarTitle = findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.signup));
    }

    /**
     * Builds a new full-width, centred dialog on every call. The adapter and the selection
     * listener are attached only if countries already has entries. If the asset has not loaded
     * yet, the list is empty and typing in the search box shows a toast. Exceptions while building
     * the dialog are printed and no dialog is shown.
     */
    private void showCountryPicker() {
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
            RecyclerView recyclerView = (RecyclerView) countryDialog.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            ImageView cancelCountryDialog = (ImageView) countryDialog.findViewById(R.id.iv_cancel);
            cancelCountryDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countryDialog.dismiss();
                    hideSoftInput();
                }
            });

            final TextView cancelText = (TextView) countryDialog.findViewById(R.id.iv_cancel_text);
            final EditText searchEdit = (EditText) countryDialog.findViewById(R.id.tv_search_edit);
            searchEdit.setFocusableInTouchMode(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                searchEdit.setFocusedByDefault(false);
            }

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear-text control is visible only while the search box holds text. Each
                    // keystroke re-runs the adapter's filter with the whole current string.
                    cancelText.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
                    if (countryAdapter != null && countries != null && countries.size() > 0) {
                        countryAdapter.getFilter().filter(s.toString());
                    } else {
                        ToastHelper.showToast(getApplicationContext(), "No countries found");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (countryAdapter != null && countries != null && countries.size() > 0) {
                        // Resets the filter with an empty string, then hides the control and
                        // empties the box, so the full list shows again.
                        countryAdapter.getFilter().filter("");
                        cancelText.setVisibility(View.GONE);
                        searchEdit.setText("");
                    }
                }
            });

            if (countries != null && countries.size() > 0) {
                countryAdapter = new CountryCodeAdapter(countries, this);
                recyclerView.setAdapter(countryAdapter);
                countryAdapter.setListener(new CountrySelectListener() {
                    @Override
                    public void onCountrySelected(String telCode, String countryName) {
                        // Re-runs the length rule against the newly picked telCode, because the
                        // TextWatcher reacts only to edits and not to code changes. It tests the
                        // argument rather than the field because countryCode is updated only
                        // afterwards. For example, 9 typed digits with +91 give a grey button, and
                        // picking +44 turns it active.
                        mobileNumber = mobileInput.getText().toString();
                        if (telCode.equalsIgnoreCase("+91")) {
                            if ((mobileNumber.length() == 10)) {
                                sendCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                                sendCodeButton.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                sendCodeButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                                sendCodeButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                            }
                        } else {
                            if (mobileNumber.length() < 8 || mobileNumber.length() > 13) {
                                sendCodeButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                                sendCodeButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                            } else {
                                sendCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                                sendCodeButton.setTextColor(getResources().getColor(R.color.white));
                            }
                        }
                        countryCodeText.setText(countryName+" "+telCode);
                        countryCode = telCode;
                        if (countryDialog != null) {
                            countryDialog.dismiss();
                        }
                        hideSoftInput();
                    }
                });
            }

            if (countryDialog != null) {
                countryDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Trims the input and stores it back in mobileNumber, which onClick then forwards. Every code
     * needs 8 to 13 characters, and +91 also needs exactly 10. For example, " 9876543210 " trims
     * to 10 characters and passes under +91. "12345678" passes the first test but fails under +91
     * with the 10-digit toast. The characters themselves are not checked to be digits.
     */
    private boolean validateMobileNumber() {

        mobileNumber = mobileInput.getText().toString().trim();

        if (mobileNumber.isEmpty() || mobileNumber.length() < 8 || mobileNumber.length() > 13) {
            ToastHelper.showToast(getApplicationContext(), "Enter valid mobile number");
            focusInput(mobileInput);
            return false;
        }

        if (countryCode.equals("+91")) {
            if (mobileNumber.length() == 10) {
                return true;
            } else {
                ToastHelper.showToast(getApplicationContext(), "Mobile number must be 10 digits");
                focusInput(mobileInput);
                return false;
            }
        }
        return true;
    }

    /**
     * Sizes the buffer from available(), reads once, and decodes with the platform default
     * charset. An IOException yields "", which onPostExecute treats as no data.
     */
    public String readAssetText(String filename) {

        String json = "";
        try {
            InputStream is = getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer);

        } catch (IOException ex) {
            return "";
        }

        return json;
    }

    @Override
    public void onClick(View view) {

        if (view == sendCodeButton) {
            // The untrimmed text set here is replaced with the trimmed value inside
            // validateMobileNumber, so the extra carries the trimmed number.
            mobileNumber = mobileInput.getText().toString();
            if (validateMobileNumber()) {
                EventLogger.signUp(this, CylelixAppConstants.mobileLabel, source);
                Intent verifyOTPIntent = new Intent(this, VerifyMobileOTPActivity.class);
                // The extras use KEY_ names, including KEY_NAV_FROM, even though navFrom was read
                // from "NAV_FROM".
                verifyOTPIntent.putExtra("KEY_MOBILE", mobileNumber);
                verifyOTPIntent.putExtra("KEY_COUNTRY_CODE", countryCode);
                verifyOTPIntent.putExtra("KEY_NAV_FROM", navFrom);
                verifyOTPIntent.putExtra("KEY_SOURCE", source);
                startActivity(verifyOTPIntent);
            }
        } else if (view == countryCodeLayout) {
            // The keyboard is hidden before the dialog appears, and the dialog is rebuilt each
            // time.
            hideSoftInput();
            showCountryPicker();
        } else if (view == backArrowLayout) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nl_mobile_signup);
        // Both values stay "" when their extras are absent, and they are forwarded unchanged to
        // the OTP screen.
        navFrom = getIntent().hasExtra("NAV_FROM") ? getIntent().getExtras().getString("NAV_FROM") : "";
        if (getIntent().hasExtra("KEY_SOURCE")) {
            this.source = getIntent().getExtras().getString("KEY_SOURCE");
        }

        readAppVersion();
        initAnalytics();
        bindViews();
        initFirebaseAndToken();
        // Clears any previous sign-up and login state every time this screen is created.
        UserPrefs.getInstance().resetSignupState();
        UserPrefs.getInstance().resetLoginState();
        // Started last. A picker opened before the task finishes has no countries to show.
        new CountryLoadTask().execute();
    }

    @Override
    protected void onDestroy() {
        if (countryCodeText != null && countryCodeText == findViewById(R.id.tv_country_code)) {
            countryCodeText = null;
        }
        super.onDestroy();
    }

    /**
     * doInBackground reads the asset off the main thread, and onPostExecute parses it on the main
     * thread. Each entry's flag URL is the base URL plus the lower-cased country_code plus
     * ".JPEG", so "IN" becomes base + "in.JPEG". A missing key throws and ends the loop early,
     * keeping the entries already added.
     */
    public class CountryLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return readAssetText("country_code_new.txt");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (!TextUtils.isEmpty(s)) {
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommonItemBeen beenCommon = new CommonItemBeen();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        beenCommon.setTelCode(jsonObject.getString("Mob_code"));
                        beenCommon.setCountryName(jsonObject.getString("Country_Name"));
                        beenCommon.setCountryCode(jsonObject.getString("country_code"));
                        beenCommon.setCountryFlag(CylelixAppConstants.flagThumbBaseUrl+jsonObject.getString("country_code").toLowerCase()+".JPEG");
                        countries.add(beenCommon);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
