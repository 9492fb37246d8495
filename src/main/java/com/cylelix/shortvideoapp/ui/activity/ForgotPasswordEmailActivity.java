/*
 * Lets a user ask for a password reset by email. initViews wires up the back arrow, the next
 * button and an email field whose text watcher restyles the next button as the user types. onClick
 * checks the address and then calls sendPasswordResetEmail on the shared FirebaseAuth instance. The returned Task
 * reports back through complete, success and failure listeners, and each of them dismisses the
 * progress dialog shown just before the call. The complete listener also stores the address in
 * UserPrefs on success and shows a message dialog on success or cancellation; the failure
 * listener shows the dialog for a failed request.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import unnamed.Messages;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import unnamed.UserPrefs;

public class ForgotPasswordEmailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView nextButton;
    private TextView skipSignupButton;
    private RelativeLayout backArrowLayout;
    /**
     * Holds the latest typed text; onClick re-reads the field anyway, and the complete listener
     * reads this field when it stores the address.
     */
    private String emailText;
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    private EditText emailInput;
    private LinearLayout notReceivedHintLayout;
    /**
     * Created only when a valid address is submitted; every listener on the returned Task
     * dismisses it, so it must be assigned before sendPasswordResetEmail is called.
     */
    ProgressDialog progressDialog;

    private void initViews() {
        backArrowLayout = (RelativeLayout) findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_bar_title_2);
        titleView.setText(getResources().getString(R.string.reset_password));
        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        emailInput = (EditText) findViewById(R.id.et_mobile);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                emailText = charSequence.toString();
                if (!TextUtils.isEmpty(charSequence)
                        && charSequence.length() > 8

                        && charSequence.toString().contains("@")
                        && charSequence.toString().contains(".")) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                    nextButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        skipSignupButton = (TextView) findViewById(R.id.tv_skip_signup);
        skipSignupButton.setOnClickListener(this);
        skipSignupButton.setVisibility(View.GONE);

        TextView resendEmailIn = (TextView) findViewById(R.id.tv_resend_email_in);
        notReceivedHintLayout = findViewById(R.id.layout_not_recieved_hint);
        notReceivedHintLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        if (v == nextButton) {

            emailText = emailInput.getText().toString();
            // Same rules as the text watcher plus a no-spaces check, so an address with a space
            // that lights the button is still refused here with a toast.
            if (!TextUtils.isEmpty(emailText) && emailText.contains("@")
                    && emailText.contains(".")
                    && emailText.length() > 8
                    && !emailText.contains(" ")) {
                 progressDialog= ProgressDialog.show(this, "",  Messages.PleaseWait);
                firebaseAuth.sendPasswordResetEmail(emailText)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                // Runs for both outcomes, so the dialog is closed whether or not
                                // the task succeeded.
                                progressDialog.dismiss();
                                if (task.isSuccessful()) {
                                    // User data is cleared before the address is saved as the temp
                                    // email, so the saved value is written after the clear rather
                                    // than wiped by it.
                                    UserPrefs.clearUserData(getApplicationContext());

                                    UserPrefs.getInstance().setTempEmail(emailText);
                                    AlertDialogHelper.showMessageDialog(ForgotPasswordEmailActivity.this, "We have sent you instructions to email id to reset your password!");

                                } else if (task.isCanceled()) {
                                    AlertDialogHelper.showMessageDialog(ForgotPasswordEmailActivity.this, "Failed to send reset email!");

                                }
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                progressDialog.dismiss();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                progressDialog.dismiss();
                                // Appending an empty string turns a null message into the text
                                // null instead of passing null to the dialog helper.
                                AlertDialogHelper.showMessageDialog(ForgotPasswordEmailActivity.this, e.getMessage() + "");

                            }
                        });

            } else {
                ToastHelper.showToast(getApplicationContext(), getString(R.string.enter_valid_email_id));
            }
        } else if (v == skipSignupButton) {

            Intent intent = new Intent(this, ChooseInterestsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            finish();
        } else if (v == backArrowLayout) {

            // The back arrow only closes the screen, with no other state change.
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        DeviceUtils.getDeviceId(getApplicationContext());

        // initViews runs after setContentView because every findViewById in it needs the inflated
        // layout.
        initViews();
    }

}
