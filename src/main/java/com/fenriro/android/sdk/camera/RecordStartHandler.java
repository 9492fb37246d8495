/*
 * Passes recording start and stop requests to a RecordStartThread on its looper. If that thread
 * object is no longer available, it logs a warning and does nothing.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import unnamed.WeakRefHandler;

public class RecordStartHandler extends WeakRefHandler<RecordStartThread> {
    private static final String TAG = "RecordStartHandler";
    private static final int MSG_INIT_SURFACE = 0;
    private static final int MSG_START = 1;

    RecordStartHandler(@NonNull RecordStartThread thread) {
        super(thread);
    }

    void postStart(@NonNull VideoRecorder recorder) {
        // The recorder travels in msg.obj and is cast back in handleMessage.
        sendMessage(obtainMessage(MSG_START, recorder));
    }

    void postStop() {
        // MSG_INIT_SURFACE is dispatched to handleStop. Pending messages are not removed, so a
        // start queued earlier is still handled before the stop.
        sendMessage(obtainMessage(MSG_INIT_SURFACE));
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        RecordStartThread thread = getTarget();
        if (thread != null) {
            switch (msg.what) {
                case MSG_INIT_SURFACE:
                    thread.stopThread();
                    break;
                case MSG_START:
                    thread.startRecorder((VideoRecorder) msg.obj);
                    break;
                default:
                    throw new RuntimeException("unknown message " + msg.what);
            }
        } else {
            Log.w(TAG, "Empty camera thread");
        }
    }
}
