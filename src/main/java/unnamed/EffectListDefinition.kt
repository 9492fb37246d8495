/*
 * Builds the EditorEffects catalog from effect ids obtained through EditorLicenseManager, wrapping
 * each visual, speed and voice effect that getVideoEffects, getSpeedEffects and getVoiceEffects
 * return for those ids in its matching display descriptor.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

import com.fenriro.sdk.token.storage.license.EditorLicenseManager

internal object EffectListDefinition : Function2<Scope, ParametersHolder, EditorEffects> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): EditorEffects {
        val effectIds = EditorLicenseManager.getLicense().postProcessingEffects
        // One context serves all three lists, so every descriptor resolves its resources against
        // it.
        val context = scope.resolveContext()
        return EditorEffects(
            visual = EffectRegistry.getVideoEffects(effectIds).map {
                VisualEffectDescriptor(
                    context = context,
                    effect = it,
                )
            },
            time = EffectRegistry.getSpeedEffects(effectIds).map {
                TimeEffectDescriptor(
                    context = context,
                    effect = it,
                )
            },
            equalizer = EffectRegistry.getVoiceEffects(effectIds).map {
                EqualizerEffectDescriptor(
                    context = context,
                    effect = it,
                )
            },
        )
    }
}
