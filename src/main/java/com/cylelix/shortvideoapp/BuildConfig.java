package com.cylelix.shortvideoapp;

/** Build settings of the app. BASE_URL is the one setting every backend URL is built from. */
public final class BuildConfig {
    /** The app's backend: the replacement in stubs/server, on this machine. */
    public static final String BASE_URL = "http://localhost:8765/";
    /** The Realtime Database the editor's licence token is read from: the replacement on this machine (it holds none). */
    public static final String TOKEN_DATABASE_URL = "http://localhost:8765/";

    private BuildConfig() {
    }
}
