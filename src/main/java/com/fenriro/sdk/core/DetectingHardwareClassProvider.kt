/*
 * Works out the hardware class once, when the provider is built, from the detected renderer name,
 * and returns that same class on every later call.
 */
package com.fenriro.sdk.core

import android.util.Log

/**
 * Detects h/w class in runtime using OpenGL renderer.
 */
class DetectingHardwareClassProvider : HardwareClassProvider {

    private val hardwareClass: HardwareClass

    init {
        // Construction waits for getRendererName to return, so building this provider takes as
        // long as that detection.
        val rendererName = GlDetectThread().getRendererName()
        hardwareClass = HardwareCapabilitiesDetector.detectTier(rendererName)
        Log.d(TAG, "Hardware.Class = $hardwareClass")
    }

    override fun getHardwareClass(): HardwareClass = hardwareClass

    private companion object {
        const val TAG = "HardwareCapDetector"
    }
}
