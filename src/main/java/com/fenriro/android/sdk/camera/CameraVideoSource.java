/*
 * VideoSource that exposes one GL texture as a fixed camera layer. The constructor wraps the
 * texture id and the given size into a single VideoFrame with an identity matrix, and getType
 * reports Layer.CAMERA. The playback, seek, audio and lifecycle methods do nothing, so this source
 * has no timeline and no audio.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.AudioEncodeSource;
import com.fenriro.sdk.core.encoding.AudioFrameCallback;
import com.fenriro.sdk.core.gl.GlLog;

import java.util.List;

import unnamed.Layer;
import unnamed.VideoFrame;
import unnamed.VideoSource;

public class CameraVideoSource implements VideoSource {

    private final VideoFrame frameSource;

    public CameraVideoSource(final int textureId, @NonNull final Size s) {
        frameSource = new VideoFrame(textureId, false, true, GlLog.identityMatrix(), s.getWidth(), s.getHeight());
    }

    @Override
    public void addVideos(@NonNull List<Uri> list) {

    }

    @Override
    public VideoFrame getFrame(long time) {
        // The time argument is ignored, and every call returns the same VideoFrame instance built
        // in the constructor.
        return frameSource;
    }

    @Override
    public void seekTo(final long timeUs) {

    }

    @Nullable
    @Override
    public AudioEncodeSource getAudioSource() {
        // No audio is provided, so callers receive null here.
        return null;
    }

    @Override
    public void setFrameCallback(@Nullable AudioFrameCallback audioFrameCallback, long timeUs) {

    }

    @Override
    public void release() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    @NonNull
    @Override
    public Layer getType() {
        return Layer.CAMERA;
    }
}
