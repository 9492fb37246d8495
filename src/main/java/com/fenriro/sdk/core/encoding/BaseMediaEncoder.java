/*
 * One MediaCodec encoder of a MediaEncoderConfig: the subclass creates and feeds the codec, and
 * this class moves what it has encoded into the config's muxer track. The signal tells what the
 * encoder last received: frames to drain, or the end of its stream, after which close drains the
 * rest before the codec is released.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import unnamed.AudioClock;

abstract class BaseMediaEncoder {

    enum Signal {
        NONE,
        MULTIPLE_FRAMES,
        END_OF_STREAM
    }

    interface FinishCallback {
        void onFinished(@NonNull BaseMediaEncoder encoder);
    }

    /**
     * How long one dequeue waits for output, and how many empty waits in a row end a drain that
     * waits for the end of the stream.
     */
    private static final long DEQUEUE_TIMEOUT_US = 10000L;
    private static final int MAX_EMPTY_DEQUEUES = 100;

    @NonNull
    protected final MediaEncoderConfig config;
    @Nullable
    protected final AudioClock audioClock;
    protected MediaCodec codec;

    private volatile Signal signal = Signal.NONE;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int trackIndex = -1;
    private boolean outputEnded;

    BaseMediaEncoder(@NonNull MediaEncoderConfig config, @Nullable AudioClock audioClock) {
        this.config = config;
        this.audioClock = audioClock;
    }

    protected abstract boolean isVideo();

    protected abstract boolean isAudio();

    void setSignal(@NonNull Signal signal) {
        this.signal = signal;
    }

    /**
     * Writes every encoded buffer the codec holds to the muxer. With untilEnd it keeps waiting
     * until the codec hands out its end-of-stream buffer; returns whether that buffer came.
     */
    synchronized boolean drain(boolean untilEnd) {
        if (codec == null || outputEnded) {
            return outputEnded;
        }
        int emptyDequeues = 0;
        while (true) {
            final int index = codec.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd || ++emptyDequeues >= MAX_EMPTY_DEQUEUES) {
                    return false;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = config.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                emptyDequeues = 0;
                final ByteBuffer data = codec.getOutputBuffer(index);
                // Codec config data went into the track's format already.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (data != null && bufferInfo.size > 0 && trackIndex >= 0) {
                    ((Buffer) data).position(bufferInfo.offset);
                    ((Buffer) data).limit(bufferInfo.offset + bufferInfo.size);
                    config.writeSample(trackIndex, data, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEnded = true;
                    return true;
                }
            }
        }
    }

    /**
     * Ends the encoder's input and drains it to the end, then tells the callback. Returns whether
     * the end of the stream came out of the codec.
     */
    boolean onFinish(@NonNull FinishCallback callback) {
        boolean ended = false;
        try {
            if (codec != null && signal != Signal.END_OF_STREAM) {
                if (isVideo()) {
                    codec.signalEndOfInputStream();
                }
                setSignal(Signal.END_OF_STREAM);
            }
            ended = drain(true);
        } catch (IllegalStateException e) {
            Log.w("BaseMediaEncoder", "Cannot finish", e);
        }
        callback.onFinished(this);
        return ended;
    }

    /**
     * Drains what is left once the end of the stream was signalled, then stops and releases the
     * codec. Safe to call more than once.
     */
    public void close() {
        if (codec == null) {
            return;
        }
        try {
            if (signal == Signal.END_OF_STREAM) {
                drain(true);
            }
            codec.stop();
        } catch (IllegalStateException e) {
            Log.w("BaseMediaEncoder", "Cannot stop", e);
        }
        codec.release();
        codec = null;
    }
}
