/*
 * Runs a looper thread that creates an EGL context with a 128x128 window surface, makes it current
 * and stores the GL_RENDERER string. getRendererName starts the thread on its first call, waits
 * until it is ready and returns the stored string. Every call also posts an empty message, which
 * the handler forwards to processMessage. onThreadStop releases the surface before the context and
 * then clears both fields.
 */
package com.fenriro.sdk.core;

import android.opengl.GLES30;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.BaseHandlerThread;
import unnamed.WeakRefHandler;

import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglWindowSurface;
import com.fenriro.sdk.core.gl.GlLog;
import com.fenriro.sdk.core.gl.GlSurface;
import com.fenriro.sdk.core.gl.GlSurfaceHolder;

/**
 * This thread creates a small GL context and surface in order to read the renderer name with {@link GLES30}.
 */
public class GlDetectThread extends BaseHandlerThread<GlDetectThread.MessageHandler> {
    @Nullable
    private EglCore glContext;

    @Nullable
    private GlSurfaceHolder glSurface;

    /**
     * Written by onThreadStart on this thread and read by getRendererName from the caller's thread.
     */
    @NonNull
    private String rendererName = "";

    public GlDetectThread() {
        super("GLDetectThread");
    }

    @Override
    protected void onThreadStop() {
        // Locals are taken so that null checks and releases act on one snapshot. The context is
        // released last, after its surface, and clearing both fields makes a repeated call do
        // nothing.
        final EglCore context = this.glContext;
        final GlSurface surface = this.glSurface;
        if (context != null) {
            context.prepareRelease();
        }
        if (surface != null) {
            surface.release();
        }
        if (context != null) {
            context.releaseContext();
        }
        this.glContext = null;
        this.glSurface = null;
    }

    @Override
    protected void onThreadStart() {
        glContext = new EglCore(null, 2);
        glSurface = new EglWindowSurface(glContext, 128, 128);
        // The surface must be current before glGetString, which only reports on the context
        // current on the calling thread.
        glSurface.makeCurrent();
        final String name = GLES30.glGetString(GLES30.GL_RENDERER);
        // glGetString answers null when no GL context is current; the name then stays empty.
        if (name != null) {
            rendererName = name;
        }
        GlLog.log("Create GL Context Thread = " + getName());
    }

    @NonNull
    @Override
    protected MessageHandler createHandler() {
        return new MessageHandler(this);
    }

    /**
     * Starts the thread if it is not started yet and returns the current renderer name.
     */
    @NonNull
    public String getRendererName() {
        // isStarted keeps the thread from being started twice; later calls skip the start and the
        // wait.
        if (!isStarted) {
            super.start();
            waitUntilReady();
        }
        // The message carries no command; MessageHandler routes any message it receives to
        // processMessage.
        handler.sendEmptyMessage(0);
        return rendererName;
    }

    /**
     * getTarget may return null, in which case the message is ignored.
     */
    static class MessageHandler extends WeakRefHandler<GlDetectThread> {
        MessageHandler(@NonNull final GlDetectThread ref) {
            super(ref);
        }

        @Override
        public void handleMessage(@NonNull final Message msg) {
            final GlDetectThread controller = getTarget();
            if (controller != null) {
                // no custom commands are sent currently
                controller.processMessage();
            }
        }

    }
}
