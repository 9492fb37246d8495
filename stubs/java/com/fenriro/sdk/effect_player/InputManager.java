/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * passes touches to the running effect.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;

import java.util.HashMap;

public abstract class InputManager {
    public abstract void onTouchesBegan(@NonNull HashMap<Long, Touch> touches);

    public abstract void onTouchesMoved(@NonNull HashMap<Long, Touch> touches);

    public abstract void onTouchesEnded(@NonNull HashMap<Long, Touch> touches);

    public abstract void onTouchesCancelled(@NonNull HashMap<Long, Touch> touches);
}
