package com.cylelix.shortvideoapp.application;

/**
 * The application as the tests and the start build it (Robolectric takes Test + the manifest's application class
 * when there is one): MyApplication, with the native library folder that Android fills in pointing at the build's
 * (target/native, the java.library.path), where the editor's FFmpeg executable libffmpegexec.so is.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // Robolectric keeps static fields from one test to the next, where Android starts each launch in a new process:
        // the home feed's cached fragment starts empty, as it does there
        unnamed.HomeFeedFragment.instance = null;
        super.onCreate();
    }
}
