/*
 * Sending side, implemented by CameraHandler; each call queues one Message that later reaches a
 * HandlerCallback method on the handler's thread.
 */
package com.fenriro.android.sdk.camera;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.params.FullImageDataParams;

interface HandlerMessenger {
    void sendStart();

    void sendString(String message);

    void sendBoolean(boolean value);

    void sendImageData(@NonNull FullImageDataParams params);

    void sendCode(int code);

    void sendMessageText(String text);
}
