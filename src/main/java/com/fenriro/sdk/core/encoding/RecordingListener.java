/*
 * Callbacks through which recording events reach the app. RecordingHandler.dispatchFrame calls
 * onFrame directly, and every other method arrives through a posted handler message.
 */
package com.fenriro.sdk.core.encoding;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public interface RecordingListener {
    void onFrame(int textureId, int width, int height, long timestamp, float[] transformMatrix);

    void onData(@NonNull ByteBuffer buffer, int offset, int length);

    void onError(Exception error);

    void onFinished(@NonNull RecordedVideoInfo videoInfo);

    void onPathReady(@NonNull String path);

    void onPrepared(int level);

    void onProgress(int progress);

    void onStop();
}
