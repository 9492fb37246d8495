/*
 * Lazily creates one shared video cache in an exoCache folder under the app cache directory and
 * returns it on later calls.
 */
package com.cylelix.shortvideoapp.application;

import android.content.Context;

import java.io.File;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

public class VideoCacheProvider {
    private static SimpleCache cache;

    public static SimpleCache getVideoCache(Context context) {
        if (cache == null) {
            cache = new SimpleCache(new File(context.getCacheDir(), "exoCache"), new NoOpCacheEvictor(), new ExoDatabaseProvider(context));
        }
        return cache;
    }
}
