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

/**
 * PiPSource implementation using the ExoPlayer library
 */
public class ExoPlayerPiPSource implements PipSource {
    /**
     * Audio source descriptor returned while audio encoding is enabled
     */
    private final com.fenriro.sdk.core.encoding.b encodingConfig = new com.fenriro.sdk.core.encoding.b.a();

    private @NonNull
    final Context context;

    /**
     * Receiver of the decoded audio buffers
     */
    private @Nullable
    com.fenriro.sdk.core.encoding.g encoder;

    /**
     * Whether the played audio format can be passed to the encoder
     */
    private boolean enabled = true;

    private ll0 player;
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
        source.rewind();
        ByteBuffer result;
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

    private c01 buildMediaSource(@NonNull List<Uri> uries) {
        @NonNull a51 dataSourceFactory =
                new a51(context, e81.a0(context, "fenriro"));

        t01.b builder = new t01.b(dataSourceFactory);
        @NonNull c01 mediaQueue = new c01(true, new o01[0]);
        for (Uri uri : uries) {
            o01 mediaSource = builder.b(nk0.b(uri));
            mediaQueue.L(mediaSource);
        }
        return mediaQueue;
    }

    @Override
    public void seek(long time) {
        if (player != null) {
            player.V(time % player.getDuration());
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
        if (encoder != null && enabled) {
            ByteBuffer audioBuffer = duplicateChannels(data, channelCount);
            encoder.g(encodingConfig.a(), audioBuffer, timestamp);
            long incTimestamp = RecordingParams.audioBytesToNanos(audioBuffer.limit());
            timestamp += incTimestamp;
        }
    }

    @Override
    public @Nullable
    com.fenriro.sdk.core.encoding.b getAudioEncodeSource() {
        return enabled ? encodingConfig : null;
    }

    @Override
    public @NonNull
    Layer getType() {
        return Layer.EXTRA;
    }

    @Override
    public void setUris(@NonNull List<Uri> uries) {
        Objects.requireNonNull(uries);
        if (player != null) {
            player.Z0(buildMediaSource(uries));
            player.a();
        } else {
            pendingUris = uries;
        }
    }

    @Override
    public PipFrame getFrame(long targetTimeUs) {
        if (glBundle != null) {
            glBundle.updateTexture();
            if (glBundle.frameAvailable && glBundle.frameSize != null) {
                PipFrame pipFrame = new PipFrame(
                        glBundle.textureId, true, true, glBundle.transformMatrix,
                        glBundle.frameSize.getWidth(), glBundle.frameSize.getHeight()
                );
                return pipFrame;
            }
        }
        return null;
    }

    @Override
    public void start(@Nullable com.fenriro.sdk.core.encoding.g callback, long recordUs) {
        encoder = callback;
        timestamp = recordUs;
        if (player != null) {
            if (pendingUris != null) {
                player.Z0(buildMediaSource(pendingUris));
                player.a();
                pendingUris = null;
            }
            player.x(true);
        }
    }

    @Override
    public void release() {
        if (glBundle != null) glBundle.release();
        if (player != null) player.Q0();
        glBundle = null;
        player = null;
    }

    @Override
    public void stop() {
        if (player != null) {
            player.U();
        }
    }

    @Override
    public void prepare() {
        if (glBundle == null) {
            glBundle = new GlDrawBundle();
        } else {
            glBundle.clearFrameAvailable();
        }
        if (player == null) {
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
                                    ExoPlayerPiPSource.this.enabled = encoding == AudioFormat.ENCODING_PCM_16BIT && sampleRate == RecordingParams.getAudioSampleRate();
                                    channelCount = channels;
                                }
                            }
                    );
            ll0.b builder =
                    new ll0.b(context, customRenderersFactory);
            u31 trackSelector = new u31(context,
                    new s31.b());
            builder.z(trackSelector);
            player = builder.x();
            glBundle.attachPlayer(player);
        }
        if (pendingUris != null) {
            player.Z0(buildMediaSource(pendingUris));
            player.a();
            pendingUris = null;
        }
    }

    private static class GlDrawBundle implements com.fenriro.sdk.core.gl.d {
        private final float[] transformMatrix = new float[16];
        private final int textureId = com.fenriro.sdk.core.gl.a.f();
        private final SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
        private final Surface surface = new Surface(surfaceTexture);
        private boolean frameAvailable;
        private Size frameSize;

        private GlDrawBundle() {
            Matrix.setIdentityM(transformMatrix, 0);

            surfaceTexture.setOnFrameAvailableListener(ExoPlayerPiPSource.GlDrawBundle.this::onFrameAvailable);

            com.fenriro.sdk.core.gl.a.d("Create GLDrawBundle");
        }

        private void onFrameAvailable(SurfaceTexture st) {
            frameAvailable = true;
        }

        public void clearFrameAvailable() {
            this.frameAvailable = false;
        }

        public void attachPlayer(@NonNull ll0 player) {
            player.h1(surface);

            player.G0(new f91() {
                @Override
                public void O() {
                    e91.a(this);
                }

                @Override
                public void L(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    frameSize = new Size(width, height);
                    surfaceTexture.setDefaultBufferSize(width, height);
                }

                @Override
                public void b(i91 videoSize) {
                    e91.d(this, videoSize);
                }

                @Override
                public void e0(int width, int height) {
                    e91.b(this, width, height);
                }
            });
        }

        public void updateTexture() {
            try {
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
