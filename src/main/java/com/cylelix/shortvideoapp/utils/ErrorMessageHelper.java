/*
 * Turns an error code string into a user message and shows it in a dialog through
 * AlertDialogHelper.
 */
package com.cylelix.shortvideoapp.utils;

import android.app.Activity;
import android.text.TextUtils;

import unnamed.Messages;

public class ErrorMessageHelper {

    /**
     * A null or empty code shows nothing. Codes 10000 to 10015 each show the Messages field with
     * the same number. Any other value, such as "404" or "10016", shows
     * Messages.defaultErrorMessage.
     */
    public static void showErrorByCode(Activity activity ,String errorCode) {
        String errorResponse  = errorCode;
        if (!TextUtils.isEmpty(errorResponse)) {
            // Branches are tried in order and the first match wins. The repeated emptiness checks
            // always pass, because the outer if already rejected empty input. A new code needs its
            // own branch placed before the default.
            AlertDialogHelper.showMessageDialog(activity,(errorResponse.equalsIgnoreCase("10000"))?Messages.errorMessage10000
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10001"))?Messages.errorMessage10001
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10002"))?Messages.errorMessage10002
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10003"))?Messages.errorMessage10003
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10004"))?Messages.errorMessage10004
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10005"))?Messages.errorMessage10005
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10006"))?Messages.errorMessage10006
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10007"))?Messages.errorMessage10007
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10008"))?Messages.errorMessage10008
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10009"))?Messages.errorMessage10009
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10010"))?Messages.errorMessage10010
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10011"))?Messages.errorMessage10011
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10012"))?Messages.errorMessage10012
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10013"))?Messages.errorMessage10013
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10014"))?Messages.errorMessage10014
                    :(!TextUtils.isEmpty(errorResponse) && errorResponse.equalsIgnoreCase("10015"))?Messages.errorMessage10015

                    :Messages.defaultErrorMessage
            );
        }
    }

    /** Shows the text itself (not an error code) in the message dialog. */
    public static void showMessage(Activity activity, String message) {
        AlertDialogHelper.showMessageDialog(activity, message);
    }
}
