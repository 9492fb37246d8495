/*
 * A named handler thread that creates a RecordStartHandler bound to itself; RenderThread posts
 * encoders there, and startRecorder starts them.
 */
package com.fenriro.android.sdk.camera;

import androidx.annotation.NonNull;

import unnamed.BaseHandlerThread;

public class RecordStartThread extends BaseHandlerThread<RecordStartHandler> {

	void startRecorder(@NonNull VideoRecorder encoder) {
		encoder.start();
	}

	@NonNull
	@Override
	protected RecordStartHandler createHandler() {
		return new RecordStartHandler(this);
	}

	public RecordStartThread() {
		super("RecordStartThread");
	}
}
