/*
 * Feeds PCM buffers into a MediaCodec audio encoder that startEncoder creates from
 * RecordingParams. Each queueFrame copies as much of the buffer as one codec input buffer holds
 * and queues it with a microsecond timestamp. It then advances timestampNs by the duration of the
 * copied bytes. signalEndOfStream queues one small buffer flagged end-of-stream at timestampNs,
 * after which finished turns further frames into no-ops.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import unnamed.AudioClock;
import unnamed.RecordingParams;

class MediaEncoderAudio extends BaseMediaEncoder {
    /**
     * Nanosecond time just past the last queued audio, which is used as the end-of-stream
     * timestamp.
     */
    private long timestampNs;
    private boolean endOfStream;
    private boolean finished;

    MediaEncoderAudio(
            @NonNull final MediaEncoderConfig config,
            @Nullable final AudioClock clock) {
        super(config, clock);
    }

    private void sendEndOfStream() {
        setSignal(Signal.END_OF_STREAM);
        close();
    }

    @Override
    protected boolean isAudio() {
        return true;
    }

    @Override
    protected boolean isVideo() {
        return false;
    }

    public void startEncoder() throws IOException {
        try {
            codec = MediaCodec.createEncoderByType(RecordingParams.getAudioMimeType());
        } catch (final IOException ex) {
            Log.w("MediaEncoderAudio", "Cannot prepare", ex);
            throw ex;
        }
        final MediaFormat audioMediaFormat = RecordingParams.createAudioFormat();
        codec.configure(audioMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    void queueFrame(@NonNull final ByteBuffer buffer, final long timestamp) {
        if (finished) {
            return;
        }
        int bufferOffset = 0;
        setSignal(Signal.MULTIPLE_FRAMES);
        try {
            // Converts nanoseconds to microseconds: 2,000,000 ns becomes 2,000 us.
            final long timeUs = timestamp / TimeUnit.MICROSECONDS.toNanos(1L);
            // Waits up to 10 ms for a free input buffer; when none frees up, nothing is queued and
            // bufferOffset stays 0.
            final int input = codec.dequeueInputBuffer(10000L);
            if (input >= 0) {
                final ByteBuffer inputBuffer = codec.getInputBuffer(input);
                if (inputBuffer != null) {
                    // do not send the whole audio buffer - limit with what the input can digest
                    ((Buffer) buffer).limit(Math.min(buffer.limit(), inputBuffer.capacity()));
                    ((Buffer) inputBuffer).clear();
                    // Bytes beyond the codec buffer's capacity are not queued; bufferOffset
                    // records how many were copied.
                    inputBuffer.put(buffer);
                    bufferOffset = inputBuffer.position();

                    if (endOfStream) {
                        // The end-of-stream flag rides on this same input, and finished then makes
                        // every later queueFrame return at once.
                        codec.queueInputBuffer(input, 0, bufferOffset, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        finished = true;
                        sendEndOfStream();
                    } else {
                        codec.queueInputBuffer(input, 0, bufferOffset, timeUs, 0);
                    }
                }
            }
        } catch (final Throwable e) {
            Log.w("MediaEncoderAudio", "Cannot process buffer", e);
        }
        // Runs even when queueing threw, advancing by the audio length of the bytes actually
        // copied.
        timestampNs = timestamp + RecordingParams.audioBytesToNanos(bufferOffset);
        final AudioClock clock = this.audioClock;
        if (clock != null) {
            clock.update();
        }
    }

    void signalEndOfStream() {
        endOfStream = true;
        // ByteBuffer.allocate gives zeroed bytes, one per channel, which serve only to carry the
        // end-of-stream flag.
        queueFrame(ByteBuffer.allocate(RecordingParams.getChannelCount()), timestampNs);
    }
}
