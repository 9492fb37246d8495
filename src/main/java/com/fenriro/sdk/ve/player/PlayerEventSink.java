/*
 * Event, bitmap and error callbacks that PlayerListenerHandler implements by queueing messages.
 */
package com.fenriro.sdk.ve.player;

import android.graphics.Bitmap;

import unnamed.ThumbRequest;

public interface PlayerEventSink {

    void onEvent(PlayerEventData.Event event);

    void onBitmap(ThumbRequest<Bitmap> image);

    void onError(Throwable e);
}
