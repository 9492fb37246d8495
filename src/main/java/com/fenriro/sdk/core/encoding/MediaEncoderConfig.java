/*
 * One encode into an MP4 file: a VideoEncoder fed through its input Surface, a MediaEncoderAudio
 * fed with PCM frames when the audio data has sources, and the MediaMuxer both write into. The
 * muxer starts once every encoder has given its track format; samples that come before are
 * dropped. A recording passes a handler and a RecordingHandler for its events; a slideshow passes
 * neither and drives the encode itself: prepare, start, one drain per rendered frame, finish,
 * release. Time spent paused is cut out of the written timestamps.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import unnamed.AudioClock;

public final class MediaEncoderConfig {
    private static final String TAG = "MediaEncoderConfig";

    @Nullable
    private final RecordingHandler listener;
    @NonNull
    private final String fileName;
    @NonNull
    private final AudioEncodeData audioData;
    @Nullable
    private final AudioClock audioClock;
    private final long startTimeNs;
    private final float frameRate;
    @Nullable
    private final MediaFormat videoFormat;
    @NonNull
    private final Size size;

    private MediaMuxer muxer;
    private VideoEncoder videoEncoder;
    @Nullable
    private MediaEncoderAudio audioEncoder;
    private int expectedTracks;
    private int addedTracks;
    private boolean muxerStarted;
    private boolean paused;
    private long pauseStartNs;
    private long pausedNs;
    private long lastTimestampNs;

    public MediaEncoderConfig(@Nullable Handler handler, @Nullable RecordingHandler listener, @NonNull String fileName,
                              @NonNull AudioEncodeData audioData, @Nullable AudioClock audioClock,
                              @Nullable Long startTimeNs, float frameRate, @Nullable MediaFormat videoFormat,
                              @NonNull Size size) {
        this.listener = listener;
        this.fileName = fileName;
        this.audioData = audioData;
        this.audioClock = audioClock;
        this.startTimeNs = startTimeNs != null ? startTimeNs : 0L;
        this.frameRate = frameRate;
        this.videoFormat = videoFormat;
        this.size = size;
        this.lastTimestampNs = this.startTimeNs;
    }

    /**
     * Opens the muxer on the file and starts the encoders; the video input surface is ready after.
     */
    public void prepare() throws IOException {
        muxer = new MediaMuxer(fileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        videoEncoder = new VideoEncoder(this, audioClock, videoFormat, size, frameRate);
        videoEncoder.prepare();
        expectedTracks = 1;
        if (!audioData.hasNoSources()) {
            audioEncoder = new MediaEncoderAudio(this, audioClock);
            audioEncoder.startEncoder();
            expectedTracks++;
        }
        if (listener != null) {
            listener.sendPathReady(fileName);
        }
    }

    /**
     * The encoders run from prepare on; frames count from the first one drawn.
     */
    public void start() {
    }

    public synchronized void pause() {
        if (!paused) {
            paused = true;
            pauseStartNs = System.nanoTime();
        }
    }

    public synchronized void resume() {
        if (paused) {
            paused = false;
            pausedNs += System.nanoTime() - pauseStartNs;
        }
    }

    /**
     * Where the recorder's audio frames go: straight into the audio encoder. Null without audio.
     */
    @Nullable
    public AudioFrameCallback getAudioFrameCallback() {
        final MediaEncoderAudio encoder = audioEncoder;
        if (encoder == null) {
            return null;
        }
        return (bytesPerFrame, buffer, timestamp) -> {
            encoder.queueFrame(buffer, timestamp);
            encoder.drain(false);
        };
    }

    /**
     * The time of the last sample written to the file, in nanoseconds.
     */
    public synchronized long getTimestamp() {
        return lastTimestampNs;
    }

    /**
     * The video encoder's input surface, once prepare has run.
     */
    public Surface getInputSurface() {
        return videoEncoder != null ? videoEncoder.getInputSurface() : null;
    }

    /**
     * Moves what the video encoder has encoded so far into the file; called once a frame.
     */
    public void drainVideo() {
        videoEncoder.drain(false);
    }

    /**
     * Ends both streams, writes what is left and closes the file; a recording then reports the
     * finished file.
     */
    public void finish() {
        if (audioEncoder != null) {
            audioEncoder.signalEndOfStream();
        }
        videoEncoder.onFinish(encoder -> Log.d(TAG, "Video finished: " + fileName));
        synchronized (this) {
            if (muxerStarted) {
                muxer.stop();
                muxerStarted = false;
            }
        }
        if (listener != null) {
            listener.sendFinished(new RecordedVideoInfo(
                    TimeUnit.NANOSECONDS.toMillis(lastTimestampNs - startTimeNs), fileName));
        }
    }

    public void release() {
        if (videoEncoder != null) {
            videoEncoder.close();
        }
        if (audioEncoder != null) {
            audioEncoder.close();
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }

    synchronized int addTrack(@NonNull MediaFormat format) {
        final int track = muxer.addTrack(format);
        if (++addedTracks == expectedTracks) {
            muxer.start();
            muxerStarted = true;
        }
        return track;
    }

    synchronized void writeSample(int track, @NonNull ByteBuffer data, @NonNull MediaCodec.BufferInfo info) {
        if (!muxerStarted || paused) {
            return;
        }
        info.presentationTimeUs = Math.max(0L,
                info.presentationTimeUs - TimeUnit.NANOSECONDS.toMicros(pausedNs));
        muxer.writeSampleData(track, data, info);
        lastTimestampNs = Math.max(lastTimestampNs, TimeUnit.MICROSECONDS.toNanos(info.presentationTimeUs));
    }
}
