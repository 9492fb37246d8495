/*
 * Base for GL worker threads that play a list of media items through the player and draw its
 * frames onto a SurfaceHolder's surface. The constructor registers SurfaceHolder callbacks that
 * post to the handler, and BasePlayerHandler turns those messages into calls to
 * handleSurfaceCreated, handleSurfaceChanged, handleSurfaceDestroyed and drawFrame on this thread.
 * preRunInit creates the EGL context, an external texture with a SurfaceTexture and Surface for
 * the player to render into, and two TextureRenderers, then builds the player from mediaItems. The
 * item-editing methods pause, copy the chosen items into items and rebuild the player from
 * scratch. Subclasses supply the SurfaceTexture frame listener and react in onPlayerReady.
 */
package com.fenriro.sdk.ve.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.fenriro.sdk.core.Rotation;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglOutputSurface;
import com.fenriro.sdk.core.gl.EglWindowSurface;
import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.gl.GlLog;
import com.fenriro.sdk.core.gl.GlSurface;
import com.fenriro.sdk.core.gl.Viewport;
import com.fenriro.sdk.ve.media.MatrixUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BaseHandlerThread;
import unnamed.MediaResource;
import unnamed.ServiceUuidProvider;
import unnamed.TextureRenderer;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public abstract class BasePlayerThread<H extends BasePlayerHandler, T extends MediaResource> extends BaseHandlerThread<H> implements GlSurface {

    private static final String TAG = "BasePlayerThread";

    private final Context context;

    /**
     * Texture the SurfaceTexture streams frames into; both render paths in drawFrame sample it.
     */
    protected int textureId;

    /**
     * Created lazily and resized to outputSize by getOffscreenTarget; it is only used for rotated
     * drawing.
     */
    private Framebuffer offscreenTarget;

    protected TextureRenderer videoRenderer;
    protected TextureRenderer secondaryRenderer;

    protected SimpleExoPlayer player;

    protected SurfaceTexture surfaceTexture;
    protected Surface surface;

    /**
     * Transform read from the SurfaceTexture on every drawFrame.
     */
    protected final float[] textureMatrix = new float[16];
    /**
     * Aspect projection that updateMatrices rebuilds from the rotation and outputSize.
     */
    protected final float[] projectionMatrix = new float[16];
    /**
     * Stays identity; it is used when the video is drawn into the offscreen target.
     */
    private final float[] modelMatrix = new float[16];
    /**
     * Rebuilt by updateMatrices from the rotation angle.
     */
    private final float[] rotationMatrix = new float[16];

    protected EglOutputSurface glSurface;

    protected final Viewport viewport;

    private EglCore glContext;
    private EglWindowSurface pbufferSurface;

    protected Rotation rotation = Rotation.ROTATION_0;

    @NonNull
    protected final Size videoSize;
    /**
     * Starts as the constructor size and is replaced by the video size the player reports through
     * frameListener.
     */
    @NonNull
    private Size outputSize;

    /**
     * This is the caller's list itself, not a copy: moveItem, removeItem and appendItems mutate
     * it, so the list passed in must be mutable.
     */
    @NonNull
    private List<T> mediaItems;
    /**
     * Items the current player was built from; updateItems replaces them before each rebuild.
     */
    private final List<T> items = new ArrayList<>();

    @MainThread
    public BasePlayerThread(@NonNull Context context, @NonNull SurfaceHolder surfaceHolder, @NonNull List<T> items, @NonNull Size size) {
        super("TrimPlayerThread");
        viewport = new Viewport(size);
        this.context = context;
        videoSize = size;
        outputSize = size;
        mediaItems = items;
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(rotationMatrix, 0);

        // The callbacks run on the main thread and only post to the handler. A resize also
        // requests a draw, so the new viewport shows without waiting for a new frame.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @MainThread
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "surfaceCreated with holder = " + holder);
                handler.sendSurface(holder.getSurface());
            }

            @MainThread
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "surfaceChanged with holder = " + holder);
                handler.sendSurfaceChanged(width, height);
                handler.requestDraw();
            }

            @MainThread
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d(TAG, "surfaceDestroyed with holder = " + holder);
                handler.sendSurfaceDestroyed();
            }
        });
    }

    /**
     * Does nothing without a window surface. With a rotation, it draws the video unrotated into an
     * offscreen framebuffer of outputSize, then draws that texture to the screen viewport through
     * the projection and rotation matrices; without one it draws straight to the screen. It reads
     * the transform of the last latched frame and never latches one itself.
     */
    @WorkerThread
    protected void drawFrame() {
        EglOutputSurface glSurface = this.glSurface;
        if (glSurface != null) {
            surfaceTexture.getTransformMatrix(textureMatrix);

            if (rotation.isRotated()) {

                final Framebuffer target = getOffscreenTarget(outputSize);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFramebufferId());
                GLES20.glViewport(0, 0, outputSize.getWidth(), outputSize.getHeight());
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                videoRenderer.draw(textureId, modelMatrix, textureMatrix);

                // Framebuffer 0 is the default one, which here is the window surface.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                viewport.apply();

                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                secondaryRenderer.draw(target.getTextureId(), projectionMatrix, rotationMatrix);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                viewport.apply();

                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                videoRenderer.drawWithMode(true, textureId, projectionMatrix, textureMatrix);
            }
            glSurface.swapBuffers();
        }
    }

    @NonNull
    public abstract SurfaceTexture.OnFrameAvailableListener createFrameListener();

    protected abstract void onPlayerReady(@NonNull SimpleExoPlayer player);

    /**
     * Returning non-null makes startPlayer pass it to the builder in addition to the default track
     * selector.
     */
    protected LoadControl createTrackSelector() {
        return null;
    }

    private Uri getMediaUri(@NonNull T item) {
        return item.getFileUri();
    }

    /**
     * Builds one source per entry of items, in order, each from the item's URI; an empty list
     * gives an empty array.
     */
    private MediaSource[] createMediaSources(ProgressiveMediaSource.Factory factory) {
        final int size = items.size();
        Log.d(TAG, "Creating media sources to play, num = " + size);
        final MediaSource[] array = new MediaSource[size];
        for (int i = 0; i < size; i++) {
            array[i] = factory.createMediaSource(MediaItem.fromUri(getMediaUri(items.get(i))));
        }
        return array;
    }

    protected void cancelPendingDraw() {
        handler.cancelDraw();
    }

    /**
     * Rebuilds the matrices and requests a draw so the new rotation shows without waiting for a
     * new frame.
     */
    @CallSuper
    void setRotation(Rotation rotation, @NonNull ServiceUuidProvider provider) {
        this.rotation = rotation;
        updateMatrices();
        handler.requestDraw();
    }

    /**
     * Reuses the framebuffer while its size matches and otherwise frees it and allocates a new one
     * from outputSize. For example, after the player reports 1920×1080 instead of 1280×720, the
     * next rotated draw replaces the target. The only caller passes outputSize, so the allocated
     * size matches the one compared.
     */
    @NonNull
    private Framebuffer getOffscreenTarget(@NonNull Size size) {
        Framebuffer target = offscreenTarget;
        if (target == null || target.getWidth() != size.getWidth() || offscreenTarget.getHeight() != size.getHeight()) {
            if (offscreenTarget != null) {
                offscreenTarget.release();
            }
            target = offscreenTarget = Framebuffer.create(outputSize.getWidth(), outputSize.getHeight());
        }
        return target;
    }

    /**
     * Only the four-argument onVideoSizeChanged does work here: it stores the reported size as outputSize and rebuilds the matrices,
     * while the other callbacks keep their default behaviour.
     */
    private final VideoListener frameListener = new VideoListener() {
        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            VideoListener.super.onSurfaceSizeChanged(width, height);
        }

        @Override
        public void onRenderedFirstFrame() {
            VideoListener.super.onRenderedFirstFrame();
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            VideoListener.super.onVideoSizeChanged(videoSize);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
            outputSize = new Size(width, height);

            updateMatrices();
        }

    };

    /**
     * Builds a fresh player from the current items every time, after releasing any existing
     * one. The sources are combined into one ConcatenatingMediaSource, and the optional custom track selector is added
     * to the builder. The new player is given the source, the frame listener and this thread's
     * Surface before onPlayerReady sees it.
     */
    protected void startPlayer() {
        Log.d(TAG, "Start player");
        if (player != null) {
            player.release();
        }
        final AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, factory);
        final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "videoeditor"));
        final ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        final ConcatenatingMediaSource source = new ConcatenatingMediaSource(createMediaSources(mediaSourceFactory));
        final LoadControl customTrackSelector = createTrackSelector();
        if (customTrackSelector == null) {
            final SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context);
            builder.setTrackSelector(trackSelector);
            player = builder.build();
        } else {
            final SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context);
            builder.setTrackSelector(trackSelector);
            builder.setLoadControl(customTrackSelector);
            player = builder.build();
        }
        player.setMediaSource(source);
        player.prepare();
        player.addVideoListener(frameListener);

        final Surface surface = this.surface;
        player.setVideoSurface(surface);
        onPlayerReady(player);
    }

    /**
     * Both matrices depend only on the rotation angle and, for the projection, the output size, so
     * this must run after either of them changes.
     */
    public void updateMatrices() {
        MatrixUtils.buildAspectMatrix(rotation.getAngle(), outputSize.getWidth(), outputSize.getHeight(), projectionMatrix);
        MatrixUtils.buildRotationMatrix(rotationMatrix, rotation.getAngle());
    }

    private void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    private void updateItems(@NonNull List<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    private void replaceItems(@NonNull List<T> items) {
        updateItems(items);
        startPlayer();
    }

    /**
     * Plays only the item at index while mediaItems stays unchanged; a bad index throws
     * IndexOutOfBoundsException after the pause but before the player is rebuilt.
     */
    public void selectItem(int index) {
        pausePlayer();
        replaceItems(Collections.singletonList(mediaItems.get(index)));
    }

    /**
     * Swaps the two positions rather than shifting the items between them: moveItem(0, 2) on [A,
     * B, C] gives [C, B, A].
     */
    public void moveItem(int from, int to) {
        pausePlayer();
        Collections.swap(mediaItems, to, from);
        replaceItems(mediaItems);
    }

    /**
     * Removes by position, then rebuilds with the remaining items.
     */
    public void removeItem(int index) {
        pausePlayer();
        mediaItems.remove(index);
        replaceItems(mediaItems);
    }

    public void reloadItems() {
        pausePlayer();
        replaceItems(mediaItems);
    }

    /**
     * Appends to the caller's list and rebuilds with all items.
     */
    public void appendItems(@NonNull List<T> items) {
        mediaItems.addAll(items);
        reloadItems();
    }

    /**
     * Sets up GL with a 32×32 current surface and an external texture. The frame listener is
     * attached before the player is built, and the player starts from mediaItems at the end.
     */
    @Override
    @WorkerThread
    protected void onThreadStart() {
        Log.d(TAG, "preRunInit");

        glContext = new EglCore(null, 2);
        pbufferSurface = new EglWindowSurface(glContext, 32, 32);
        pbufferSurface.makeCurrent();

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GlLog.logGlInfo();
        GlLog.checkGlError("prepareGl");

        textureId = GlLog.createExternalTexture();

        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(videoSize.getWidth(), videoSize.getHeight());
        surface = new Surface(surfaceTexture);

        videoRenderer = new TextureRenderer(true);
        secondaryRenderer = new TextureRenderer(false);

        surfaceTexture.setOnFrameAvailableListener(createFrameListener());

        replaceItems(mediaItems);
    }

    /**
     * release needs the context to be current for its GL deletions, so the context is destroyed
     * only afterwards.
     */
    @Override
    @WorkerThread
    protected void onThreadStop() {
        Log.d(TAG, "postRunClear, threadId = " + getId());
        release();
        if (glContext != null) {
            glContext.makeNothingCurrent();
            glContext.release();
            glContext = null;
        }
    }

    /**
     * Overrides must call super. The player goes first, so it is gone before the texture,
     * SurfaceTexture and Surface it renders into are freed. Each released object is nulled, so a
     * second call skips it.
     */
    @Override
    @CallSuper
    public void release() {
        Log.d(TAG, "[4] Release");
        GlLog.checkGlError("releaseGl start");

        if (player != null) {
            player.release();
            player = null;
        }
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        if (offscreenTarget != null) {
            offscreenTarget.release();
            offscreenTarget = null;
        }
        if (glSurface != null) {
            glSurface.release();
            glSurface = null;
        }
        if (videoRenderer != null) {
            videoRenderer.release();
            videoRenderer = null;
        }
        if (secondaryRenderer != null) {
            secondaryRenderer.release();
            secondaryRenderer = null;
        }
        if (surfaceTexture != null) {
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
    }

    /**
     * Any earlier window surface is released first, and making the new one current sends later
     * drawFrame output to it.
     */
    @WorkerThread
    void handleSurfaceCreated(@NonNull Surface surface) {
        Log.d(TAG, "[1] handleSurfaceCreated, surface = " + surface);
        if (glSurface != null) {
            glSurface.release();
        }
        glSurface = new EglOutputSurface(glContext, surface, false);
        glSurface.makeCurrent();
    }

    /**
     * Builds a full-height viewport centred horizontally at the video aspect. A 1080×1920 video on
     * a 1080×1920 surface gives a width of 1080 and x = 0; on a 1440×1920 surface x = 180, leaving
     * empty bands on both sides.
     */
    @WorkerThread
    void handleSurfaceChanged(int width, int height) {
        Log.d(TAG, "[2] Custom handleSurfaceChanged, width = " + width + ", height = " + height);
        float aspectRatio = (float) videoSize.getWidth() / videoSize.getHeight();
        int mh = (int) (height * aspectRatio);
        int x = (width - mh) / 2;
        viewport.set(x, 0, mh, height);
    }

    /**
     * Nulling glSurface makes drawFrame do nothing until a new surface is created.
     */
    @WorkerThread
    void handleSurfaceDestroyed() {
        Log.d(TAG, "[3] Custom handleSurfaceDestroyed. Release surface = " + glSurface);
        if (glSurface != null) {
            glSurface.release();
        }
        glSurface = null;
    }
}
