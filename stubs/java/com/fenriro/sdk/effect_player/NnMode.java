/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * whether the engine runs its neural networks.
 */
package com.fenriro.sdk.effect_player;

public enum NnMode {
    ENABLE
}
