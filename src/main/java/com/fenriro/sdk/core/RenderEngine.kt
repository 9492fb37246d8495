/*
 * Declares what a renderer must offer: context setup through an initializer, loading and
 * configuring effects, surface lifecycle callbacks, drawing, reading frames back as ByteBuffers,
 * image and camera input, and playback control. Only the signatures are fixed here, and behaviour
 * and call order belong to implementations.
 */
package com.fenriro.sdk.core

import android.graphics.Rect
import android.view.View
import com.fenriro.sdk.core.params.CameraParams
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormat2
import com.fenriro.sdk.core.params.ProcessImageParams2
import com.fenriro.sdk.core.params.TextOnMaskInfo
import unnamed.ArEffectInfo
import java.nio.ByteBuffer

interface RenderEngine {

    fun getInitializer() : ContextInitializer?

    fun setParameter(key: String, value: String)

    fun loadEffect(dirPath: String)

    fun setEffectListener(dirPath: String, listener: EffectActivationListener?)

    fun prepare()

    fun release()

    /**
     * The result is nullable, so callers must check for null before attaching it to a View.
     */
    fun getTouchListener() : View.OnTouchListener?

    fun setViewport(width: Float, height: Float, safeAreaBottom: Int, safeAreaTop: Int, flag: Boolean)

    fun setMaskIntensity(intensity: Int)

    fun surfaceCreated(width: Int, height: Int)

    fun surfaceChanged(width: Int, height: Int)

    fun surfaceDestroyed()

    fun draw(): Long

    fun readFrame(params: FullImageDataParams, pixelFormat: PixelFormat2, processParams: ProcessImageParams2) : ByteBuffer

    fun renderImageAt(params: FullImageDataParams, timestamp: Long)

    fun setImageData(params: FullImageDataParams)

    fun setCameraParams(params: CameraParams)

    fun setEffectSize(width: Int, height: Int)

    fun setCropRegion(cropRegion: Rect, maskSize: Rect)

    fun setEffectParams(params: TextOnMaskInfo)

    fun getMetadataProvider() : MetadataProvider?

    fun loadTexture(name: String): ArEffectInfo?

    fun getEffectConfig(name: String): ArEffectInfo?

    fun clearEffect()

    fun invokeMethod(methodName: String, params: String)

    fun playbackPlay()

    fun playbackPause()

    fun playbackStop()

    fun captureBlit(width: Int, height: Int)

    /**
     * Unlike readFrame, whose result is declared non-null, this may return null.
     */
    fun readPixels(w: Int, h: Int): ByteBuffer?
}
