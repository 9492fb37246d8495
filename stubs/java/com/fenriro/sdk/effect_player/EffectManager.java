/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * reading an effect's information gives an empty EffectInfo.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;

public abstract class EffectManager {

    public static final class CppProxy {
        private CppProxy() {
        }

        @NonNull
        public static EffectInfo getEffectInfo(@NonNull String pathToEffectsFolder) {
            return new EffectInfo();
        }
    }
}
