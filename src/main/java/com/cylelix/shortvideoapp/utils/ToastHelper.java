/*
 * Shows short toasts near the bottom of the screen. All three methods share one static Toast, so a
 * new message cancels the one still showing instead of queuing behind it.
 */
package com.cylelix.shortvideoapp.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import unnamed.Messages;

public class ToastHelper {

    /**
     * The last toast shown by any of the three methods; all three cancel it before replacing it.
     */
    static Toast toast;

    public static void showDefaultToast(final Context context) {
        // Failures are printed and swallowed, so a failed call simply shows nothing.
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, Messages.defaultToastMessage, Toast.LENGTH_SHORT);
            // Placed 160 px up from the bottom edge; the other two methods use the same placement.
            toast.setGravity(Gravity.BOTTOM, 0, 160);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(final Context context, final String message) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 160);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAltToast(final Context context) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, Messages.alternateToastMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 160);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The same two toasts under the names the screens call them by.
    public static void showErrorToast(final Context context) {
        showDefaultToast(context);
    }

    public static void showError(final Context context) {
        showDefaultToast(context);
    }

    public static void showGenericError(final Context context) {
        showDefaultToast(context);
    }

    public static void showNoInternetToast(final Context context) {
        showAltToast(context);
    }

    public static void showNoInternet(final Context context) {
        showAltToast(context);
    }
}
