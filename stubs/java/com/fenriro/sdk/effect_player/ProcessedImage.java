/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * the pixels a still-image processing request gives back.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public abstract class ProcessedImage {
    @NonNull
    public abstract ByteBuffer getData();
}
