/*
 * A contract for resolving the engine's effect info into an EffectState and for checking whether an effect
 * is cached.
 */
package unnamed

interface ModelSource {
    fun resolve(effectInfo: ArEffectInfo?): EffectState

    fun isCached(effect: com.fenriro.sdk.arcloud.data.source.model.ArEffect): Boolean
}
