/*
 * Commands the camera thread accepts from its clients. quit reports completion through a callback,
 * and onSurfaceSize receives the view's dimensions.
 */
package com.fenriro.android.sdk.camera;

import androidx.annotation.NonNull;

interface CameraControl2 {
    void setMirror(boolean value);

    void onSurfaceSize(int width, int height);

    void setAutoFocus(boolean value);

    void openCamera();

    void pausePreview();

    void setZoom(int value);

    void closeCamera();

    void setFlash(boolean value);

    void quit(CameraControl.Callback callback);

    void setSurface(@NonNull SizeMode mode);

    void setCamera(@NonNull CameraFacing facing, int count, boolean newCamera);

    void reopenCamera();

    void setFocus(float x, float y, int width, int height, boolean inBorders);
}
