/*
 * Records rendered frames and audio to a file through a MediaEncoderConfig. start builds and
 * starts the encoder, then passes this recorder to the RenderHandler. After that, initRenderer
 * wraps the encoder's input surface for an EGL core, and encodeFrame stamps and submits each
 * frame. pause, resume and the frame methods depend on start, because encoder is only assigned
 * there.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.AudioEncodeSource;
import com.fenriro.sdk.core.encoding.AudioFrameCallback;
import com.fenriro.sdk.core.encoding.MediaEncoderConfig;
import com.fenriro.sdk.core.encoding.RecordingHandler;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglOutputSurface;

import java.util.List;

public class VideoRecorder {

    private final String fileName;
    @NonNull
    private final RenderHandler handler;
    @NonNull
    private final Size size;
    private final float frameRate;
    private final List<AudioEncodeSource> sources;
    @NonNull
    private final RecordingHandler listener;
    private MediaEncoderConfig encoder;
    /**
     * Created lazily by initRenderer and reused until release.
     */
    private EglOutputSurface renderer;

    VideoRecorder(@NonNull String cachePath,
                  float frameRate,
                  @NonNull RenderHandler handler,
                  @NonNull RecordingHandler listener,
                  @NonNull Size size,
                  @NonNull List<AudioEncodeSource> sources) {
        fileName = cachePath;
        this.frameRate = frameRate;
        this.handler = handler;
        this.listener = listener;
        this.size = size;
        this.sources = sources;
    }

    void pause() {
        encoder.pause();
    }

    @Nullable
    public AudioFrameCallback getOutput() {
        return encoder != null ? encoder.getAudioFrameCallback() : null;
    }

    /**
     * Returns 0 until start has assigned the encoder.
     */
    public long getDuration() {
        return encoder != null ? encoder.getTimestamp() : 0;
    }

    void start() {
        try {
            encoder = new MediaEncoderConfig(handler, listener, fileName,
                    new AudioEncodeData(sources, Uri.EMPTY),
                    null, null, frameRate, null, size);
            encoder.prepare();
            encoder.start();
            handler.sendSettings(this);
        } catch (Exception e) {
            listener.sendError(e);
        }
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
            // Clearing the field lets a later initRenderer build a fresh surface.
            renderer = null;
        }
    }

    boolean initRenderer(@NonNull EglCore core) {
        if (renderer == null) {
            renderer = new EglOutputSurface(core, encoder.getInputSurface(), true);
        }
        // Reports whether the surface became current, so the caller knows if drawing can go ahead.
        return renderer.makeCurrent();
    }

    void resume() {
        encoder.resume();
    }

    long encodeFrame(long time) {
        long encodeTime = encoder.getTimestamp();
        // Scales the gap between time and the encoder timestamp by 1/frameRate. For example, at 30
        // fps a gap of 300 gives 10, so the frame is stamped at encodeTime + 10.
        long diff = (long) ((1.0 / frameRate) * (time - encodeTime));
        renderer.setPresentationTime(encodeTime + diff);
        renderer.swapBuffers();
        return diff;
    }
}
