/*
 * Static helpers that read camera characteristics with fallbacks and check whether an output size
 * is offered.
 */
package com.fenriro.android.sdk.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Size;

import androidx.annotation.NonNull;

final class CameraUtils {

    static int getSensorOrientation(@NonNull CameraCharacteristics info) {
        final Integer value = info.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // If the characteristic is absent, 270 is assumed.
        return value != null ? value : 270;
    }

    static int getLensFacing(@NonNull CameraCharacteristics info) {
        final Integer value = info.get(CameraCharacteristics.LENS_FACING);
        // If lens facing is missing, the front camera is assumed.
        return value != null ? value : CameraCharacteristics.LENS_FACING_FRONT;
    }

    static boolean supportsSize(@NonNull StreamConfigurationMap map, @NonNull Size size) {
        Size[] sizes = map.getOutputSizes(ImageReader.class);
        // Sizes must match exactly in width and height. For example, 1280x720 counts as supported
        // only if that exact pair is listed for ImageReader.
        for (Size s : sizes) {
            if (size.equals(s)) {
                return true;
            }
        }
        return false;
    }
}
