/*
 * One camera or video frame handed to the renderer: its size, the three planes of a YUV image with
 * their row and pixel strides, the camera orientation, whether it must be mirrored, the face
 * orientation in degrees and the image format (ImageFormat, 35 = YUV_420_888).
 */
package com.fenriro.sdk.core.params;

import android.media.Image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public final class FullImageDataParams {

    /**
     * Where the frame comes from: a camera preview frame, a high-quality photo, or a video being
     * played.
     */
    public enum Type {
        PUSH_FRAME,
        HQ_PHOTO,
        PLAY_VIDEO
    }

    private final Type type;
    private final int width;
    private final int height;
    private final ByteBuffer plane0;
    private final ByteBuffer plane1;
    private final ByteBuffer plane2;
    private final int rowStride0;
    private final int rowStride1;
    private final int rowStride2;
    private final int pixelStride0;
    private final int pixelStride1;
    private final int pixelStride2;
    private final CameraOrientation cameraOrientation;
    private final boolean requireMirroring;
    private final int faceOrientation;
    private final int pixelFormat;

    public FullImageDataParams(int width, int height,
                               @NonNull ByteBuffer plane0, @NonNull ByteBuffer plane1, @NonNull ByteBuffer plane2,
                               int rowStride0, int rowStride1, int rowStride2,
                               int pixelStride0, int pixelStride1, int pixelStride2,
                               @NonNull CameraOrientation cameraOrientation, boolean requireMirroring,
                               int faceOrientation, int pixelFormat) {
        this.type = Type.PUSH_FRAME;
        this.width = width;
        this.height = height;
        this.plane0 = plane0;
        this.plane1 = plane1;
        this.plane2 = plane2;
        this.rowStride0 = rowStride0;
        this.rowStride1 = rowStride1;
        this.rowStride2 = rowStride2;
        this.pixelStride0 = pixelStride0;
        this.pixelStride1 = pixelStride1;
        this.pixelStride2 = pixelStride2;
        this.cameraOrientation = cameraOrientation;
        this.requireMirroring = requireMirroring;
        this.faceOrientation = faceOrientation;
        this.pixelFormat = pixelFormat;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    /**
     * The whole image of a photo; frames built from planes have none.
     */
    @Nullable
    public Image getImage() {
        return null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @NonNull
    public ByteBuffer getPlane0() {
        return plane0;
    }

    @NonNull
    public ByteBuffer getPlane1() {
        return plane1;
    }

    @NonNull
    public ByteBuffer getPlane2() {
        return plane2;
    }

    public int getRowStride0() {
        return rowStride0;
    }

    public int getRowStride1() {
        return rowStride1;
    }

    public int getRowStride2() {
        return rowStride2;
    }

    public int getPixelStride0() {
        return pixelStride0;
    }

    public int getPixelStride1() {
        return pixelStride1;
    }

    public int getPixelStride2() {
        return pixelStride2;
    }

    @NonNull
    public CameraOrientation getCameraOrientation() {
        return cameraOrientation;
    }

    public boolean isRequireMirroring() {
        return requireMirroring;
    }

    public int getFaceOrientation() {
        return faceOrientation;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }
}
