/*
 * Something that holds GL or EGL objects and frees them when it is released.
 */
package com.fenriro.sdk.core.gl;

public interface GlSurface {

    void release();
}
