/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * the settings an effect player is made with.
 */
package com.fenriro.sdk.effect_player;

public final class EffectPlayerConfiguration {
}
