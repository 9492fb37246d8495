/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * settings of one still-image processing request.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.types.PixelRect;

import java.util.ArrayList;

public final class ProcessImageParams {
    final boolean acneProcessing;
    final ArrayList<PixelRect> acneUserAreas;
    final ArrayList<PixelRect> secondaryAreas;

    public ProcessImageParams(boolean acneProcessing, @NonNull ArrayList<PixelRect> acneUserAreas,
                              @Nullable ArrayList<PixelRect> secondaryAreas) {
        this.acneProcessing = acneProcessing;
        this.acneUserAreas = acneUserAreas;
        this.secondaryAreas = secondaryAreas;
    }
}
