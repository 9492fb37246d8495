/*
 * Exposes one static lookup that hands an effects folder path to
 * EffectManager.CppProxy.getEffectInfo and returns its meta-information with no checks of its own.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;

/**
 * Effect Info Loader
 */
public final class EffectInfoLoader {

    /**
     * Get information about effect
     * @param pathToEffectsFolder path to effects
     *
     * @return meta-information about effect
     */
    @NonNull
    public static EffectInfo getEffectInfo(@NonNull String pathToEffectsFolder) {
        return EffectManager.CppProxy.getEffectInfo(pathToEffectsFolder);
    }

}
