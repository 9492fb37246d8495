/*
 * Runs the camera on its own looper thread and forwards each CameraControl2 call to a Camera2
 * backend built in the constructor. On start it creates an EGL context that shares the given one
 * and makes a small window surface current before starting preview. On quit it releases the camera
 * first and then that EGL context.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.gl.EglWindowSurface;
import com.fenriro.sdk.core.gl.GlLog;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.RenderEngine;
import com.fenriro.sdk.core.HardwareClass;

import unnamed.BaseHandlerThread;

class CameraThread extends BaseHandlerThread<CameraThreadHandler> implements CameraControl2 {

    @NonNull
    private final EglCore glContext;

    @NonNull
    private final CameraBackend camera;

    /**
     * Created in onThreadStart and released in onThreadStop. It stays null if the thread quits before
     * starting, which is why onThreadStop checks it.
     */
    private EglCore glThread;

    /**
     * Created in onThreadStart and released in onThreadStop, before glThread.
     */
    private EglWindowSurface glSurface;

    CameraThread(@NonNull EglCore glContext,
                 @NonNull HandlerMessenger fileUtils,
                 @NonNull RenderCommands renderCommands,
                 @NonNull Context context,
                 @NonNull RenderEngine renderEngine,
                 @NonNull Size surface,
                 @NonNull HardwareClass hardwareClass,
                 @Nullable FrameProcessor frameFilter,
                 @NonNull SizeMode mode) {
        super("CameraThread");
        this.glContext = glContext;
        camera = new Camera2(fileUtils, renderCommands, context,
                renderEngine, surface, hardwareClass, frameFilter, mode);
    }

    @Override
    public void setMirror(boolean value) {
        camera.setMirror(value);
    }

    @Override
    protected void onThreadStop() {
        // The camera is released before the EGL context it was started under.
        camera.release();
        if (glSurface != null) {
            glSurface.release();
            glSurface = null;
        }
        if (glThread != null) {
            glThread.release();
        }
    }

    @Override
    protected void onThreadStart() {
        // Shares glContext's EGL context, so GL objects created on either side are visible to
        // both.
        glThread = new EglCore(glContext.getEglContext(), 2);
        // The surface is kept for release in onThreadStop. It exists so this thread has a current
        // context before startPreview does GL work.
        EglWindowSurface surface = new EglWindowSurface(glThread, 128, 128);
        glSurface = surface;
        surface.makeCurrent();
        camera.startPreview();

        GlLog.d("Context Create and Camera Init");
    }

    @NonNull
    @Override
    protected CameraThreadHandler createHandler() {
        return new CameraThreadHandler(this);
    }

    /**
     * Surface size reports are ignored by this thread.
     */
    @Override
    public void onSurfaceSize(int width, int height) {
    }

    @Override
    public void setAutoFocus(boolean value) {
        camera.setAutoFocus(value);
    }

    @Override
    public void openCamera() {
        camera.open();
    }

    @Override
    public void pausePreview() {
        camera.pausePreview();
    }

    @Override
    public void setZoom(int value) {
        camera.setZoom(value);
    }

    @Override
    public void closeCamera() {
        camera.close();
    }

    @Override
    public void setFlash(boolean value) {
        camera.setFlash(value);
    }

    @Override
    public void quit(final CameraControl.Callback callback) {
        // callback.onDone runs on the caller's thread as soon as stopThread returns.
        stopThread();
        callback.onDone();
    }

    @Override
    public void setSurface(@NonNull SizeMode mode) {
        camera.setSurface(mode);
    }

    @Override
    public void setCamera(@NonNull CameraFacing facing, int count, boolean newCamera) {
        camera.setCamera(facing, count, newCamera);
    }

    @Override
    public void reopenCamera() {
        // Same call as openCamera.
        camera.open();
    }

    @Override
    public void setFocus(float x, float y, int width, int height, boolean inBorders) {
        camera.setFocus(x, y, width, height, inBorders);
    }
}
