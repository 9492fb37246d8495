/*
 * Wraps a MediaCodec video encoder that takes its frames through an input Surface. The constructor
 * fixes the output MediaFormat, and prepare() picks and configures a codec, creates the surface
 * and starts the codec. close() releases the surface before the base class closes. Callers must
 * call prepare() before getInputSurface(), which returns null until then. On finish it also stops
 * the shared AudioClock, if one was given.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import unnamed.AudioClock;
import unnamed.RecordingParams;

class VideoEncoder extends BaseMediaEncoder {
    private Surface inputSurface;
    /**
     * Fixed at construction, and reused when a recoverable start failure forces the codec to be
     * reconfigured.
     */
    private final MediaFormat mediaFormat;

    VideoEncoder(@NonNull MediaEncoderConfig mediaEncoderConfig, @Nullable AudioClock audioClock,
                 @Nullable MediaFormat baseMediaFormat, @NonNull Size videoSize, float fps) {
        super(mediaEncoderConfig, audioClock);
        // A caller-supplied format wins, so videoSize and fps are ignored whenever baseMediaFormat
        // is non-null.
        if (baseMediaFormat != null) {
            mediaFormat = baseMediaFormat;
        } else {
            mediaFormat = RecordingParams.createBaselineFormat(videoSize, fps);
        }
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected boolean isAudio() {
        return false;
    }

    Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Asks MediaCodecList first for an encoder matching the exact format. If the lookup yields no
     * name, creation throws and is caught, and the method falls back to the default encoder for
     * the MIME type. It returns a codec already configured for encoding with no surface or crypto,
     * or null if both attempts fail.
     */
    @Nullable
    private MediaCodec createCodec(@NonNull MediaFormat format) {
        MediaCodec mediaCodec = null;
        try {
            final MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            final String codecName = codecList.findEncoderForFormat(format);
            mediaCodec = MediaCodec.createByCodecName(codecName);
        } catch (MediaCodec.CodecException | IOException | NullPointerException e) {
            Log.d("MediaEncoderVideo", "Error while configure", e);
        }

        // Fall back to the default encoder for the format's MIME type
        if (mediaCodec == null) {
            try {
                final String mime = format.getString(MediaFormat.KEY_MIME);
                mediaCodec = MediaCodec.createEncoderByType(mime);
            } catch (IOException e) {
                Log.w("MediaEncoderVideo", "Error while configure", e);
            }
        }

        // Only creation failures become a null result; an exception from configure reaches the
        // caller.
        if (mediaCodec != null) {
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        return mediaCodec;
    }

    @Override
    public void close() {
        // Still null if prepare() was never called or failed before creating the surface.
        if (inputSurface != null) {
            inputSurface.release();
        }
        super.close();
    }

    private String buildErrorMessage(@NonNull MediaCodec.CodecException ex) {
        String message = "MediaCodec exception:\nDiagnostic info: " + ex.getDiagnosticInfo();
        // getErrorCode exists only from API 23 (M), so older devices log the diagnostic info
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            message = message + "\nError code: " + ex.getErrorCode();
        }
        return message;
    }

    public void prepare() {
        MediaCodec mediaCodec = createCodec(mediaFormat);
        if (mediaCodec == null) {
            throw new RuntimeException("Failed to create encoder");
        }
        codec = mediaCodec;
        // MediaCodec requires the input surface to be created after configure and before start;
        // createCodec has already configured the codec, so this order holds.
        inputSurface = codec.createInputSurface();

        try {
            codec.start();
        } catch (MediaCodec.CodecException ex) {
            // A recoverable failure is retried once after reconfiguring the codec
            if (ex.isRecoverable()) {
                codec.stop();
                codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
            } else {
                Log.e("MediaEncoderVideo", buildErrorMessage(ex));
                throw ex;
            }
        }
    }

    @Override
    boolean onFinish(@NonNull BaseMediaEncoder.FinishCallback callback) {
        // The base result is returned unchanged, and the clock is stopped only after the base
        // finish has run.
        final boolean onFinishResult = super.onFinish(callback);
        if (audioClock != null) {
            audioClock.stop();
        }

        return onFinishResult;
    }
}
