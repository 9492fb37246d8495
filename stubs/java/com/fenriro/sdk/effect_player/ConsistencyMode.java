/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * how drawing waits for frame processing.
 */
package com.fenriro.sdk.effect_player;

public enum ConsistencyMode {
    SYNCHRONOUS,
    SYNCHRONOUS_WHEN_EFFECT_LOADED,
    ASYNCHRONOUS_INCONSISTENT,
    ASYNCHRONOUS_CONSISTENT
}
