/*
 * Takes photos off the render thread: on its own GL context, shared with the render thread's, it
 * reads each captured framebuffer's RGBA pixels, colours them with the LUT at colorEffectPath when
 * one is set, sends them to the recording listener, and hands the framebuffer back to the render
 * thread, which made it, for release.
 */
package com.fenriro.android.sdk.camera;

import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glBindFramebuffer;
import static android.opengl.GLES20.glReadPixels;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.RecordingHandler;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglWindowSurface;
import com.fenriro.sdk.core.gl.Framebuffer;

import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import unnamed.BaseHandlerThread;
import unnamed.TileSizeCalculator;

class FrameThread extends BaseHandlerThread<CameraHandler2> {

    /**
     * The render thread's EGL context; onThreadStart creates this thread's own context sharing it.
     */
    @NonNull
    private final EglCore sharedContext;
    @NonNull
    private final RenderHandler renderHandler;
    @NonNull
    private final RecordingHandler frameSink;
    @Nullable
    private final String colorEffectPath;
    private EglCore glContext;
    private EglWindowSurface eglSurface;

    FrameThread(@NonNull EglCore sharedContext, @NonNull RenderHandler renderHandler,
                @NonNull RecordingHandler frameSink, @Nullable String colorEffectPath) {
        super("FrameThread");
        this.sharedContext = sharedContext;
        this.renderHandler = renderHandler;
        this.frameSink = frameSink;
        this.colorEffectPath = colorEffectPath;
    }

    @NonNull
    @Override
    protected CameraHandler2 createHandler() {
        return new CameraHandler2(this);
    }

    @Override
    protected void onThreadStart() {
        glContext = new EglCore(sharedContext.getEglContext(), 2);
        // The 1x1 window surface exists only so the new context can be made current. glReadPixels
        // in handleFrame needs a current context on this thread.
        eglSurface = new EglWindowSurface(glContext, 1, 1);
        eglSurface.makeCurrent();
    }

    @Override
    protected void onThreadStop() {
        // The surface is released before the context it was made on. The null checks cover a
        // thread that stops before onThreadStart has run.
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
        if (glContext != null) {
            glContext.release();
        }
    }

    void handleFrame(@NonNull Framebuffer frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // Four bytes per RGBA pixel: a 1280x720 frame needs 1280 * 720 * 4 = 3,686,400 bytes,
        // allocated anew for every frame.
        ByteBuffer data = ByteBuffer.allocateDirect(width * height * 4);
        glBindFramebuffer(GL_FRAMEBUFFER, frame.getFramebufferId());
        glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, data);
        // Binding 0 again leaves the default framebuffer bound, so later GL work on this context
        // does not draw into the captured one.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        ((Buffer) data).rewind();
        // The framebuffer goes back to the render thread only after its pixels are copied out.
        // From here on this thread must not touch it.
        renderHandler.setRenderer(frame);
        frameSink.sendData(applyColorEffect(data, width, height), width, height);
    }

    void handleStop() {
        stopThread();
    }

    @NonNull
    private ByteBuffer applyColorEffect(@NonNull ByteBuffer data, int width, int height) {
        // With no effect set, the raw pixels go to the sink unchanged.
        if (colorEffectPath == null) {
            return data;
        }
        // The LUT file is opened and decoded again for every frame.
        try (FileInputStream lutStream = new FileInputStream(colorEffectPath)) {
            Bitmap lut = BitmapFactory.decodeStream(lutStream);
            int blockSize = TileSizeCalculator.findBlockSize(lut.getWidth(), lut.getHeight());
            // A zero block size means TileSizeCalculator rejected the LUT's dimensions, and the
            // photo is then sent without the effect.
            if (blockSize == 0) {
                Log.e("FrameThread", "Invalid color effect size, path = " + colorEffectPath);
                return data;
            }
            // Sized for four bytes per pixel of the LUT bitmap; dest has the same capacity as the
            // frame's pixels.
            ByteBuffer lutBuffer = ByteBuffer.allocateDirect(lut.getWidth() * lut.getHeight() * 4);
            lut.copyPixelsToBuffer(lutBuffer);
            ((Buffer) lutBuffer).rewind();
            ByteBuffer dest = ByteBuffer.allocateDirect(data.capacity());
            RenderThread.processLut(lut.getWidth(), lut.getHeight(), width, height, blockSize, lutBuffer, data, dest);
            ((Buffer) dest).rewind();
            return dest;
        } catch (Throwable e) {
            Log.e("FrameThread", "Cannot apply color effect = " + colorEffectPath, e);
            return data;
        }
    }
}
