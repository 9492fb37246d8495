/*
 * Builds an EffectPlayer from a configuration through one static method that forwards to
 * EffectPlayer.CppProxy.create; callers must handle a null result, which the annotation allows.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Effect Player Factory
 */
public final class EffectPlayerFactory {

    /**
     * Creates an instance of EffectPlayer with provided configuration.
     *
     * @param configuration player configuration
     *
     * @return EffectPlayer instance or null
     */
    @Nullable
    public static EffectPlayer create(@NonNull EffectPlayerConfiguration configuration) {
        return EffectPlayer.CppProxy.create(configuration);
    }
}
