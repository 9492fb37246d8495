/*
 * Applies per-clip playback-speed ramps to decoded audio. For each clip index whose ramp strays
 * far enough from normal speed, it sizes an output buffer for the stretched length. It then hands
 * the buffer, the ramp and the clip length to native processBuffers and replaces that clip's entry
 * in the SparseArray. Clips without a real ramp keep their original buffer.
 */
package com.fenriro.sdk.ve.media;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import unnamed.AudioAlignment;
import unnamed.MediaTimeline;
import unnamed.RecordingParams;
import unnamed.TimeUtil;

/**
 * Utility class for processing audio data, related to speed ramping, etc.
 */
public final class AudioProcessor {

    public static void resampleTracks(
            @NonNull MediaTimeline timeline,
            final int size,
            @NonNull SparseArray<float[]> ramps,
            @NonNull SparseArray<ByteBuffer> buffers) {
        for (int index = 0; index < size; index++) {
            final float[] ramp = ramps.get(index);
            boolean hasRamp = false;

            // A clip counts as ramped only if some level differs from 1 by more than 0.25; a ramp
            // held between 0.75 and 1.25 leaves its audio untouched.
            for (float level : ramp) {
                if (Math.abs(level - 1.f) > 0.25) {
                    hasRamp = true;
                    break;
                }
            }

            if (hasRamp) {
                double resultLength = 0;
                for (float speed : ramps.get(index)) {
                    // Each entry adds 1 / (1000 * speed) seconds; for example, 2000 entries at
                    // speed 2 give 1.0 s of output.
                    resultLength += (1. / speed) / 1000.;
                }
                // Output size in frames, then bytes; at 48000 Hz that 1.0 s is 48000 frames.
                int processedFrames = (int) Math.round(resultLength * RecordingParams.getAudioSampleRate());
                int processedBytes =
                        processedFrames * RecordingParams.getBytesPerSample() * RecordingParams.getChannelCount();
                ByteBuffer processedAudio = ByteBuffer.allocateDirect(processedBytes);

                // Prepare playback speed ramps for native call
                ByteBuffer bytes = buffers.get(index);
                // Rewound so that reading starts at the beginning of the clip audio.
                bytes.rewind();
                // Direct buffer in native byte order, so the native call receives the floats as
                // the platform lays them out.
                FloatBuffer speedRamps = ByteBuffer.allocateDirect(ramp.length * Float.BYTES)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
                speedRamps.put(ramp).rewind();

                /* Provide clip length in integer number of audio frames to avoid possible half-frame errors */
                double clipLength = Math.min(
                        TimeUtil.nanosToSeconds(
                                AudioAlignment.ratioToTime(bytes.limit() / RecordingParams.getFrameAlignment(), RecordingParams.getAudioSampleRate())
                        ),
                        timeline.getClipDurationSec(index)
                );
                // clipLength is the shorter of the buffer's length in whole frames and the
                // timeline's clip duration, so a buffer longer than its clip is cut to the clip.
                processBuffers(
                        clipLength, bytes, speedRamps,
                        processedAudio, RecordingParams.getChannelCount(), RecordingParams.getAudioSampleRate()
                );
                // Replaces the entry, so the caller's SparseArray now holds the processed audio
                // for this clip.
                buffers.put(index, processedAudio);
            }
        }
    }

    public static native void processBuffers(
            double clipDuration,
            @NonNull ByteBuffer audioBuffer, @NonNull FloatBuffer timeRamps,
            @NonNull ByteBuffer outputBuffer, int channels, int sampleRate
    );
}
