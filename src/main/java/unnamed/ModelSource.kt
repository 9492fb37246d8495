/*
 * A contract for resolving the engine's EffectInfo into an EffectState and for checking whether an effect
 * is cached.
 */
package unnamed

interface ModelSource {
    fun resolve(effectInfo: com.fenriro.sdk.effect_player.EffectInfo?): EffectState

    fun isCached(effect: com.fenriro.sdk.arcloud.data.source.model.ArEffect): Boolean
}
