/*
 * Lets the user pick a birth date in a bottom-sheet picker and sends it to the server. initViews
 * shows the stored date. showDatePicker accepts a date only when it is at least 13 years
 * before the current date, then writes the formatted date into birthdayView. The next button reads
 * that text back as dateText and starts DobSubmitTask. The task posts JSON off the main thread
 * while a progress dialog shows, and handleDobResponse closes the screen on success. currentYear
 * is read once in onCreate, before any picker can open.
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

import unnamed.ApiConstants;
import unnamed.HttpUtils;
import unnamed.HeaderUtils;
import unnamed.Messages;
import unnamed.UserPrefs;
import unnamed.NetworkUtils;

public class UpdateDobActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Year-month-day built from the picker without zero padding, for example "Y-3-5". It is parsed
     * into birthDate only when next is tapped.
     */
    private String formattedDob = "";
    /**
     * onCreate assigns it the session's user id, and it is sent under userIdKey.
     */
    private String authToken;
    /**
     * onCreate assigns it the session's access token, and it is sent under userAccessTokenKey.
     */
    private String userId;

    private TextView actionBarTitle;
    private RelativeLayout backArrowLayout;
    private TextView skipSignupView;
    private TextView nextButton;
    private TextView birthdayView;

    /**
     * The text shown in birthdayView at the moment next is tapped. This is the value sent as the
     * date of birth.
     */
    private String dateText;
    private Date birthDate;
    private int currentYear;

    private void initViews() {
        nextButton = (TextView)findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        skipSignupView = (TextView) findViewById(R.id.tv_skip_signup);
        skipSignupView.setOnClickListener(this);
        skipSignupView.setVisibility(View.GONE);

        birthdayView = (TextView)findViewById(R.id.tv_birthday);
        birthdayView.setOnClickListener(this);

        backArrowLayout = (RelativeLayout)findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        actionBarTitle = (TextView) findViewById(R.id.action_bar_title_2);
        actionBarTitle.setText(getResources().getString(R.string.birthday));

        // Starts with the date already stored in the session. With a stored date long enough to
        // pass the length check, next can submit without the picker being opened.
        String dobStr = UserPrefs.getInstance().getDob();
        birthdayView.setText(dobStr);

        TextView termsAndConditionsView = (TextView) findViewById(R.id.tv_terms_and_privacy);
        String firstLine = Messages.ContinuePrompt + " ";
        String secondLine = Messages.PrivacyPolicy + " ";
        String thirdLine = Messages.TermsOfUse + " ";
        TermsLinkHelper.setTermsLinks(this, termsAndConditionsView, firstLine, secondLine, thirdLine);

    }

    private void showDatePicker() {
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(dialogView);
        // The behavior belongs to the sheet's container, which is the parent of the inflated view.
        // The view must already be set as content, or that parent does not exist yet.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) dialogView.getParent());
        behavior.setPeekHeight(ScreenUtils.getScreenHeight(this), true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();

        final DatePicker picker = (DatePicker) dialogView.findViewById(R.id.datePicker1);
        // Caps the picker at the current moment, so future dates cannot be chosen.
        picker.setMaxDate(new Date().getTime());

        TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final TextView selectDateView = (TextView) dialogView.findViewById(R.id.tv_select_date);
        selectDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any day on or before the same date 13 years ago passes, and any later day
                // shows the error dialog.
                Calendar limit = Calendar.getInstance();
                limit.add(Calendar.YEAR, -13);
                Calendar picked = (Calendar) limit.clone();
                picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                if (!picked.after(limit)){
                    birthdayView.setText(picker.getDayOfMonth()+"/"+(picker.getMonth()+1)+"/"+picker.getYear());
                    formattedDob = picker.getYear()+"-"+(picker.getMonth()+1)+"-"+picker.getDayOfMonth();
                    // DatePicker months run from 0, hence the +1. The DateFormatter result
                    // replaces the text set two lines above, and that result is what next later
                    // sends.
                    birthdayView.setText(DateFormatter.format((picker.getMonth()+1) + "-" + picker.getDayOfMonth() + "-" + picker.getYear()));
                    dialog.dismiss();
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                }else {
                    showErrorDialog("You must be 13 years old");
                }
            }
        });

        // setOnDateChangedListener exists only from API 26. Below that, the select label keeps its
        // default colour, and the age check still runs on tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            picker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    if (picker.getYear() <= currentYear - 13){
                        selectDateView.setTextColor(getResources().getColor(R.color.blue));
                    }else {
                        selectDateView.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
                    }
                }
            });
        }
    }

    private void showErrorDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void submitDob() {
        if (NetworkUtils.isOnline(getApplicationContext())) {
            // The URL is passed to the task as its only argument, which doInBackground reads as
            // strings[0].
            new DobSubmitTask().execute(ApiConstants.updateDobUrl);
        } else {
            ToastHelper.showAltToast(getApplicationContext());
        }
    }

    /**
     * onPreExecute shows a progress dialog on the main thread. doInBackground runs the POST off
     * it. onPostExecute dismisses the dialog and passes the raw reply on.
     */
    private class DobSubmitTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {

            String requestUrl = strings[0];
            // Stays null when the request throws or the response has no entity. handleDobResponse
            // then shows the default toast.
            String result = null;
            try {
                HttpPost request = new HttpPost(requestUrl);
                JSONObject postDataParams = new JSONObject();
                postDataParams.put(ApiConstants.userIdKey, authToken);
                postDataParams.put(ApiConstants.deviceIdKey, DeviceUtils.getDeviceId(getApplicationContext()));
                postDataParams.put(ApiConstants.userAccessTokenKey, userId);
                postDataParams.put(ApiConstants.dobKey, dateText);

                // Setting the request parameters
                StringEntity params = new StringEntity(postDataParams.toString(), "UTF-8");
                request.setHeader(ApiConstants.authorizationHeader, HeaderUtils.getAuthorization());
                params.setContentType(ApiConstants.jsonContentType);
                request.setEntity(params);
                request.setHeader(ApiConstants.methodKey, ApiConstants.postMethod);

                // The Apache client is run through FirebasePerfHttpClient.execute, which sends the
                // same request while recording it for performance monitoring.
                HttpClient client = HttpUtils.createClient(getApplicationContext(), requestUrl);
                HttpResponse response = FirebasePerfHttpClient.execute(client, request);
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    InputStream responseStream = responseEntity.getContent();
                    result = HttpUtils.readStream(responseStream);
                    responseStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                handleDobResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                // Reached if handleDobResponse throws. The dismiss is repeated in case the first
                // dismiss was the call that failed.
                progressDialog.dismiss();
                ToastHelper.showDefaultToast(getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(UpdateDobActivity.this, "",
                    Messages.PleaseWait);
        }
    }

    /**
     * Only a "success" status confirms the update, logs birthDate and finishes the screen. Other
     * statuses pass the server message to ErrorMessageHelper.showErrorByCode. A missing status, a
     * null or empty reply, or a parse error shows the default toast and keeps the screen open.
     */
    public void handleDobResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase(null)) {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("status")) {
                    String status = responseObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        ToastHelper.showToast(getApplicationContext(), "You birthday has been updated successfully");
                        // birthDate is null if no date was picked in this session, because parsing
                        // an empty formattedDob throws and is caught in onClick.
                        EventLogger.recordDob(this, UserPrefs.getInstance().getUserId(), birthDate);
                        finish();
                    } else {
                        ErrorMessageHelper.showErrorByCode(this, responseObject.getString("message"));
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dob);
        UserPrefs.init(getApplicationContext());

        authToken = UserPrefs.getInstance().getUserId();
        userId = UserPrefs.getInstance().getAccessToken();

        // Read once, so the select-label colour uses the year as of when the screen was created.
        final Calendar c = Calendar.getInstance(TimeZone.getDefault());
        currentYear = c.get(Calendar.YEAR);

        initViews();
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton){
            try {
                // Parses with the device's default locale. A date from the picker, such as
                // "Y-3-5", parses despite the missing zero padding. An empty string throws, and
                // birthDate keeps its earlier value.
                birthDate = new SimpleDateFormat("yyyy-MM-dd").parse(formattedDob);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateText = birthdayView.getText().toString();
            // Requires more than five characters, so an empty or very short stored value makes the
            // user pick a date first.
            if (!TextUtils.isEmpty(dateText) && dateText.length() > 5){
                submitDob();
            }else {
                ToastHelper.showToast(getApplicationContext(), "Select your date of birth");
            }
        }else if (view == skipSignupView){
            EventLogger.skipDob(this, UserPrefs.getInstance().getUserId());
            // Skip goes on to ChooseInterestsActivity and clears the task, so back cannot return
            // here. No date is sent.
            Intent intent = new Intent(this, ChooseInterestsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else if (view == birthdayView){
            showDatePicker();
        }else if (view == backArrowLayout){
            finish();
        }
    }
}
