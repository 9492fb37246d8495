/*
 * Rotation of a camera image relative to the upright picture, in quarter turns.
 */
package com.fenriro.sdk.core.params;

public enum CameraOrientation {
    DEG_0,
    DEG_90,
    DEG_180,
    DEG_270
}
