/*
 * Returns the same RenderEngine for every request and reports itself as not supported. That engine
 * is a FrameRenderer, built on first use from the given FrameSizeProvider.
 */
package com.fenriro.sdk.core

import android.util.Size
import unnamed.FrameRenderer2

class LazyResolutionProvider(private val mediaSizeResolver: FrameSizeProvider) : ResolutionProvider {
    /**
     * NONE mode uses no locking, so concurrent first access from two threads could build two
     * renderers.
     */
    private val sizeResolver = lazy(LazyThreadSafetyMode.NONE) { FrameRenderer2(mediaSizeResolver) }

    private val renderEngine: RenderEngine
        get() = sizeResolver.value

    override val isSupported: Boolean
        get() = false

    override val defaultResolution: RenderEngine
        get() = renderEngine

    override fun getResolutionFor(frameSize: Size): RenderEngine {
        return renderEngine
    }
}
