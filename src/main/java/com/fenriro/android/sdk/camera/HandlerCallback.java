/*
 * Receiving side of CameraHandler: for each Message, handleMessage calls exactly one of these
 * methods, chosen by its what code, on the handler's Looper thread, with the payload taken from
 * obj or from arg1 and arg2.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.params.FullImageDataParams;

import java.nio.ByteBuffer;

interface HandlerCallback {
    void onError(@NonNull Throwable error);

    void onReady(boolean ready);

    void onBitmap(Bitmap bitmap);

    void onMessage(String message);

    void onBuffer(@NonNull ByteBuffer buffer);

    void onSize(int width, int height);

    void onCode(int code);

    void onText(@NonNull String text);

    void onFinished();

    void onImageData(@NonNull FullImageDataParams params);

    void onFlag(boolean flag);
}
