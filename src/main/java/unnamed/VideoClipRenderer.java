/*
 * Renders one video clip of an export. Its audio (speed-processed by AudioProcessor, at the clip's
 * volume) is mixed into the shared output buffer at the clip's start and that stretch of the
 * buffer goes to the encoder. Its frames are decoded in order; each decoded frame at millisecond
 * m of the clip is drawn through the effect renderer at window = clip index, time = m, and
 * presented at the clip's start plus frameTimes[m], the speed-adjusted time of that millisecond.
 * A frame whose time does not move past the last one written is dropped (the encoder needs rising
 * timestamps); decoding stops at the clip's end.
 */
package unnamed;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.AudioEncodeSourceMixer;
import com.fenriro.sdk.core.gl.GlLog;
import com.fenriro.sdk.core.gl.Viewport;
import com.fenriro.sdk.ve.media.DecodeParams;
import com.fenriro.sdk.ve.media.MediaDecoder;
import com.fenriro.sdk.ve.media.YuvTextureUploader;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class VideoClipRenderer {

    private final Context context;
    private final MediaExporter.ExportParams params;
    private final int index;
    private final long startTimeNs;
    private final long durationNs;
    private final Uri uri;
    private final EffectRenderer renderer;
    private final ExportSession session;
    @Nullable
    private final ByteBuffer clipAudio;
    private final long[] frameTimes;
    private final ByteBuffer outputAudio;
    private final float volume;
    private MediaDecoder decoder;
    private long lastFrameNs = -1;

    public VideoClipRenderer(
            @NonNull Context context,
            @NonNull MediaExporter.ExportParams params,
            int index,
            long startTimeNs,
            long durationNs,
            @NonNull Uri uri,
            @NonNull EffectRenderer renderer,
            @NonNull ExportSession session,
            @Nullable ByteBuffer clipAudio,
            @NonNull long[] frameTimes,
            @NonNull float[] speeds,
            @NonNull ByteBuffer outputAudio,
            float volume
    ) {
        this.context = context;
        this.params = params;
        this.index = index;
        this.startTimeNs = startTimeNs;
        this.durationNs = durationNs;
        this.uri = uri;
        this.renderer = renderer;
        this.session = session;
        this.clipAudio = clipAudio;
        this.frameTimes = frameTimes;
        this.outputAudio = outputAudio;
        this.volume = volume;
    }

    public void render() throws MessageException2 {
        writeClipAudio(session, clipAudio, outputAudio, startTimeNs, durationNs, volume);
        final Size size = params.getResolution().getSize();
        final Viewport viewport = new Viewport(size.getWidth(), size.getHeight());
        final int[] textures = new int[3];
        for (int i = 0; i < textures.length; i++) textures[i] = GlLog.createTexture();
        try {
            decoder = MediaDecoder.createVideoDecoder(context, uri, null, new MediaDecoder.VideoListener() {
                @Override
                public void onFormatChanged(@NonNull DecodeParams decodeParams) {
                }

                @Override
                public void onFrameDecoded(@NonNull DecodeParams decodeParams, @NonNull ByteBuffer buffer, @NonNull MediaCodec.BufferInfo info) {
                    drawFrame(decodeParams, buffer, info, textures, viewport);
                }
            });
            decoder.decode();
        } catch (IOException e) {
            throw new MessageException2("Error decoding video " + uri + " for " + params.getFileName());
        } finally {
            GLES20.glDeleteTextures(textures.length, textures, 0);
        }
    }

    private void drawFrame(@NonNull DecodeParams decodeParams, @NonNull ByteBuffer buffer, @NonNull MediaCodec.BufferInfo info,
                           @NonNull int[] textures, @NonNull Viewport viewport) {
        final int positionMs = (int) (info.presentationTimeUs / 1000L);
        if (positionMs < 0) return;
        if (positionMs >= frameTimes.length) {
            decoder.stop();
            return;
        }
        final long frameNs = frameTimes[positionMs];
        if (frameNs <= lastFrameNs) return;
        YuvTextureUploader.uploadYuvTextures(decodeParams, textures, buffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewport.getWidth(), viewport.getHeight());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        renderer.drawWithDecoding((float) TimeUtil.nanosToSeconds(startTimeNs + frameNs), decodeParams, textures, buffer,
                new TimeBundle(index, positionMs), viewport);
        session.submitFrame(startTimeNs + frameNs);
        lastFrameNs = frameNs;
    }

    /**
     * Mixes the clip's audio (at most durationNs of it) into output at the clip's start, at
     * volume (0..1, as the music is mixed: volume * 256), and encodes that stretch of output.
     */
    static void writeClipAudio(@NonNull ExportSession session, @Nullable ByteBuffer clipAudio, @NonNull ByteBuffer output,
                               long startTimeNs, long durationNs, float volume) {
        final int offset = Math.min(RecordingParams.nanosToAudioBytes(startTimeNs), output.capacity());
        final int byteCount = RecordingParams.nanosToAudioBytes(durationNs);
        if (clipAudio != null && volume > 0f) {
            ByteBuffer source = clipAudio.duplicate();
            source.clear();
            source.limit(Math.min(source.capacity(), byteCount));
            ByteBuffer target = output.duplicate();
            target.clear();
            target.position(offset);
            AudioEncodeSourceMixer.mixSamples(source, target, (int) (volume * 256.0F));
        }
        session.writeAudio(output, offset, byteCount);
    }
}
