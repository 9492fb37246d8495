/*
 * Creates a post-processing stage for a named effect by forwarding to
 * PostprocessStage.CppProxy.create; the result may be null and is passed back without checks.
 */
package com.fenriro.sdk.postprocess;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Post-processing Stage Factory
 */
public final class PostprocessStageFactory {

	/**
	 * Creates an instance of Post processing stage with the given effect.
	 *
	 * @param effectName - effect to use
	 * @return instance of Post processing stage or null
	 */
	@Nullable
	public static PostprocessStage create(@NonNull String effectName) {
		return PostprocessStage.CppProxy.create(effectName);
	}
}
