/*
 * An EGL surface of an EglCore. Built with a size, it is an offscreen pbuffer surface, enough to
 * make the context current on a thread that has no window.
 */
package com.fenriro.sdk.core.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import androidx.annotation.NonNull;

public class EglWindowSurface implements GlSurfaceHolder {

    protected final EglCore eglCore;
    private EGLSurface eglSurface;

    public EglWindowSurface(@NonNull EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        eglSurface = eglCore.createOffscreenSurface(width, height);
    }

    protected EglWindowSurface(@NonNull EglCore eglCore, @NonNull Object window) {
        this.eglCore = eglCore;
        eglSurface = eglCore.createWindowSurface(window);
    }

    public int getWidth() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
    }

    @Override
    public boolean makeCurrent() {
        return eglCore.makeCurrent(eglSurface);
    }

    @Override
    public void swapBuffers() {
        eglCore.swapBuffers(eglSurface);
    }

    /**
     * Stamps the next swapped frame, in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    @Override
    public void release() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }
}
