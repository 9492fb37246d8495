package com.fenriro.sdk.core.encoding;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Listener for audio frames.
 */
public interface AudioFrameCallback {
    /**
     * Called with each new audio frame.
     *
     * @param bytesPerFrame the number of bytes per frame
     * @param buffer        the audio data
     * @param timestamp     the frame timestamp
     */
    void onFrame(
            final int bytesPerFrame,
            @NonNull final ByteBuffer buffer,
            final long timestamp);
}
