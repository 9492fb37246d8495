/*
 * Collects the user's date of birth during sign-up and sends it to the server. Tapping the
 * birthday field opens a bottom-sheet DatePicker; confirming a date at least 13 years
 * before today writes a formatted date into the field and a year-month-day string into
 * birthdayIso. The next button parses that string into birthDate and, when the field holds a date,
 * starts BirthdaySubmitTask, which posts on a background thread and hands the reply to
 * handleSubmitResponse on the main thread. Skip moves on to ChooseInterestsActivity without
 * submitting anything.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DateFormatter;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ErrorMessageHelper;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ScreenUtils;
import com.cylelix.shortvideoapp.utils.TermsLinkHelper;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HeaderUtils;
import unnamed.HttpUtils;
import unnamed.Messages;
import unnamed.NetworkUtils;
import unnamed.UserPrefs;

public class AddBirthdayActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backArrowLayout;
    private TextView titleView;
    private TextView nextButton;
    private TextView skipButton;
    private TextView birthdayView;
    private String userId;
    private String authToken;
    /**
     * Starts empty, so pressing next before choosing a date makes the parse in onClick fail, and
     * birthDate keeps its previous value, which is null at first.
     */
    private String birthdayIso = "";
    /**
     * Set from the field's text on each next press and sent as the dob value, so the server
     * receives the formatted display text rather than birthdayIso.
     */
    private String birthdayDisplay;
    private Date birthDate;
    /**
     * Read once in onCreate, so it stays fixed for the life of the activity.
     */
    private int currentYear;

    private void bindViews() {

        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        skipButton = (TextView) findViewById(R.id.tv_skip_signup);
        skipButton.setOnClickListener(this);
        skipButton.setVisibility(View.VISIBLE);

        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        birthdayView.setOnClickListener(this);

        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        backArrowLayout.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.action_bar_title_2);
        titleView.setText(getResources().getString(R.string.birthday));

        TextView termsLink = (TextView)findViewById(R.id.tv_terms_and_privacy);
        TermsLinkHelper.setTermsLinks(AddBirthdayActivity.this, termsLink, Messages.ContinuePrompt + " ",
                Messages.PrivacyPolicy + " ", Messages.TermsOfUse + " ");

    }

    /**
     * A new sheet and picker are built on every call, so the picker opens on its default date
     * rather than the last one chosen. The peek height is set to the full screen height so the
     * sheet opens fully, with the keyboard kept hidden.
     */
    private void showDatePicker() {

        View sheetView = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
        final BottomSheetDialog dateBottomSheetDialog = new BottomSheetDialog(this);
        dateBottomSheetDialog.setContentView(sheetView);
        final BottomSheetBehavior pickerBottomBehavior = BottomSheetBehavior.from((View) sheetView.getParent());
        pickerBottomBehavior.setPeekHeight(ScreenUtils.getScreenHeight(this), true);
        pickerBottomBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dateBottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dateBottomSheetDialog.show();

        final DatePicker picker = (DatePicker) sheetView.findViewById(R.id.datePicker1);

        // Capping the picker at the current time stops future dates from being chosen.
        picker.setMaxDate(new Date().getTime());

        TextView cancelView = (TextView) sheetView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateBottomSheetDialog.dismiss();
            }
        });

        final TextView selectDateView = (TextView) sheetView.findViewById(R.id.tv_select_date);

        selectDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Users must be at least 13 years old
                if (isAtLeast13(picker.getYear(), picker.getMonth(), picker.getDayOfMonth())) {

                // The full date is compared, so the 13th birthday must have come by today.
                // getMonth is zero-based, hence
                // the +1, and this first text is replaced two lines below by DateFormatter's
                // output.
                birthdayView.setText(picker.getDayOfMonth() + "/" + (picker.getMonth() + 1) + "/" + picker.getYear());
                    // Month and day are not zero-padded; the lenient SimpleDateFormat parse in
                    // onClick still accepts single-digit fields.
                    birthdayIso = picker.getYear()+"-"+(picker.getMonth()+1)+"-"+picker.getDayOfMonth();

                    // DateFormatter receives month-day-year, and its output is the text that next
                    // later checks and submits.
                    birthdayView.setText(DateFormatter.format((picker.getMonth()+1) + "-" + picker.getDayOfMonth() + "-" + picker.getYear()));

                    dateBottomSheetDialog.dismiss();

                    // The next button switches to its active look once a valid date is set; it
                    // accepts clicks before that too, and the length check in onClick catches an
                    // empty field.
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));

                } else {

                    showErrorDialog("You must be 13 years old");
                }

            }

        });

        // Live colour feedback is wired only on API 26 and above; on older versions the select
        // button keeps its layout colour and the age check runs only when it is tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            picker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    if (picker.getYear() <= currentYear - 13) {

                        selectDateView.setTextColor(getResources().getColor(R.color.blue));

                    } else {

                        selectDateView.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                    }
                }

            });

        }

    }

    private boolean isAtLeast13(int year, int month, int day) {
        Calendar today = Calendar.getInstance(TimeZone.getDefault());
        int age = today.get(Calendar.YEAR) - year;
        if (today.get(Calendar.MONTH) < month
                || (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age >= 13;
    }

    /**
     * A simple modal whose OK button only dismisses it; any failure while building or showing it
     * is printed rather than thrown.
     */
    private void showErrorDialog(String error) {

        try {

            AlertDialog.Builder aleDialogBuilder = new AlertDialog.Builder(AddBirthdayActivity.this)
                    .setMessage(error)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
            AlertDialog dialog = aleDialogBuilder.create();
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without a connection a toast is shown and no task starts, so the progress dialog never
     * appears.
     */
    public void submitBirthday() {

        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());

        if (isNetworkAvailable) {

            new BirthdaySubmitTask().execute(AppConstants.updateDobUrl);

        } else {

            ToastHelper.showNoInternet(getApplicationContext());

        }

    }

    /**
     * An inner AsyncTask, so it can read userId, authToken and birthdayDisplay from the activity.
     * onPreExecute shows the progress dialog, doInBackground returns the raw reply or null, and
     * onPostExecute dismisses the dialog on the main thread before the reply is parsed.
     */
    private class BirthdaySubmitTask extends AsyncTask< String,String,String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... httpParams) {

            try {

                String updateUrl = httpParams[0];

                HttpPost postHttp = new HttpPost(updateUrl);

                JSONObject updateParams = new JSONObject();

                updateParams.put(AppConstants.userIdKey, userId);
                updateParams.put(AppConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                updateParams.put(AppConstants.userAccessTokenKey, authToken);

                updateParams.put(AppConstants.dobKey, birthdayDisplay);

                StringEntity updateEntity = new StringEntity(updateParams.toString(), "UTF-8");

                postHttp.setHeader(AppConstants.authorizationHeader, HeaderUtils.getAuthorizationValue());
                updateEntity.setContentType(AppConstants.jsonContentType);
                postHttp.setEntity(updateEntity);

                postHttp.setHeader(AppConstants.methodKey, AppConstants.postMethod);

                HttpClient homeClient = HttpUtils.getHttpClient(getApplicationContext(), updateUrl);

                // FirebasePerfHttpClient.execute wraps the client call so that Firebase
                // Performance records the request.
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(homeClient, postHttp);

                HttpEntity httpEntity = httpResponse.getEntity();

                // A reply without an entity, or any exception including I/O or JSON errors, ends
                // in null, which handleSubmitResponse reports as an error toast.
                if (httpEntity != null) {

                    InputStream httpInput = httpEntity.getContent();

                    String dataString = HttpUtils.readStream(httpInput);

                    httpInput.close();

                    return dataString;
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String httpResult) {

            super.onPostExecute(httpResult);

            try {

                // The dialog is dismissed before parsing, so it closes whatever the parse outcome.
                progressDialog.dismiss();

                handleSubmitResponse(httpResult, birthdayDisplay);

            } catch (Exception e) {

                e.printStackTrace();

                progressDialog.dismiss();

                ToastHelper.showError(getApplicationContext());
            }

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = ProgressDialog.show(AddBirthdayActivity.this, "",
                    Messages.PleaseWait);
        }

    }

    /**
     * Treats the request as failed unless the status equals "success" exactly; then the message
     * value is passed to ErrorMessageHelper as an error code and nothing is stored. On success the
     * dob is saved before "data" and "access_token" are read, so if either key is missing the
     * catch shows an error toast while the saved dob remains.
     */
    public void handleSubmitResponse(String responseString, String birthday) {

        try {

            // TextUtils.isEmpty is true for null, so the null returned by a failed request falls
            // to the last else and shows the error toast.
            if (!TextUtils.isEmpty(responseString) && !responseString.equalsIgnoreCase(null)) {

                JSONObject updatedJson = new JSONObject(responseString);

                if (updatedJson.has("status")) {

                    String returnStatus = updatedJson.getString("status");

                    if (TextUtils.isEmpty(returnStatus) || !returnStatus.equals("success") ||

                            returnStatus.equals("null")) {

                        String errorCode = updatedJson.getString("message");

                        ErrorMessageHelper.showErrorByCode(AddBirthdayActivity.this, errorCode);

                        return;
                    }

                    EventLogger.recordDob(AddBirthdayActivity.this, UserPrefs.getInstance().getUserId(), birthDate);

                    UserPrefs.getInstance().setDob(birthday);

                    JSONObject userObject = updatedJson.getJSONObject("data");

                    String newAuthToken = updatedJson.getString("access_token");

                    // The stored token is replaced only when the reply carries a non-empty value
                    // other than "null"; otherwise the old token stays.
                    if (!TextUtils.isEmpty(newAuthToken) && !newAuthToken.equalsIgnoreCase("null")) {

                        UserPrefs.getInstance().setAccessToken(newAuthToken);
                    }

                    if (userObject != null && !TextUtils.isEmpty(userObject.toString())) {

                        String birthdayResponse = userObject.toString();

                        // StageNavigator picks the next screen from the user object. A true result
                        // means it has taken over; anything else ends in an error toast, with the
                        // user left on this screen.
                        boolean handleByStage = StageNavigator.routeFromResponse(birthdayResponse, AddBirthdayActivity.this);

                        if (handleByStage) {

                            return;
                        }

                        ToastHelper.showError(getApplicationContext());

                    } else {

                        ToastHelper.showError(getApplicationContext());

                    }

                } else {

                    ToastHelper.showError(getApplicationContext());
                }

            } else {

                ToastHelper.showError(getApplicationContext());

            }

        } catch (Exception e) {

            e.printStackTrace();

            ToastHelper.showError(getApplicationContext());
        }

    }

    @Override
    public void onClick(View view) {

        if (view == nextButton) {

            try {

                // Parsed on every next press; before any date is picked the string is empty, so
                // the parse fails and is only printed. Submission then depends only on the field
                // text check below.
                birthDate = new SimpleDateFormat("yyyy-MM-dd").parse(birthdayIso);

            } catch (ParseException e) {

                e.printStackTrace();
            }

            birthdayDisplay = birthdayView.getText().toString();

            // Field text of five characters or fewer counts as no date chosen.
            if (TextUtils.isEmpty(birthdayDisplay) || birthdayDisplay.length() <= 5) {

                ToastHelper.showToast(getApplicationContext(), "Select your date of birth");

            } else {

                submitBirthday();

            }

        } else if (view == skipButton) {

            EventLogger.logBirthdaySkipped(this,UserPrefs.getInstance().getUserId());

            Intent homeIntent = new Intent(this , ChooseInterestsActivity.class);

            // CLEAR_TASK together with NEW_TASK replaces the whole back stack with the interests
            // screen, so back cannot return to sign-up; finish ends this activity as well.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(homeIntent);

            finish();

        } else if (view == birthdayView) {

            showDatePicker();

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_birthday);

        UserPrefs.init(getApplicationContext());

        // userId and authToken are copied once here, after UserPrefs.init; the submit task uses
        // these copies, not later changes to the prefs.
        userId = UserPrefs.getInstance().getUserId();

        authToken = UserPrefs.getInstance().getAccessToken();

        // Only the year is kept, for the picker's colour feedback, which compares years alone.
        currentYear = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR);

        bindViews();
    }
}
