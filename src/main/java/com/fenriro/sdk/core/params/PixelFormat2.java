/*
 * Byte layout of the pixels a frame is read back in.
 */
package com.fenriro.sdk.core.params;

public enum PixelFormat2 {
    RGB,
    RGBA,
    BGR,
    BGRA,
    ARGB
}
