/*
 * Screen measures: the display's height and width in pixels, its density and dots per inch.
 */
package com.cylelix.shortvideoapp.utils;

import android.content.Context;

public class ScreenUtils {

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
