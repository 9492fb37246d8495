/*
 * Takes no input and returns the PostprocessStageFramebufferApplier made by its CppProxy.create;
 * the result may be null, so callers must check it before use.
 */
package com.fenriro.sdk.postprocess;

import androidx.annotation.Nullable;

/**
 * Post-processing Framebuffer Stage Applier Factory
 */
public final class PostprocessFramebufferApplierFactory {

	/**
	 * Creates instance of {@link PostprocessStageFramebufferApplier}
	 *
	 * @return instance of {@link PostprocessStageFramebufferApplier} or null
	 */
	@Nullable
	public static PostprocessStageFramebufferApplier create() {
		return PostprocessStageFramebufferApplier.CppProxy.create();
	}
}
