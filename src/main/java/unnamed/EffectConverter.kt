/*
 * Converts editor effect models into serializable or overlay forms, keeping input order. Music
 * effects are copied field by field into params. Text and sticker object effects become timeline
 * overlays, and text needs a stored icon path from export storage. The timeline's visual and speed
 * stacks become timed summaries. Every function is stateless.
 */
package unnamed

import com.fenriro.sdk.ve.player.MusicEffect
import unnamed.ObjectEffect.StickerEffect
import unnamed.ObjectEffect.TextEffect
import unnamed.TimelineOverlay.StickerOverlay
import unnamed.TimelineOverlay.TextOverlay

/**
 * Преобразуем эффекты.
 */
object EffectConverter {

    /**
     * Параметры музыкальных эффектов.
     */
    fun toEffects(sourceEffects: Iterable<com.fenriro.sdk.ve.player.MusicEffect>): List<SerializableMusicEffectParams> =
        sourceEffects.filterIsInstance<MusicEffect>().map {
            // Only MusicEffect instances reach this point. The equalizer is reduced to its filter
            // description, or null when absent.
            SerializableMusicEffectParams(
                startOnTimelineMs = it.startOnTimelineMs,
                startOnSourceMs = it.startOnSourceMs,
                effectDurationMs = it.effectDurationMs,
                sourceDurationMs = it.sourceDurationMs,
                normalSpeedEffectDurationMs = it.normalSpeedEffectDurationMs,
                equalizerEffectFilter = it.equalizer?.getFilterDescription(),
                volume = it.volume,
                uuid = it.uuid,
                sourceTitle = it.sourceTitle,
                type = it.type,
                timelineIndex = it.timelineIndex,
                sourceUri = it.sourceUri,
                playUri = it.playUri
            )
        }

    /**
     * Оверлеи текстов и стикеров; текст без сохранённой иконки пропускаем.
     */
    fun resolveEffects(sourceEffects: Iterable<ObjectEffect>, sessionHelper: ExportStorage): List<TimelineOverlay> =
        sourceEffects.mapNotNull { effect ->
            when (effect) {
                is TextEffect -> effect.resolveText(sessionHelper)
                is StickerEffect -> effect.resolveSticker()
                else -> null
            }
        }

    /**
     * The overlay is built only when storage returns a path. Otherwise the null from ?.let is
     * dropped by mapNotNull in resolveEffects.
     */
    private fun TextEffect.resolveText(sessionHelper: ExportStorage) =
        sessionHelper.exportBitmap(uuid, bitmap, true)?.let { path ->
            TextOverlay(
                uuid = uuid,
                bitmapUri = path,
                timelineIndex = timelineIndex,
                startOnTimelineMs = startOnTimelineMs,
                effectDurationMs = effectDurationMs,
                coordinatesParams = coordinatesParams,
                appearanceParams = appearanceParams
            )
        }

    /**
     * Stickers always yield an overlay with their uri as is, with no storage lookup.
     */
    private fun StickerEffect.resolveSticker() =
        StickerOverlay(
            uuid = uuid,
            uri = uri,
            title = title,
            timelineIndex = timelineIndex,
            startOnTimelineMs = startOnTimelineMs,
            effectDurationMs = effectDurationMs,
            coordinatesParams = coordinatesParams
        )

    /**
     * Эффекты на проекте.
     */
    fun toSummaries(effects: Timeline) =
        effects.visualStack
            .filter { it.effect.type != 2 && it.effect.type != 0 }
            .asSequence()
            .plus(effects.speedStack)
            .map {
                // Visual entries whose drawable type is 0 or 2 are filtered out, and every
                // speed-stack entry is appended after them. Duration is end minus start, so 1500
                // to 4000 gives 2500. Only a TextDrawable contributes text; all others record an
                // empty string.
                SerializableTimedEffectParams(
                    drawableClassName = it.effect::class.java.simpleName,
                    startOnTimelineMs = it.startMs,
                    effectDurationMs = it.endMs - it.startMs,
                    type = it.effect.type,
                    additionalInfo = when (val drawable = it.effect) {
                        is TextDrawable -> drawable.text.toString()
                        else -> ""
                    }
                )
            }
            .toList()
}
