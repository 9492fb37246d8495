/*
 * Commands the camera manager sends to the render thread. RenderHandler implements each one by
 * posting a message, so a call returns at once and runs later on the render thread in call order.
 * Extending FileCallback lets onFileReady travel the same way.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.FileCallback;
import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormat2;
import com.fenriro.sdk.core.params.ProcessImageParams2;

import unnamed.DrawPlan;

interface RenderCommands extends FileCallback {

    void setTimestamp(long microSecond);

    void pause();

    void flush();

    void stop();

    void processImage(@NonNull FullImageDataParams imageParams, @NonNull PixelFormat2 pixelFormat,
                      @NonNull ProcessImageParams2 processImageParams);

    void setRenderer(@NonNull Framebuffer buffer);

    void setRenderPlan(@NonNull DrawPlan config);

    void setEffect(@Nullable String effect);

    void setSourceUri(@NonNull Uri sourceUri);

    /**
     * Both seek and setTimestamp take a time in microseconds, but RenderHandler sends seek to
     * renderIteration and setTimestamp to updateTime.
     */
    void seek(long microSecond);

    void startRecording();

    void recordVideo(@NonNull String path, @NonNull AudioCaptureMode effect, float intensity);

    void setSize(int width, int height);
}
