/*
 * Contract for a callback that receives one camera frame as separate Y, U and V buffers with their
 * sizes, the frame dimensions and an optional pixel buffer.
 */
package com.fenriro.android.sdk.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface FrameProcessor {
    boolean process(@NonNull ByteBuffer bY, int ySize,
                    @NonNull ByteBuffer bU, int uSize,
                    @NonNull ByteBuffer bV, int vSize,
                    int width, int height, @Nullable ByteBuffer pixels);

}
