/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * a frame handed to the engine: a whole image, one RGBA/Y plane, or three YUV planes, with its orientation.
 */
package com.fenriro.sdk.types;

import android.media.Image;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.CameraOrientation;

import java.nio.ByteBuffer;

public final class FullImageData {

    public static final class Orientation {
        final CameraOrientation cameraOrientation;
        final boolean requireMirroring;
        final int faceOrientation;

        public Orientation(@NonNull CameraOrientation cameraOrientation, boolean requireMirroring, int faceOrientation) {
            this.cameraOrientation = cameraOrientation;
            this.requireMirroring = requireMirroring;
            this.faceOrientation = faceOrientation;
        }
    }

    final Image image;
    final Size size;
    final ByteBuffer[] planes;
    final int[] rowStrides;
    final int[] pixelStrides;
    final Orientation orientation;

    public FullImageData(@Nullable Image image, @NonNull Orientation orientation) {
        this(image, null, new ByteBuffer[0], new int[0], new int[0], orientation);
    }

    public FullImageData(@NonNull ByteBuffer plane, @NonNull Size size, int rowStride, @NonNull Orientation orientation) {
        this(null, size, new ByteBuffer[]{plane}, new int[]{rowStride}, new int[0], orientation);
    }

    public FullImageData(@NonNull Size size, @NonNull ByteBuffer plane0, @NonNull ByteBuffer plane1, @NonNull ByteBuffer plane2,
                         int rowStride0, int rowStride1, int rowStride2,
                         int pixelStride0, int pixelStride1, int pixelStride2, @NonNull Orientation orientation) {
        this(null, size, new ByteBuffer[]{plane0, plane1, plane2}, new int[]{rowStride0, rowStride1, rowStride2},
                new int[]{pixelStride0, pixelStride1, pixelStride2}, orientation);
    }

    private FullImageData(Image image, Size size, ByteBuffer[] planes, int[] rowStrides, int[] pixelStrides, Orientation orientation) {
        this.image = image;
        this.size = size;
        this.planes = planes;
        this.rowStrides = rowStrides;
        this.pixelStrides = pixelStrides;
        this.orientation = orientation;
    }
}
