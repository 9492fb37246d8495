/*
 * Writes a canonical 44-byte RIFF/WAVE header for 16-bit PCM, followed by the given bytes cut to
 * whole frames. Every multi-byte header field goes through the little-endian helpers, because
 * DataOutputStream writes integers big-endian. Returns false after logging if the file cannot be
 * written.
 */
package com.fenriro.sdk.ve.media;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class WavWriter {


    /**
     * Writes bytes to file to a valid wav file.
     */
    public static boolean writeWav(
            @NonNull File file,
            @NonNull byte[] audioBytes,
            int channels,
            int sampleRate
    ) {
        // Forwards the arguments, reordered to match writeWavFile.
        return writeWavFile(file, channels, sampleRate, audioBytes);
    }

    /**
     * Writes a valid wav file.
     */
    private static boolean writeWavFile(
            @NonNull File outFile,
            int channels,
            int sampleRate,
            @NonNull byte[] data
    ) {
        int bitsPerSample = 16; // force 16?!
        // The sample width is fixed at 16 bits, so one frame (a sample for each channel) is
        // 2*channels bytes: stereo gives 4. channels must be at least 1: with 0 the division below
        // throws ArithmeticException, which the IOException handler does not catch.
        int bitsPerSampleCount = bitsPerSample * channels;
        short bytesPerSample = (short) (bitsPerSampleCount / 8);
        int dataSize = data.length;
        // The data length rounded down to whole frames; e.g. 1001 bytes of stereo gives 1000. The
        // header sizes are based on this value.
        int alignedSize = dataSize / bytesPerSample * bytesPerSample;
        try (DataOutputStream output = new DataOutputStream(
                    new BufferedOutputStream(
                            new FileOutputStream(outFile)
                    )
            )) {

            // writeBytes writes one byte per char, which is exact for these ASCII tags.
            output.writeBytes("RIFF");                                          // 00 - RIFF
            output.write(intToLeBytes(36 + alignedSize), 0, 4);              // 04 - how big is the rest of this file?
            output.writeBytes("WAVE");                                          // 08 - WAVE
            output.writeBytes("fmt ");                                          // 12 - fmt
            output.write(intToLeBytes(16), 0, 4);                            // 16 - size of the fmt chunk data
            output.write(shortToLeBytes((short) 1), 0, 2);                   // 20 - what is the format? 1 for PCM
            output.write(shortToLeBytes((short) channels), 0, 2);            // 22 - mono or stereo? 1 or 2?
            output.write(intToLeBytes(sampleRate), 0, 4);                    // 24 - samples per second
            // Example: 44100 Hz stereo gives 44100*4 = 176400 bytes per second.
            output.write(intToLeBytes(sampleRate * bytesPerSample), 0, 4);   // 28 - bytes per second
            output.write(shortToLeBytes(bytesPerSample), 0, 2);              // 32 - # of bytes in one sample, for all channels
            output.write(shortToLeBytes((short) bitsPerSample), 0, 2);       // 34 - how many bits in a sample(per channel)?
            output.writeBytes("data");                                          // 36 - data
            output.write(intToLeBytes(alignedSize), 0, 4);                   // 40 - how big is this data chunk
            output.write(data, 0, alignedSize);                                 // 44 - the data. interleaved, 16 bit, little-endian

            output.flush();
            output.close();
            return true;
        } catch (IOException e) {
            Log.e("WavWriter", " ERROR = " + e.getMessage());
            return false;
        }
    }

    /**
     * Converts the value to little endian bytes.
     */
    @NonNull
    private static byte[] intToLeBytes(int value) {
        // Least significant byte first: 0x12345678 becomes 78 56 34 12.
        byte[] uid = new byte[4];
        uid[0] = (byte) (value & 0xFF);
        uid[1] = (byte) ((value >> 8) & 0xFF);
        uid[2] = (byte) ((value >> 16) & 0xFF);
        uid[3] = (byte) ((value >> 24) & 0xFF);
        return uid;
    }

    /**
     * Converts the value to little endian bytes.
     */
    @NonNull
    private static byte[] shortToLeBytes(short value) {
        byte[] uid = new byte[2];
        uid[0] = (byte) (value & 0xFF);
        // The short is promoted to int before the unsigned shift, and the mask keeps only the high
        // byte: 16 becomes 10 00, and (short) -2 becomes FE FF.
        uid[1] = (byte) (value >>> 8 & 0xFF);
        return uid;
    }
}
