/*
 * Tracks the geometry and pixel layout of decoded video frames, and derives OpenGL texture and
 * display matrices and a thumbnail downscale factor from it. The constructor fills defaults from
 * the track MediaFormat, treating the buffer as the frame size in NV12 layout. updateFromFormat
 * then applies the output format's stride, slice height, color format and rotation. Each change
 * ends in updateMatrices, and format changes also in updateSampleScale, so the getters stay
 * consistent. toBitmap hands a decoded buffer to native code to fill an ARGB bitmap at the scaled
 * size.
 */
package com.fenriro.sdk.ve.media;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.os.Build;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public class DecodeParams {
    /**
     * Both matrices are handed out by reference and rewritten in place by updateMatrices.
     */
    private final float[] displayMatrix = new float[16];
    private final float[] textureMatrix = new float[16];
    private final int frameWidth;
    private final int frameHeight;
    /**
     * Power of two by which thumbnails shrink; it is at least 2 once updateSampleScale has run.
     */
    private int sampleScale = 1;
    /**
     * rotationDegrees comes from the stream format; rotationAngle is an extra rotation added on
     * top, used only for the matrices.
     */
    private int rotationDegrees;
    private int rotationAngle;
    private int colorFormat;
    /**
     * Buffer size as the decoder lays it out, which exceeds the frame size when stride or slice
     * height is larger.
     */
    private int bufferWidth;
    private int bufferHeight;
    private int strideWidth;
    private int sliceHeight;
    private int frameSize;

    static {
        System.loadLibrary("native-ve-sdk");
    }

    public DecodeParams(@NonNull MediaFormat format) {
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.setIdentityM(displayMatrix, 0);
        // Missing dimensions default to 1 rather than 0, which keeps all derived sizes nonzero.
        int frameWidth = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : 1;
        int frameHeight = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : 1;
        // KEY_ROTATION is read only on API 23 and above; on older devices the stream is treated as
        // unrotated.
        int rotation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;

        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.rotationDegrees = rotation;

        this.strideWidth = frameWidth;
        this.sliceHeight = frameHeight;
        this.bufferWidth = frameWidth;
        this.bufferHeight = frameHeight;
        // Example: 1920x1080 gives 3 * 1920 * 1080 / 2 = 3110400 bytes.
        this.frameSize = (3 * frameWidth * frameHeight) / 2; // default to YUV420 color format
        this.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar; // default color format
        updateMatrices();
        updateSampleScale();
    }

    /**
     * Update texture matrix for OpenGL rendering
     */
    private void updateMatrices() {
        // The texture matrix uses only the frame size; the display matrix also takes the buffer
        // size, which can be larger after updateFromFormat.
        MatrixUtils.buildAspectMatrix(getTotalRotation(), frameWidth, frameHeight, textureMatrix);
        MatrixUtils.buildCropMatrix(getTotalRotation(), frameWidth, frameHeight,
                bufferWidth, bufferHeight, displayMatrix);
    }

    private static native void convertYUV2Bitmap(
            int yuvType, int bufferWidth, int bufferHeight, int rotationDegrees,
            int outputWidth, int outputHeight, int sampleScale,
            @NonNull ByteBuffer buffer, @NonNull Bitmap bitmap
    );

    private int getTotalRotation() {
        // Example: a stream rotation of 270 plus an angle of 180 gives 450 % 360 = 90.
        return (rotationDegrees + rotationAngle) % 360;
    }

    private static boolean isQuarterTurn(int angle) {
        return angle == 90 || angle == 270;
    }

    /**
     * Rotate video in texture coordinates
     *
     * @param angleDegrees rotation angle (0, 90, 180 or 270 degrees)
     */
    public void setRotationAngle(int angleDegrees) {
        // Values such as 360 or 450 pass this check and are folded by the modulo in
        // getTotalRotation.
        if (angleDegrees < 0 || (angleDegrees % 90) != 0) {
            throw new RuntimeException("Wrong angle = " + angleDegrees);
        }

        this.rotationAngle = angleDegrees;

        updateMatrices();
    }

    /**
     * Set thumbnail scale factor
     */
    public void updateSampleScale() {
        int sampleScale = 1;
        // Only the stream rotation counts here, not setRotationAngle. The do-while doubles until
        // the compared side is at most 320, so 1080 gives 4 and even 240 gives 2.
        int imageDimension = isQuarterTurn(rotationDegrees) ? bufferWidth : bufferHeight;
        do {
            sampleScale *= 2;
        } while ((imageDimension / sampleScale) > 320);
        this.sampleScale = sampleScale;
    }

    @NonNull
    public Bitmap toBitmap(ByteBuffer byteBuffer) {
        int sampleScale = getSampleScale();
        int outputWidth = getOutputWidth();
        int outputHeight = getOutputHeight();
        // Example: a 1920x1080 frame with rotation 90 and buffer width 1920 gives scale 8 and a
        // 135x240 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        convertYUV2Bitmap(
                getColorFormat(),
                getBufferWidth(), getBufferHeight(),
                getRotationDegrees(),
                outputWidth, outputHeight,
                sampleScale,
                byteBuffer, bitmap
        );
        return bitmap;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    public int getBufferHeight() {
        return bufferHeight;
    }

    public int getBufferWidth() {
        return bufferWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    @NonNull
    public float[] getDisplayMatrix() {
        return displayMatrix;
    }

    public int getOutputHeight() {
        return (isQuarterTurn(rotationDegrees) ? frameWidth : frameHeight) / sampleScale;
    }

    public int getSampleScale() {
        return sampleScale;
    }

    public int getOutputWidth() {
        return (isQuarterTurn(rotationDegrees) ? frameHeight : frameWidth) / sampleScale;
    }

    @NonNull
    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    /**
     * Update current decode parameters from given {@link MediaFormat}
     *
     * @param format new format
     */
    public void updateFromFormat(@NonNull MediaFormat format) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (format.containsKey(MediaFormat.KEY_STRIDE)) {
                // Stride and slice height are read only on API 23 and above; otherwise they keep
                // the frame size set by the constructor.
                this.strideWidth = format.getInteger(MediaFormat.KEY_STRIDE);
            }
            if (format.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
                this.sliceHeight = format.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
            }
        }

        if (format.containsKey(MediaFormat.KEY_WIDTH)) {
            // The buffer takes the larger of the stride and the reported size; for example, width
            // 1080 with stride 1088 gives 1088.
            this.bufferWidth = Math.max(strideWidth, format.getInteger(MediaFormat.KEY_WIDTH));
        }
        if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
            this.bufferHeight = Math.max(sliceHeight, format.getInteger(MediaFormat.KEY_HEIGHT));
        }

        if (format.containsKey("crop-left")) {
            format.getInteger("crop-left");
        }
        if (format.containsKey("crop-right")) {
            format.getInteger("crop-right");
        }
        if (format.containsKey("crop-top")) {
            format.getInteger("crop-top");
        }
        if (format.containsKey("crop-bottom")) {
            format.getInteger("crop-bottom");
        }

        if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            this.colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && format.containsKey(MediaFormat.KEY_ROTATION)) {
            this.rotationDegrees = format.getInteger(MediaFormat.KEY_ROTATION);
        }

        // Recomputed from the buffer dimensions, so it includes stride and slice-height padding.
        this.frameSize = (3 * bufferWidth * bufferHeight) / 2;

        // Refreshes the matrices and the thumbnail scale for the new buffer size and rotation.
        updateMatrices();
        updateSampleScale();
    }
}
