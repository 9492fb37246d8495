/*
 * Receives errors, player events and bitmap results wrapped in ThumbRequest, delivered on
 * PlayerListenerHandler's thread.
 */
package com.fenriro.sdk.ve.player;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import unnamed.ThumbRequest;

public interface PlayerListener {
    void onError(@NonNull Throwable error);

    void onEvent(PlayerEventData.Event event);

    void onBitmap(ThumbRequest<Bitmap> bitmap);
}
