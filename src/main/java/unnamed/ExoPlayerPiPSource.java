/*
 * Plays a queue of video URIs with ExoPlayer into a GL external texture used as an extra layer,
 * and forwards the decoded PCM audio to an encoder callback. addVideos keeps URIs until reset has
 * built the GlDrawBundle and player, after which reset or setFrameCallback load them;
 * setFrameCallback also seeds the audio timestamp and starts playback. Audio reaches queueBuffer
 * through the sink built in reset, whose flush decides whether the format can be encoded. getFrame
 * returns the newest texture frame, and release frees both objects so a later reset rebuilds them.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Objects;

import com.fenriro.sdk.core.encoding.AudioEncodeSource;
import com.fenriro.sdk.core.encoding.AudioFrameCallback;
import com.fenriro.sdk.core.gl.GlLog;
import com.fenriro.sdk.core.gl.GlSurface;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * PiPSource implementation using the ExoPlayer library
 */
public class ExoPlayerPiPSource implements VideoSource {
    /**
     * Audio source descriptor returned while audio encoding is enabled
     */
    private final AudioEncodeSource encodingConfig = new AudioEncodeSource.Default();

    private @NonNull
    final Context context;

    /**
     * Receiver of the decoded audio buffers
     */
    private @Nullable
    AudioFrameCallback encoder;

    /**
     * Whether the played audio format can be passed to the encoder
     */
    private boolean enabled = true;

    /**
     * Built once by reset and set to null by release; the other methods skip their player work
     * while it is null.
     */
    private SimpleExoPlayer player;
    /**
     * Holds the texture the player renders into; reset creates it before the player so the player
     * can be attached to it.
     */
    private GlDrawBundle glBundle;

    /**
     * Timestamp of the next audio buffer sent to the encoder
     */
    private long timestamp;

    /**
     * Sources set before the player was created
     */
    private List<Uri> pendingUris;

    public ExoPlayerPiPSource(@NonNull Context context) {
        this.context = context;
    }

    private @NonNull
    ByteBuffer duplicateChannels(@NonNull ByteBuffer source, int channelCount) {
        // Rewinding makes the copy start at the first byte whatever position the caller left.
        source.rewind();
        ByteBuffer result;
        // Stereo input is copied as is; for any other count each 16-bit sample is written twice,
        // so a mono buffer of 1024 bytes becomes 2048 bytes of paired samples.
        if (channelCount == 2) {
            result = ByteBuffer.allocateDirect(source.limit());
            result.put(source);
        } else {
            result = ByteBuffer.allocateDirect(source.limit() * 2);
            while (source.hasRemaining()) {
                short val = source.getShort();
                result.putShort(val);
                result.putShort(val);
            }
        }
        result.order(ByteOrder.nativeOrder());
        result.rewind();
        return result;
    }

    /**
     * Each URI becomes a progressive source appended in list order to one concatenating source, so
     * the player plays them back to back.
     */
    private ConcatenatingMediaSource buildMediaSource(@NonNull List<Uri> uries) {
        @NonNull DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, "fenriro"));

        ProgressiveMediaSource.Factory builder = new ProgressiveMediaSource.Factory(dataSourceFactory);
        @NonNull ConcatenatingMediaSource mediaQueue = new ConcatenatingMediaSource(true, new MediaSource[0]);
        for (Uri uri : uries) {
            MediaSource mediaSource = builder.createMediaSource(MediaItem.fromUri(uri));
            mediaQueue.addMediaSource(mediaSource);
        }
        return mediaQueue;
    }

    @Override
    public void seekTo(long time) {
        if (player != null) {
            // The time wraps at the current duration, so with a 10000 ms duration a request for
            // 25000 seeks to 5000.
            player.seekTo(time % player.getDuration());
        }
    }

    /**
     * Sends PCM audio data to the encoder callback
     *
     * @param data         PCM audio data buffer
     * @param channelCount Amount of channels for duplication
     */
    @VisibleForTesting
    public void queueBuffer(@NonNull ByteBuffer data, int channelCount) {
        // Buffers are dropped while no encoder is set or the last flush rejected the format.
        if (encoder != null && enabled) {
            ByteBuffer audioBuffer = duplicateChannels(data, channelCount);
            encoder.onFrame(encodingConfig.getId(), audioBuffer, timestamp);
            // The clock advances by the duration of the bytes actually sent, after duplication, so
            // the next buffer's time starts where this one ends.
            long incTimestamp = RecordingParams.audioBytesToNanos(audioBuffer.limit());
            timestamp += incTimestamp;
        }
    }

    @Override
    public @Nullable
    AudioEncodeSource getAudioSource() {
        // A null result means the last flush rejected the audio format.
        return enabled ? encodingConfig : null;
    }

    @Override
    public @NonNull
    Layer getType() {
        return Layer.EXTRA;
    }

    @Override
    public void addVideos(@NonNull List<Uri> uries) {
        // With a player the whole queue is replaced at once; otherwise the list waits in
        // pendingUris for reset or setFrameCallback.
        Objects.requireNonNull(uries);
        if (player != null) {
            player.setMediaSource(buildMediaSource(uries));
            player.prepare();
        } else {
            pendingUris = uries;
        }
    }

    @Override
    public VideoFrame getFrame(long targetTimeUs) {
        if (glBundle != null) {
            // The texture is latched before the check, and frameAvailable stays true until reset
            // clears it, so after the first frame each call returns a frame.
            glBundle.updateTexture();
            // Null is returned until a frame has arrived and the player has reported a video size.
            if (glBundle.frameAvailable && glBundle.frameSize != null) {
                VideoFrame pipFrame = new VideoFrame(
                        glBundle.textureId, true, true, glBundle.transformMatrix,
                        glBundle.frameSize.getWidth(), glBundle.frameSize.getHeight()
                );
                return pipFrame;
            }
        }
        return null;
    }

    @Override
    public void setFrameCallback(@Nullable AudioFrameCallback callback, long recordUs) {
        // This start value seeds the timestamp that queueBuffer advances per buffer.
        encoder = callback;
        timestamp = recordUs;
        // Without a player nothing starts here, so reset must run first; pending URIs are loaded
        // before playback is requested.
        if (player != null) {
            if (pendingUris != null) {
                player.setMediaSource(buildMediaSource(pendingUris));
                player.prepare();
                pendingUris = null;
            }
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void release() {
        // Both references are cleared so a later reset builds a new bundle and player.
        if (glBundle != null) glBundle.release();
        if (player != null) player.release();
        glBundle = null;
        player = null;
    }

    @Override
    public void stop() {
        // The player is kept, so a following reset reuses it and only loads any pending URIs.
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void reset() {
        // On later calls the frame flag is cleared so getFrame returns null until the player draws
        // again.
        if (glBundle == null) {
            glBundle = new GlDrawBundle();
        } else {
            glBundle.clearFrameAvailable();
        }
        if (player == null) {
            // The custom renderers factory gets a sink that sees decoded audio; each buffer goes
            // on to queueBuffer with the channel count from the last flush, 2 before any flush.
            com.fenriro.sdk.ve.player.CustomRenderersFactory customRenderersFactory =
                    new com.fenriro.sdk.ve.player.CustomRenderersFactory(
                            context,
                            new com.google.android.exoplayer2.audio.TeeAudioProcessor.AudioBufferSink() {
                                private int channelCount = 2;

                                @Override
                                public void handleBuffer(ByteBuffer buffer) {
                                    queueBuffer(buffer, channelCount);
                                }

                                @Override
                                public void flush(int sampleRate, int channels, int encoding) {
                                    Log.d("ExoPlayerPiPSource", "flush " + sampleRate + " " + channels + " " + encoding);
                                    // Audio passes only for 16-bit PCM at the recording sample
                                    // rate; any other format turns forwarding off until a later
                                    // flush accepts one.
                                    ExoPlayerPiPSource.this.enabled = encoding == AudioFormat.ENCODING_PCM_16BIT && sampleRate == RecordingParams.getAudioSampleRate();
                                    channelCount = channels;
                                }
                            }
                    );
            SimpleExoPlayer.Builder builder =
                    new SimpleExoPlayer.Builder(context, customRenderersFactory);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context,
                    new AdaptiveTrackSelection.Factory());
            builder.setTrackSelector(trackSelector);
            player = builder.build();
            // Attaching right after build routes the player's video output into the bundle's
            // surface.
            glBundle.attachPlayer(player);
        }
        // URIs queued before the player existed are loaded now and then cleared so they are not
        // loaded twice.
        if (pendingUris != null) {
            player.setMediaSource(buildMediaSource(pendingUris));
            player.prepare();
            pendingUris = null;
        }
    }

    /**
     * Couples a GL external texture with a SurfaceTexture and Surface, so video drawn to the
     * surface becomes texture updates with a transform matrix, identity until the first update.
     */
    private static class GlDrawBundle implements GlSurface {
        private final float[] transformMatrix = new float[16];
        private final int textureId = GlLog.createExternalTexture();
        private final SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
        private final Surface surface = new Surface(surfaceTexture);
        /**
         * Set by the SurfaceTexture listener when a frame arrives; cleared only by
         * clearFrameAvailable.
         */
        private boolean frameAvailable;
        /**
         * Null until the player reports a size, which keeps getFrame from returning frames without
         * dimensions.
         */
        private Size frameSize;

        private GlDrawBundle() {
            Matrix.setIdentityM(transformMatrix, 0);

            surfaceTexture.setOnFrameAvailableListener(ExoPlayerPiPSource.GlDrawBundle.this::onFrameAvailable);

            GlLog.checkGlError("Create GLDrawBundle");
        }

        private void onFrameAvailable(SurfaceTexture st) {
            frameAvailable = true;
        }

        public void clearFrameAvailable() {
            this.frameAvailable = false;
        }

        /**
         * The surface is set and the listener added together; only the four-argument size callback
         * records frameSize and resizes the SurfaceTexture buffer.
         */
        public void attachPlayer(@NonNull SimpleExoPlayer player) {
            player.setVideoSurface(surface);

            player.addVideoListener(new VideoListener() {
                @Override
                public void onRenderedFirstFrame() {
                    VideoListener.super.onRenderedFirstFrame();
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    frameSize = new Size(width, height);
                    surfaceTexture.setDefaultBufferSize(width, height);
                }

                @Override
                public void onVideoSizeChanged(VideoSize videoSize) {
                    VideoListener.super.onVideoSizeChanged(videoSize);
                }

                @Override
                public void onSurfaceSizeChanged(int width, int height) {
                    VideoListener.super.onSurfaceSizeChanged(width, height);
                }
            });
        }

        public void updateTexture() {
            try {
                // updateTexImage latches the newest frame into the texture; if it or the matrix
                // read throws, the matrix keeps its previous value.
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
            } catch (Exception e) {

            }
        }

        @Override
        public void release() {
            if (surface != null) {
                surface.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            int[] textureIds = {textureId};
            GLES20.glDeleteTextures(1, textureIds, 0);
        }
    }
}
