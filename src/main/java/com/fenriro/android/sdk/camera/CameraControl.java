/*
 * Controls a camera: starting the preview, choosing and switching facing, flash, focus point, size
 * mode, taking a picture and closing the camera, with a nullable Callback that exposes a single
 * onDone method.
 */
package com.fenriro.android.sdk.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

interface CameraControl {
    void startPreview();

    void setFacing(int facing);

    void closeCamera();

    void setFlash(boolean enabled);

    void setFocusPoint(float x, float y, int width, int height, boolean isFacingFront);

    void setParams(@NonNull SizeMode sizeMode);

    void switchCamera(@NonNull CameraFacing facing, int value, boolean flag);

    void setCallback(@Nullable Callback callback);

    void takePicture();

    interface Callback {
        void onDone();
    }
}
