/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * meta-information of an effect; without the engine it holds none.
 */
package com.fenriro.sdk.effect_player;

public final class EffectInfo {

    public boolean getUsesBgSeparation() {
        return false;
    }

    public boolean getUsesTouches() {
        return false;
    }
}
