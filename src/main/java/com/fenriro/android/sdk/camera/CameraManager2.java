/*
 * Owns one RenderThread tied to the preview Surface and relays settings to it. Each setter stores
 * its value in a field, then forwards it when a thread exists, either as a queued message through
 * RenderCommands or as a direct CameraControl call on the thread's render loop. SurfaceHolder
 * callbacks drive the lifecycle: creation builds and starts a thread and replays the stored
 * effect, source uri, plan and time offset; a size change is forwarded; destruction queues the
 * shutdown and joins the thread. Events from the render thread come back through CallbackForwarder
 * to the optional CameraCallback.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.ContextInitializer;
import com.fenriro.sdk.core.EffectActivationListener;
import com.fenriro.sdk.core.EffectConfigParser;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.RenderEngine;
import com.fenriro.sdk.core.Releasable;
import com.fenriro.sdk.core.ResolutionProvider;
import com.fenriro.sdk.core.encoding.RecordedVideoInfo;
import com.fenriro.sdk.core.encoding.RecordingListener;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormat2;
import com.fenriro.sdk.core.params.ProcessImageParams2;
import com.fenriro.sdk.core.params.TextOnMaskInfo;

import java.io.File;
import java.nio.ByteBuffer;

import unnamed.DrawPlan;
import unnamed.PipProvider;

/**
 * Camera manager that runs rendering on a {@link RenderThread} bound to the preview surface
 * and forwards the render thread callbacks to the {@link CameraCallback}.
 */
public final class CameraManager2 implements CameraRecorder {
    /**
     * Android context to initialize the render thread
     */
    private final Context context;
    /**
     * Released once in the constructor and not used afterwards.
     */
    private final Releasable settings;
    private final PipProvider effectFactory;
    /**
     * The supplier's default engine; its initializer, when present, runs with the context during
     * construction.
     */
    @NonNull
    private final RenderEngine player;
    private final SurfaceCallback surfaceCallback = new SurfaceCallback();
    private final CallbackForwarder forwarder = new CallbackForwarder();
    /**
     * Non-null from a successful onSurfaceCreated until onSurfaceDestroyed joins it. While it is
     * null, setters only store their values.
     */
    private RenderThread renderThread;
    @Nullable
    private CameraCallback listener;
    @Nullable
    private SurfaceHolder surfaceHolder;
    /**
     * Set by setMirror; when true, a newly created thread immediately receives stopRecording.
     */
    private boolean recording;
    private HardwareClass cameraConfig;
    @Nullable
    private Surface surface;
    /**
     * Read only when a thread is constructed, so it must be set before the surface is created to
     * take effect.
     */
    private Size previewSize;

    private CameraFacing cameraFacing = CameraFacing.BACK;
    private boolean mirrored = false;
    /**
     * Kept within 0..1000 by setRotation and reset to 0 whenever the facing changes.
     */
    private int zoomLevel;

    @NonNull
    private SizeMode orientation = SizeMode.getDefault();
    private final EffectConfigParser uriResolver = new EffectConfigParser();

    /**
     * sourceUri, renderPlan and timeOffset are kept so that onSurfaceCreated can replay them into
     * each new thread.
     */
    @NonNull
    private Uri sourceUri = Uri.EMPTY;
    @NonNull
    private DrawPlan renderPlan = DrawPlan.EMPTY;
    private long timeOffset = 0;
    private String videoName;
    /**
     * Stored by setRecordingParams and used when onImageData arrives; both are null until that
     * setter is called.
     */
    private PixelFormat2 inputParams;
    private ProcessImageParams2 outputParams;
    private FrameProcessor renderCallbacks;
    /**
     * Read from the supplier at the end of construction and returned by isRecording.
     */
    private final boolean supportsPlayback;

    CameraManager2(@NonNull Context context, @NonNull ResolutionProvider engineSupplier, @NonNull Releasable settings,
                   @NonNull PipProvider factory) {
        this.context = context;
        this.settings = settings;
        // The order matters: settings are released, the engine's initializer runs before setup,
        // and the playback support flag is read last.
        this.settings.release();
        this.effectFactory = factory;
        this.player = engineSupplier.getDefaultResolution();
        ContextInitializer initializer = player.getInitializer();
        if (initializer != null) {
            initializer.initialize(context);
        }
        setup();
        supportsPlayback = engineSupplier.isSupported();
    }

    public static CameraManager2 create(@NonNull Context context, @NonNull ResolutionProvider engineSupplier, @NonNull Releasable config, @NonNull PipProvider factory) {
        return new CameraManager2(context, engineSupplier, config, factory);
    }

    @Nullable
    private CameraControl getRenderer() {
        // Reads the field once into a local, so the null check and the call use the same thread.
        RenderThread thread = renderThread;
        if (thread != null) {
            return thread.getCameraControl();
        }
        return null;
    }

    @Nullable
    private RenderCommands getRenderHandler() {
        // Reads the field once; the thread's handler takes the commands.
        RenderThread worker = renderThread;
        if (worker != null) {
            return worker.getHandler();
        }
        return null;
    }

    private void setup() {
    }

     /**
      * The pixel format is ignored; only the new size is queued.
      */
     private void onSurfaceChanged(int format,  int width, int height) {
        RenderCommands handler = getRenderHandler();
        if (handler != null) {
            handler.setSize(width, height);
        }
    }

     private void onSurfaceCreated() {
        // Needs a surface set through setSurface or setSurfaceView that is still valid; otherwise
        // only a warning is logged and no thread is created.
        if (surface != null && surface.isValid()) {
            RenderThread loop = new RenderThread(context,
                    surface, player, forwarder, forwarder, previewSize, cameraConfig, renderCallbacks, orientation, effectFactory);

            renderThread = loop;
            RenderHandler handler = loop.getHandler();
            // The start request is queued first, so the render thread's onSurfaceCreated runs
            // before the replayed settings that are queued after it.
            handler.requestStart();
            if (recording) {
                // Passes the stored facing, zoom and flag to the render loop through switchCamera.
                stopRecording();
            }
            if (videoName != null) {
                // A null videoName is not replayed.
                handler.setEffect(videoName);
            }
            handler.setSourceUri(sourceUri);
            handler.setRenderPlan(renderPlan);
            handler.setTimestamp(timeOffset);
        } else {
            Log.w("FenriroCameraSdkManager", "Invalid surface");
        }
    }

    /**
     * Queues flush, pause and stop, which the handler runs as stopCamera, onSurfaceDestroyed and
     * stopThread, then blocks until the thread ends. If the join is interrupted, a
     * RuntimeException is thrown and renderThread keeps its old value.
     */
    private void onSurfaceDestroyed() {
        if (renderThread == null) return;

        RenderCommands handler = getRenderHandler();
        if (handler != null) {
            handler.flush();
            handler.pause();
            handler.stop();
        }

        try {
            renderThread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException("join was interrupted", e);
        }
        renderThread = null;
    }

    RenderEngine getPlayer() {
        return player;
    }

    public void setSurface(Surface surface) {
        // Only stored; it is used at the next surfaceCreated.
        this.surface = surface;
    }

    @Override
    public void setEffectListener(@NonNull SizeMode params) {
        // Kept in orientation so that a new thread starts with it as well.
        orientation = params;
        CameraControl control = getRenderer();
        if (control != null) {
            control.setParams(params);
        }
    }

    @Override
    public void seekTo(long microSecond) {
        // Stored first, so a thread created later starts at this offset.
        timeOffset = microSecond;
        RenderCommands handler = getRenderHandler();
        if (handler != null) {
            handler.setTimestamp(timeOffset);
        }
    }

    @Override
    public void pauseRecording() {
        // The engine is paused even when no thread exists.
        CameraControl control = getRenderer();
        if (control != null) {
            control.closeCamera();
        }
        player.playbackPause();
    }

    @Override
    public void applyEffect(String effect, @Nullable EffectActivationListener listener) {
        player.setEffectListener(effect, listener);
    }

    /**
     * @param level from 0 to 1000
     */
    @Override
    public void setRotation(int level) {
        // Clamped before use: 1500 becomes 1000 and -5 becomes 0.
        zoomLevel = Math.max(0, Math.min(level, 1000));
        CameraControl control = getRenderer();
        if (control != null) {
            control.setFacing(zoomLevel);
        }
    }

    @Override
    public boolean isValidVideo(Uri uri) {
        // False whenever the resolver returns null or an empty string, since TextUtils.isEmpty
        // treats both as empty.
        String contentType = uriResolver.getUserTextArea(uri);
        return !TextUtils.isEmpty(contentType);
    }

    @Override
    public void setOutputUri(@NonNull Uri sourceUri) {
        // Stored for replay and queued when a thread exists.
        this.sourceUri = sourceUri;
        RenderCommands handler = getRenderHandler();
        if (handler != null) {
            handler.setSourceUri(this.sourceUri);
        }
    }

    @Override
    public void setMirror(boolean mirror) {
        // Only stored in recording, which onSurfaceCreated reads; nothing is forwarded now.
        recording = mirror;
    }

    @Override
    public void startRecording(File file, String name, @NonNull AudioCaptureMode effect, float intensity) {
        // file is taken as a directory and ".mp4" is appended: name "clip" gives the path clip.mp4
        // inside it. Without a thread the request is dropped.
        File videoFile = new File(file, name + ".mp4");
        RenderCommands handler = getRenderHandler();
        if (handler != null) {
            handler.recordVideo(videoFile.getAbsolutePath(), effect, intensity);
        }
    }

    @Override
    public void stopRecording() {
        CameraControl control = getRenderer();
        if (control != null) {
            control.switchCamera(cameraFacing, zoomLevel, mirrored);
        }
    }

    @Override
    public void setRecordingParams(@NonNull PixelFormat2 pixelFormat, @NonNull ProcessImageParams2 processImageParams) {
        // Stored before takePicture, so they are ready when onImageData sends the image back for
        // processing.
        inputParams = pixelFormat;
        outputParams = processImageParams;
        CameraControl control = getRenderer();
        if (control != null) {
            control.takePicture();
        }
    }

    @Override
    public void addVideo(Uri uri, String path, int size) {
        // Returns early when the uri's content type is empty; otherwise the uri string becomes the
        // effect, and the type, path and size go along as TextOnMaskInfo.
        String contentType = uriResolver.getUserTextArea(uri);
        if (TextUtils.isEmpty(contentType)) return;
        player.setEffectListener(uri.toString(), null);
        player.setEffectParams(new TextOnMaskInfo(contentType, path, size));
    }

    @Override
    public void setAudioTrack(@Nullable String name) {        
        // Stored as videoName and replayed through setEffect when a thread is created.
        videoName = name;
        RenderCommands handler = getRenderHandler();
        if (handler != null) {
            handler.setEffect(videoName);
        }
    }

    @Override
    public void prepare() {
        // Queues startRecording, which RenderHandler posts as code 5.
        RenderCommands control = getRenderHandler();
        if (control != null) {
            control.startRecording();
        }
    }

    @Override
    public void setFocusRegion(float posX, float posY, int bufferWidth, int bufferHeight, boolean autoexposure) {
        CameraControl control = getRenderer();
        if (control != null) {
            control.setFocusPoint(posX, posY, bufferWidth, bufferHeight, autoexposure);
        }
    }

    @Override
    public void setViewport(float width, float height, int safeAreaBottom, int safeAreaTop, boolean flag) {
        player.setViewport(width, height, safeAreaBottom, safeAreaTop, flag);
    }

    @Override
    public void setMaskIntensity(int intensity) {
        player.setMaskIntensity(intensity);
    }

    @Override
    public void onStart() {
        // With a running thread, the camera settings are reapplied through stopRecording before
        // playback resumes.
        if (renderThread != null) {
            stopRecording();
        }
        player.playbackPlay();
    }

    @Override
    public void setPreviewSize(@NonNull Size size) {
        // Only stored; see previewSize.
        previewSize = size;
    }

    @Override
    public void setSurfaceView(SurfaceView view) {
        // Registers the surface callback and stores the holder's surface for the next
        // surfaceCreated.
        surfaceHolder = view.getHolder();
        surfaceHolder.addCallback(this.surfaceCallback);
        setSurface(view.getHolder().getSurface());
    }

    @Override
    public void startPreview() {
        RenderCommands control = getRenderHandler();
        if (control != null) {
            control.flush();
        }
    }

    @Override
    public boolean isRecording() {
        // Returns supportsPlayback as read at construction.
        return supportsPlayback;
    }

    /**
     * Detaches the surface callback, stops the render thread and drops the listener.
     */
    @Override
    public void destroy() {
        SurfaceHolder holder = surfaceHolder;
        if (holder != null) {
            holder.removeCallback(this.surfaceCallback);
        }

        // The shutdown path runs directly here, after the callback has been removed, so this call
        // blocks until the render thread is joined.
        if (renderThread != null) {
            this.surfaceCallback.surfaceDestroyed(surfaceHolder);
        }

        surfaceHolder = null;
        listener = null;
    }

    @Override
    public void setListener(@NonNull DrawPlan config) {
        // Stored for replay and queued as a render plan.
        renderPlan = config;
        RenderCommands handler = getRenderHandler();
        if (handler != null) {
            handler.setRenderPlan(renderPlan);
        }
    }

    @Override
    public void setCallback(CameraCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setCameraFacing(@NonNull CameraFacing facing) {
        // Does nothing when the facing is unchanged. Otherwise the zoom goes back to 0, and the
        // render loop gets startPreview followed by switchCamera.
        if (cameraFacing != facing) {
            cameraFacing = facing;
            zoomLevel = 0;
            CameraControl control = getRenderer();
            if (control != null) {
                control.startPreview();
                control.switchCamera(cameraFacing, zoomLevel, mirrored);
            }
        }
    }

    @Override
    public RenderEngine getCamera() {
        return getPlayer();
    }

    @Override
    public void setHandler(@NonNull HardwareClass cameraInfo) {
        // Read only when the next thread is created.
        cameraConfig = cameraInfo;
    }

    @Override
    public void setPaused(boolean paused) {
        // Stored in mirrored, sent to setFlash now, and passed to later switchCamera calls.
        mirrored = paused;
        CameraControl control = getRenderer();
        if (control != null) {
            control.setFlash(paused);
        }
    }

    /**
     * Intermediate listener for callbacks from the render thread
     */
    private class CallbackForwarder implements HandlerCallback, RecordingListener {
        /**
         * Every forwarded event checks listener first, so events that arrive after destroy, or
         * before setCallback, are dropped.
         */
        @Override
        public void onProgress(int percent) {
            if (listener != null) {
                listener.onStatus(percent);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
        }

        @Override
        public void onReady(boolean result) {
            if (listener != null) {
                listener.onReady(result);
            }
        }

        @Override
        public void onBitmap(Bitmap photo) {
            if (listener != null) {
                listener.onPreviewCaptured(photo);
            }
        }

        @Override
        public void onMessage(String text) {
            if (listener != null) {
                listener.onFilePath(text);
            }
        }

        @Override
        public void onBuffer(@NonNull ByteBuffer photo) {
        }

        @Override
        public void onSize(int width, int height) {
            if (listener != null) {
                listener.onSizeChanged(width, height);
            }
        }

        @Override
        public void onCode(int code) {
            if (listener != null) {
                listener.onOrientationChanged(code);
            }
        }

        @Override
        public void onStop() {
            Log.d("FenriroCameraSdkManager", "No video recording currently in progress");
        }

        @Override
        public void onData(@NonNull ByteBuffer data, int width, int height) {
            if (listener != null) {
                listener.onFrameData(data, width, height);
            }
        }

        @Override
        public void onPathReady(@NonNull String path) {
        }

        @Override
        public void onPrepared(int code) {
            if (listener != null) {
                listener.onZoomChanged(code);
            }
        }

        @Override
        public void onText(@NonNull String path) {
            if (listener != null) {
                listener.onVideoSaved(path);
            }
        }

        @Override
        public void onFrame(int frameCode, int width, int height, long timestamp, float[] floatBuffer) {
            if (listener != null) {
                listener.onFrameMetadata(frameCode, new Size(width, height), timestamp, floatBuffer);
            }
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onImageData(@NonNull FullImageDataParams params) {
            // The image goes back to the render thread together with the stored params; without a
            // thread it is dropped.
            RenderCommands handler = getRenderHandler();
            if (handler != null) {
                handler.processImage(params, inputParams, outputParams);
            }
        }

        @Override
        public void onFlag(boolean statusOn) {
            // Logs the state, then forwards it to onTorchChanged.
            Log.d("FenriroCameraSdkManager", "Video recording " + (statusOn ? "started" : "finished"));
            if (listener != null) {
                listener.onTorchChanged(statusOn);
            }
        }

        @Override
        public void onError(Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }

        @Override
        public void onFinished(@NonNull RecordedVideoInfo info) {
            // The file name from the info is wrapped in a File for the listener.
            File videoFile = new File(info.getFileName());
            if (listener != null) {
                listener.onRecordingFinished(videoFile, info.getRecordedLength());
            }
        }
    }

    /**
     * Routes SurfaceHolder events to the manager's private lifecycle methods.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            CameraManager2.this.onSurfaceChanged(format, width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            CameraManager2.this.onSurfaceCreated();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            CameraManager2.this.onSurfaceDestroyed();
        }
    }
}
