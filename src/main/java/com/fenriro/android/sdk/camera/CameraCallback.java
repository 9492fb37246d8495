/*
 * Listener through which the camera layer reports to its user: status codes, errors, readiness,
 * captured preview bitmaps, saved file and video paths, size, zoom, torch and orientation changes,
 * raw frame bytes with their width and height, per-frame metadata, and finished recordings with
 * their duration in milliseconds.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.util.Size;

import androidx.annotation.NonNull;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Listener for camera events.
 */
public interface CameraCallback {
	void onStatus(int status);
	void onError(@NonNull Throwable throwable);
	void onReady(boolean ready);
	void onPreviewCaptured(@NonNull Bitmap bitmap);
	void onFilePath(@NonNull final String path);
	void onVideoSaved(@NonNull final String path);
	void onSizeChanged(int width, int height);
	void onFrameData(@NonNull ByteBuffer buffer, int width, int height);
	void onTorchChanged(boolean status);
	void onOrientationChanged(int orientation);
    void onRecordingFinished(@NonNull File outputVideoFile, long videoDurationMSec);

	void onZoomChanged(int zoom);

	void onFrameMetadata(int id, Size size, long timestamp, float[] modelViewMatrix);
}
