/*
 * Plain stand-in for the SDK's recording encoder (the device's video and audio codecs writing one
 * muxed file), which can't be had here: preparing it fails, so a recording ends in an error report
 * and no file is written.
 */
package com.fenriro.sdk.core.encoding;

import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MediaEncoderConfig {
    private final String fileName;

    public MediaEncoderConfig(@NonNull Handler handler, @NonNull RecordingHandler listener, @NonNull String fileName,
                              @NonNull AudioEncodeData audioData, @Nullable Object videoData, @Nullable Object watermark,
                              float frameRate, @Nullable Object audioClock, @NonNull Size size) {
        this.fileName = fileName;
    }

    public void prepare() {
        throw new IllegalStateException("No video encoder for " + fileName);
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    @Nullable
    public AudioFrameCallback getAudioFrameCallback() {
        return null;
    }

    public long getTimestamp() {
        return 0L;
    }

    @Nullable
    public Surface getInputSurface() {
        return null;
    }
}
