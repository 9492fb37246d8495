/*
 * Routes work for a BasePlayerThread through the looper its handler is bound to. The public send
 * methods queue message codes, and handleMessage maps each code to a method on the thread returned
 * by getTarget, doing nothing if that target is no longer available.
 */
package com.fenriro.sdk.ve.player;

import android.os.Message;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import unnamed.WeakRefHandler;

public class BasePlayerHandler<WT extends BasePlayerThread> extends WeakRefHandler<WT> {
    public BasePlayerHandler(WT player) {
        super(player);
    }

    /**
     * A message aimed at a dead looper thread is dropped with a warning instead of being queued.
     */
    private void sendIfAlive(@NonNull Message message) {
        final Thread thread = getLooper().getThread();

        if (thread.isAlive()) {
            sendMessage(message);
        } else {
            Log.w("BasePlayerHandler", toString() + " message was not sent because receiver thread " + thread.getName() + " is dead");
        }
    }

    /**
     * Removes every queued draw request, so any number of pending DRAW messages collapse to none.
     */
    public final void cancelDraw() {
        removeMessages(DRAW);
    }

    public final void requestDraw() {
        sendIfAlive(obtainMessage(DRAW));
    }

    public final void sendSurface(@NonNull Surface surface) {
        sendIfAlive(obtainMessage(SURFACE_CREATED, surface));
    }

    public final void sendSurfaceChanged(int w, int h) {
        sendIfAlive(obtainMessage(SURFACE_CHANGED, w, h));
    }

    public final void sendSurfaceDestroyed() {
        sendIfAlive(obtainMessage(SURFACE_DESTROYED));
    }

    /**
     * Clears everything already queued, then queues release before quit, so GL cleanup runs on the
     * thread before its loop ends.
     */
    public final void sendRelease() {
        removeCallbacksAndMessages(null);
        sendIfAlive(obtainMessage(MESSAGE_RELEASE_GL));
        sendIfAlive(obtainMessage(MESSAGE_QUIT));
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        final BasePlayerThread thread = getTarget();
        if (thread != null) {
            // Unknown codes are ignored here.
            switch (msg.what) {
                case MESSAGE_QUIT:
                    thread.stopThread();
                    break;
                case MESSAGE_RELEASE_GL:
                    thread.release();
                    break;
                case SURFACE_CREATED:
                    thread.handleSurfaceCreated((Surface) msg.obj);
                    break;
                case SURFACE_CHANGED:
                    thread.handleSurfaceChanged(msg.arg1, msg.arg2);
                    break;
                case SURFACE_DESTROYED:
                    thread.handleSurfaceDestroyed();
                    break;
                case DRAW:
                    thread.drawFrame();
                    break;
            }
        }
    }

    /**
     * DRAW is protected so subclasses can refer to it, while the other codes are private to this
     * class.
     */
    protected static final int DRAW = 5;
    private static final int MESSAGE_QUIT = 0;
    private static final int MESSAGE_RELEASE_GL = 1;
    private static final int SURFACE_CREATED = 2;
    private static final int SURFACE_CHANGED = 3;
    private static final int SURFACE_DESTROYED = 4;
}
