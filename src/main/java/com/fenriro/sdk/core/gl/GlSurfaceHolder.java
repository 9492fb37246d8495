/*
 * An EGL surface that can be made current and presented.
 */
package com.fenriro.sdk.core.gl;

public interface GlSurfaceHolder extends GlSurface {

    boolean makeCurrent();

    void swapBuffers();
}
