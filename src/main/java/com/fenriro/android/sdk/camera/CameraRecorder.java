/*
 * Contract for a camera-backed recorder that pairs a live preview with video recording and
 * effects. Callers set it up through setters for facing, preview size, rotation, mirroring, the
 * output Uri, recording parameters, listeners and the surface view. They drive it with
 * startPreview and with startRecording, pauseRecording and stopRecording, and release it with
 * destroy. Events go back to the CameraCallback passed to setCallback, and getCamera returns the
 * underlying RenderEngine.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;
import android.util.Size;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.EffectActivationListener;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.RenderEngine;
import com.fenriro.sdk.core.params.PixelFormat2;
import com.fenriro.sdk.core.params.ProcessImageParams2;

import java.io.File;

import unnamed.DrawPlan;

public interface CameraRecorder {
    void pauseRecording();

    void applyEffect(String name, @Nullable EffectActivationListener listener);

    void setRotation(int rotation);

    boolean isValidVideo(Uri uri);

    void setOutputUri(@NonNull Uri uri);

    void setMirror(boolean mirror);

    /**
     * Takes the cache directory, codec name, audio capture mode and playback speed together, so
     * these are chosen for each recording rather than set beforehand.
     */
    void startRecording(File cacheDir, String videoCodec, @NonNull AudioCaptureMode audioCaptureMode, float playbackSpeed);

    void stopRecording();

    void setRecordingParams(@NonNull PixelFormat2 pixelFormat, @NonNull ProcessImageParams2 processImageParams);

    void setAudioTrack(@Nullable String audioTrack);

    void prepare();

    void setFocusRegion(float x, float y, int w, int h, boolean isFacingFront);

    void setViewport(float width, float height, int safeAreaBottom, int safeAreaTop, boolean flag);

    void setMaskIntensity(int intensity);

    void startPreview();

    boolean isRecording();

    void destroy();

    void setListener(@NonNull DrawPlan drawPlanListener);

    void setCallback(@Nullable CameraCallback cameraCallback);

    void setCameraFacing(@NonNull CameraFacing cameraFacing);

    RenderEngine getCamera();

    void setHandler(@NonNull HardwareClass hardwareClass);

    void setPaused(boolean isPaused);

    void seekTo(long timeMs);

    void onStart();

    void addVideo(Uri uri, String type, int i);

    void setEffectListener(@NonNull SizeMode sizeMode);

    void setPreviewSize(@NonNull Size previewSize);

    void setSurfaceView(SurfaceView surfaceView);
}
