/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * reading an effect's information gives an empty EffectInfo.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class EffectManager {

    public abstract void load(@NonNull String url);

    public abstract void loadAsync(@NonNull String url);

    public abstract void addEffectActivatedListener(@NonNull EffectActivatedListener listener);

    public abstract void removeEffectActivatedListener(@NonNull EffectActivatedListener listener);

    @Nullable
    public abstract Effect current();

    public abstract void setEffectSize(int width, int height);

    public static final class CppProxy {
        private CppProxy() {
        }

        @NonNull
        public static EffectInfo getEffectInfo(@NonNull String pathToEffectsFolder) {
            return new EffectInfo();
        }
    }
}
