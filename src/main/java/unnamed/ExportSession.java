/*
 * The encoding side of one export: an H.264/HEVC encoder fed through an EGL surface on its input
 * surface, an AAC encoder fed with PCM, and a muxer writing both into the output file. When the
 * audio data names an extra audio file, the AAC track is also written into that file on its own.
 * Encoded samples that come out before both track formats are known are kept and written once the
 * muxers start. The constructor makes the encoder's input surface current, so the clip renderers
 * draw straight into it.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglOutputSurface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class ExportSession {

    private static final long TIMEOUT_US = 10_000L;

    private final MediaCodec videoEncoder;
    private final MediaCodec audioEncoder;
    private final EglOutputSurface inputSurface;
    private final MediaMuxer muxer;
    private final MediaMuxer audioMuxer;
    private final MediaExporter.ExportParams params;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final List<PendingSample> pending = new ArrayList<>();
    private int videoTrack = -1;
    private int audioTrack = -1;
    private int audioOnlyTrack = -1;
    private boolean started;
    private long audioBytesQueued;

    public ExportSession(
            @NonNull String outputPath,
            @NonNull AudioEncodeData audioData,
            @NonNull EglCore eglCore,
            @NonNull MediaFormat videoFormat,
            @NonNull MediaExporter.ExportParams params
    ) throws IOException {
        this.params = params;
        videoEncoder = MediaCodec.createEncoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
        videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Surface surface = videoEncoder.createInputSurface();
        videoEncoder.start();
        inputSurface = new EglOutputSurface(eglCore, surface, true);
        inputSurface.makeCurrent();

        MediaFormat audioFormat = RecordingParams.createAudioFormat();
        audioEncoder = MediaCodec.createEncoderByType(audioFormat.getString(MediaFormat.KEY_MIME));
        audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioEncoder.start();

        muxer = new MediaMuxer(toPath(outputPath), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        final Uri extra = audioData.getExtraAudioFileUri();
        audioMuxer = extra.getPath() != null && !Uri.EMPTY.equals(extra)
                ? new MediaMuxer(extra.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                : null;
    }

    /** The output path may come as a file Uri string; the muxer wants a plain path. */
    @NonNull
    private static String toPath(@NonNull String outputPath) {
        String path = Uri.parse(outputPath).getPath();
        return path != null ? path : outputPath;
    }

    /**
     * Presents what was drawn into the input surface as the frame at presentationTimeNs and takes
     * what the encoder has ready.
     */
    public void submitFrame(long presentationTimeNs) {
        inputSurface.setPresentationTime(presentationTimeNs);
        inputSurface.swapBuffers();
        drain(videoEncoder, false);
    }

    /**
     * Encodes byteCount bytes of PCM from audio, starting at byte offset; the timestamps follow on
     * from what was written before.
     */
    public void writeAudio(@NonNull ByteBuffer audio, int offset, int byteCount) {
        final int end = Math.min(audio.capacity(), offset + Math.max(0, byteCount));
        int position = Math.max(0, offset);
        while (position < end) {
            int index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                drain(audioEncoder, false);
                continue;
            }
            ByteBuffer input = audioEncoder.getInputBuffer(index);
            input.clear();
            int chunk = Math.min(input.remaining(), end - position);
            ByteBuffer slice = audio.duplicate();
            slice.limit(position + chunk).position(position);
            input.put(slice);
            long ptsUs = RecordingParams.audioBytesToNanos((int) audioBytesQueued) / 1000L;
            audioEncoder.queueInputBuffer(index, 0, chunk, ptsUs, 0);
            audioBytesQueued += chunk;
            position += chunk;
            drain(audioEncoder, false);
        }
    }

    /** Ends both streams, writes what is left and closes the files. */
    public void finish() {
        videoEncoder.signalEndOfInputStream();
        drain(videoEncoder, true);
        int index = -1;
        while (index < 0) {
            index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) drain(audioEncoder, false);
        }
        long ptsUs = RecordingParams.audioBytesToNanos((int) audioBytesQueued) / 1000L;
        audioEncoder.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drain(audioEncoder, true);
        videoEncoder.stop();
        videoEncoder.release();
        audioEncoder.stop();
        audioEncoder.release();
        inputSurface.release();
        if (started) {
            muxer.stop();
            if (audioMuxer != null) audioMuxer.stop();
        }
        muxer.release();
        if (audioMuxer != null) audioMuxer.release();
        if (params.isDebugEnabled()) {
            Log.d("ExportTask", "Encoded " + audioBytesQueued + " audio bytes into " + params.getFileName());
        }
    }

    /** Frees the encoders, the input surface and the files without ending the streams. */
    public void release() {
        videoEncoder.release();
        audioEncoder.release();
        inputSurface.release();
        muxer.release();
        if (audioMuxer != null) audioMuxer.release();
    }

    private void drain(@NonNull MediaCodec encoder, boolean untilEnd) {
        final boolean video = encoder == videoEncoder;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, untilEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = encoder.getOutputFormat();
                if (video) {
                    videoTrack = muxer.addTrack(format);
                } else {
                    audioTrack = muxer.addTrack(format);
                    if (audioMuxer != null) audioOnlyTrack = audioMuxer.addTrack(format);
                }
                startWhenReady();
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    write(video, output, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if (end) return;
            }
        }
    }

    private void write(boolean video, @NonNull ByteBuffer data, @NonNull MediaCodec.BufferInfo sample) {
        if (!started) {
            pending.add(new PendingSample(video, data, sample));
            return;
        }
        data.position(sample.offset).limit(sample.offset + sample.size);
        muxer.writeSampleData(video ? videoTrack : audioTrack, data, sample);
        if (!video && audioMuxer != null) {
            data.position(sample.offset).limit(sample.offset + sample.size);
            audioMuxer.writeSampleData(audioOnlyTrack, data, sample);
        }
    }

    private void startWhenReady() {
        if (started || videoTrack < 0 || audioTrack < 0) return;
        muxer.start();
        if (audioMuxer != null) audioMuxer.start();
        started = true;
        for (PendingSample sample : pending) {
            write(sample.video, sample.data, sample.info);
        }
        pending.clear();
    }

    /** An encoded sample copied out of the codec's buffer until the muxers start. */
    private static final class PendingSample {
        final boolean video;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        PendingSample(boolean video, @NonNull ByteBuffer source, @NonNull MediaCodec.BufferInfo sample) {
            this.video = video;
            ByteBuffer copy = ByteBuffer.allocate(sample.size);
            ByteBuffer view = source.duplicate();
            view.position(sample.offset).limit(sample.offset + sample.size);
            copy.put(view).flip();
            this.data = copy;
            this.info.set(0, sample.size, sample.presentationTimeUs, sample.flags);
        }
    }
}
