/*
 * The window styling shared by the screens over the video feed: black status and navigation bars,
 * as the home feed tab sets them, so a sheet opened over a video keeps the player's dark frame.
 */
package com.cylelix.shortvideoapp.utils;

import android.app.Activity;
import android.graphics.Color;

public class WindowUtils {

    public static void configureStatusBar(Activity activity) {
        if (activity != null) {
            activity.getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    public static void configureNavigationBar(Activity activity) {
        if (activity != null) {
            activity.getWindow().setNavigationBarColor(Color.BLACK);
        }
    }
}
