/*
 * Plain stand-in for the SDK's Camera2 backend (the device's camera driven through
 * android.hardware.camera2), which can't be had here: there is no camera to open, so the controls do
 * nothing. The two pixel conversions the render thread uses are real: RGBA to I420, and an I420
 * frame turned a quarter clockwise.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.RenderEngine;

import java.nio.ByteBuffer;
import java.util.Comparator;

final class Camera2 implements CameraBackend {

    /** Orders sizes by their area (width times height). */
    static final Comparator<Size> SIZE_COMPARATOR =
            (a, b) -> Long.compare((long) a.getWidth() * a.getHeight(), (long) b.getWidth() * b.getHeight());

    Camera2(@NonNull HandlerMessenger messenger, @NonNull RenderCommands renderCommands, @NonNull Context context,
            @NonNull RenderEngine renderEngine, @NonNull Size size, @NonNull HardwareClass hardwareClass,
            @Nullable FrameProcessor frameProcessor, @NonNull SizeMode mode) {
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public void setFocus(float x, float y, int width, int height, boolean inBorders) {
    }

    @Override
    public void setFlash(boolean enabled) {
    }

    @Override
    public void setMirror(boolean enabled) {
    }

    @Override
    public void setAutoFocus(boolean enabled) {
    }

    @Override
    public void setSurface(@NonNull SizeMode mode) {
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void setZoom(int zoom) {
    }

    @Override
    public void pausePreview() {
    }

    @Override
    public void setCamera(@NonNull CameraFacing facing, int cameraId, boolean newCamera) {
    }

    @Override
    public void release() {
    }

    /**
     * BT.601 studio-swing RGBA to I420; chroma is taken from the top-left pixel of each 2x2 block.
     */
    static void setCameraRGBATo420(int width, int rowStride, int height, @NonNull ByteBuffer rgba,
                                   @NonNull ByteBuffer y, @NonNull ByteBuffer u, @NonNull ByteBuffer v) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int i = row * rowStride + col * 4;
                int r = rgba.get(i) & 0xFF;
                int g = rgba.get(i + 1) & 0xFF;
                int b = rgba.get(i + 2) & 0xFF;
                y.put(row * width + col, (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int c = (row / 2) * (width / 2) + col / 2;
                    u.put(c, (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    v.put(c, (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
    }

    /**
     * Turns a width x height I420 frame a quarter clockwise into a height x width one.
     */
    static void rotate420(int width, int height, @NonNull ByteBuffer y, @NonNull ByteBuffer u, @NonNull ByteBuffer v,
                          @NonNull ByteBuffer yOut, @NonNull ByteBuffer uOut, @NonNull ByteBuffer vOut) {
        rotatePlane(width, height, y, yOut);
        rotatePlane(width / 2, height / 2, u, uOut);
        rotatePlane(width / 2, height / 2, v, vOut);
    }

    private static void rotatePlane(int width, int height, ByteBuffer in, ByteBuffer out) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                out.put(col * height + (height - 1 - row), in.get(row * width + col));
            }
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
