/*
 * Wraps a buffer of 16-bit audio samples with its channel count, sample rate and duration, and
 * copies the samples into a short array through native code on request. The buffer is rewound and
 * set to native byte order at construction, which also changes the caller's buffer.
 */
package com.fenriro.sdk.ve.media;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioData {
    private final ByteBuffer byteBuffer;
    private final ShortBuffer shortBuffer;
    private final int channels;
    private final int sampleRate;
    private final long durationNs;

    public AudioData(@NonNull ByteBuffer byteBuffer, int channels, int sampleRate, long durationNs) {
        ((Buffer) byteBuffer).rewind();

        this.byteBuffer = byteBuffer;
        // order changes this buffer's own byte order, so getByteBuffer returns it in native order;
        // the short view covers the bytes from position zero to the limit, so 4096 bytes give 2048
        // shorts.
        this.shortBuffer = byteBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.durationNs = durationNs;
    }

    private static native void copyData(
            @NonNull ByteBuffer inBuffer,
            short[] outShortArray,
            int inBufferCapacity
    );

    public @NonNull ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public short[] getSamples() {
        short[] shortArray = new short[shortBuffer.capacity()];
        // Makes a new array on each call; its length comes from the short view, while the native
        // copy is told the byte capacity.
        copyData(byteBuffer, shortArray, byteBuffer.capacity());
        return shortArray;
    }

    @Override
    public String toString() {
        // durationNs appears only here, since no getter exposes it.
        return "AudioData{" +
                "byteBuffer=" + byteBuffer +
                ", shortBuffer=" + shortBuffer +
                ", channels=" + channels +
                ", sampleRate=" + sampleRate +
                ", durationNs=" + durationNs +
                '}';
    }
}
