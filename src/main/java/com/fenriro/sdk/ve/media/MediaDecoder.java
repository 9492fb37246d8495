/*
 * Decodes the first audio or video track of a content Uri with a synchronous MediaCodec loop.
 * Construction opens the source once to find the track, reads its format into DecodeParams and the
 * rate and channel fields, then releases it. decode() reopens the source, configures a decoder
 * that renders to the optional Surface, optionally seeks, and runs decodeLoop on the calling
 * thread until end of stream. Each output buffer goes to the VideoListener or AudioListener and is
 * released right after. stop() may be called from another thread through a volatile flag, and
 * setSeekPosition must come before decode() to take effect.
 */
package com.fenriro.sdk.ve.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

import unnamed.RecordingParams;
import unnamed.TimeUtil;

/**
 * Utility to read Video to surface or provide raw PCM audio buffers.
 */
public class MediaDecoder {


    private final long durationUs;

    private final VideoListener videoListener;
    private final AudioListener audioListener;
    private final boolean isVideo;
    private final Surface surface;

    private final DecodeParams params;

    /**
     * A single BufferInfo is reused for every dequeueOutputBuffer call and passed to the
     * listeners, so listeners must not keep it after their callback returns.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int frameRate;
    /**
     * These defaults from RecordingParams are kept when the audio format lacks the matching key.
     * They are replaced from the track format, and again whenever the output format changes.
     */
    private int sampleRate = RecordingParams.getAudioSampleRate();
    private int channelCount = RecordingParams.getBytesPerSample();

    private final Context context;
    private final Uri uri;

    /**
     * Volatile so a stop() from another thread is seen by the decode loop. It is never reset, so
     * once set, every later decode() returns at its first check.
     */
    private volatile boolean stopRequested;
    private final int trackIndex;
    /**
     * Null means decode from the start; setSeekPosition sets it.
     */
    private Long seekPosition;



    /**
     * The video listener's onFormatChanged is called here, during construction and before
     * durationUs is assigned. The extractor is released in the finally block whether or not a
     * track is found; TrackNotFoundException is thrown when none matches.
     */
    private MediaDecoder(@NonNull Context context, @NonNull Uri uri, @Nullable Surface surface, @Nullable VideoListener videoListener, @Nullable AudioListener audioListener, @NonNull String type) throws IOException {
        this.context = context;
        this.uri = uri;
        this.surface = surface;
        this.videoListener = videoListener;
        this.audioListener = audioListener;
        // Video mode is chosen by a case-insensitive "video" substring in the type prefix, and it
        // decides which listener receives buffers.
        isVideo = type.toLowerCase(Locale.ENGLISH).contains("video");

        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();

            setDataSource(extractor);

            trackIndex = findTrack(extractor, type);

            if (trackIndex == -1) {
                throw new TrackNotFoundException(type);
            }

            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            this.params = new DecodeParams(format);
            if (videoListener != null) {
                videoListener.onFormatChanged(params);
            }
            durationUs = format.getLong(MediaFormat.KEY_DURATION);

            if (isVideo) {
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    // frameRate stays 0 when the format has no frame-rate key.
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            } else {
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
                if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
            }

        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }


    /**
     * Alternates feeding one input sample and draining one output buffer, each wait bounded by
     * 10000 µs (10 ms). Stops once the output buffer flagged end of stream is handled or
     * stopRequested is seen, blocking the calling thread until then.
     */
    private void decodeLoop(MediaExtractor extractor, int index, MediaCodec decoder) {
        boolean outputDone = false;
        boolean inputDone = false;
        while (!outputDone) {
            if (stopRequested) {
                return;
            }

            if (!inputDone) {
                int inputBufIndex = decoder.dequeueInputBuffer(10000L);
                if (inputBufIndex >= 0) {

                    ByteBuffer inputBuf = decoder.getInputBuffer(inputBufIndex);

                    if (inputBuf != null) {
                        int chunkSize = extractor.readSampleData(inputBuf, 0);
                        // A negative size means no more samples. An empty buffer flagged end of
                        // stream is queued once and input stops, after which the decoder drains
                        // and flags its last output.
                        if (chunkSize < 0) {
                            decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // A sample from another track is only logged, and it is still queued.
                            if (extractor.getSampleTrackIndex() != index) {
                                Log.d("MoviePlayer", "WTF?! got sample from track " + extractor.getSampleTrackIndex() + ", expected " + index);
                            }
                            decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
            }

            int decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, 10000L);
            // Nothing to do yet; the loop retries input and output.
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.d("MoviePlayer", "decoder output buffers changed");
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = decoder.getOutputFormat();
                if (isVideo) {
                    // Video copies the decoder's output format into params and notifies the
                    // listener again; audio refreshes the sample rate and channel count passed
                    // with later buffers.
                    params.updateFromFormat(newFormat);
                    if (videoListener != null) {
                        videoListener.onFormatChanged(params);
                    }
                } else {
                    if (newFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (newFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                }
            } else if (decoderStatus < 0) {
                // Caught and logged in decode(), which then releases the decoder and the
                // extractor.
                throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
            } else { // decoderStatus >= 0
                // The end-of-stream buffer can still carry data, so it goes through the same
                // handling before the loop ends.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                }

                // Empty buffers are neither delivered nor rendered; with a Surface, releasing with
                // true draws the frame to it.
                boolean doRender = bufferInfo.size != 0;


                // Listener exceptions are caught and logged so the output buffer below is always
                // released.
                try {
                    ByteBuffer outputBuf = decoder.getOutputBuffer(decoderStatus);
                    if (doRender && outputBuf != null) {

                        if (isVideo) {
                            // Frames shorter than params.getFrameSize() bytes are not delivered.
                            if (videoListener != null && outputBuf.remaining() >= params.getFrameSize()) {
                                videoListener.onFrameDecoded(params, outputBuf, bufferInfo);
                            }
                        } else {
                            if (audioListener != null) {
                                audioListener.onAudioBuffer(channelCount, sampleRate, outputBuf, bufferInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("MoviePlayer", " MOVIE.PLAYER onBufferDecoded VIDEO = " + isVideo + " ERROR = " + e.getMessage());
                }
                // The buffer goes back to the codec once the listener returns, so listeners must
                // copy any data they keep.
                decoder.releaseOutputBuffer(decoderStatus, doRender);
            }
        }
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, or -1.
     */
    private int findTrack(MediaExtractor extractor, String type) {
        int trackCount = extractor.getTrackCount();

        for (int index = 0; index < trackCount; ++index) {
            if (extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME).startsWith(type)) {
                return index;
            }
        }

        return -1;
    }

    @NonNull
    public static MediaDecoder createAudioDecoder(@NonNull Context context, @NonNull Uri uri, @NonNull AudioListener audioListener) throws IOException {
        return new MediaDecoder(context, uri, null, null, audioListener, "audio/");
    }

    @NonNull
    public static MediaDecoder createVideoDecoder(@NonNull Context context, @NonNull Uri uri, @Nullable Surface surface, @Nullable VideoListener videoListener) throws IOException {
        return new MediaDecoder(context, uri, surface, videoListener, null, "video/");
    }

    private void setDataSource(MediaExtractor extractor) throws IOException {
        // Compared by reference, so only the Uri.EMPTY instance is rejected before setDataSource.
        if (uri == Uri.EMPTY) {
            // An empty uri has nothing to read
            throw new FileNotFoundException("Unable to read " + uri);
        }

        extractor.setDataSource(context, uri, null);
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getDurationMs() {
        return TimeUtil.millisToWholeSeconds(durationUs);
    }

    public double getDurationSec() {
        return TimeUtil.nanosToMillisDouble(durationUs);
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @NonNull
    public Size getVideoSize() {
        // Read from params, which format changes during decode() can update.
        return new Size(params.getFrameWidth(), params.getFrameHeight());
    }

    /**
     * Opens a fresh extractor and decoder on every call and always stops and releases both. Errors
     * while opening or configuring propagate; errors inside the decode loop are logged and not
     * rethrown.
     */
    public void decode() throws IOException {
        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        try {
            extractor = new MediaExtractor();

            setDataSource(extractor);

            extractor.selectTrack(trackIndex);

            MediaFormat format = extractor.getTrackFormat(trackIndex);

            String mimeType = format.getString(MediaFormat.KEY_MIME);

            decoder = MediaCodec.createDecoderByType(mimeType);

            // Set on every format, audio included, before configure so the decoder receives it.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

            decoder.configure(format, surface, null, 0);
            decoder.start();
            try {
                if (seekPosition != null) {
                    // Seeks to the sync sample at or before the stored position so decoding starts
                    // on a key frame.
                    extractor.seekTo(seekPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }

                decodeLoop(extractor, trackIndex, decoder);
            } catch (Exception e) {
                Log.w("MoviePlayer", "Error while extracting", e);
            }

        } finally {
            // The decoder is stopped and released before the extractor; failures here are only
            // logged, so the extractor release still runs.
            if (decoder != null) {
                try {
                    decoder.stop();
                    decoder.release();
                } catch (Exception e) {
                    Log.w("MoviePlayer", "Error while releasing decoder", e);
                }
            }

            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only sets the flag; decode() returns at its next loop check, after at most one input wait
     * and one output wait of 10 ms each.
     */
    public void stop() {
        stopRequested = true;
    }

    public void setSeekPosition(long seekPositionNanos) {
        // Stores the argument divided by 1000, and only the next decode() reads it.
        this.seekPosition = seekPositionNanos / 1000L;
    }


    /**
     * audioBuffer is the codec's own output buffer and goes back to the codec when the callback
     * returns.
     */
    public interface AudioListener {
        void onAudioBuffer(int channelCount, int sampleRate, @NonNull ByteBuffer audioBuffer, @NonNull MediaCodec.BufferInfo info);
    }

    /**
     * onFormatChanged fires from the constructor and again from decode() when the decoder's output
     * format changes.
     */
    public interface VideoListener {
        void onFormatChanged(@NonNull DecodeParams params);

        void onFrameDecoded(@NonNull DecodeParams params, @NonNull ByteBuffer videoBuffer, @NonNull MediaCodec.BufferInfo info);
    }

    /**
     * An IOException subclass, so callers of the factory methods receive it through their
     * IOException handling.
     */
    class TrackNotFoundException extends IOException {
        TrackNotFoundException(@NonNull String type) {
            super("No track found for mimeType: " + type);
        }
    }
}
