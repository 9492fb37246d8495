/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * told the URL of each effect the engine activates.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;

public interface EffectActivatedListener {
    void onEffectActivated(@NonNull String url);
}
