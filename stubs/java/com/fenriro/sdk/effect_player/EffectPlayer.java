/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * no effect player can be made, so create gives null.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class EffectPlayer {

    public static final class CppProxy {
        private CppProxy() {
        }

        @Nullable
        public static EffectPlayer create(@NonNull EffectPlayerConfiguration configuration) {
            return null;
        }
    }
}
