/*
 * Operations a camera implementation offers its owning thread: opening and closing, starting or
 * pausing preview, focus, flash, zoom, mirroring, output mode, camera selection and final release.
 */
package com.fenriro.android.sdk.camera;

import androidx.annotation.NonNull;

interface CameraBackend {

    void open();

    void close();

    void setFocus(float x, float y, int width, int height, boolean inBorders);

    void setFlash(boolean enabled);

    void setMirror(boolean enabled);

    void setAutoFocus(boolean enabled);

    void setSurface(@NonNull SizeMode mode);

    void startPreview();

    void setZoom(int zoom);

    void pausePreview();

    void setCamera(@NonNull CameraFacing facing, int cameraId, boolean newCamera);

    void release();
}
