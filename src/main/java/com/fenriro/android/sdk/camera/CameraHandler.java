/*
 * Android Handler that carries camera events across threads. Each send method wraps a value in a
 * Message with a fixed what code and queues it. handleMessage then runs on the handler's Looper
 * thread, decodes the code and calls the matching HandlerCallback method. The no-argument Handler
 * constructor binds the handler to the Looper of the thread that creates it.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.params.FullImageDataParams;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

final class CameraHandler extends Handler implements HandlerMessenger {
    /**
     * Held weakly so that queued messages do not keep the callback alive; once the callback is
     * collected, pending and later messages are dropped without any notice.
     */
    private final WeakReference<HandlerCallback> callbackRef;

    CameraHandler(@NonNull HandlerCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void sendStart() {
        Message m = new Message();
        // handleMessage decodes code 2 as onFinished.
        m.what = 2;
        this.sendMessage(m);
    }

    @Override
    public void sendString(String message) {
        // obtainMessage reuses a pooled Message; the string travels in obj and reaches onMessage
        // under code 1.
        this.sendMessage(this.obtainMessage(1, message));
    }

    @Override
    public void sendBoolean(boolean value) {
        Message m = new Message();
        // The boolean is boxed into obj and unboxed again by the Boolean cast in handleMessage.
        m.obj = value;
        m.what = 3;
        this.sendMessage(m);
    }

    @Override
    public void sendImageData(@NonNull FullImageDataParams params) {
        Message m = new Message();
        m.obj = params;
        m.what = 6;
        this.sendMessage(m);
    }

    @Override
    public void sendCode(int code) {
        // The int travels in arg1, so no boxing is needed; arg2 is left at 0 and is ignored for
        // code 7.
        this.sendMessage(this.obtainMessage(7, code, 0));
    }

    @Override
    public void sendMessageText(String text) {
        Message m = new Message();
        m.obj = text;
        m.what = 10;
        this.sendMessage(m);
    }

    public void sendBitmap(Bitmap bitmap) {
        Message m = new Message();
        m.obj = bitmap;
        m.what = 8;
        this.sendMessage(m);
    }

    public void sendFlag(boolean flag) {
        Message m = new Message();
        m.obj = flag;
        m.what = 4;
        this.sendMessage(m);
    }

    @Override
    public void handleMessage(@NonNull Message m) {
        // Each case returns right after its call, so only a code with no case falls through to the
        // warning below.
        HandlerCallback cb = this.callbackRef.get();
        if (cb != null) {
            switch (m.what) {
                case 1:
                    cb.onMessage((String)m.obj);
                    return;
                case 2:
                    cb.onFinished();
                    return;
                case 3:
                    cb.onReady((Boolean)m.obj);
                    return;
                case 4:
                    cb.onFlag((Boolean)m.obj);
                    return;
                case 5:
                    cb.onBuffer((ByteBuffer)m.obj);
                    return;
                case 6:
                    cb.onImageData((FullImageDataParams)m.obj);
                    return;
                case 7:
                    cb.onCode(m.arg1);
                    return;
                case 8:
                    cb.onBitmap((Bitmap)m.obj);
                    return;
                case 10:
                    cb.onText((String)m.obj);
                    return;
                case 11:
                    cb.onSize(m.arg1, m.arg2);
                    return;
                case 12:
                    cb.onError((Throwable)m.obj);
                    return;
            }

            // Logged only for a code with no case, such as 9, and only while the callback is still
            // reachable.
            Log.w("CameraHandler", "Unknown msg: " + m.what);
        }
    }

    public void sendError(@NonNull Throwable error) {
        this.sendMessage(this.obtainMessage(12, error));
    }
}
