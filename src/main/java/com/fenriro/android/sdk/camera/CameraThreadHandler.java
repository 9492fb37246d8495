/*
 * The camera thread's handler: the render thread and the camera manager call it as a
 * CameraControl from any thread, and each call runs on the camera thread as the matching
 * CameraControl2 call. Messages are dropped once the camera thread is gone.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.WeakRefHandler;

final class CameraThreadHandler extends WeakRefHandler<CameraControl2> implements CameraControl {
    /**
     * Message codes, one per forwarded call. Each value must stay distinct, because handleMessage
     * tells the calls apart only by msg.what.
     */
    private static final int MSG_PAUSE_PREVIEW = 0;
    private static final int MSG_ZOOM = 1;
    private static final int MSG_CLOSE = 2;
    private static final int MSG_FLASH = 3;
    private static final int MSG_FOCUS = 4;
    private static final int MSG_SURFACE = 5;
    private static final int MSG_CAMERA = 6;
    private static final int MSG_QUIT = 7;
    private static final int MSG_REOPEN = 8;
    private static final int MSG_AUTO_FOCUS = 9;

    CameraThreadHandler(@NonNull CameraControl2 camera) {
        super(camera);
    }

    @Override
    public void startPreview() {
        // Each method only posts a message and returns. The matching CameraControl2 method runs
        // later on the camera thread, in the order the messages were sent from one thread; here
        // that is the target's pausePreview.
        sendMessage(obtainMessage(MSG_PAUSE_PREVIEW));
    }

    @Override
    public void setFacing(int facing) {
        // facing travels in arg1 and reaches the target as the argument of setZoom.
        sendMessage(obtainMessage(MSG_ZOOM, facing, 0));
    }

    @Override
    public void closeCamera() {
        sendMessage(obtainMessage(MSG_CLOSE));
    }

    @Override
    public void setFlash(boolean enabled) {
        // Booleans travel as 1 or 0 in an int argument and are read back with == 1.
        sendMessage(obtainMessage(MSG_FLASH, enabled ? 1 : 0, 0));
    }

    @Override
    public void setFocusPoint(float x, float y, int width, int height, boolean isFacingFront) {
        // Five values do not fit Message's two int arguments, so they are boxed into an array.
        // handleMessage casts them back as Float, Float, Integer, Integer, Boolean, so changing a
        // parameter type here needs the same change there, or the cast fails on the camera thread.
        sendMessage(obtainMessage(MSG_FOCUS, new Object[]{x, y, width, height, isFacingFront}));
    }

    @Override
    public void setParams(@NonNull SizeMode sizeMode) {
        sendMessage(obtainMessage(MSG_SURFACE, sizeMode));
    }

    @Override
    public void switchCamera(@NonNull CameraFacing facing, int value, boolean flag) {
        // value goes in arg1, flag in arg2 and facing in obj, matching the argument order of
        // setCamera.
        sendMessage(obtainMessage(MSG_CAMERA, value, flag ? 1 : 0, facing));
    }

    @Override
    public void setCallback(@Nullable CameraControl.Callback callback) {
        // The callback may be null here; handleMessage substitutes an empty one, so quit always
        // receives a callback.
        sendMessage(obtainMessage(MSG_QUIT, callback));
    }

    @Override
    public void takePicture() {
        sendMessage(obtainMessage(MSG_REOPEN));
    }

    void setRecording(boolean recording) {
        // This method is not part of CameraControl, so only callers holding this class can reach
        // it. It ends in the target's setAutoFocus.
        sendMessage(obtainMessage(MSG_AUTO_FOCUS, recording ? 1 : 0, 0));
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        CameraControl2 camera = getTarget();
        if (camera == null) {
            return;
        }
        switch (msg.what) {
            case MSG_PAUSE_PREVIEW:
                camera.pausePreview();
                break;
            case MSG_ZOOM:
                camera.setZoom(msg.arg1);
                break;
            case MSG_CLOSE:
                camera.closeCamera();
                break;
            case MSG_FLASH:
                camera.setFlash(msg.arg1 == 1);
                break;
            case MSG_FOCUS: {
                Object[] args = (Object[]) msg.obj;
                camera.setFocus((Float) args[0], (Float) args[1], (Integer) args[2], (Integer) args[3], (Boolean) args[4]);
                break;
            }
            case MSG_SURFACE:
                camera.setSurface((SizeMode) msg.obj);
                break;
            case MSG_CAMERA:
                camera.setCamera((CameraFacing) msg.obj, msg.arg1, msg.arg2 == 1);
                break;
            case MSG_QUIT: {
                CameraControl.Callback callback = (CameraControl.Callback) msg.obj;
                camera.quit(callback != null ? callback : () -> { });
                break;
            }
            case MSG_REOPEN:
                camera.reopenCamera();
                break;
            case MSG_AUTO_FOCUS:
                camera.setAutoFocus(msg.arg1 == 1);
                break;
            default:
                // Every code this class sends is handled above; any other what value throws on the
                // camera thread.
                throw new RuntimeException("unknown message " + msg.what);
        }
    }
}
