/*
 * Loads a LUT image from a file path into a PostprocessLutTexture through
 * PostprocessHelper.CppProxy.loadColorFilterResources; a null return means no texture was
 * produced.
 */
package com.fenriro.sdk.postprocess;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PostprocessLutLoader {

	/**
	 * Loads a color grading filter (LUT) resource.
	 *
	 * @param lutFilePath - path to LUT image
	 * @return {@link PostprocessLutTexture} object or null
	 */
	@Nullable
	public static PostprocessLutTexture loadColorFilter(@NonNull String lutFilePath) {
		return PostprocessHelper.CppProxy.loadColorFilterResources(lutFilePath);
	}
}
