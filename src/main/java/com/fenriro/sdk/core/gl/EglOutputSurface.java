/*
 * An EGL window surface on a Surface (a view's surface or an encoder's input surface) or on a
 * SurfaceTexture. When releaseSurface is true, release also releases the Surface.
 */
package com.fenriro.sdk.core.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.annotation.NonNull;

public class EglOutputSurface extends EglWindowSurface {

    private Surface surface;
    private final boolean releaseSurface;

    public EglOutputSurface(@NonNull EglCore eglCore, @NonNull Surface surface, boolean releaseSurface) {
        super(eglCore, surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public EglOutputSurface(@NonNull EglCore eglCore, @NonNull SurfaceTexture surfaceTexture) {
        super(eglCore, surfaceTexture);
        this.releaseSurface = false;
    }

    @Override
    public void release() {
        super.release();
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
