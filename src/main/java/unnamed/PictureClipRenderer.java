/*
 * Renders one picture clip of an export: the picture is decoded and scaled to the output size
 * into one texture, then drawn through the effect renderer once a frame (the recording frame
 * rate) for the clip's output duration. The frame at output time t is drawn at window = clip
 * index and the millisecond of the clip whose speed-adjusted time (frameTimes) has reached t. The
 * clip's audio stretch (silence unless music was mixed in) goes to the encoder as for a video.
 */
package unnamed;

import android.opengl.GLES20;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.gl.GlLog;
import com.fenriro.sdk.core.gl.Viewport;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public final class PictureClipRenderer {

    private final MediaExporter.ExportParams params;
    private final int index;
    private final long startTimeNs;
    private final long durationNs;
    private final EffectRenderer renderer;
    private final ExportSession session;
    @Nullable
    private final ByteBuffer clipAudio;
    private final long[] frameTimes;
    private final ByteBuffer outputAudio;
    private final SlideshowMaker.SlideSource slide;
    private final SlideshowMaker.BitmapScaler scaler;

    public PictureClipRenderer(
            @NonNull MediaExporter.ExportParams params,
            int index,
            long startTimeNs,
            long durationNs,
            @NonNull EffectRenderer renderer,
            @NonNull ExportSession session,
            @Nullable ByteBuffer clipAudio,
            @NonNull long[] frameTimes,
            @NonNull float[] speeds,
            @NonNull ByteBuffer outputAudio,
            @NonNull SlideshowMaker.SlideSource slide,
            @NonNull SlideshowMaker.BitmapScaler scaler
    ) {
        this.params = params;
        this.index = index;
        this.startTimeNs = startTimeNs;
        this.durationNs = durationNs;
        this.renderer = renderer;
        this.session = session;
        this.clipAudio = clipAudio;
        this.frameTimes = frameTimes;
        this.outputAudio = outputAudio;
        this.slide = slide;
        this.scaler = scaler;
    }

    public void render() throws IOException {
        VideoClipRenderer.writeClipAudio(session, clipAudio, outputAudio, startTimeNs, durationNs, 1f);
        final Size size = params.getResolution().getSize();
        final Viewport viewport = new Viewport(size.getWidth(), size.getHeight());
        final float[] identity = GlLog.identityMatrix();
        final long frameDurationNs = TimeUnit.SECONDS.toNanos(1) / RecordingParams.getFrameRate();
        final int texture = GlLog.createTexture();
        try {
            slide.drawTo(texture, scaler);
            int positionMs = 0;
            for (long timeNs = 0; timeNs < durationNs; timeNs += frameDurationNs) {
                while (positionMs + 1 < frameTimes.length && frameTimes[positionMs + 1] <= timeNs) positionMs++;
                renderer.drawWithoutMask((float) TimeUtil.nanosToSeconds(startTimeNs + timeNs), texture,
                        new TimeBundle(index, positionMs), viewport, identity, identity, 0, false);
                session.submitFrame(startTimeNs + timeNs);
            }
        } finally {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }
}
