/*
 * Plain stand-in for the SDK's GL renderer internals (the frame texture set a camera frame is
 * uploaded into and drawn from), which can't be had here: it keeps the frame's size, pixel format
 * and timestamp, and draws nothing.
 */
package com.fenriro.sdk.core.gl;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.params.FullImageDataParams;

public final class FrameBundle {
    private final int width;
    private final int height;
    private final int format;
    private long timestamp = -1L;

    private FrameBundle(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    @NonNull
    public static FrameBundle create(int width, int height, int format) {
        return new FrameBundle(width, height, format);
    }

    public boolean differsFrom(int width, int height, int format) {
        return this.width != width || this.height != height || this.format != format;
    }

    public void upload(@NonNull FullImageDataParams params, long timestamp) {
        this.timestamp = timestamp;
    }

    public void draw() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void release() {
    }
}
