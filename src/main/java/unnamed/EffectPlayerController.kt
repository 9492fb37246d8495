/*
 * Adapts an EffectPlayer to the RenderEngine interface by forwarding surface lifecycle,
 * frame pushing, drawing, playback and script calls to the player or to its effect manager. Frame,
 * rect and image parameters pass through EffectPlayerFactory's mappers before they reach the player. Every
 * effect-manager access goes through effectManagerOf, so a missing manager raises an exception at
 * the point of use. At most one activation listener is tracked, and the loading paths that install
 * or clear listeners first remove the one registered before.
 */
package unnamed

import android.graphics.Rect
import android.net.Uri
import android.view.View
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.toJson
import com.fenriro.sdk.effect_player.EffectActivatedListener
import com.fenriro.sdk.effect_player.EffectManager
import com.fenriro.sdk.effect_player.EffectPlayer
import java.nio.ByteBuffer

internal class EffectPlayerController(private val effectPlayer: EffectPlayer,
                                      private val effectConfigParser: com.fenriro.sdk.core.EffectConfigParser) : com.fenriro.sdk.core.RenderEngine {

    /**
     * Holds the last wrapper registered by setEffectListener, so that later loads can remove it from the effect
     * manager.
     */
    private var effectActivatedListener: EffectActivatedListener? = null
    private val inputManagerAdapter: InputManagerAdapter
    /**
     * Built on the first call to getTouchListener with no synchronization, so that first call must not race with
     * another thread.
     */
    private val inputHandler: InputHandler by lazy(LazyThreadSafetyMode.NONE) { InputHandler(inputManagerAdapter) }
    private val postprocessParamsProvider: PostprocessParamsProvider
    private val effectStore: EffectStore

    /**
     * These objects are created once, and getInitializer and getMetadataProvider hand back the same instances for the
     * controller's lifetime. The effect volume is set to zero, so effects start muted.
     */
    init {
        inputManagerAdapter = InputManagerAdapter(
                effectPlayer.inputManager
        )
        postprocessParamsProvider = PostprocessParamsProvider()
        effectStore = EffectStore()
        effectPlayer.setEffectVolume(0f)
    }

    private fun effectManagerOf(effectPlayer: EffectPlayer): EffectManager {
        // error() throws IllegalStateException, so callers never receive a null manager.
        return effectPlayer.effectManager() ?: error("Effect manager must not be null")
    }

    private fun unregisterActivationListener() {
        // If no listener was ever installed, nothing is removed.
        effectActivatedListener?.also {
            effectManagerOf(effectPlayer).removeEffectActivatedListener(it)
        }
    }

    /**
     * Removes the activation listener and then loads an empty path synchronously. prepare does the same
     * with loadAsync.
     */
    override fun release() {
        unregisterActivationListener()
        effectManagerOf(effectPlayer).load("")
    }

    override fun prepare() {
        unregisterActivationListener()
        effectManagerOf(effectPlayer).loadAsync("")
    }

    /**
     * Unlike release, prepare and setEffectListener, this leaves any registered activation listener in place.
     */
    override fun loadEffect(path: String) {
        effectManagerOf(effectPlayer).load(path)
    }

    override fun captureBlit(width: Int, height: Int) {
        effectPlayer.captureBlit(width, height)
    }

    override fun setImageData(fullImageDataParams: FullImageDataParams) {
        // setImageData and renderImageAt differ only in whether a caller-supplied frame number travels with the frame.
        effectPlayer.pushFrame(EffectPlayerFactory.toFullImageData(fullImageDataParams))
    }

    override fun draw(): Long {
        return effectPlayer.draw()
    }

    override fun setCameraParams(consistencyMode: com.fenriro.sdk.core.params.CameraParams) {
        effectPlayer.setRenderConsistencyMode(EffectPlayerFactory.toConsistencyMode(consistencyMode))
    }

    override fun getTouchListener() = inputHandler as View.OnTouchListener

    override fun setViewport(width: Float, height: Float, safeAreaBottom: Int, safeAreaTop: Int, flag: Boolean) {
        effectPlayer.setViewport(width, height, safeAreaBottom, safeAreaTop, flag)
    }

    override fun setMaskIntensity(intensity: Int) {
        effectPlayer.setMaskIntensity(intensity)
    }

    /**
     * Combines the flags read for path with a record duration taken from effectConfigParser.getRecordDurationMs,
     * which is given the path parsed as a Uri.
     */
    override fun loadTexture(path: String): ArEffectInfo {
        val effectInfo = com.fenriro.sdk.effect_player.EffectInfoLoader.getEffectInfo(path)
        return ArEffectInfo(path, effectInfo.usesBgSeparation, effectInfo.usesTouches,
                effectDuration = effectConfigParser.getRecordDurationMs(Uri.parse(path)))
    }

    /**
     * The old listener is removed and the new one is added before loadAsync starts, so the new one
     * is already registered when the asynchronously loaded effect activates. Passing null only
     * clears the previous listener.
     */
    override fun setEffectListener(path: String, effectActivationListener: com.fenriro.sdk.core.EffectActivationListener?) {
        unregisterActivationListener()
        effectActivationListener?.also { listener ->
            effectActivatedListener = EffectActivatedListener {
                listener.onEffectActivated(it)
            }.apply { effectManagerOf(effectPlayer).addEffectActivatedListener(this) }
        }
        effectManagerOf(effectPlayer).loadAsync(path)
    }

    override fun renderImageAt(fullImageDataParams: FullImageDataParams, frameNumber: Long) {
        effectPlayer.pushFrameWithNumber(EffectPlayerFactory.toFullImageData(fullImageDataParams), frameNumber)
    }

    override fun setCropRegion(srcRect: Rect, dstRect: Rect) {
        effectPlayer.setRenderTransform(EffectPlayerFactory.toPixelRect(srcRect), EffectPlayerFactory.toPixelRect(dstRect), false, false)
    }

    override fun setEffectParams(textOnMaskInfo: com.fenriro.sdk.core.params.TextOnMaskInfo) {
        // When no effect is current, the ?. call skips the script call without any error. setParameter
        // behaves the same way.
        effectManagerOf(effectPlayer).current()?.callJsMethod("setTextOnMask", textOnMaskInfo.toJson())
    }

    override fun readFrame(fullImageDataParams: FullImageDataParams,
                   pixelFormatType: com.fenriro.sdk.core.params.PixelFormat2,
                   processImageParams: com.fenriro.sdk.core.params.ProcessImageParams2): ByteBuffer {

        // Only the data buffer of the processed image is returned to the caller, and the rest of
        // the result object is discarded.
        return effectPlayer.processImage(
                EffectPlayerFactory.toFullImageData(fullImageDataParams),
                EffectPlayerFactory.mapPixelFormat(pixelFormatType),
                EffectPlayerFactory.mapProcessImageParams(processImageParams)
        ).data
    }

    override fun setParameter(methodName: String, params: String) {
        effectManagerOf(effectPlayer).current()?.callJsMethod(methodName, params)
    }

    /**
     * Reads the flags of the effect at path and its record duration.
     */
    override fun getEffectConfig(path: String): ArEffectInfo {
        val effectInfo = com.fenriro.sdk.effect_player.EffectInfoLoader.getEffectInfo(path)
        return ArEffectInfo(path, effectInfo.usesBgSeparation, effectInfo.usesTouches,
                effectDuration = effectConfigParser.getRecordDurationMs(Uri.parse(path)))
    }

    /**
     * Loads the empty path, which leaves no effect current; registered listeners stay.
     */
    override fun clearEffect() {
        effectManagerOf(effectPlayer).load("")
    }

    override fun invokeMethod(methodName: String, params: String) {
        effectManagerOf(effectPlayer).current()?.callJsMethod(methodName, params)
    }

    override fun playbackPause() {
        effectPlayer.playbackPause()
    }

    override fun playbackPlay() {
        effectPlayer.playbackPlay()
    }

    override fun playbackStop() {
        effectPlayer.playbackStop()
    }

    override fun getInitializer(): EffectStore {
        return effectStore
    }

    override fun getMetadataProvider(): PostprocessParamsProvider {
        return postprocessParamsProvider
    }

    override fun readPixels(width: Int, height: Int): ByteBuffer? {
        return null
    }

    override fun setEffectSize(width: Int, height: Int) {
        // Sizes the effect through the effect manager, whereas surfaceChanged resizes the player
        // surface itself.
        return effectManagerOf(effectPlayer).setEffectSize(width, height)
    }

    override fun surfaceChanged(width: Int, height: Int) {
        effectPlayer.surfaceChanged(width, height)
    }

    override fun surfaceCreated(width: Int, height: Int) {
        effectPlayer.surfaceCreated(width, height)
    }

    override fun surfaceDestroyed() {
        effectPlayer.surfaceDestroyed()
    }
}
