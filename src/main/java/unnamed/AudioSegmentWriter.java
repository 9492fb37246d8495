/*
 * Sends export audio in step with frame rendering. Each writeSegment call maps a frame time to a
 * per-millisecond segment and works out how many audio bytes should have gone out by then. It
 * pulls the missing bytes from the next-audio buffer, mixed with a second buffer when one is given
 * at a positive volume, and hands them to the session's audio sender. It then renders one frame
 * through the subclass's render, bracketed by the session's beginFrame and endFrame. writtenBytes
 * persists across calls and only grows, so a call whose target is not past it sends nothing.
 */
package unnamed;

import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.AudioEncodeSourceMixer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Writes audio and rendered frames during export.
 */
abstract class AudioSegmentWriter {

    /**
     * Supplies the next chunk of audio samples.
     */
    protected interface SampleProvider {
        /**
         * Returns at most bytesNeeded bytes starting at byte offset dataSize; the mixing version
         * reads nextBuffer shifted by chunkSize and combines it with existingBuffer at volume.
         */
        @NonNull
        ByteBuffer provide(
            int bytesNeeded,
            int dataSize,
            int chunkSize,
            @Nullable ByteBuffer existingBuffer,
            float volume,
            @Nullable ByteBuffer nextBuffer
        );
    }

    protected final MediaExporter.ExportParams exportParams;
    protected final long endTime;
    protected int segmentCount;

    private final int window;
    private final long startOffset;
    private final EffectRenderer renderer;
    private final ExportSession session;
    private final AudioClock clock;
    private final ByteBuffer mixBuffer;
    /**
     * Both arrays are indexed by the whole-millisecond segment index; baseOffsets' length is where
     * writing and rendering stop.
     */
    private final long[] baseOffsets;
    private final float[] rates;
    private final ByteBuffer nextBuffer;
    private final float volume;
    /**
     * Byte count for startOffset, used by the mixing provider as the extra offset into nextBuffer.
     */
    private final int chunkBytes;
    private final com.fenriro.sdk.core.encoding.g callback;
    private final com.fenriro.sdk.core.gl.e viewport;
    @Nullable
    private final com.fenriro.sdk.core.encoding.b source;
    private final SampleProvider provider;

    /**
     * Total bytes requested from the provider so far, which is also where the next request starts
     * reading.
     */
    private int writtenBytes;

    private SampleProvider plainProvider = (required, current, chunkSize, existing, volume, next)
        -> slice(required, current, next);

    private SampleProvider mixingProvider = (required, current, chunkSize, existing, volume, next) -> {
        ByteBuffer result = slice(required, current, existing);
        ByteBuffer samples = slice(required, current + chunkSize, next);
        // Volume is passed as a fixed-point factor of 256, so 0.5 becomes 128 and 1.0 becomes 256.
        AudioEncodeSourceMixer.mixSamples(result, samples, (int) (volume * 256f));
        ((Buffer) samples).rewind();
        return samples;
    };

    AudioSegmentWriter(
        @NonNull MediaExporter.ExportParams exportParams,
        int window,
        long startOffset,
        long endTime,
        @NonNull EffectRenderer renderer,
        @NonNull ExportSession session,
        @Nullable ByteBuffer mixBuffer,
        @NonNull long[] baseOffsets,
        @NonNull float[] rates,
        @NonNull ByteBuffer nextBuffer,
        float volume
    ) {
        this.exportParams = exportParams;
        this.window = window;
        this.startOffset = startOffset;
        this.endTime = endTime;
        this.renderer = renderer;
        this.session = session;
        this.clock = session.getAudioClock();
        this.mixBuffer = mixBuffer;
        this.baseOffsets = baseOffsets;
        this.rates = rates;
        this.nextBuffer = nextBuffer;
        this.volume = volume;
        this.chunkBytes = AudioAlignment.alignedByteCount(TimeUtil.nanosToSeconds(startOffset));
        this.callback = session.getAudioSender();
        this.source = session.getAudioSources().isEmpty()
            ? null
            : (com.fenriro.sdk.core.encoding.b) session.getAudioSources().getItems().get(0);
        this.provider = selectProvider(mixBuffer, volume);

        Size size = exportParams.getResolution().getSize();
        this.viewport = new com.fenriro.sdk.core.gl.e(0, 0, size.getWidth(), size.getHeight());

        if (callback == null) throw new RuntimeException(" Error: No Audio Sender");
    }

    protected abstract void render(
        @NonNull EffectRenderer renderer,
        float timestampSeconds,
        @NonNull TimeBundle bundle,
        @NonNull com.fenriro.sdk.core.gl.e viewport
    );

    /**
     * Moves the buffer's position to current, clamped to its limit, then slices with the limit cut
     * to duration; e.g. limit 1000, current 900, duration 300 gives a 100-byte slice, and current
     * past the limit gives an empty one.
     */
    private static ByteBuffer slice(int duration, int current, @Nullable ByteBuffer buffer) {
        ((Buffer) buffer).position(Math.min(current, buffer.limit()));
        ByteBuffer slice = buffer.slice();
        ((Buffer) slice).limit(Math.min(duration, slice.limit()));
        return slice;
    }

    @NonNull
    private SampleProvider selectProvider(@Nullable ByteBuffer mixBuffer, float volume) {
        // Without a mix buffer, or with a volume of zero or less, samples come from the next
        // buffer alone.
        if (volume <= 0f || mixBuffer == null) {
            return plainProvider;
        }

        return mixingProvider;
    }

    protected void writeSegment(long currentPTSNsec, boolean isLast) {
        int segmentIndex = TimeUtil.nanosToWholeMillis(currentPTSNsec);
        // Times past the offset table write no audio, render no frame and leave segmentCount
        // unchanged.
        if (segmentIndex >= baseOffsets.length) {
            return;
        }

        // The time's remainder below one millisecond, in nanoseconds; e.g. with 1,000,000 ns per
        // millisecond, a time of 2,500,000 gives segment 2 and 500,000 here, scaled by rates[2]
        // and added to baseOffsets[2].
        int partialMs = (int) (currentPTSNsec % TimeUtil.millisToNanos(1L));
        long baseOffsetNsec = baseOffsets[segmentIndex] + AudioAlignment.scaleTime(partialMs, rates[segmentIndex]);
        long audioPTSNsec = startOffset + baseOffsetNsec;
        // A session without audio sources has no source to name: its audio goes out under id 0.
        int sourceId = source != null ? source.a() : 0;

        clock.prepare();
        clock.start();

        try {
            // The last segment aims at endTime with the audio bitrate as the padding argument;
            // other segments aim at their base offset with 2048.
            long targetTimeNsec = isLast ? endTime : baseOffsetNsec;
            int alignedSeconds = isLast ? RecordingParams.getAudioBitrate() : 2048;
            int targetBytes = AudioAlignment.alignedByteCountWithPadding(
                TimeUtil.nanosToSeconds(targetTimeNsec),
                alignedSeconds
            );
            // Zero or negative when nothing new is due; then no bytes are sent and the clock skips
            // instead.
            int requiredBytes = targetBytes - writtenBytes;

            if (requiredBytes > 0) {
                // Taken before writtenBytes advances, so it is the time of the first new byte.
                long writtenNs = RecordingParams.audioBytesToNanos(writtenBytes);
                ByteBuffer audioBuffer = provider.provide(
                    requiredBytes,
                    writtenBytes,
                    chunkBytes,
                    mixBuffer,
                    volume,
                    nextBuffer
                );

                // Advanced before sending, so the next call asks only for bytes beyond this
                // target.
                writtenBytes = targetBytes;

                int splitThreshold = RecordingParams.getAudioSampleRate() / 2;
                // Buffers of at least half the sample rate in bytes go out in pieces of that size,
                // each time advanced by the previous piece; e.g. a threshold of 22,050 and 50,000
                // bytes give pieces of 22,050, 22,050 and 5,900.
                if (audioBuffer.limit() >= splitThreshold) {
                    int cursor = 0;
                    long pts = startOffset + writtenNs;
                    while (cursor < audioBuffer.limit()) {
                        ((Buffer) audioBuffer).position(cursor);
                        ByteBuffer duplicate = audioBuffer.slice();
                        ((Buffer) duplicate).limit(Math.min(splitThreshold, duplicate.limit()));
                        callback.g(sourceId, duplicate, pts);
                        pts += RecordingParams.audioBytesToNanos(duplicate.limit());
                        cursor += splitThreshold;
                    }
                } else {
                    callback.g(sourceId, audioBuffer, startOffset + writtenNs);
                }
            } else {
                clock.skip();
            }
        } catch (Exception e) {
            // A failure while fetching or sending is logged and replaced by a buffer of
            // channel-count bytes at this segment's audio time; the frame below is still rendered.
            Log.e("ExportTask", " AUDIO ERROR = ", e);
            callback.g(sourceId, ByteBuffer.allocate(RecordingParams.getChannelCount()), audioPTSNsec);
        }

        // The frame is rendered at the audio time that endFrame also receives; segmentCount counts
        // rendered frames.
        TimeBundle bundle = new TimeBundle(window, segmentIndex);
        float timestampSeconds = (float) TimeUtil.nanosToSeconds(audioPTSNsec);

        session.beginFrame();
        render(renderer, timestampSeconds, bundle, viewport);
        session.endFrame(audioPTSNsec);

        segmentCount++;
    }
}
