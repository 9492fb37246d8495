package com.cylelix.shortvideoapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cylelix.shortvideoapp.BuildConfig;
import com.cylelix.shortvideoapp.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.server.BackendServer;

/** A6: the pre-loading service writes the first block of each listed video into the shared cache, skipping a missing one. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreLoadingServiceTest {

    @Test
    public void listedVideosLandInTheSharedCache() throws Exception {
        BackendServer.start();
        // The app keeps its cache in a static, made once a process; each test's app has a cache directory of its own.
        MyApplication.simpleCache.release();
        MyApplication.simpleCache = new SimpleCache(RuntimeEnvironment.getApplication().getCacheDir(),
                new NoOpCacheEvictor(), new ExoDatabaseProvider(RuntimeEnvironment.getApplication()));
        String first = BuildConfig.BASE_URL + "media/C002.mp4";
        String second = BuildConfig.BASE_URL + "media/C003.mp4";
        ArrayList<String> urls = new ArrayList<>();
        urls.add(BuildConfig.BASE_URL + "media/C404.mp4");
        urls.add(first);
        urls.add(second);
        Intent intent = new Intent().putStringArrayListExtra("URL", urls);

        Robolectric.buildIntentService(VideoPreLoadingService.class, intent).create().get().onHandleIntent(intent);
        for (int i = 0; i < 200 && !MyApplication.simpleCache.getKeys().contains(second); i++) {
            Thread.sleep(25);
        }

        assertTrue(MyApplication.simpleCache.getCachedBytes(first, 0, 512000) > 0);
        assertTrue(MyApplication.simpleCache.getKeys().contains(second));
        assertEquals(0, urls.size());
    }
}
