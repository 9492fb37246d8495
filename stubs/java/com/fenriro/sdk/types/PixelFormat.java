/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * pixel layouts the engine reads and writes.
 */
package com.fenriro.sdk.types;

public enum PixelFormat {
    RGB,
    RGBA,
    BGR,
    BGRA,
    ARGB
}
