/*
 * A contract for resolving an EffectInfo2 into an EffectState and for checking whether an effect
 * is cached.
 */
package unnamed

interface ModelSource {
    fun resolve(effectInfo: EffectInfo2): EffectState

    fun isCached(effect: com.fenriro.sdk.arcloud.data.source.model.a): Boolean
}
