/*
 * A rectangle of the drawing surface in pixels: left, top, width and height.
 */
package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;

public class GlViewport {

    protected int left;
    protected int top;
    protected int width;
    protected int height;

    public GlViewport(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Makes this rectangle the GL viewport.
     */
    public void apply() {
        GLES20.glViewport(left, top, width, height);
    }

    @Override
    public String toString() {
        return "GlViewport(" + left + ", " + top + ", " + width + ", " + height + ")";
    }
}
