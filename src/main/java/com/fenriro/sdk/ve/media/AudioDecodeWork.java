/*
 * Decodes an audio file from a content Uri into one direct ByteBuffer, either at full quality
 * normalized to the recording sample rate and channel count, or reduced to a coarse mono level
 * track. The static entry points first try the native decoder on a /proc/self/fd path of the
 * opened descriptor, unless the MIME type maps to wav or flac. When they skip or fail it, they
 * create a fresh instance per call that drives MediaDecoder. In that path decodeSegment sets the
 * range and the sink, then runs the decoder. The listener allocates the output on the first buffer
 * and stops the decoder once the output is full.
 */
package com.fenriro.sdk.ve.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.AudioNormalizationMode;
import unnamed.AudioAlignment;
import unnamed.RecordingParams;
import unnamed.TimeUtil;

/**
 * Container class for the audio decoding task.
 * This class is not thread-safe!
 */
public class AudioDecodeWork {
    static {
        // Loads the library behind the native methods below; it runs once at class initialization,
        // before any of them can be called.
        System.loadLibrary("native-ve-sdk");
    }

    /**
     * MIME types whose extension is in this set skip the native decoder and go straight to the
     * MediaDecoder path.
     */
    private static final Set<String> SUPPORTED_EXTENSIONS = new HashSet<>(Arrays.asList("wav", "flac"));

    /**
     * Upper bound on the decoded span: decodeSegment replaces a negative end, or one past ten
     * minutes, with this value.
     */
    private static final long MAX_DURATION_NANOS = TimeUnit.MINUTES.toNanos(10);
    /**
     * Target format for normalization, read once at class initialization; decoded audio with
     * another rate or channel count is resampled to it.
     */
    private static final int TARGET_SAMPLE_RATE = RecordingParams.getAudioSampleRate();
    private static final int TARGET_CHANNELS = RecordingParams.getChannelCount();

    private final Context context;
    private final Uri sourceUri;
    private final AudioNormalizationMode decodeMode;
        /**
         * Receives each decoded buffer during decoder.decode(). The first call fixes
         * firstPresentationTime and allocates the output through the current sink, so sink must be
         * set before decoding starts.
         */
        private final MediaDecoder.AudioListener outputListener = new MediaDecoder.AudioListener() {
            // Write position in the shared decodedBuffer, carried between calls; it is compared
            // with the buffer's capacity and replaced by whatever sink.write returns.
            private int written;

            @Override
        public void onAudioBuffer(int channels, int sampleRate, @NonNull ByteBuffer decodedBuffer, @NonNull MediaCodec.BufferInfo info) {
            long playTimeNs = TimeUtil.microsToNanos(info.presentationTimeUs);
            if (firstPresentationTime == null) {
                // With no requested start the output is anchored at zero; otherwise it is anchored
                // at the first buffer's own time, which a seek may place before or after
                // requestedStart.
                firstPresentationTime = requestedStart <= 0 ? 0 : playTimeNs;
                // The buffer spans from the anchor to endTime, so a seek that lands early enlarges
                // it by the extra lead-in.
                AudioDecodeWork.this.decodedBuffer = sink.allocate(endTime - firstPresentationTime, channels, sampleRate);
                // Writing begins at the start of the output; any lead-in before requestedStart is
                // sliced off after decoding.
                written = 0;
            }
            // Once the output is full, the remaining input is dropped and the decoder is stopped,
            // which ends decoding at endTime rather than at the end of the file.
            if (written < AudioDecodeWork.this.decodedBuffer.capacity()) {
                written = sink.write(AudioDecodeWork.this.decodedBuffer, written, decodedBuffer, info.offset, info.size);
            } else {
                if (decoder != null) {
                    decoder.stop();
                }
            }
        }
    };
    /**
     * MediaDecoder instance.
     */
    private MediaDecoder decoder;
    /**
     * Sink where decoded audio data written
     */
    private AudioSink sink;
    /* Decoded audio */
    private ByteBuffer decodedBuffer;
    /**
     * Kept when decoding fails before the real rate is read; in the reduced path it still yields a
     * reported rate of 48000 / 100 = 480.
     */
    private int sampleRate = 48_000;
    private int channels;
    /**
     * requestedStart and endTime are in nanoseconds and set by decodeSegment; their difference is
     * the duration reported to callers.
     */
    private long requestedStart;
    private long endTime;
    /**
     * Presentation time of the first decoded buffer, or null until one arrives; the listener uses
     * null to detect its first call.
     */
    private Long firstPresentationTime;

    public AudioDecodeWork(@NonNull Context context, @NonNull AudioNormalizationMode decodeMode, @NonNull Uri sourceUri) {
        this.decodeMode = decodeMode;
        this.context = context;
        this.sourceUri = sourceUri;
    }

    /**
     * Callers accept the result of both native decoders only as an AudioDecodeWorkResult, log it
     * if it is a String, and treat anything else as failure.
     */
    private static native Object decodeFile(@NonNull String path, long start, long end);

    private static native Object decodeFileReduced(@NonNull String path, int reduction, long end);

    @NonNull
    public static AudioData decodeNormalized(@NonNull Context context, @NonNull Uri sourceUri) {
        // An end of -1 means the whole file, which decodeSegment caps at the media duration and at
        // ten minutes.
        return decodeRange(context, sourceUri, 0, -1);
    }

    @NonNull
    public static AudioData decodeRange(@NonNull Context context, @NonNull Uri sourceUri, long start, long end) {
        String mimeType = extractMimeType(context, sourceUri);
        String extensionFromMimeType = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.ENGLISH));
        if (SUPPORTED_EXTENSIONS.contains(extensionFromMimeType)) {
            AudioDecodeWork audioDecodeWork = new AudioDecodeWork(context, AudioNormalizationMode.NORMALIZE, sourceUri);
            ByteBuffer sample = audioDecodeWork.decodeSegment(start, end);
            return new AudioData(sample, TARGET_CHANNELS, TARGET_SAMPLE_RATE, audioDecodeWork.getDecodedDurationNs());
        } else {
            try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(sourceUri, "r")) {
                // The native side reads the open descriptor through this path, so pfd stays open
                // until the call returns; try-with-resources closes it afterwards.
                Object decodedObject = decodeFile("/proc/self/fd/" + pfd.getFd(), start, end);
                if (decodedObject instanceof AudioDecodeWorkResult) {
                    AudioDecodeWorkResult result = (AudioDecodeWorkResult) decodedObject;
                    return toAudioData(result, true);
                }

                if (decodedObject instanceof String) {
                    String msg = (String) decodedObject;
                    // A String result is logged, and control falls through to the MediaDecoder
                    // fallback below.
                    Log.e("SdkAudioDecoding", msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when the native call throws or returns neither accepted type.
            AudioDecodeWork audioDecodeWork = new AudioDecodeWork(context, AudioNormalizationMode.NORMALIZE, sourceUri);
            ByteBuffer sample = audioDecodeWork.decodeSegment(start, end);
            return new AudioData(sample, TARGET_CHANNELS, TARGET_SAMPLE_RATE, audioDecodeWork.getDecodedDurationNs());
        }
    }

    @NonNull
    private ByteBuffer decodeSegment(long start, long end) {
        requestedStart = start;
        // Example: end = -1 or 15 minutes becomes ten minutes; end = 3 s stays 3 s.
        this.endTime = end < 0 || end > MAX_DURATION_NANOS ? MAX_DURATION_NANOS : end;
        try {
            this.decoder = MediaDecoder.createAudioDecoder(context, sourceUri, outputListener);
            decoder.setSeekPosition(requestedStart);
            // REDUCE writes a mono level track at one hundredth of the rate; NORMALIZE copies
            // samples as they are and resamples afterwards.
            sink = decodeMode == AudioNormalizationMode.REDUCE ? new ReducingAudioSink(100) : new PassthroughAudioSink();

            // Caps endTime at the media length through seconds; for example, a 4.5 s file with end
            // = -1 gives min(4.5, 600) = 4.5 s.
            this.endTime = TimeUtil.secondsToNanos(Math.min(decoder.getDurationSec(), TimeUtil.nanosToSeconds(endTime)));
            // The results are read right after this call, so the code relies on decode() having
            // delivered every buffer to the listener by the time it returns.
            decoder.decode();
            sampleRate = decoder.getSampleRate();
            channels = decoder.getChannelCount();

            // Check for precise seeking
            if (requestedStart > 0 && firstPresentationTime != null && requestedStart != firstPresentationTime) {
                // Did not hit start of data. Deduct bytes corresponding to lost time
                int offset = AudioAlignment.frameCount(requestedStart - firstPresentationTime, channels, sampleRate);
                // Only a first buffer that started before requestedStart gives a positive offset.
                // The buffer is then sliced so that its content begins at that offset, and the new
                // view is rewound.
                if (offset > 0) {
                    decodedBuffer.position(offset);
                    decodedBuffer = decodedBuffer.slice();
                    decodedBuffer.rewind();
                }
            }

            // Resampling happens only in NORMALIZE mode, and only when the rate or the channel
            // count differs from the target; reduced output keeps its own layout.
            if (decodedBuffer != null && decodeMode == AudioNormalizationMode.NORMALIZE) {
                if (sampleRate != TARGET_SAMPLE_RATE || channels != TARGET_CHANNELS) {
                    // Example: a 2 s span at 44100 Hz is 88200 frames; with a 48000 Hz target that
                    // becomes 48000 / 44100 * 88200 = 96000 frames.
                    int frameCount = (int) (TimeUtil.nanosToSeconds(endTime - requestedStart) * sampleRate);
                    int targetFrameCount = (int) ((double) TARGET_SAMPLE_RATE / sampleRate * frameCount);
                    // Bytes for slightly more than targetFrameCount frames at the target channel
                    // count and sample width.
                    int dstSize = (int) ((targetFrameCount + 1.025F) * RecordingParams.getBytesPerSample() * TARGET_CHANNELS);
                    ByteBuffer newBuffer = ByteBuffer.allocateDirect(dstSize);
                    resample(targetFrameCount, decodedBuffer, newBuffer, sampleRate, TARGET_SAMPLE_RATE, channels, TARGET_CHANNELS);
                    newBuffer.rewind();
                    decodedBuffer = newBuffer;
                }
            }
        } catch (MediaDecoder.TrackNotFoundException e) {
            // Only logged; whatever decodedBuffer holds is returned, or the fallback buffer if
            // nothing was decoded.
            Log.e("SdkAudioDecoding", "No audio tracks found");
        } catch (IOException e) {
            // Partly decoded data is discarded, so the caller receives the fallback buffer.
            decodedBuffer = null;
            Log.e("SdkAudioDecoding", "Error while decoding", e);
        }

        // Instead of null, the caller gets a buffer that AudioAlignment.allocateBufferForDuration
        // allocates for the span endTime - requestedStart.
        return decodedBuffer != null ? decodedBuffer : AudioAlignment.allocateBufferForDuration(this.endTime - this.requestedStart);
    }

    @NonNull
    public static AudioData decodeReduced(@NonNull Context context, @NonNull Uri sourceUri) {
        return decodeReducedRange(context, sourceUri, -1);
    }


    @NonNull
    public static AudioData decodeReducedRange(@NonNull Context context, @NonNull Uri sourceUri, long end) {
        String mimeType = extractMimeType(context, sourceUri);
        String extensionFromMimeType = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.ENGLISH));
        if (SUPPORTED_EXTENSIONS.contains(extensionFromMimeType)) {
            AudioDecodeWork audioDecodeWork = new AudioDecodeWork(context, AudioNormalizationMode.REDUCE, sourceUri);
            ByteBuffer sample = audioDecodeWork.decodeSegment(0, end);
            // Reduced output is always reported as mono at one hundredth of the decoder rate; for
            // example, 44100 Hz gives 441.
            return new AudioData(sample, 1, audioDecodeWork.sampleRate / 100, audioDecodeWork.getDecodedDurationNs());
        } else {
            try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(sourceUri, "r")) {
                // The native reducer gets the same factor of 100 as ReducingAudioSink, and its
                // result is passed on without normalization.
                Object decodedObject = decodeFileReduced("/proc/self/fd/" + pfd.getFd(), 100, end);
                if (decodedObject instanceof AudioDecodeWorkResult) {
                    AudioDecodeWorkResult result = (AudioDecodeWorkResult) decodedObject;
                    return toAudioData(result, false);
                }

                if (decodedObject instanceof String) {
                    String msg = (String) decodedObject;
                    Log.e("SdkAudioDecoding", msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AudioDecodeWork audioDecodeWork = new AudioDecodeWork(context, AudioNormalizationMode.REDUCE, sourceUri);
            ByteBuffer sample = audioDecodeWork.decodeSegment(0, end);
            return new AudioData(sample, 1, audioDecodeWork.sampleRate / 100, audioDecodeWork.getDecodedDurationNs());
        }
    }

    /**
     * Duration comes from the per-channel sample count and the source rate, so it does not change
     * when the samples are resampled.
     */
    private static AudioData toAudioData(@NonNull AudioDecodeWorkResult result, boolean normalize) {
        ByteBuffer buffer = result.getAudioBuffer();
        int channels = result.getChannels();
        int sampleRate = result.getSampleRate();
        int samplesSingleChannel = result.getSamplesSingleChannel();
        long duration = AudioAlignment.ratioToTime(samplesSingleChannel, sampleRate);
        if (normalize) {
            if (channels != TARGET_CHANNELS || sampleRate != TARGET_SAMPLE_RATE) {
                // Example: 22050 samples at 22050 Hz with a 48000 Hz target give 48000 / 22050 *
                // 22050 = 48000 frames.
                int frameCount = (int) ((double) TARGET_SAMPLE_RATE / sampleRate * samplesSingleChannel);
                ByteBuffer newBuffer = ByteBuffer.allocateDirect((int) ((1.025F + (float) frameCount) * (float) RecordingParams.getBytesPerSample() * TARGET_CHANNELS));
                resample(frameCount, buffer, newBuffer,
                        sampleRate, TARGET_SAMPLE_RATE,
                        channels, TARGET_CHANNELS);
                newBuffer.rewind();
                return new AudioData(newBuffer, TARGET_CHANNELS, TARGET_SAMPLE_RATE, duration);
            }
        }

        return new AudioData(buffer, channels, sampleRate, duration);
    }

    private long getDecodedDurationNs() {
        // The clamped requested span, not a length measured from the decoded data.
        return endTime - requestedStart;
    }

    @Nullable
    private static String extractMimeType(Context context, Uri sourceUri) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(context, sourceUri);
        String mime = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        try {
            // release() declares IOException from API 33 on; the SDK was written before it did.
            metadataRetriever.release();
        } catch (java.io.IOException ignored) {
        }
        return mime;
    }

    public static native void resample(
            int bytes, @NonNull ByteBuffer src, @NonNull ByteBuffer dst,
            int srcFreq, int dstFreq, int srcChannels, int dstChannels
    );

    /**
     * The listener stores the int returned by either writer as its next write position;
     * PassthroughAudioSink passes null as reduceCoef.
     */
    private static native int writeAudio(
            @Nullable ByteBuffer reduceCoef, @NonNull ByteBuffer dst, int dstOffset,
            @NonNull ByteBuffer buffer, int offset, int size
    );

    private static native int writeAudioReduced(
            @Nullable ByteBuffer reduceCoef, @NonNull ByteBuffer dst, int dstOffset,
            @NonNull ByteBuffer buffer, int offset, int size
    );

    /**
     * Decides how the output is sized and how each decoded buffer is written; the listener calls
     * allocate once, on the first buffer, before any write.
     */
    private interface AudioSink {
        int write(
                @NonNull ByteBuffer dst,
                int dstOffset,
                @NonNull ByteBuffer buffer,
                int offset,
                int size
        );

        @NonNull
        ByteBuffer allocate(long duration, int channels, int sampleRate);
    }

    private static class PassthroughAudioSink implements AudioSink {

        @Override
        public int write(@NonNull ByteBuffer dst, int dstOffset,
                         @NonNull ByteBuffer buffer, int offset, int size) {
            return writeAudio(null, dst, dstOffset, buffer, offset, size);
        }

        @NonNull
        @Override
        public ByteBuffer allocate(long duration, int channels, int sampleRate) {
            return AudioAlignment.allocateBuffer(duration, channels, sampleRate);
        }
    }

    /**
     * Produces one channel at sampleRate / reduction and hands its coefficient to native code
     * through scratchBuffer.
     */
    private static class ReducingAudioSink implements AudioSink {

        private final int reduction;
        private final ByteBuffer scratchBuffer;

        ReducingAudioSink(int reduction) {
            this.reduction = reduction;
            // Room for four ints in native byte order, in the form the native writer receives
            // them; only the first int is set here.
            scratchBuffer = ByteBuffer.allocateDirect(Integer.BYTES * 4);
            scratchBuffer.order(ByteOrder.nativeOrder())
                    .asIntBuffer()
                    .put(reduction)
                    .rewind();
        }

        @Override
        public int write(@NonNull ByteBuffer dst, int dstOffset,
                         @NonNull ByteBuffer buffer, int offset, int size) {
            return writeAudioReduced(scratchBuffer, dst, dstOffset, buffer, offset, size);
        }

        @NonNull
        @Override
        public ByteBuffer allocate(long duration, int channels, int sampleRate) {
            // Overwrites the first int with channels * reduction, so stereo with a factor of 100
            // gives 200. The listener calls allocate before its first write, so the value is in
            // place in time.
            scratchBuffer.rewind();
            scratchBuffer.order(ByteOrder.nativeOrder())
                    .asIntBuffer()
                    .put(channels * reduction)
                    .rewind();
            // One channel at sampleRate / reduction; for example, 48000 / 100 = 480 Hz.
            return AudioAlignment.allocateBuffer(duration, 1, (int) ((float) sampleRate / reduction));
        }
    }

    /**
     * Result type accepted from the native decoders; samplesSingleChannel is the per-channel
     * sample count that toAudioData turns into a duration.
     */
    public static final class AudioDecodeWorkResult {
        private final ByteBuffer audioBuffer;
        private final int channels;
        private final int sampleRate;
        private final int samplesSingleChannel;

        public AudioDecodeWorkResult(ByteBuffer audioBuffer, int channels, int sampleRate,
                                     int samplesSingleChannel) {
            this.audioBuffer = audioBuffer;
            this.channels = channels;
            this.sampleRate = sampleRate;
            this.samplesSingleChannel = samplesSingleChannel;
        }

        public ByteBuffer getAudioBuffer() {
            return audioBuffer;
        }

        public int getChannels() {
            return channels;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getSamplesSingleChannel() {
            return samplesSingleChannel;
        }

        @Override
        public String toString() {
            return "AudioDecodeWorkResult{" +
                    "audioBuffer=" + audioBuffer +
                    ", channels=" + channels +
                    ", sampleRate=" + sampleRate +
                    ", samplesSingleChannel=" + samplesSingleChannel +
                    '}';
        }
    }
}
