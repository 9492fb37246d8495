/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * the settings an effect player is made with.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;

import com.fenriro.sdk.recognizer.FaceSearchMode;

public final class EffectPlayerConfiguration {
    final int fxWidth;
    final int fxHeight;
    final NnMode nnEnable;
    final FaceSearchMode faceSearch;
    final boolean jsDebuggerEnable;
    final boolean manualAudio;

    public EffectPlayerConfiguration(int fxWidth, int fxHeight, @NonNull NnMode nnEnable, @NonNull FaceSearchMode faceSearch,
                                     boolean jsDebuggerEnable, boolean manualAudio) {
        this.fxWidth = fxWidth;
        this.fxHeight = fxHeight;
        this.nnEnable = nnEnable;
        this.faceSearch = faceSearch;
        this.jsDebuggerEnable = jsDebuggerEnable;
        this.manualAudio = manualAudio;
    }
}
