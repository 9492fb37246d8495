/*
 * Builds the checkable AR effect list the effect picker shows: the current effect is checked, and
 * effects whose names are being downloaded are marked as downloading.
 */
package unnamed

import com.fenriro.sdk.arcloud.data.source.model.ArEffect

fun buildCheckableEffects(
    effects: List<ArEffect>,
    currentEffect: ArEffect,
    defaultEffect: ArEffect,
    downloadingEffectIds: List<String>
): List<CheckableArEffect> = effects.map { effect ->
    CheckableArEffect(
        effect = effect,
        isChecked = effect == currentEffect,
        isDownloading = downloadingEffectIds.contains(effect.name)
    )
}
