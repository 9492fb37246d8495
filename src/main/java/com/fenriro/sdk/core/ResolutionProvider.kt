/*
 * Contract for choosing a RenderEngine, either a default one or one for a given frame size.
 */
package com.fenriro.sdk.core

import android.util.Size

interface ResolutionProvider {
    val isSupported: Boolean

    val defaultResolution : RenderEngine

    fun getResolutionFor(frameSize: Size): RenderEngine
}
