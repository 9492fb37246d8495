/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * a loaded effect, whose script methods can be called.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;

public abstract class Effect {
    public abstract void callJsMethod(@NonNull String method, @NonNull String params);
}
