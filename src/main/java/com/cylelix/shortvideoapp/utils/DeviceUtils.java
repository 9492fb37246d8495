/*
 * Facts about this device and install that the requests carry: a stable device id, the app
 * version, language and country, carrier and screen size.
 */
package com.cylelix.shortvideoapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

public final class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    private DeviceUtils() {
    }

    /**
     * The Android id; where the device gives none, an id made once for this install and kept in
     * the app's private preferences, so every request from the install carries the same id.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("install_id", id).commit();
        }
        return id;
    }

    public static String getUniqueId(Context context) {
        return getDeviceId(context);
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersionName(Context context) {
        return getAppVersion(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAppLanguageCode() {
        return getLanguageCode();
    }

    public static String getDeviceLanguage() {
        return getLanguageCode();
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceCountry() {
        return getCountryCode();
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** Width x height in pixels, e.g. "1080x1920". */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** Writes the device's facts to the log. */
    public static void logInfo(Context context) {
        Log.d(TAG, "device " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + ", app " + getAppVersion(context) + ", " + getScreenResolution(context)
                + ", " + getLanguageCode() + "-" + getCountryCode() + ", id " + getDeviceId(context));
    }

    public static void loadDeviceInfo(Context context) {
        logInfo(context);
    }
}
