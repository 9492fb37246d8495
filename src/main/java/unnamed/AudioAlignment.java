/*
 * Converts between durations and raw audio byte counts, using channel count, sample size, sample
 * rate and frame alignment from RecordingParams. A byte count is computed as seconds × channels ×
 * bytesPerSample × sampleRate and rounded. It is then aligned down, either to the frame alignment
 * or to a multiple of the channel count. The WithPadding variants further drop to whole write
 * chunks minus one chunk. The allocate methods add 1% headroom and return a direct ByteBuffer in
 * native byte order.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AudioAlignment {
    public static long alignDown(final long length) {
        // Subtracts the remainder modulo the frame alignment, e.g. 1003 with alignment 4 gives
        // 1000; negative inputs round toward zero because Java's % keeps the sign.
        return length - length % RecordingParams.getFrameAlignment();
    }

    @NonNull
    public static ByteBuffer allocateBuffer(long durationNs, int bytesPerSample, int audioSampleRate) {
        final long bufferCapacity = alignedPosition(durationNs, bytesPerSample, audioSampleRate);
        // The aligned size gets 1% headroom and is aligned again to the channel count, e.g. 48000
        // becomes 48480 with 2 channels.
        return ByteBuffer.allocateDirect(roundToAlignment(bufferCapacity * 1.01)).order(ByteOrder.nativeOrder());
    }

    @NonNull
    public static ByteBuffer allocateBufferForDuration(long durationNanos) {
        // Same as allocateBuffer, with sample size and rate taken from RecordingParams.
        final long bufferCapacity = alignedPosition(
            durationNanos, RecordingParams.getBytesPerSample(), RecordingParams.getAudioSampleRate()
        );
        return ByteBuffer.allocateDirect(roundToAlignment(bufferCapacity * 1.01)).order(ByteOrder.nativeOrder());
    }

    /** Returns the byte count for the given duration, aligned down to the frame alignment. */
    public static int frameCount(long durationNs, int bytesPerSample, int audioSampleRate) {
        final double seconds = TimeUtil.nanosToSeconds(durationNs);
        final int channelCount = RecordingParams.getChannelCount();
        // Example: 0.5 s with 2 channels, 2 bytes per sample and 44100 Hz gives 88200 bytes before
        // alignment.
        final int rawNumBytes =
            (int) Math.round(seconds * channelCount * bytesPerSample * audioSampleRate);
        return (int) alignDown(rawNumBytes);
    }

    /** Returns the aligned byte count, rounded down to whole chunks less one chunk, never below zero. */
    public static int frameCountWithPadding(long durationNs, int writeChunkSizeBytes) {
        final int byteCount = frameCount(durationNs,
            RecordingParams.getBytesPerSample(), RecordingParams.getAudioSampleRate());
        // Example: 10000 bytes with 4096-byte chunks gives 10000 - 1808 - 4096 = 4096; anything
        // under two full chunks clamps to 0, and a chunk size of 0 throws ArithmeticException.
        return Math.max(0, byteCount - byteCount % writeChunkSizeBytes - writeChunkSizeBytes);
    }

    /** Returns the byte count for a duration in seconds, aligned down to the frame alignment. */
    public static int alignedByteCount(double duration) {
        final int rawNumBytes = (int) Math.round(
            duration * RecordingParams.getChannelCount()
                * RecordingParams.getBytesPerSample() * RecordingParams.getAudioSampleRate());
        return (int) alignDown(rawNumBytes);
    }

    /** Returns the aligned byte count, rounded down to whole chunks less one chunk, never below zero. */
    public static int alignedByteCountWithPadding(double duration, int writeChunkSizeBytes) {
        // Same computation as alignedByteCount, inlined, followed by the same chunk rounding as
        // frameCountWithPadding.
        final int byteCount = (int) alignDown(
            (int) Math.round(duration * RecordingParams.getChannelCount()
                * RecordingParams.getBytesPerSample() * RecordingParams.getAudioSampleRate()));
        return Math.max(0, byteCount - byteCount % writeChunkSizeBytes - writeChunkSizeBytes);
    }

    public static long alignedPosition(long durationNs, int bytesPerSample, int audioSampleRate) {
        final double seconds = TimeUtil.nanosToSeconds(durationNs);
        final int channelCount = RecordingParams.getChannelCount();
        final long rawNumBytes =
            Math.round(seconds * bytesPerSample * audioSampleRate * channelCount);
        // Unlike frameCount, this aligns to the channel count instead of the frame alignment and
        // keeps a long result.
        return alignDownTo(rawNumBytes, channelCount);
    }

    public static long scaleTime(long durationNs, float speed) {
        // Divides by speed, e.g. 1 s at speed 2.0 gives 0.5 s; speed 0 gives infinity, which the
        // cast turns into Long.MAX_VALUE.
        return (long) (durationNs * (1.0 / speed));
    }

    /**
     * Rounds a value so that it is evenly divisible by the specified number of bytes.
     * @param value The value to round.
     * @param bytesPerFrame The number of bytes in each frame.
     * @return The rounded value.
     */
    public static long alignDownTo(long value, long bytesPerFrame) {
        return value - value % bytesPerFrame;
    }

    /**
     * Rounds a value so that it is evenly divisible by the channel count.
     * @param value The value to round.
     * @return The rounded value.
     */
    public static int roundToAlignment(double value) {
        return (int) alignDownTo(Math.round(value), RecordingParams.getChannelCount());
    }

    public static long timeToBytes(int durationMs, float speed) {
        // The result is in nanoseconds: durationMs is converted by TimeUtil.millisToNanos and then
        // divided by speed.
        return (long)(TimeUtil.millisToNanos(durationMs) * (1.0 / speed));
    }

    public static long ratioToTime(int numerator, int denominator) {
        // Floating-point division avoids integer truncation, e.g. 1/4 becomes 0.25 s before
        // conversion to nanoseconds.
        return TimeUtil.secondsToNanos((double) numerator / denominator);
    }

}
