/*
 * Drives video-editor preview playback on a dedicated GL worker thread. preRunInit builds an EGL
 * context, an external texture wrapped in a SurfaceTexture and Surface that the VideoPlayer
 * decodes into, and an EffectRenderer built on the UndoRedoController's timeline; postRunClear
 * tears all of it down again. SurfaceTexture frame notifications are passed to the handler,
 * updateFrame latches the image and calls renderFrame, and the player's own callback calls
 * renderFrame too. renderFrame resolves the current TimeBundle from the player state, applies
 * speed effects, draws through the renderer and swaps onto the window surface set up by the
 * SurfaceHolder callbacks. Most package-private methods forward to the engine or the controller,
 * and those that use playerController without a null check assume preRunInit has already run.
 */
package com.fenriro.sdk.ve.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LifecycleObserver;

import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglOutputSurface;
import com.fenriro.sdk.core.gl.EglWindowSurface;
import com.fenriro.sdk.core.gl.GlLog;
import com.fenriro.sdk.core.gl.GlSurface;
import com.fenriro.sdk.core.gl.Viewport;
import com.fenriro.sdk.core.params.CameraParams;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.BaseHandlerThread;
import unnamed.EffectRenderer;
import unnamed.ExportProfile;
import unnamed.Identifiable;
import unnamed.SpeedEffect;
import unnamed.TimeBundle;
import unnamed.TimeUtil;
import unnamed.Timeline;
import unnamed.TimelineEntry;
import unnamed.VideoRecord;

public class PlayerThread extends BaseHandlerThread<PlayerThreadHandler> implements LifecycleObserver, GlSurface, PlaybackController {

    /**
     * GL texture created in preRunInit that the SurfaceTexture streams decoded frames into; it is
     * deleted in release.
     */
    private int textureId;

    private EffectRenderer renderer;
    private UndoRedoController playerController;
    private EglCore glContext;
    private EglOutputSurface glSurface;
    private EglWindowSurface pbufferSurface;

    @NonNull
    private final ExportProfile ise;
    @NonNull
    private final Size videoSize;

    /**
     * Created in preRunInit and handed to the player as its output; both are null before that and
     * after release, which startPlayer and updateFrame check for.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    /**
     * Speed effects from the last updateConfig; the list is replaced wholesale each time and
     * scanned on every rendered frame by applySpeed.
     */
    private final List<SpeedEffect> filters = new ArrayList<>();
    /**
     * Last speed pushed to the engine; a negative value, set by handleUiState, switches speed
     * effects off until a later handleUiState sets it back to 1.
     */
    private float playbackSpeed = 1.0f;

    @NonNull
    private final VideoPlayer playbackEngine;

    @NonNull
    private final Viewport viewport;

    /**
     * Kept so preRunInit can start the player when tryStartPlayer ran before the surface existed.
     */
    private List<VideoRecord> videoList;
    /**
     * Texture transform of the latest latched frame, filled by updateFrame; it is identity until
     * the first frame arrives.
     */
    private final float[] transformMatrix = new float[16];

    private final boolean lowLatency;

    /**
     * Set by selectTrack and cleared by the next successful fetchFrame, so it affects only one
     * window resolution; volatile so a write made on another thread is seen by the rendering
     * thread.
     */
    private volatile boolean pendingSeek = false;

    static {
        // Loads the native library when the class is first initialized; if it cannot be found,
        // class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-ve-sdk");
    }

    @MainThread
    public PlayerThread(@NonNull ExportProfile ise, @NonNull Size optimalVideoMaxSize, @NonNull VideoPlayer playbackEngine, boolean lowLatency) {
        super("PlayerThread");
        this.ise = ise;
        this.videoSize = optimalVideoMaxSize;
        viewport = new Viewport(optimalVideoMaxSize);
        Matrix.setIdentityM(transformMatrix, 0);
        this.playbackEngine = playbackEngine;
        // Every engine callback renders a frame directly without latching a new image, so it
        // reuses the texture transform from the last updateFrame.
        this.playbackEngine.setCallback(() -> {
            renderFrame();
        });
        this.lowLatency = lowLatency;
    }

    /**
     * Picks the speed of the last filter in the list that is active at currentFrame, or 1.0 when
     * none is active, and pushes it only if it differs from the current speed by more than 0.1.
     * For example, at 1.0 a filter of 1.05 is ignored, one of 2.0 switches the engine to 2.0, and
     * leaving that filter's range drops it back to 1.0.
     */
    private void applySpeed(TimeBundle currentFrame) {
        // Negative speed means speed effects are off, so the engine speed is left alone.
        if (playbackSpeed < 0) return;
        float newSpeed = 1.0f;
        boolean applySpeed = false;
        @NonNull List<SpeedEffect> filters = this.filters;
        // No break: a later active filter overrides an earlier one.
        for (int i = 0; i < filters.size(); i++) {
            SpeedEffect filter = filters.get(i);
            if (filter.isActiveAt(currentFrame)) {
                newSpeed = filter.getSpeed();
            }
        }
        // With this tolerance, speeds closer than 0.1 to the current one are never applied.
        if (Math.abs(newSpeed - playbackSpeed) > 0.1f) {
            applySpeed = true;
        }
        if (applySpeed) {
            playbackSpeed = newSpeed;
            playbackEngine.setSpeed(newSpeed);
        }
    }

    /**
     * Does no GL work itself; it only notifies the handler.
     */
    private void onFrameAvailable(SurfaceTexture surfaceTexture) {
        handler.sendPlay();
    }

    /**
     * Resolves the current TimeBundle from the engine's player state through the controller,
     * stores it on the engine so getCurrentFrame can read it back, and returns it. Returns null
     * while the controller or the player state is not available yet.
     */
    @Nullable
    private TimeBundle fetchFrame() {
        if (playerController != null) {
            final WindowPositionDuration playerState = playbackEngine.getPlayerState();
            if (playerState != null) {
                // The second argument is false only for the first resolution after selectTrack was
                // called with seek set to true.
                final TimeBundle currentFrame = playerController.resolveWindow(playerState, !pendingSeek);
                playbackEngine.setListener(currentFrame);
                pendingSeek = false;
                return currentFrame;
            }
        }
        return null;
    }

    /**
     * Draws only when both a frame and a window surface exist, so frames that arrive before
     * surfaceCreated or after surfaceDestroyed never reach the screen.
     */
    private void renderFrame() {
        final TimeBundle currentFrame = fetchFrame();
        EglOutputSurface glSurface = this.glSurface;
        if (currentFrame != null && glSurface != null) {
            applySpeed(currentFrame);
            // The renderer is driven by the frame's absolute timeline position converted from
            // milliseconds to seconds.
            final float time = (float) TimeUtil.intMillisToSecondsDouble(playerController.getTimeline().getPositionMs(currentFrame));
            renderer.drawWithMask(time, textureId, currentFrame, viewport, playbackEngine.getTransformMatrix(), transformMatrix, 0, false);
            glSurface.swapBuffers();
        }
    }

    /**
     * Needs both the SurfaceTexture-backed surface and a video list. Because it is called from
     * both tryStartPlayer and preRunInit, whichever of them runs last actually starts playback.
     * The speed is reset to 1 on every start.
     */
    private void startPlayer(@Nullable Surface surface, @Nullable List<VideoRecord> videoList) {
        Log.d(getName(), "Start player");
        if (surface != null && videoList != null) {
            if (playerController != null) {
                playerController.setSources(videoList);
            }
            playbackSpeed = 1f;
            playbackEngine.setSurface(surface, videoList);
        } else {
            Log.w(getName(), "Player cannot be started - either surface null or video list");
        }
    }

    /**
     * release runs first, while the context is still current, because it deletes the GL texture
     * and surfaces; only then is the context detached and destroyed.
     */
    @Override
    @WorkerThread
    protected void onThreadStop() {
        Log.d(getName(), "postRunClear");
        release();
        if (glContext != null) {
            glContext.makeNothingCurrent();
            glContext.release();
            glContext = null;
        }
    }

    /**
     * Order matters: the controller is created first because the renderer is built on its
     * timeline, and a 32×32 surface is made current so texture and renderer creation have a GL
     * context before any window surface exists.
     */
    @Override
    @WorkerThread
    protected void onThreadStart() {
        playerController = new UndoRedoController(this);
        Log.d(getName(), "preRunInit, optimal video size = " + videoSize);
        glContext = new EglCore(null, 2);
        pbufferSurface = new EglWindowSurface(glContext, 32, 32);
        pbufferSurface.makeCurrent();

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GlLog.logGlInfo();
        GlLog.checkGlError("prepareGl");

        // Decoded frames land in this texture through the SurfaceTexture below, whose default
        // buffer size is the video size.
        textureId = GlLog.createExternalTexture();

        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(videoSize.getWidth(), videoSize.getHeight());
        surface = new Surface(surfaceTexture);

        surfaceTexture.setOnFrameAvailableListener(this::onFrameAvailable);

        renderer = EffectRenderer.createWithWindow(ise, CameraParams.ASYNCHRONOUS_INCONSISTENT,
                playerController.getTimeline(), null, videoSize.getWidth(), videoSize.getHeight(),
                textureId, lowLatency);

        // Starts playback only if tryStartPlayer already supplied a list; otherwise startPlayer
        // just logs a warning and a later tryStartPlayer starts playback.
        startPlayer(surface, videoList);
    }

    void stopPlayback() {
        playbackEngine.start();
    }

    /**
     * Registered by addSurfaceHolder and removed by removeSurfaceHolder; each main-thread callback
     * only posts a message to the handler.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @MainThread
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            handler.sendSurface(holder.getSurface());
        }

        @MainThread
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            handler.sendSeek(width, height);
        }

        @MainThread
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            handler.sendReset();
        }
    };

    public void removeSurfaceHolder(@NonNull SurfaceHolder holder) {
        holder.removeCallback(surfaceCallback);
    }

    /**
     * Latches the newest decoded frame into the texture, refreshes the texture transform and
     * renders the frame. It is skipped when there is no window surface or the SurfaceTexture is
     * gone. isReleased exists only from API 26, so on older devices only the null check guards
     * against a released SurfaceTexture.
     */
    @WorkerThread
    void updateFrame() {
        final SurfaceTexture surfaceTexture = this.surfaceTexture;
        boolean c = surfaceTexture != null;
        if (c && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            c = !surfaceTexture.isReleased();
        }
        EglOutputSurface glSurface = this.glSurface;
        if (glSurface != null && c) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
            renderFrame();
        }
    }

    void notifyFrameAvailable() {
        playerController.notifyDuration();
    }

    void prefetchFrame() {
        fetchFrame();
    }

    void setEffectIntensity(@NonNull ParcelUuid id, float intensity) {
        playbackEngine.setEffectVolume(id, intensity);
    }

    @Override
    @NonNull
    @WorkerThread
    protected PlayerThreadHandler createHandler() {
        return new PlayerThreadHandler(this);
    }

    void setPlaying(boolean play) {
        if (play) {
            playbackEngine.reset();
        } else {
            playbackEngine.stop();
        }
    }

    void handlePause() {
        Log.d(getName(), "handlePause");
        playbackEngine.pause();
    }

    /**
     * Resumes the engine only when the controller reports isAtEnd, while the mute flag is applied
     * in every case. Assumes preRunInit has created the controller.
     */
    void handlePlay(boolean muted) {
        Log.d(getName(), "handlePlay repeat = " + muted);
        if (playerController.isAtEnd()) {
            playbackEngine.resume();
        }
        playbackEngine.setMuted(muted);
    }

    void setEffect(int index, @NonNull Identifiable effect) {
        if (playerController != null) {
            playerController.addMedia(index, effect);
        }
    }

    void setEffectTrack(int index, @NonNull TimelineEntry<?> track) {
        if (playerController != null) {
            playerController.addEffect(index, track);
        }
    }

    void setOutput(@NonNull MusicEffect effect) {
        playbackEngine.setMusicEffect(effect);
    }

    /**
     * Dispatches on the numeric type: 0 clears pending entries, 1 and 2 go to removeActionB, 3
     * goes to removeActionA, and 4 also releases the renderer mask before removeActionB. Unknown
     * types throw, but only once the controller exists; before that every call does nothing.
     */
    void removeEffect(int type, UUID effectId, boolean refresh) {
        if (playerController != null) {
            switch (type) {
                case 0:
                    playerController.clearPendingEntries();
                    return;
                case 1:
                case 2:
                    playerController.removeActionB(effectId, refresh);
                    return;
                case 3:
                    playerController.removeActionA(effectId, refresh);
                    return;
                case 4:
                    if (renderer != null) {
                        renderer.releaseMask();
                    }
                    playerController.removeActionB(effectId, refresh);
                    return;
                default:
                    throw new IllegalArgumentException("Cannot remove effect with type = " + type);
            }
        }
    }

    @Override
    public void play(boolean muted) {
        handlePlay(muted);
    }

    void clearEffects() {
        if (playerController != null) {
            playerController.clearPendingEntries();
        }
    }

    /**
     * Requires the renderer from preRunInit. New speed effects take hold on the next rendered
     * frame through applySpeed.
     */
    @Override
    public void updateConfig(@NonNull Timeline timeline) {
        filters.clear();
        filters.addAll(timeline.getSpeedStack());
        renderer.setEffects(timeline.getVisualStack());
    }

    void removeEffectById(@NonNull ParcelUuid uuid) {
        playbackEngine.setTrackId(uuid);
    }

    void resetEffects() {
        if (playerController != null) {
            playerController.setListener(null);
        }
    }

    /**
     * The seek flag is stored before the engine gets the new window bounds, so the next fetchFrame
     * resolves with it.
     */
    void selectTrack(int index, boolean seek) {
        this.pendingSeek = seek;
        if (playerController != null) {
            playbackEngine.setIndices(playerController.getWindowBounds(index));
        }
    }

    public Viewport getViewport() {
        return viewport;
    }

    void setOutputs(@NonNull List<MusicEffect> outputs) {
        playbackEngine.setEffects(outputs);
    }

    void setPlaybackCallback(SeekStrategy seek) {
        playbackEngine.setResolutionProvider(seek);
    }

    /**
     * Calls redo on the controller and then releases the renderer mask; each step is skipped if
     * its object was not created yet.
     */
    void releaseEffects() {
        if (playerController != null) {
            playerController.redo();
        }
        if (renderer != null) {
            renderer.releaseMask();
        }
    }

    /**
     * Returns the frame last stored by fetchFrame, not a fresh resolution.
     */
    @Override
    @Nullable
    public TimeBundle getCurrentFrame() {
        return playbackEngine.getListener();
    }

    void suspendEffects() {
        if (playerController != null) {
            playerController.undo();
        }
    }

    void refreshEffects() {
        if (playerController != null) {
            playerController.redo();
        }
    }

    /**
     * Fits the video into a full-height viewport centred horizontally: width = height × video
     * aspect, and x = half the leftover width. For example, a 720×1280 video on a 1080×2340
     * surface gives a width of 1316 and x = -118, so the video spills past both sides of the
     * surface and its edges are cut off.
     */
    @WorkerThread
    void handleSurfaceChanged(int width, int height) {
        float aspectRatio = (float) videoSize.getWidth() / videoSize.getHeight();
        int mh = (int) (height * aspectRatio);
        int x = (width - mh) / 2;
        Log.d(getName(), "handleSurfaceChanged, width = " + width + ", height = " + height
                + ", aspect = " + aspectRatio + ", optimalWidth = " + mh + ", x = " + x);
        viewport.set(x, 0, mh, height);
    }

    /**
     * Releases any previous window surface so that only one is held, and makes the new one current
     * so renderFrame draws to it.
     */
    @WorkerThread
    void handleSurfaceCreated(@NonNull Surface surface) {
        Log.d(getName(), "handleSurfaceCreated");
        if (glSurface != null) {
            glSurface.release();
        }
        glSurface = new EglOutputSurface(glContext, surface, false);
        glSurface.makeCurrent();
    }

    /**
     * Nulling the field makes renderFrame and updateFrame skip drawing until a new surface
     * arrives.
     */
    @WorkerThread
    void handleSurfaceDestroyed() {
        Log.d(getName(), "handleSurfaceDestroyed");
        if (glSurface != null) {
            glSurface.release();
        }
        glSurface = null;
    }

    /**
     * Action 1 sets the speed to -1, which disables speed effects in applySpeed; any other action
     * turns them back on. Either way the engine itself is reset to speed 1.
     */
    void handleUiState(@Nullable PlaybackListener listener, int action) {
        Log.d(getName(), "handleUIHandler");
        if (playerController != null) {
            playerController.setListener(listener);
        }
        playbackSpeed = action == 1 ? -1f : 1f;
        playbackEngine.setSpeed(1f);
    }

    /**
     * Stores the list so a later preRunInit can use it; before preRunInit the surface is null and
     * startPlayer only logs a warning.
     */
    void tryStartPlayer(@NonNull List<VideoRecord> list) {
        Log.d(getName(), "Try to start player with num of video = " + list.size());
        videoList = list;
        startPlayer(surface, videoList);
    }

    @Override
    public void pause() {
        handlePause();
    }

    void setSpeed(float value) {
        playbackEngine.setVolume(value);
    }

    /**
     * The engine is released before the texture and surfaces it writes into, and the 32×32 surface
     * goes last among the surfaces. glDeleteTextures needs a current GL context, as postRunClear
     * provides.
     */
    @Override
    public void release() {
        Log.d(getName(), "Release");
        GlLog.checkGlError("releaseGl start");

        playbackEngine.release();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);

        if (glSurface != null) {
            glSurface.release();
            glSurface = null;
        }

        if (surfaceTexture != null) {
            Log.d(getName(), "Release SurfaceTexture");
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (pbufferSurface != null) {
            pbufferSurface.release();
            pbufferSurface = null;
        }

        if (renderer != null) {
            renderer.release();
        }
    }

    public void addSurfaceHolder(@NonNull SurfaceHolder surfaceHolder) {
        Log.d(getName(), "setSurfaceHolder");
        surfaceHolder.addCallback(surfaceCallback);
    }
}
