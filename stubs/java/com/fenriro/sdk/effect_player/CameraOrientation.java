/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * camera orientation of a frame handed to the engine.
 */
package com.fenriro.sdk.effect_player;

public enum CameraOrientation {
    DEG_0,
    DEG_90,
    DEG_180,
    DEG_270
}
