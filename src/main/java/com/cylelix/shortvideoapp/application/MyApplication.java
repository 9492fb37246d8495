/*
 * Sets up process-wide state when the app starts: onCreate runs the remote-config setup first,
 * then records the singleton, starts the video editor's Koin container, creates the shared video
 * cache objects, prepares a TLSv1.2 context and finally applies the error-screen configuration.
 * Most results live in public static fields that other classes read directly, so they hold useful
 * values only after onCreate has run. Every step after the remote config sits in one outer try, so
 * a failure skips the remaining steps but is only printed, while the Koin and TLS steps have their
 * own catches so startup continues past them.
 */
package com.cylelix.shortvideoapp.application;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cat.ereza.customactivityoncrash.config.CaocConfig;
import com.danikula.videocache.HttpProxyCacheServer;
import dev.b3nedikt.restring.Restring;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.FeedNewsBeen;
import com.cylelix.shortvideoapp.ui.activity.CustomErrorActivity;
import com.cylelix.videoeditor.FenriroSdkBootstrap;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;

import unnamed.InterceptorClient;
import unnamed.RewordInterceptor;

public class MyApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null until then.
     */
    private static MyApplication instance;
    private HttpProxyCacheServer imagePipelineConfig;

    public static SimpleCache simpleCache;
    public static LeastRecentlyUsedCacheEvictor cacheEvictor;

    ExoDatabaseProvider databaseProvider = null;

    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes, computed in int without overflow and then widened to
     * long; it sizes the cacheEvictor.
     */
    long cacheMaxSize = 500 * 1024 * 1024;

    public static String utmSource = "";
    public static String deepLinkContentId = "";
    public static String utmMedium = "";
    public static String utmCampaign = "";
    public static String utmContent = "";
    public static String utmTerm = "";
    public static Bitmap placeholderBitmap;

    public static ArrayList<FeedNewsBeen> feedNews = new ArrayList<>();
    public static int pageIndex = 1;
    public static JSONArray reportReasons;
    public static JSONArray reportUserTypes;


    public static boolean hasCampaignData;
    public static boolean flagL;
    public static boolean likeUpdated;
    public static boolean commentsOpened;
    public static boolean flagX;
    public static int appVersion;
    public static boolean isVideoUploading;
    public static boolean isUploadPending;
    public static boolean videosChanged;
    public static boolean postsChanged;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    // CONFIGURATION : start

    private void initLibraryConfig() {
        // Settings are chained on the builder from CaocConfig.Builder.create() and completed by the final apply() call;
        // the app icon and CustomErrorActivity are handed to it here.
        CaocConfig.Builder builder = CaocConfig.Builder.create();
        builder.backgroundMode(0);
        builder.enabled(false);
        builder.showErrorDetails(false);
        builder.showRestartButton(false);
        builder.logErrorOnRestart(false);
        builder.trackActivities(true);
        builder.minTimeBetweenCrashesMs(2000);
        builder.errorDrawable(R.mipmap.ic_app_icon);
        builder.restartActivity(null);
        builder.errorActivity(CustomErrorActivity.class);
        builder.eventListener(null);
        builder.apply();
    }

    // CONFIGURATION : end

    public static HttpProxyCacheServer getImagePipelineConfig(Activity activity) {
        // Builds the config once per application object and reuses it afterwards; a null activity
        // or a context that is not a MyApplication throws, which is caught and printed, so callers
        // must handle a null return.
        try {
            MyApplication application = (MyApplication) activity.getApplicationContext();
            if (application.imagePipelineConfig == null) {
                application.imagePipelineConfig = application.buildImagePipelineConfig();
            }
            return application.imagePipelineConfig;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private void initRemoteConfig() {
        FirebaseApp.initializeApp(this);
        FirebaseRemoteConfigSettings.Builder fetchBuilder = new FirebaseRemoteConfigSettings.Builder();
        fetchBuilder.setMinimumFetchIntervalInSeconds(0L);
        FirebaseRemoteConfigSettings fetchConfig = fetchBuilder.build();
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(fetchConfig);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                }
            }
        });
    }

    private HttpProxyCacheServer buildImagePipelineConfig() {
        HttpProxyCacheServer.Builder configBuilder = new HttpProxyCacheServer.Builder(this);
        // 1024 * 1024 * 1024 = 1,073,741,824, still below Integer.MAX_VALUE, so the int product
        // does not overflow.
        configBuilder.maxCacheSize(1024 * 1024 * 1024);
        return configBuilder.build();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        initRemoteConfig();

        try {
            // Assigned after initRemoteConfig, so anything running during the remote-config setup
            // sees getInstance() return null.
            instance = this;
            Restring.init(this);

            InterceptorClient.Builder interceptorBuilder = InterceptorClient.newBuilder();
            interceptorBuilder.addInterceptor(RewordInterceptor.INSTANCE);
            InterceptorClient.installInstance(interceptorBuilder.build());

            try {
                // Caught on its own so a failure here is printed and the cache, TLS and library
                // steps still run.
                FenriroSdkBootstrap.initDependencies(getInstance());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Handler handler = new Handler(getInstance().getMainLooper());

            {
                // The null checks create each object only once per process; the evictor and
                // provider must exist before simpleCache, which is built from both over the cache
                // directory.
                if (cacheEvictor == null) {
                    cacheEvictor = new LeastRecentlyUsedCacheEvictor(cacheMaxSize);
                }

                if (databaseProvider == null) {
                    databaseProvider = new ExoDatabaseProvider(this);
                }

                if (simpleCache == null)
                    simpleCache = new SimpleCache(new File(getCacheDir(), "playerCache"), cacheEvictor, databaseProvider);
            }

            try {
                // If this throws one of the two Play services exceptions caught below, the TLS
                // context is not created.
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Passing nulls makes the context use the installed default key managers, trust
                // managers and random source.
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException |
                    GooglePlayServicesNotAvailableException |
                    NoSuchAlgorithmException |
                    KeyManagementException e) {
                e.printStackTrace();
            }

            // Runs last, so any earlier step in this try that throws outside its own catch skips
            // it.
            initLibraryConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
