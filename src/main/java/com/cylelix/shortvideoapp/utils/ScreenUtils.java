/*
 * Screen measures: the display's height and width in pixels, its density and dots per inch.
 */
package com.cylelix.shortvideoapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ScreenUtils {

    // The light tabs over the home screen (account, activity): white bars with dark status icons,
    // as HomeActivity sets them when such a tab is chosen.
    public static void setupWindow(Activity activity) {
        if (activity != null) {
            activity.getWindow().setNavigationBarColor(Color.WHITE);
        }
    }

    public static void setupToolbar(Activity activity) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        }
    }

    public static void setupStatusBar(Activity activity) {
        if (activity != null) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getXDpi(Context context) {
        return context.getResources().getDisplayMetrics().xdpi;
    }

    public static float getYDpi(Context context) {
        return context.getResources().getDisplayMetrics().ydpi;
    }

    public static String getDisplayInfo(Context context) {
        return context.getResources().getDisplayMetrics().toString();
    }
}
