/*
 * Implements PlayerEventSink by turning each callback into a Message on this Handler's looper, so
 * a sender on any thread reaches the PlayerListener on the handler's thread. The listener is held
 * weakly; once it is collected, queued messages are dropped unread.
 */
package com.fenriro.sdk.ve.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import unnamed.ThumbRequest;

public class PlayerListenerHandler extends Handler implements PlayerEventSink {
    private static final int EVENT = 1;
    private static final int BITMAP = 2;
    private static final int ERROR = 3;

    private final WeakReference<PlayerListener> listenerRef;

    public PlayerListenerHandler(@NonNull PlayerListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onEvent(PlayerEventData.Event event) {
        // Events carry nothing in arg1 or arg2; only obj is used.
        this.sendMessage(obtainMessage(EVENT, 0, 0, event));
    }

    @Override
    public void onBitmap(ThumbRequest<Bitmap> image) {
        // The request id rides in arg1 alongside the request itself in obj.
        this.sendMessage(obtainMessage(BITMAP, image.getId(), 0, image));
    }

    @Override
    public void onError(Throwable e) {
        this.sendMessage(obtainMessage(ERROR, e));
    }

    @Override
    public void handleMessage(Message msg) {
        var listener = this.listenerRef.get();
        if (listener != null) {
            switch (msg.what) {
                case EVENT: {
                    var event = (PlayerEventData.Event) msg.obj;
                    listener.onEvent(event);
                } break;
                case BITMAP: {
                    var image = (ThumbRequest<Bitmap>) msg.obj;
                    listener.onBitmap(image);
                } break;
                case ERROR: {
                    var error = (Throwable) msg.obj;
                    listener.onError(error);
                } break;
                default: {
                    // This class posts only the three codes above, so any other code fails loudly.
                    throw new RuntimeException("Unknown Message " + msg.toString());
                }
            }
        }
    }
}
