/*
 * Implements PlaybackListener by posting each callback as a Message on this Handler's looper.
 * handleMessage then calls the weakly held RendererListener on that thread, and a collected
 * listener means messages are dropped. Int values are autoboxed into obj and unboxed by the (int)
 * casts.
 */
package com.fenriro.sdk.ve.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import unnamed.Timeline;

public class RendererListenerHandler extends Handler implements PlaybackListener {
    private static final int MSG_PUBLISH_DURATION = 1;
    private static final int MSG_PUBLISH_STATE = 2;
    private static final int MSG_CURRENT_FRAME = 3;
    private static final int MSG_CURRENT_TIME = 4;
    private static final int MSG_START = 5;
    private static final int MSG_STOP = 6;
    private static final int MSG_FRAME_BITMAP = 7;

    private final WeakReference<RendererListener> listenerRef;

    public RendererListenerHandler(@NonNull RendererListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onPosition(int position) {
        // The position is boxed into obj rather than carried in arg1.
        this.sendMessage(obtainMessage(MSG_CURRENT_TIME, position));
    }

    @Override
    public void onStart() {
        this.sendMessage(obtainMessage(MSG_START));
    }

    @Override
    public void onStateChanged(@NonNull Timeline actions) {
        // The Effects object itself is queued, so the listener reads whatever state it holds when
        // the message is handled.
        this.sendMessage(obtainMessage(MSG_PUBLISH_STATE, actions));
    }

    @Override
    public void onStop() {
        this.sendMessage(obtainMessage(MSG_STOP));
    }

    /**
     * Posted as MSG_PUBLISH_DURATION, which handleMessage delivers to RendererListener.onVolume.
     */
    @Override
    public void onDuration(int timestamp) {
        this.sendMessage(obtainMessage(MSG_PUBLISH_DURATION, timestamp));
    }

    /**
     * Posted as MSG_CURRENT_FRAME, which handleMessage delivers to
     * RendererListener.onDurationChanged.
     */
    @Override
    public void onVolume(int duration) {
        this.sendMessage(obtainMessage(MSG_CURRENT_FRAME, duration));
    }

    @Override
    public void handleMessage(Message msg) {
        var listener = this.listenerRef.get();
        if (listener != null) {
            switch (msg.what) {
                case MSG_PUBLISH_DURATION: {
                    var volume = (int) msg.obj;
                    listener.onVolume(volume);
                } break;
                case MSG_PUBLISH_STATE: {
                    var actions = (Timeline) msg.obj;
                    listener.onStateChanged(actions);
                } break;
                case MSG_CURRENT_TIME: {
                    var position = (int) msg.obj;
                    listener.onPosition(position);
                } break;
                case MSG_CURRENT_FRAME: {
                    var duration = (int) msg.obj;
                    listener.onDurationChanged(duration);
                } break;
                case MSG_START: {
                    listener.onStart();
                } break;
                case MSG_STOP: {
                    listener.onStop();
                } break;
                // A null or non-Bitmap obj is tolerated and delivered as a null bitmap, with the
                // frame index taken from arg1.
                case MSG_FRAME_BITMAP: {
                    Bitmap bitmap = null;
                    if (msg.obj instanceof Bitmap) {
                        bitmap = (Bitmap) msg.obj;
                    }
                    listener.onFrame(bitmap, msg.arg1);
                } break;
                default: {
                    // Unknown codes throw on the receiving thread.
                    throw new RuntimeException("Unknown Message " + msg.toString());
                }
            }
        }
    }
}
