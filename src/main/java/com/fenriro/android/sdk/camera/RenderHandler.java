/*
 * Turns RenderCommands calls into numbered Handler messages and, in handleMessage on the handler's
 * thread, maps each number to a RenderThread method. Callers only post, so the work runs later on
 * the render thread in the order it was posted. A long time value travels as two ints from highInt
 * and lowInt and is rebuilt with packTwoInts. Object arguments ride in msg.obj, and calls with
 * several arguments are wrapped in small holder classes. When getTarget returns null, the message
 * is dropped with a warning.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormat2;
import com.fenriro.sdk.core.params.ProcessImageParams2;

import java.io.File;

import unnamed.DrawPlan;
import unnamed.WeakRefHandler;

class RenderHandler extends WeakRefHandler<RenderThread> implements RenderCommands {

    RenderHandler(RenderThread thread) {
        super(thread);
    }

    /**
     * Posts code 17, which handleMessage passes to setEncoder.
     */
    public void sendSettings(@NonNull VideoRecorder recordingtask) {
        sendMessage(obtainMessage(17, recordingtask));
    }

    /**
     * Posts code 1, which runs onSurfaceCreated on the render thread.
     */
    public void requestStart() {
        sendMessage(obtainMessage(1));
    }

    @Override
    public void setTimestamp(long microSecond) {
        // Code 22: the time is split across arg1 and arg2 and rebuilt for updateTime.
        sendMessage(obtainMessage(22, highInt(microSecond), lowInt(microSecond)));
    }

    @Override
    public void pause() {
        // Code 3 runs onSurfaceDestroyed on the render thread.
        sendMessage(obtainMessage(3));
    }

    @Override
    public void flush() {
        // Code 9 runs stopCamera.
        sendMessage(obtainMessage(9));
    }

    @Override
    public void stop() {
        // Code 0 runs stopThread.
        sendMessage(obtainMessage(0));
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        // Codes 6, 12, 13, 16, 18, 19 and 20 are dispatched even though no method of this class
        // posts them. Any number with no case, 7 among them, throws a RuntimeException on the
        // handler thread.
        int what = msg.what;
        RenderThread renderThread = getTarget();
        if (renderThread != null) {
            switch (what) {
                case 0:
                    renderThread.stopThread();
                    break;
                case 1: {
                    renderThread.onSurfaceCreated();
                    break;
                }
                case 2:
                    renderThread.onSurfaceChanged(msg.arg1, msg.arg2);
                    break;
                case 3:
                    renderThread.onSurfaceDestroyed();
                    break;
                case 4:
                    // Code 4 comes from seek; the rebuilt time goes to renderIteration.
                    renderThread.renderIteration(packTwoInts(msg.arg1, msg.arg2));
                    break;
                case 5:
                    renderThread.stopRecording();
                    break;
                case 6:
                    renderThread.setCameraId((String) msg.obj);
                    break;
                case 8: {
                    EffectRequest request = (EffectRequest) msg.obj;
                    // The holder is unpacked in the order path, capture mode, intensity.
                    renderThread.startRecording(request.effectName, request.effect, request.intensity);
                    break;
                }
                case 9:
                    renderThread.stopCamera();
                    break;
                case 10:
                    renderThread.stopEncoding();
                    break;
                case 11:
                    renderThread.releaseBuffer((Framebuffer) msg.obj);
                    break;
                case 12:
                    renderThread.requestCapture();
                    break;
                case 13:
                    renderThread.pauseRendering();
                    break;
                case 14: {
                    FullImageRequest request = (FullImageRequest) msg.obj;
                    renderThread.processPhoto(request.params, request.imageParams, request.dataParams);
                    break;
                }
                case 15:
                    renderThread.setColorEffectPath((String) msg.obj);
                    break;
                case 16:
                    // msg.obj must be a non-null Boolean, because it is unboxed here; the same
                    // holds for case 18.
                    renderThread.setPreviewEnabled((Boolean) msg.obj);
                    break;
                case 17:
                    renderThread.setEncoder((VideoRecorder) msg.obj);
                    break;
                case 18:
                    renderThread.setReadPixelsEnabled((Boolean) msg.obj);
                    break;
                case 19:
                    renderThread.startPhotoCapture((String) msg.obj);
                    break;
                case 20:
                    renderThread.resumeRendering();
                    break;
                case 21:
                    renderThread.addMedia((Uri) msg.obj);
                    break;
                case 22:
                    // Code 22, from setTimestamp, passes the rebuilt time to updateTime.
                    renderThread.updateTime(packTwoInts(msg.arg1, msg.arg2));
                    break;
                case 23:
                    renderThread.setFilterListener((DrawPlan) msg.obj);
                    break;
                default:
                    throw new RuntimeException("unknown message " + what);
            }
        } else {
            // No render thread is available, so the command is lost rather than queued for later.
            Log.w("RenderHandler", "No render thread");
        }
    }

    @Override
    public void processImage(@NonNull FullImageDataParams imageParams, @NonNull PixelFormat2 params,
                             @NonNull ProcessImageParams2 processImageParams) {
        // The argument order is kept from end to end: processPhoto receives imageParams, then
        // params, then processImageParams.
        sendMessage(obtainMessage(14, new FullImageRequest(imageParams, params, processImageParams)));
    }

    @Override
    public void setRenderer(@NonNull Framebuffer target) {
        // Code 11, which handleMessage passes to releaseBuffer.
        sendMessage(obtainMessage(11, target));
    }

    @Override
    public void setRenderPlan(@NonNull DrawPlan plan) {
        // Code 23, which handleMessage passes to setFilterListener.
        sendMessage(obtainMessage(23, plan));
    }

    @Override
    public void setEffect(@Nullable String effectFilter) {
        // Code 15; a null effect is passed on unchanged to setColorEffectPath.
        sendMessage(obtainMessage(15, effectFilter));
    }

    @Override
    public void setSourceUri(@NonNull Uri uri) {
        sendMessage(obtainMessage(21, uri));
    }

    @Override
    public void seek(long microSecond) {
        // Code 4, with the time split the same way as in setTimestamp.
        sendMessage(obtainMessage(4, highInt(microSecond), lowInt(microSecond)));
    }

    @Override
    public void startRecording() {
        // Code 5, which handleMessage routes to stopRecording on the render thread.
        sendMessage(obtainMessage(5));

    }

    @Override
    public void onFileReady(@NonNull File outputFile) {
        // Code 10 carries the file, but the handler only calls stopEncoding and never reads
        // msg.obj.
        sendMessage(obtainMessage(10, outputFile));
    }

    @Override
    public void recordVideo(@NonNull String path, @NonNull AudioCaptureMode effect, float intensity) {
        // Code 8, with all three arguments wrapped in one EffectRequest.
        sendMessage(obtainMessage(8, new EffectRequest(path, effect, intensity)));
    }

    @Override
    public void setSize(int width, int height) {
        // Code 2, with the width in arg1 and the height in arg2, so no object is allocated.
        sendMessage(obtainMessage(2, width, height));
    }

    /**
     * Carries the three processImage arguments through msg.obj.
     */
    private static class FullImageRequest {
        @NonNull
        FullImageDataParams params;
        @NonNull
        PixelFormat2 imageParams;
        @NonNull
        ProcessImageParams2 dataParams;

        FullImageRequest(@NonNull FullImageDataParams params,
                         @NonNull PixelFormat2 imageParams,
                         @NonNull ProcessImageParams2 dataParams) {
            this.params = params;
            this.imageParams = imageParams;
            this.dataParams = dataParams;
        }
    }

    /**
     * Carries the three recordVideo arguments through msg.obj.
     */
    private static class EffectRequest {
        @NonNull
        String effectName;
        @NonNull
        AudioCaptureMode effect;
        float intensity;

        EffectRequest(@NonNull String effectName, @NonNull AudioCaptureMode effect, float intensity) {
            this.effectName = effectName;
            this.effect = effect;
            this.intensity = intensity;
        }
    }    

    private static int highInt(long value) {
        return (int) (value >>> 32);
    }

    private static int lowInt(long value) {
        return (int) value;
    }

    private static long packTwoInts(int high, int low) {
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }
}
