/*
 * Implements ResolutionProvider by handing out effect player objects: defaultResolution returns one
 * player built once from the size the resolver reports, while getResolutionFor builds a new offline player for every requested size.
 */
package unnamed

import android.util.Size
import com.fenriro.sdk.core.ResolutionProvider
import com.fenriro.sdk.core.RenderEngine
import com.fenriro.sdk.core.FrameSizeProvider

class NativeMediaSizeProvider constructor(
    private val mediaSizeResolver: FrameSizeProvider
) : ResolutionProvider {

    /**
     * The native library is loaded at construction, before any player can be created through
     * defaultResolution or getResolutionFor.
     */
    init {
        System.loadLibrary("native-core-sdk")
    }

    /**
     * When there is no resolution specified, then the current media size is used.
     */
    private val media: RenderEngine by lazy(LazyThreadSafetyMode.NONE) {
        // Runs only on the first read of defaultResolution; NONE means no locking, so that first access is
        // expected from a single thread.
        resolveMediaSize()
    }

    /**
     * Constructs the media for the size reported by the resolver.
     */
    private fun resolveMediaSize(): RenderEngine {
        return mediaSizeResolver.getPreviewSize().let {
            EffectPlayerFactory.createEffectPlayer(it)
        }
    }

    /**
     * Creates a media with respect to the passed size.
     */
    private fun resolveMediaForSize(size: Size) = EffectPlayerFactory.createOfflineEffectPlayer(size)

    override val isSupported: Boolean
        get() = true

    override val defaultResolution: RenderEngine
        get() = media

    /**
     * Nothing is cached here: two calls with the same size create two separate players.
     */
    override fun getResolutionFor(frameSize: Size): RenderEngine = resolveMediaForSize(frameSize)
}
