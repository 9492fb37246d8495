/*
 * Delivers GL frames and a stop request to a FrameThread on its looper. Messages are ignored once
 * getTarget no longer returns the thread.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.Framebuffer;

import unnamed.WeakRefHandler;

final class CameraHandler2 extends WeakRefHandler<FrameThread> {
    private static final int MSG_FRAME = 1;
    private static final int MSG_QUIT = 0;

    CameraHandler2(@NonNull FrameThread target) {
        super(target);
    }

    final void postFrame(@NonNull Framebuffer data) {
        sendMessage(obtainMessage(MSG_FRAME, data));
    }

    final void postStop() {
        // drop any pending messages
        removeCallbacksAndMessages(null);
        // The queue was just cleared, so the quit is the next message handled and any earlier
        // frames are never processed.
        sendMessage(obtainMessage(MSG_QUIT));
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        FrameThread target = getTarget();
        if (target != null) {
            switch (msg.what) {
                case MSG_QUIT:
                    target.handleStop();
                    break;
                case MSG_FRAME:
                    target.handleFrame((Framebuffer) msg.obj);
                    break;
                default:
                    throw new RuntimeException("unknown message " + msg.what);
            }
        }
    }
}
