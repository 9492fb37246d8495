/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * a rectangle in pixels: left, top, width, height.
 */
package com.fenriro.sdk.types;

public final class PixelRect {
    final int x;
    final int y;
    final int w;
    final int h;

    public PixelRect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
