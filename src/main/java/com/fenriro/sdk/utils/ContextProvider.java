/*
 * Holds one process-wide application Context in a static field, so code without its own Context
 * can reach resources and assets; setContext must run before any other method.
 */
package com.fenriro.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import java.io.InputStream;

@Keep
public class ContextProvider {

	private static Context sContext;

	public static void setContext(@NonNull Context context) {
		// Keeping the application context rather than the one passed in avoids holding an Activity
		// alive after it ends.
		sContext = context.getApplicationContext();
	}

	/**
	 * get application context
	 */
	public static @NonNull Context getContext() {
		// Returns null until setContext has been called, despite the annotation.
		return sContext;
	}

	/**
	 * @param resId raw res id
	 * @return Resource as InputStream
	 */
	public static @NonNull InputStream openRawResource(@RawRes int resId) {
		// Throws NullPointerException if setContext was never called; the same holds for getAsset.
		return sContext.getResources().openRawResource(resId);
	}

	/**
	 * get AssetManager
	 */
	public static @NonNull AssetManager getAsset() {
		return sContext.getAssets();
	}
}
