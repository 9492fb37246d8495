/*
 * Lazily creates one shared video cache in an exoCache folder under the app cache directory and
 * returns it on later calls.
 */
package com.cylelix.shortvideoapp.application;

import android.content.Context;

import java.io.File;

import unnamed.l61;
import unnamed.m61;
import unnamed.np0;

public class VideoCacheProvider {
    private static m61 cache;

    public static m61 getVideoCache(Context context) {
        if (cache == null) {
            cache = new m61(new File(context.getCacheDir(), "exoCache"), new l61(), new np0(context));
        }
        return cache;
    }
}
