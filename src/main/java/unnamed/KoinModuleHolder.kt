/*
 * Builds a Koin module with three single definitions. Two definitions choose their implementation
 * at resolution time from one shared check on the HardwareClassProvider's hardware class. The
 * third needs only the named string.
 */
package unnamed

import android.content.Context
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.supportsEffects
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

class KoinModuleHolder {
    /**
     * The definition lambdas run only when each type is later resolved, not when the module is
     * built.
     */
    val module: Module = module(false, false) {
        // resolution provider depends on whether the hardware supports effects
        val resolutionDefinition: Scope.(ParametersHolder) -> com.fenriro.sdk.core.ResolutionProvider = {
            if (get<HardwareClassProvider>(HardwareClassProvider::class, null, null).getHardwareClass().supportsEffects()) {
                NativeMediaSizeProvider(get(com.fenriro.sdk.core.FrameSizeProvider::class, null, null))
            } else {
                com.fenriro.sdk.core.LazyResolutionProvider(get(com.fenriro.sdk.core.FrameSizeProvider::class, null, null))
            }
        }
        single<com.fenriro.sdk.core.ResolutionProvider>(definition = resolutionDefinition)

        // the session is only created when the hardware supports effects
        val sessionDefinition: Scope.(ParametersHolder) -> com.fenriro.sdk.core.Releasable = {
            if (get<HardwareClassProvider>(HardwareClassProvider::class, null, null).getHardwareClass().supportsEffects()) {
                // The session needs both the Context and the string registered under the name
                // fenriroToken.
                EffectPlayerFactory.createFaceArSession(
                    get(Context::class, null, null),
                    get(String::class, named("fenriroToken"), null)
                )
            } else com.fenriro.sdk.core.NoOpSessionListener()
        }
        single<com.fenriro.sdk.core.Releasable>(definition = sessionDefinition)

        // Although it is named tokenDefinition, this builds the analytics sender from the named
        // string.
        val tokenDefinition: Scope.(ParametersHolder) -> com.fenriro.sdk.core.AnalyticsClient = {
            FenriroAnalyticsSender(get(String::class, named("fenriroToken"), null))
        }
        single<com.fenriro.sdk.core.AnalyticsClient>(definition = tokenDefinition)
    }
}
