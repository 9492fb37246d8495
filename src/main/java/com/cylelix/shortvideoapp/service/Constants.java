/*
 * VideoPreLoadingService's constants: the extra that carries the URL list (the feed screens send it
 * as "URL") and how many bytes of each video are cached ahead.
 */
package com.cylelix.shortvideoapp.service;

public final class Constants {
    public static final String DATA_KEY = "URL";
    public static final long BLOCK_SIZE = 512 * 1024L;

    private Constants() {
    }
}
