/*
 * Moves recording events onto the Looper of the thread that builds the handler. Each send call
 * becomes a Message with a code that handleMessage maps back to a RecordingListener method. The
 * listener is held weakly, so events that arrive after it is collected are dropped without notice.
 */
package com.fenriro.sdk.core.encoding;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class RecordingHandler extends Handler {
    /**
     * Weak, so that queued messages do not keep the listener alive.
     */
    private final WeakReference listenerRef;

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so this must run
     * on a thread that has one.
     */
    public RecordingHandler(@NonNull RecordingListener listener) {
        listenerRef = new WeakReference(listener);
    }

    public void sendProgress(int progress) {
        this.sendMessage(this.obtainMessage(6, progress, 0));
    }

    public final void sendStop() {
        this.sendMessage(this.obtainMessage(4));
    }

    public final void sendData(ByteBuffer aByteBuffer, int aOffset, int aLength) {
        // Offset and length travel in arg1 and arg2, and the buffer in obj by reference, so its
        // contents must not change until onData runs.
        this.sendMessage(this.obtainMessage(5, aOffset, aLength, aByteBuffer));
    }

    public final void sendPathReady(@NonNull String aPath) {
        this.sendMessage(this.obtainMessage(3, aPath));
    }

    public final void sendError(Exception aError) {
        this.sendMessage(this.obtainMessage(7, aError));
    }

    /**
     * Returns whether the message was queued; sendMessage returns false once the looper is
     * quitting.
     */
    public final boolean sendFinished(@NonNull RecordedVideoInfo aVideoInfo) {
        return this.sendMessage(this.obtainMessage(2, aVideoInfo));
    }

    public final boolean sendPrepared(int aLevel) {
        return sendMessage(this.obtainMessage(1, aLevel, 0));
    }

    /**
     * Unlike the send methods, this runs onFrame synchronously on the caller's thread and returns
     * true even when the listener is gone.
     */
    public final boolean dispatchFrame(int aTextureId, int aWidth, int aHeight, long aTimestamp, float[] aTransformMatrix) {
        RecordingListener listener = (RecordingListener) this.listenerRef.get();
        if (listener != null) {
            listener.onFrame(aTextureId, aWidth, aHeight, aTimestamp, aTransformMatrix);
        }

        return true;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        RecordingListener listener = (RecordingListener) this.listenerRef.get();
        if (listener != null) {
            // Codes must match the send methods: for example, sendProgress(40) posts what 6 with
            // arg1 40, which arrives here as onProgress(40).
            switch (msg.what) {
                case 1:
                    listener.onPrepared(msg.arg1);
                    break;
                case 2:
                    listener.onFinished((RecordedVideoInfo) msg.obj);
                    break;
                case 3:
                    listener.onPathReady((String) msg.obj);
                    break;
                case 4:
                    listener.onStop();
                    break;
                case 5:
                    listener.onData((ByteBuffer) msg.obj, msg.arg1, msg.arg2);
                    break;
                case 6:
                    listener.onProgress(msg.arg1);
                    break;
                case 7:
                    listener.onError((Exception) msg.obj);
                    break;
                default:
                    Log.w("RecordingHandler", "Unknown msg: " + msg.what);
            }
        }
    }
}
