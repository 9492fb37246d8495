/*
 * Turns the effect engine's description of the applied effect into the camera's EffectState, and
 * tells whether an AR effect's files are already on the device. An effect that separates the
 * background gets an EffectBackgroundProvider, which reads its default texture from the effects
 * storage directory and caches the chosen background through the file cache; any other effect,
 * and no effect at all, gets the plain state.
 */
package unnamed

import android.content.Context
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import java.io.File

internal class EffectsManagerImpl(
    private val context: Context,
    private val storageEffectsDir: String,
    private val cacheManager: FileCacheManager
) : ModelSource {

    override fun resolve(effectInfo: ArEffectInfo?): EffectState {
        val info = effectInfo ?: ArEffectInfo()
        return if (info.usesBgSeparation) {
            EffectBackgroundProvider(context, info, storageEffectsDir, cacheManager)
        } else {
            EffectState.Reset(info)
        }
    }

    override fun isCached(effect: ArEffect): Boolean = effect.uri.isNotEmpty() && File(effect.uri).exists()
}
