/*
 * Shows one still frame of a multi-clip video with its visual effects applied, and can capture
 * that frame as a bitmap. Callers seek by absolute milliseconds or by a fraction of the total
 * length. mapToWindow turns that into a (window index, offset) pair stored in seekPosition, which
 * both the player seek and the renderer's time read. Frames arrive on the SurfaceTexture and are
 * drawn through the EffectRenderer built in onThreadStart. captureFrame renders the same frame
 * offscreen and reads it back, so both drawing paths need onThreadStart to have run first.
 */
package com.fenriro.sdk.ve.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenriro.sdk.core.gl.GlSurfaceHolder;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.params.CameraParams;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import unnamed.EffectRenderer;
import unnamed.ExportProfile;
import unnamed.MediaTimeline;
import unnamed.TimeBundle;
import unnamed.TimeUtil;
import unnamed.VideoRecord;

public class CoverPlayerThread extends BasePlayerThread<PlayerHandler, VideoRecord> {

    /**
     * Supplies the visual effect stack handed to the renderer in onThreadStart.
     */
    private final unnamed.Timeline playbackState;
    
    /**
     * Built from the same sources as the player; it turns a window/offset time into absolute
     * milliseconds and gives the total duration.
     */
    @NonNull
    private final MediaTimeline mediaTimeline;
    private final ExportProfile playerContext;

    /**
     * Null until onThreadStart creates it; release frees it.
     */
    private EffectRenderer surfaceRenderer;

    private FrameCaptureListener frameCaptureListener;
    /**
     * Last seek target as (window index, offset in ms inside that window); it starts at the
     * beginning of the first window and feeds both rendering and capture callbacks.
     */
    private Pair<Integer, Long> seekPosition = new Pair<>(0, 0L);
    /**
     * Stays -1 until updateTimestamp copies the timeline's total duration into it.
     */
    private long frameTimestamp = -1L;


    public CoverPlayerThread(@NonNull ExportProfile player,
                             @NonNull Context context,
                             @NonNull SurfaceHolder surface,
                             @NonNull List<VideoRecord> sources,
                             @NonNull unnamed.Timeline state,
                             @NonNull FrameCaptureListener listener,
                             @NonNull Size frameSize) {
        super(context, surface, sources, frameSize);
        frameCaptureListener = listener;
        playerContext = player;
        mediaTimeline = new MediaTimeline();
        mediaTimeline.setSources(sources);
        playbackState = state;
    }

    /**
     * Stores the total duration of the content's timeline.
     */
    private void updateTimestamp() {
        frameTimestamp = mediaTimeline.getTotalDuration();
    }

    /**
     * Renders the current frame into the given viewport and optionally swaps buffers.
     */
    private void drawFrame(@NonNull GlViewport viewport, int targetTexture, boolean flipFrameY, boolean swapFrame) {
        final GlSurfaceHolder glSurfaceHolder = glSurface;
        // Without a GL surface holder nothing is drawn or swapped.
        if (glSurfaceHolder != null) {
            surfaceTexture.getTransformMatrix(textureMatrix);
            // The offset is narrowed with intValue to fit TimeBundle.
            var time = new TimeBundle(seekPosition.first, seekPosition.second.intValue());
            // The renderer takes the effect time as absolute seconds along the whole timeline,
            // derived from the same bundle.
            var seek = (float) TimeUtil.intMillisToSecondsDouble(mediaTimeline.getPositionMs(time));
            surfaceRenderer.drawWithMask(
                seek,
                textureId,
                time,
                viewport,
                projectionMatrix,
                textureMatrix,
                targetTexture,
                flipFrameY
            );
            // Only on-screen drawing swaps; capture draws into an offscreen texture and reads the
            // pixels back instead.
            if (swapFrame) {
                glSurfaceHolder.swapBuffers();
            }
        }
    }

    /**
     * Walks the player's windows, summing their durations; the first window whose end is at or
     * after the target wins. Example: windows of 3000 and 5000 ms with target 4000 give (1, 1000),
     * while exactly 3000 stays at (0, 3000). The parameter shadows the field, so the stored seek
     * position is not touched here.
     */
    private Pair<Integer, Long> mapToWindow(long seekPosition) {
        // Calculate the corresponding window index and return it with the seek position.
        Timeline exoTimeline = player.getCurrentTimeline();
        if (exoTimeline == null) {
            return new Pair<>(0, 0L);
        }
        long position = 0;
        int windowCount = exoTimeline.getWindowCount();
        Timeline.Window window = new Timeline.Window();
        for (int i = 0; i < windowCount; i++) {
            long duration = exoTimeline.getWindow(i, window).getDurationMs();
            long windowEnd = position + duration;
            if (seekPosition <= windowEnd) {
                return new Pair<>(i, seekPosition - position);
            }
            position = windowEnd;
        }

        // Past the end of every window, the absolute position is returned unchanged against window
        // 0.
        Log.w("CoverPlayerThread", "Cannot find window seek by = " + seekPosition);
        return new Pair<>(0, seekPosition);
    }

    /**
     * Playback never starts on its own and never loops, so only the frame a seek lands on is
     * shown.
     */
    @Override
    protected void onPlayerReady(@NonNull SimpleExoPlayer player) {
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.setVideoScalingMode(0);
        // Do not play when ready.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onThreadStart() {
        super.onThreadStart();
        // Built after the base setup, from the visual stack, the video size and textureId.
        surfaceRenderer = EffectRenderer.createWithWindow(
                playerContext,
                CameraParams.SYNCHRONOUS,
                mediaTimeline,
                playbackState.getVisualStack(),
                videoSize.getWidth(),
                videoSize.getHeight(),
                textureId,
                true
        );

    }

    @Override
    @NonNull
    protected PlayerHandler createHandler() {
        return new PlayerHandler(this);
    }

    @Override
    protected LoadControl createTrackSelector() {
        // Buffer durations of 60, 300, 30 and 30 seconds, given in milliseconds.
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        builder.setBufferDurationsMs(
            1000 * 60,
            1000 * 300,
            1000 * 30,
            1000 * 30);

        return builder.build();
    }

    @Override
    @NonNull
    public SurfaceTexture.OnFrameAvailableListener createFrameListener() {
        return frameAvailableListener;
    }

    /**
     * On-screen draw: default framebuffer 0, no vertical flip, buffers swapped.
     */
    @WorkerThread
    @Override
    protected void drawFrame() {
        drawFrame(viewport, 0, false, true);
    }

    /**
     * Ignored while there is no player; the mapped pair is stored before seeking so later draws
     * and captures report the same window and offset.
     */
    void seekTo(long positionMs) {
        if (player != null) {
            seekPosition = mapToWindow(positionMs);
            player.seekTo(seekPosition.first, seekPosition.second);
        }
    }

    /**
     * Refreshes the total, then seeks to round(total × factor): 8000 ms at 0.25 seeks to 2000 ms.
     */
    void seekToFraction(double factor) {
        if (player != null) {
            updateTimestamp();
            seekTo(Math.round(frameTimestamp * factor));
        }
    }

    /**
     * Issues GL calls, so it must run on the thread that owns the current GL context; it draws the
     * seek frame offscreen with Y flipped.
     */
    void captureFrame() {
        final var width = videoSize.getWidth();
        final var height = videoSize.getHeight();
        final var surface = Framebuffer.create(width, height, false);
        drawFrame(new GlViewport(0, 0, width, height), surface.getTextureId(), true, false);

        // RGBA at one byte per channel is 4 bytes per pixel, so 1280×720 needs 3,686,400 bytes,
        // the same size as an ARGB_8888 bitmap.
        var buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        // After the read, the buffer is rewound so copyPixelsFromBuffer starts at byte 0.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        ((Buffer) buffer).rewind();

        var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);

        // The offscreen surface is freed only after its pixels are in the bitmap.
        surface.release();

        // Null after release, so a capture that finishes later delivers nothing.
        if (frameCaptureListener != null) {
            frameCaptureListener.onFrameCaptured(bitmap, seekPosition.first, seekPosition.second);
        }
    }

    @Override
    public void release() {
        // Base release runs first; the renderer is released only if onThreadStart created it.
        super.release();
        frameCaptureListener = null;
        if (surfaceRenderer != null) {
            surfaceRenderer.release();
        }
    }

    //region Frame listener
    private final SurfaceTexture.OnFrameAvailableListener frameAvailableListener = this::onFrameAvailable;

    private void onFrameAvailable(SurfaceTexture surface) {
        // Latches the newest image into the external texture before it is drawn.
        surface.updateTexImage();
        handler.requestDraw();
    }
    //endregion

    //region Callback
    public interface FrameCaptureListener {
        /**
         * index and positionMs are the window and in-window offset of the seek the bitmap shows.
         */
        void onFrameCaptured(@Nullable Bitmap bitmap, int index, long positionMs);
    }
    //endregion
}
