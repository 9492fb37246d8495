/*
 * Wraps a native realtime audio processor. initRealtimeProcessor passes it the sample rate,
 * channel count and balance. processAndSplit feeds it a PCM byte buffer viewed as 16-bit samples
 * and cuts the processed output into consecutive slices, which it appends to a list.
 */
package com.fenriro.sdk.core.encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import unnamed.RecordingParams;

public class CoreAudioProcessor {
    @Nullable
    public
    static native ByteBuffer realTimeProcessBuffer(int type, int outCapacity, @NonNull ShortBuffer shortBuffer, boolean cutFrame);

    public static native int initRealtimeProcessor(int sampleRate, int numChannels, float balance);

    /**
     * Processes PCM audio natively and splits the result into parts of at most one processing unit each.
     *
     * @param processorType type passed to the native processor
     * @param out           receives the processed parts
     * @param inputBuffer   in(input) buffer with raw audio data
     * @param cutFrame      flag to cut frame from native processing
     */
    public static void processAndSplit(final int processorType, @NonNull final List<ByteBuffer> out, @NonNull final ByteBuffer inputBuffer, final boolean cutFrame) {
        // Integer division, later multiplied back by the channel count, so each part holds at most
        // about sampleRate bytes: at 44100 Hz with 2 channels, 44100 / 2 = 22050 and 2 * 22050 =
        // 44100.
        final int nativeProcessingRate = RecordingParams.getAudioSampleRate() / RecordingParams.getChannelCount();
        ((Buffer) inputBuffer).rewind();
        // After rewind the short view spans the whole buffer, so its capacity, half the byte
        // limit, is passed as the output capacity.
        final ShortBuffer shortBuffer = inputBuffer.asShortBuffer();
        final ByteBuffer pcmBuffer = realTimeProcessBuffer(processorType, shortBuffer.capacity(), shortBuffer, cutFrame);
        // A null result from the native call leaves out unchanged.
        if (pcmBuffer != null) {
            ((Buffer) pcmBuffer).rewind();
            while (pcmBuffer.hasRemaining()) {
                final int remaining = pcmBuffer.remaining();
                final int inputUnit = RecordingParams.getChannelCount() * nativeProcessingRate;
                final int available = Math.min(inputUnit, remaining);

                // slice shares content with pcmBuffer from its current position, so limiting the
                // slice and advancing pcmBuffer walks the output without copying. Example: 100000
                // bytes at 44100 per part gives parts of 44100, 44100 and 11800.
                final ByteBuffer part = pcmBuffer.slice();
                ((Buffer) part).limit(available);
                ((Buffer) pcmBuffer).position(pcmBuffer.position() + available);

                out.add(part);
            }
        }
    }
}
