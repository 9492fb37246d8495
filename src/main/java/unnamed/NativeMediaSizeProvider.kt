/*
 * Implements a by handing out effect player objects: b returns one player built once from the size
 * the resolver reports, while c builds a new offline player for every requested size.
 */
package unnamed

import android.util.Size
import com.fenriro.sdk.core.a
import com.fenriro.sdk.core.m
import com.fenriro.sdk.core.FrameSizeProvider

class NativeMediaSizeProvider constructor(
    private val mediaSizeResolver: u
) : a {

    /**
     * The native library is loaded at construction, before any player can be created through b or
     * c.
     */
    init {
        System.loadLibrary("native-core-sdk")
    }

    /**
     * When there is no resolution specified, then the current media size is used.
     */
    private val media: m by lazy(LazyThreadSafetyMode.NONE) {
        // Runs only on the first call to b; NONE means no locking, so that first access is
        // expected from a single thread.
        resolveMediaSize()
    }

    /**
     * Constructs the media for the size reported by the resolver.
     */
    private fun resolveMediaSize(): m {
        return mediaSizeResolver.b().let {
            EffectPlayerFactory.createEffectPlayer(it)
        }
    }

    /**
     * Creates a media with respect to the passed size.
     */
    private fun resolveMediaForSize(size: Size) = EffectPlayerFactory.createOfflineEffectPlayer(size)

    override fun a(): Boolean = true

    override fun b(): m = media

    /**
     * Nothing is cached here: two calls with the same size create two separate players.
     */
    override fun c(size: Size): m = resolveMediaForSize(size)
}
