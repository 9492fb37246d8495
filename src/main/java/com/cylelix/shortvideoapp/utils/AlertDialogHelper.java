/*
 * Shows a modal message dialog with no title and an OK button that closes it, built from the
 * dialog_alert_message layout.
 */
package com.cylelix.shortvideoapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cylelix.shortvideoapp.R;

public class AlertDialogHelper {

    public static void showMessageDialog(final Context context, String message) {
        // Any failure, such as a null message or a missing view id, is printed and swallowed, and
        // then no dialog appears.
        try {
            String errorMessage = message.replace("","").trim();
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert_message);
            TextView txtErrorMsg = (TextView) dialog.findViewById(R.id.tv_error_message);
            txtErrorMsg.setText(errorMessage);
            Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
            btnOk.setText("OK");
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showAlert(final Context context, String message) {
        showMessageDialog(context, message);
    }
}
