/*
 * UI-side callbacks for start, stop, duration, effect state, captured frames, position and volume,
 * called by RendererListenerHandler.
 */
package com.fenriro.sdk.ve.player;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.Timeline;

public interface RendererListener {
    void onStart();

    void onStop();

    void onDurationChanged(int duration);

    void onStateChanged(@NonNull Timeline actions);

    void onFrame(@Nullable Bitmap bitmap, int frameIndex);

    void onPosition(int position);

    void onVolume(int timestamp);
}
