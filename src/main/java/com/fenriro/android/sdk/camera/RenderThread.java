/*
 * Drives the camera render pipeline on its own handler thread. onThreadStart creates the EGL
 * context, the camera thread and two outputSize framebuffers, and onSurfaceCreated must then
 * attach the window surface before any renderIteration runs. Each iteration draws the camera into
 * captureBuffer, has the mixer compose into previewBuffer, and blits that to the window. It then
 * optionally feeds the encoder, photo capture, bitmap capture, the SurfaceTexture preview and a
 * YUV frame listener. Recording moves NO_RECORDING to RECORD_PENDING on start, to
 * RECORD_IN_PROGRESS after the first encoded frame, and back on stop. Shutdown waits on the camera
 * control, and onThreadStop joins the camera thread before releasing GL on this thread.
 */
package com.fenriro.android.sdk.camera;

import static android.opengl.GLES20.GL_CULL_FACE;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_LEQUAL;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glBindFramebuffer;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glDepthFunc;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glFinish;
import static android.opengl.GLES20.glReadPixels;
import static android.opengl.GLES20.glViewport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES31Ext;
import android.os.Process;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.MetadataProvider;
import com.fenriro.sdk.core.RenderEngine;
import com.fenriro.sdk.core.ResultCallback;
import com.fenriro.sdk.core.encoding.AudioEncodeSource;
import com.fenriro.sdk.core.encoding.RecordingHandler;
import com.fenriro.sdk.core.encoding.RecordingListener;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.gl.GlLog;
import com.fenriro.sdk.core.gl.EglWindowSurface;
import com.fenriro.sdk.core.gl.Viewport;
import com.fenriro.sdk.core.gl.EglOutputSurface;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormat2;
import com.fenriro.sdk.core.params.ProcessImageParams2;

import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.BaseHandlerThread;
import unnamed.DrawPlan;
import unnamed.Initializer;
import unnamed.PipProvider;
import unnamed.TextureDrawer;
import unnamed.TileSizeCalculator;
import unnamed.TimeUtil;
import unnamed.VideoSource;

class RenderThread extends BaseHandlerThread<RenderHandler> {

	private final PipProvider loaderFactory;
	private final Context context;
	private final Surface surface;
	private final FrameProcessor frameListener;
	private final CameraHandler eventListener;
	private final SizeMode callback;
	private final RecordStartHandler recordStartThread;
	private final Size outputSize;
	private final HardwareClass cameraConfig;
	private final RecordingHandler frameSink;
	private final RenderEngine camera;
	private final ShapeOverlayRenderer mixer;
	/**
	 * Starts at 720x1280 and is refit to the real window size by onSurfaceChanged, using
	 * outputSize as the content size.
	 */
	private final Viewport displayViewport = new Viewport(720, 1280);
	private SurfaceTexture cameraTexture;
	private EglCore eglCore;
	private EglOutputSurface windowSurface;
	private EglWindowSurface offscreenSurface;
	private CameraHandler2 photoCapture;
	private VideoRecorder encoder;
	@Nullable
	private Framebuffer photoBuffer;
	/**
	 * Set by startPhotoCapture and cleared only in finishPhotoCapture once both photoBuffer and
	 * photoCapture exist, so a capture is retried each iteration until then.
	 */
	private boolean photoPending;
	@NonNull
	private RecordState recordState = RecordState.NO_RECORDING;
	/**
	 * Holds the reciprocal of the requested recording speed. A requested 2.0 is stored as 0.5,
	 * which halves the elapsed time used for presentation timestamps.
	 */
	private double speed = 1.0;
	private CameraThread cameraThread;
	private CameraThreadHandler renderLoop;
	private int textureId;
	private VideoSource mediaLoader;
	@Nullable
	private Framebuffer previewBuffer;
	@Nullable
	private Framebuffer captureBuffer;
	/**
	 * One-shot flag, consumed and cleared in the same iteration that calls captureFrame.
	 */
	private boolean captureRequested;
	private TextureDrawer frameUpdater;
	private boolean renderingActive = true;

	/**
	 * Second-of-minute (0 to 59) of the last progress report, used to detect a new second in
	 * renderIteration.
	 */
	private int lastSecond;
	private EglOutputSurface previewSurface;

	/**
	 * Volatile because these flags are set through setters while renderIteration reads them on the
	 * render thread.
	 */
	private volatile boolean previewEnabled = false;
	private volatile boolean readPixelsEnabled = false;

	// for color effects
	@Nullable
	private String colorEffectPath;
	@Nullable
	private HashMap<String, String> colorEffectParams;
	/**
	 * Fetched together with colorEffectParams from the metadata provider, once per color effect
	 * path.
	 */
	@Nullable
	private ResultCallback resultCallback;

	// for fps counting
	private int frameCount;
	/**
	 * System.nanoTime taken when recording starts, the base for scaled presentation times.
	 */
	private long startNanos;

	@WorkerThread
	private void captureFrame() {
		Framebuffer buffer = captureBuffer;
		if (buffer != null) {
			int w = buffer.getWidth();
			int h = buffer.getHeight();
			glBindFramebuffer(GL_FRAMEBUFFER, buffer.getFramebufferId());
			glViewport(0, 0, w, h);
			// Blits the current camera image into captureBuffer's size while that framebuffer is
			// bound, so readFrameToBitmap reads exactly this frame.
			camera.captureBlit(w, h);
			ResultCallback callback = resultCallback;
			if (callback != null) {
				callback.onResult(colorEffectParams, w, h);
			}

			readFrameToBitmap(w, h);
			// Rebinds the default framebuffer so later draws in the iteration do not land in
			// captureBuffer.
			glBindFramebuffer(GL_FRAMEBUFFER, 0);
		}
	}

	private void updateColorEffect() {
		// Queries the provider only when a path is set and no callback is held yet.
		// setColorEffectPath clears the callback, which forces one refetch per new path.
		if (colorEffectPath != null && resultCallback == null) {
			MetadataProvider provider = camera.getMetadataProvider();
			colorEffectParams = provider.getMetadata(colorEffectPath);
			resultCallback = provider.getCallback();
		}
	}

	@WorkerThread
	private void drawCameraTexture(EglOutputSurface surface, int w, int h, long t) {
		GLES31Ext.glPushDebugGroupKHR(GLES31Ext.GL_DEBUG_SOURCE_APPLICATION_KHR, 1, -1, "createExtTextureTum");

		// Make the surface current.
		surface.makeCurrent();

		// Set the GL viewport
		glViewport(0, 0, w, h);

		// Draw the camera texture to the current surface
		camera.captureBlit(w, h);
		// Presentation time scaled by the recording speed
		long nanos = (long) (speed * (t - startNanos));

		surface.setPresentationTime(startNanos + nanos);

		surface.swapBuffers();
		SurfaceTexture tex = cameraTexture;
		if (tex != null) {
			// updateTexImage must run before getTransformMatrix and getTimestamp so both describe
			// the frame just latched.
			tex.updateTexImage();
			float[] matrix = new float[16];
			cameraTexture.getTransformMatrix(matrix);
			frameSink.dispatchFrame(textureId, 720, 1280,
					cameraTexture.getTimestamp(), matrix);
		}
		GLES31Ext.glPopDebugGroupKHR();
	}

	@WorkerThread
	private void encodeFrame(@NonNull VideoRecorder encoder, long t) {
		// If pause throws IllegalStateException, the error is reported, recording is stopped and
		// this frame is not encoded.
		try {
			encoder.pause();
		}
		catch (IllegalStateException e) {
			if (eventListener != null)
				eventListener.sendError(e);

			stopRecording();
			return;
		}
		// A false result skips this frame without changing the recording state.
		if (!encoder.initRenderer(eglCore))
			return;
		GlLog.setViewport(outputSize);

		// blit final frame to encoder input surface
		frameUpdater.draw(false, previewBuffer.getTextureId());
		long ts = encoder.encodeFrame(t);
		// The encoder's returned timestamp, in nanoseconds, is reported to frameSink in whole
		// milliseconds.
		frameSink.sendPrepared(TimeUtil.nanosToWholeMillis(ts));
		// The first successfully encoded frame confirms the start: a true flag is sent and the
		// state becomes RECORD_IN_PROGRESS.
		if (recordState == RecordState.RECORD_PENDING) {
			eventListener.sendFlag(true);
			recordState = RecordState.RECORD_IN_PROGRESS;
		}
	}

	@WorkerThread
	private void finishPhotoCapture() {
		Framebuffer photo = photoBuffer;
		CameraHandler2 capture = photoCapture;
		if (photo != null && capture != null) {
			photoPending = false;
			int w = outputSize.getWidth();
			int h = outputSize.getHeight();
			// Creates a fresh outputSize framebuffer for each photo; ownership passes to the
			// capture handler through postFrame.
			Framebuffer target = Framebuffer.create(w, h, false);
			glBindFramebuffer(GL_FRAMEBUFFER, target.getFramebufferId());
			glViewport(0, 0, w, h);
			camera.captureBlit(w, h);

			// Blocks until the GPU has finished writing target, so the capture handler receives a
			// complete image.
			glFinish();
			capture.postFrame(target);
			photo.release();
			photoBuffer = null;
			photoCapture = null;
		}
	}

	private void drawPreview(long t) {
		EglOutputSurface preview = previewSurface;
		if (preview != null) {
			drawCameraTexture(preview, outputSize.getWidth(), outputSize.getHeight(), t);
		}
	}

	@WorkerThread
	private void createWindowSurface(Surface surface) {
		Log.d("EglCore", "createWindowSurfaceBase, prepareGl = " + surface);
		windowSurface = new EglOutputSurface(eglCore, surface, false);
		windowSurface.makeCurrent();
		glDisable(GL_CULL_FACE);
		glDepthFunc(GL_LEQUAL);

		GlLog.checkGlError("prepareGl");

		camera.surfaceCreated(0, 0);

		textureId = GlLog.createExternalTexture();

		cameraTexture = new SurfaceTexture(textureId);
		// Matches the SurfaceTexture buffer to outputSize, so frames drawn into it have the
		// encoder's size.
		cameraTexture.setDefaultBufferSize(outputSize.getWidth(), outputSize.getHeight());

		// no-op listener bound to this thread's handler
		cameraTexture.setOnFrameAvailableListener(tex -> {
		}, getHandler());

		// An EGL surface that renders into cameraTexture, which drawPreview targets and
		// drawCameraTexture later latches.
		previewSurface = new EglOutputSurface(eglCore, cameraTexture);
	}

	@WorkerThread
	private void startEncoder(@NonNull String filePath, @NonNull AudioCaptureMode audioCaptureMode, float speed) {
		try {
			Log.d("RenderThread", "startEncoder, filename = " + filePath + ", recordAudio = " + audioCaptureMode.toString()
					+ ", speed = " + speed);
			this.speed = 1.0 / speed;
			startNanos = System.nanoTime();
			List<AudioEncodeSource> audioSource = new ArrayList<>(mixer.collectMetadata());

			// Mic sources from the mixer are rejected; a mic is added only when audioCaptureMode
			// asks for it.
			for (int i = 0; i < audioSource.size(); i++) {
				if (audioSource.get(i).isMic()) {
					throw new IllegalArgumentException("Not supported audio record with mic here");
				}
			}

			if (audioCaptureMode.getShouldCaptureMic()) {
				audioSource.add(new AudioEncodeSource.Mic(audioCaptureMode.getEnableEchoCanceler()));
			}
			VideoRecorder encoder = new VideoRecorder(filePath, speed, getHandler(), frameSink, outputSize, audioSource);
			// encoder.start() runs on RecordStartThread, not on this render thread.
			recordStartThread.postStart(encoder);
		}
		catch (Exception e) {
			recordState = RecordState.NO_RECORDING;
			eventListener.sendError(e);
		}
	}

	private void readFrameToBitmap(int w, int h) {
		// Four bytes per RGBA pixel. For example, 720x1280 needs 3,686,400 bytes.
		java.nio.ByteBuffer bb = ByteBuffer.allocateDirect(w * h * 4);
		glReadPixels(0, 0, w, h, GL_RGBA, GL_UNSIGNED_BYTE, bb);

		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.copyPixelsFromBuffer(bb);

		Matrix m = new Matrix();
		// glReadPixels returns rows bottom-up, so a vertical scale of -1 turns the bitmap upright.
		m.postScale(1, -1);
		Bitmap flipped = Bitmap.createBitmap(b, 0, 0, w, h, m, true);
		// Only the flipped copy is kept; the intermediate bitmap is freed right away.
		b.recycle();

		eventListener.sendBitmap(flipped);
	}

	/**
	 * Must run with this thread's context. It frees the mixer, previewBuffer, captureBuffer, the
	 * window, preview and offscreen surfaces, the SurfaceTexture and the external texture, then
	 * detaches the context.
	 */
	private void releaseGl() {
		Log.d("RenderThread", "releaseGL");
		this.mixer.release();
		Framebuffer previewBuffer = this.previewBuffer;
		if (previewBuffer != null) {
			previewBuffer.release();
			this.previewBuffer = null;
		}

		EglOutputSurface windowSurface = this.windowSurface;
		if (windowSurface != null) {
			windowSurface.release();
			this.windowSurface = null;
		}

		Framebuffer captureBuffer = this.captureBuffer;
		if (captureBuffer != null) {
			captureBuffer.release();
			this.captureBuffer = null;
		}

		EglOutputSurface previewSurface = this.previewSurface;
		if (previewSurface != null) {
			previewSurface.release();
			this.previewSurface = null;
		}

		SurfaceTexture cameraTexture = this.cameraTexture;
		if (cameraTexture != null) {
			cameraTexture.release();
			this.cameraTexture = null;
		}

		if (offscreenSurface != null) {
			offscreenSurface.release();
			offscreenSurface = null;
		}

		glDeleteTextures(1, new int[] { textureId }, 0);
		eglCore.detachCurrent();
	}

	private void stopEncoderSafely() {
		if (this.encoder != null) {
			this.encoder.resume();
		}
	}

	@Override
	protected void onThreadStop() {
		try {
			// Ensure that camera thread is properly stopped
			cameraThread.join();
		}
		catch (InterruptedException e) {
			throw new RuntimeException("join was interrupted", e);
		}

		try {
			// We have to release GL resources on the thread where they were created
			releaseGl();
			eglCore.release();
		}
		catch (Exception e) {
			// Release failures are only logged, so thread shutdown still completes.
			Log.w("RenderThread", "Cannot perform post clear", e);
		}
	}

	@Override
	protected void onThreadStart() {
		// Raises priority to urgent display for frame pacing.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

		eglCore = new EglCore(null, 3);

		// Make a 1x1 offscreen surface current so the context can be used
		offscreenSurface = new EglWindowSurface(eglCore, 1, 1);
		offscreenSurface.makeCurrent();

		// The camera thread shares this eglCore and receives the same size and listeners.
		cameraThread = new CameraThread(eglCore, eventListener, getHandler(), context, camera,
				outputSize, cameraConfig, frameListener, callback);
		// Both framebuffers exist before the camera thread's handler starts and before any
		// iteration can use them.
		previewBuffer = Framebuffer.fromSize(outputSize);
		captureBuffer = Framebuffer.fromSize(outputSize);
		frameUpdater = new TextureDrawer(false);

		// The camera thread's handler is exposed as the CameraControl returned by
		// getCameraControl.
		renderLoop = cameraThread.startWithHandler();

		// The mixer reads the camera image from captureBuffer's texture, so camera.draw must write
		// there first in each iteration.
		CameraVideoSource cam = new CameraVideoSource(captureBuffer.getTextureId(), outputSize);
		mediaLoader = loaderFactory.create(context);
		mixer.setSources(cam, mediaLoader);

		mixer.flush();
		new Initializer();
	}

	@Override
	public void shutdown() {
		// Blocks the caller until the camera control calls back through the latch registered
		// below.
		final CountDownLatch latch = new CountDownLatch(1);

		Log.d("RenderThread", "Render shutdown");
		CameraControl cameraControl = getCameraControl();

		if (cameraControl != null) {
			cameraControl.startPreview();
			cameraControl.setCallback(latch::countDown);
		}
		else {
			latch.countDown();
		}
		try {
			latch.await();
		}
		catch (InterruptedException e) {
			Log.w("RenderThread", "Something went wrong while shutting down render", e);
		}

		// Stops the record start thread before queued render work is dropped.
		recordStartThread.postStop();

		RenderHandler thread = getHandler();
		if (thread != null) {
			// Drops queued messages so no further render work runs during shutdown.
			thread.removeCallbacksAndMessages(null);
		}

		// The photo thread is stopped and the pending photo buffer released before the base
		// shutdown.
		if (photoCapture != null) {
			photoCapture.postStop();
		}
		photoCapture = null;

		if (photoBuffer != null) {
			photoBuffer.release();
		}
		photoBuffer = null;

		super.shutdown();
	}

	void requestCapture() {
		captureRequested = true;
	}

	@NonNull
	@Override
	protected RenderHandler createHandler() {
		return new RenderHandler(this);
	}

	@WorkerThread
	void renderIteration(long timestampNanos) {
		Trace.beginSection("RenderThreadIteration");
		try {
			if (!renderingActive)
				return;

			// count frames
			int currentSecond = (int) (SystemClock.elapsedRealtimeNanos() / TimeUnit.SECONDS.toNanos(1) % 60);
			if (currentSecond != lastSecond) {
				frameSink.sendProgress(frameCount);
				lastSecond = currentSecond;
				frameCount = 0;
			}

			frameCount++;

			// make the window surface current
			windowSurface.makeCurrent();

			updateColorEffect();

			// A timestamp of -1 means no camera frame, and the rest of the iteration is skipped;
			// the finally block still ends the trace.
			GlLog.bindFramebuffer(outputSize, captureBuffer);
			final long t = camera.draw();
			if (t == -1) {
				return;
			}

			if (resultCallback != null) {
				resultCallback.onResult(colorEffectParams, outputSize.getWidth(), outputSize.getHeight());
			}

			GlLog.bindFramebuffer(outputSize, previewBuffer);

			mixer.draw(timestampNanos);

			// Switches to the fitted display viewport, since the framebuffer binds set it to
			// outputSize.
			GlLog.applyViewport(displayViewport);

			// blit final frame to output surface
			frameUpdater.draw(false, previewBuffer.getTextureId());

			windowSurface.swapBuffers();

			// Encoding, photo and capture run after the swap and all reuse the freshly composed
			// buffers.
			if (encoder != null) {
				encodeFrame(encoder, t);
			}

			if (photoPending) {
				finishPhotoCapture();
			}

			if (captureRequested) {
				captureFrame();
				// Cleared only after the capture, so a request always yields exactly one bitmap.
				captureRequested = false;
			}

			if (previewEnabled) {
				drawPreview(timestampNanos);
			}

			if (frameListener != null && readPixelsEnabled) {
				final int w = outputSize.getWidth();
				final int h = outputSize.getHeight();

				final ByteBuffer rgbaBuf = camera.readPixels(w, h);
				if (rgbaBuf != null) {
					// Converts the RGBA readback (row stride w*4) to I420 planes. For 720x1280, Y
					// is 921,600 bytes and U and V are 230,400 each.
					final ByteBuffer yPlane = ByteBuffer.allocateDirect(w * h);
					final ByteBuffer uPlane = ByteBuffer.allocateDirect(w * h / 4);
					final ByteBuffer vPlane = ByteBuffer.allocateDirect(w * h / 4);

					Camera2.setCameraRGBATo420(w, w * 4, h, rgbaBuf, yPlane, uPlane, vPlane);

					final ByteBuffer yPlaneRotated = ByteBuffer.allocateDirect(w * h);
					final ByteBuffer uPlaneRotated = ByteBuffer.allocateDirect(w * h / 4);
					final ByteBuffer vPlaneRotated = ByteBuffer.allocateDirect(w * h / 4);

					Camera2.rotate420(w, h, yPlane, uPlane, vPlane, yPlaneRotated, uPlaneRotated, vPlaneRotated);
					// After rotation, width and height swap, so the listener gets height h as the
					// luma stride, h/2 as the chroma strides, and dimensions h by w.
					frameListener.process(yPlaneRotated, h, uPlaneRotated, h / 2, vPlaneRotated, h / 2, h, w, null);
				}
			}
		}
		finally {
			Trace.endSection();
		}
	}

	void releaseBuffer(@NonNull Framebuffer buffer) {
		buffer.release();
	}

	@Nullable
	CameraControl getCameraControl() {
		// Null until onThreadStart has started the camera thread.
		return renderLoop;
	}
	void setCameraId(@NonNull String cameraId) {
		this.camera.loadEffect(cameraId);
	}

	void setColorEffectPath(@Nullable String colorEffectPath) {
		this.colorEffectPath = colorEffectPath;
		// Clearing the callback makes the next iteration fetch params and callback for the new
		// path.
		this.resultCallback = null;
	}

	void setFilterListener(@NonNull DrawPlan args) {
		this.mixer.setConfig(args);
	}

	void addMedia(@NonNull Uri uri) {
		// Ignored before onThreadStart creates mediaLoader, and for the Uri.EMPTY instance,
		// compared by reference.
		if (this.mediaLoader != null && uri != Uri.EMPTY) {
			this.mediaLoader.addVideos(Collections.singletonList(uri));
		}
	}

	@WorkerThread
	void processPhoto(FullImageDataParams fullImageDataParams, PixelFormat2 targetFormat, ProcessImageParams2 processParams) {
		final long startTime = System.currentTimeMillis();
		final ByteBuffer data = camera.readFrame(fullImageDataParams, targetFormat, processParams);
		if (data != null) {
			final int width;
			final int height;
			// Swaps dimensions for quarter-turn orientations. For example, 4000x3000 at DEG_90 is
			// delivered as 3000x4000.
			if (fullImageDataParams.getCameraOrientation() == CameraOrientation.DEG_90 ||
					fullImageDataParams.getCameraOrientation() == CameraOrientation.DEG_270) {
				width = fullImageDataParams.getHeight();
				height = fullImageDataParams.getWidth();
			}
			else {
				width = fullImageDataParams.getWidth();
				height = fullImageDataParams.getHeight();
			}
			if (colorEffectPath != null) {
				try {
					FileInputStream lutStream = new FileInputStream(colorEffectPath);
					Bitmap lut;
					try {
						lut = BitmapFactory.decodeStream(lutStream);
					}
					finally {
						lutStream.close();
					}
					int blockSize = TileSizeCalculator.findBlockSize(lut.getWidth(), lut.getHeight());
					// A block size of 0 means the LUT layout is unusable, so the unfiltered image
					// is sent instead.
					if (blockSize == 0) {
						Log.e("RenderThread", "Invalid color effect size, path = " + colorEffectPath);
						frameSink.sendData(data, width, height);
						return;
					}
					final ByteBuffer destBuffer = ByteBuffer.allocateDirect(data.capacity());
					// copyPixelsToBuffer advances the buffer position, so it is rewound before the
					// native read.
					final ByteBuffer lutBuffer = ByteBuffer.allocateDirect(lut.getWidth() * lut.getHeight() * 4);
					lut.copyPixelsToBuffer(lutBuffer);
					((Buffer) lutBuffer).rewind();
					final long processStartTime = System.currentTimeMillis();
					processLut(lut.getWidth(), lut.getHeight(), width, height, blockSize, lutBuffer, data, destBuffer);
					Log.d("RenderThread", "Time to process color effect = " + (System.currentTimeMillis() - processStartTime) +
							"ms, path = " + colorEffectPath);
					((Buffer) destBuffer).rewind();
					frameSink.sendData(destBuffer, width, height);
					Log.d("RenderThread", "Total time to process color effect = " + (System.currentTimeMillis() - startTime) +
							"ms, path = " + colorEffectPath);
				}
				catch (Throwable e) {
					Log.e("RenderThread", "Cannot apply color effect = " + colorEffectPath, e);
					frameSink.sendData(data, width, height);
				}
			}
			else {
				Log.d("RenderThread", "Color effect path is not set for taken photo");
				frameSink.sendData(data, width, height);
			}
		}
	}

	/**
	 * Applies the LUT in lut to src and writes dest. processPhoto calls it with the
	 * orientation-adjusted image size and a nonzero block size.
	 */
	public static native void processLut(int lutWidth, int lutHeight, int imageWidth, int imageHeight,
			int blockSize, @NonNull ByteBuffer lut, @NonNull ByteBuffer src, @NonNull ByteBuffer dest);

	@WorkerThread
	void setEncoder(@NonNull VideoRecorder encoder) {
		this.encoder = encoder;
		// The mixer is given the encoder's output and duration when the encoder is installed.
		this.mixer.processFrame(encoder.getOutput(), encoder.getDuration());
	}

	void updateTime(long msInSeconds) {
		this.mixer.setTimestamp(msInSeconds);
	}

	void stopCamera() {
		this.camera.release();
	}

	void stopEncoding() {
		// Releasing and nulling the encoder stops renderIteration from calling encodeFrame.
		if (this.encoder != null) {
			this.encoder.release();
		}
		this.encoder = null;
		this.mixer.stop();
	}

	void resumeRendering() {
		this.renderingActive = true;
	}

	void setPreviewEnabled(boolean enabled) {
		this.previewEnabled = enabled;
	}

	void setReadPixelsEnabled(boolean enabled) {
		this.readPixelsEnabled = enabled;
	}

	void startRecording(String filePath, @NonNull AudioCaptureMode audioCaptureMode, float speed) {
		// Only starts from NO_RECORDING; repeated calls while pending or in progress are ignored.
		if (this.recordState == RecordState.NO_RECORDING) {
			recordState = RecordState.RECORD_PENDING;
			startEncoder(filePath, audioCaptureMode, speed);
			if (recordState == RecordState.RECORD_PENDING) {
				this.renderLoop.setRecording(true);
			}
		}
	}

	void pauseRendering() {
		this.renderingActive = false;
	}

	void stopRecording() {
		// In progress, the encoder is handled by stopEncoderSafely. If still pending, no frame was
		// encoded yet, so frameSink gets sendStop. The state always ends at NO_RECORDING.
		eventListener.sendFlag(false);
		renderLoop.setRecording(false);
		if (recordState == RecordState.RECORD_IN_PROGRESS) {
			stopEncoderSafely();
		}
		else if (recordState == RecordState.RECORD_PENDING) {
			frameSink.sendStop();
		}

		recordState = RecordState.NO_RECORDING;
	}

	@WorkerThread
	void onSurfaceChanged(int width, int height) {
		// The engine always renders at outputSize; only the display viewport follows the window
		// size.
		camera.surfaceChanged(this.outputSize.getWidth(), this.outputSize.getHeight());
		Viewport.fit(displayViewport, width, height, this.outputSize.getWidth(),
				this.outputSize.getHeight());
	}

	void onSurfaceCreated() {
		Log.d("RenderThread", "surfaceCreated");
		this.createWindowSurface(surface);
	}

	@WorkerThread
	void onSurfaceDestroyed() {
		Log.d("RenderThread", "surfaceDestroyed");
		this.mixer.stop();
		this.camera.surfaceDestroyed();
	}

	void startPhotoCapture(String colorEffectPath) {
		// The photo thread is created once and reused, and photoBuffer is allocated only when none
		// is pending.
		this.photoPending = true;
		if (photoCapture == null) {

			photoCapture = new FrameThread(eglCore, getHandler(), frameSink, colorEffectPath).startWithHandler();
		}
		if (photoBuffer == null) {
			photoBuffer = Framebuffer.create(720, 1280, false);
		}
	}

	public RenderThread(@NonNull Context context, Surface surface, RenderEngine camera,
			HandlerCallback eventListener, RecordingListener recordingListener, @NonNull Size size,
			@NonNull HardwareClass cameraConfig, @Nullable FrameProcessor frameListener, @NonNull SizeMode sizeMode,
			@NonNull PipProvider loaderFactory) {
		// The record start thread is started here, before this render thread runs.
		super("RenderThread");
		this.context = context;
		this.camera = camera;
		this.outputSize = size;
		this.cameraConfig = cameraConfig;
		this.frameSink = new com.fenriro.sdk.core.encoding.RecordingHandler(recordingListener);
		this.frameListener = frameListener;
		this.callback = sizeMode;
		this.surface = surface;
		this.eventListener = new CameraHandler(eventListener);
		RecordStartThread thread = new RecordStartThread();
		this.recordStartThread = thread.startWithHandler();
		this.loaderFactory = loaderFactory;
		mixer = new ShapeOverlayRenderer(size);
	}

	private enum RecordState {
		NO_RECORDING,
		RECORD_PENDING,
		RECORD_IN_PROGRESS
	}
}
