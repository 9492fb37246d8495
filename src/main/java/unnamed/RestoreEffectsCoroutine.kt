/*
 * Rebuilds the editor from saved state. It clears filters and undo history, reapplies color params
 * and the video link, then walks the saved effects and handles each by type. Text and sticker
 * overlays are added at once, and music entries become new MusicEffect objects. Timed effects that
 * restoreEffect rejects are queued on the lifecycle observer. The collected music then feeds the
 * applied-effects state update.
 */
package unnamed

import android.os.ParcelUuid
import java.util.UUID

fun restoreEffectsCoroutine(
    viewModel: unnamed.EditorViewModel,
    colorParams: unnamed.ColorParams?,
    exportFragmentKey: ExportFragmentKey,
    effects: List<unnamed.TimeRange>
) {


    // Cleared first so restored filters and history do not mix with what the session already held.
    viewModel.removeFilterEffects()
    viewModel.clearHistoryStacks()

    // Null color params leave colorEvents unchanged.
    colorParams?.let {
        viewModel.colorEvents.value = unnamed.ConsumableValue(it.value)
    }

    viewModel.setLinkOnVideo(exportFragmentKey)


    val musicEffects = mutableListOf<MusicEffect>()
    val pendingEffects = mutableListOf<unnamed.SerializableTimedEffectParams>()

    // The when takes the first matching branch, so an effect matching several types is handled
    // only by the earliest.
    effects.forEach { effect ->
        when (effect) {
            is unnamed.SerializableOverlayEffectParams.TextOverlay -> {
                val bitmap = viewModel.sessionHelper.loadBitmap(effect.bitmapUri)
                viewModel.addBitmapEffect(effect.uuid, bitmap, effect.appearanceParams, effect.coordinatesParams, effect.start, effect.duration, effect.timelineIndex)
            }

            is unnamed.SerializableOverlayEffectParams.StickerOverlay -> {
                viewModel.addVideoEffect(effect.uuid, effect.uri, effect.coordinatesParams, effect.title, effect.start, effect.duration, effect.timelineIndex)
            }

            is unnamed.SerializableMusicEffectParams -> {
                // Matches the saved equalizer by filter, and with no match the music effect gets
                // no equalizer.
                val equalizerEffect = viewModel.arEffectHandler.equalizerEffects.items.firstOrNull {
                    it.provide().filter == effect.equalizerEffectFilter
                }
                // Each restored music effect gets a fresh random UUID rather than a saved one.
                musicEffects.add(
                    MusicEffect(
                        ParcelUuid(UUID.randomUUID()),
                        effect.sourceUri,
                        effect.duration,
                        effect.startOnSourceMs,
                        effect.start,
                        effect.volume,
                        effect.timelineIndex,
                        effect.playUri,
                        effect.normalSpeedEffectDurationMs,
                        effect.sourceTitle,
                        effect.sourceDurationMs,
                        null,
                        equalizerEffect = equalizerEffect?.provide(),
                        type = effect.type
                    )
                )
            }

            is unnamed.SerializableTimedEffectParams -> {
                // A false result means the effect could not be applied yet.
                if (!viewModel.restoreEffect(effect)) {
                    pendingEffects.add(effect)
                }
            }

            else -> {}
        }
    }
    // Effects that could not be restored right away are handed over for a later attempt
    viewModel.lifecycleObserver.setPendingEffects(pendingEffects)
    viewModel.updateAppliedEffectsState(musicEffects)
}
