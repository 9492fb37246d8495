/*
 * Converts editor effect models into serializable or overlay forms, keeping input order. Music
 * effects are copied field by field into params. Text and sticker object effects become timeline
 * overlays, and text needs a stored icon path from export storage. The timeline's visual and speed
 * stacks become timed summaries. Every function is stateless.
 */
package unnamed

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
    fun toEffects(sourceEffects: Iterable<com.fenriro.sdk.ve.player.m>): List<SerializableMusicEffectParams> =
        sourceEffects.filterIsInstance<MusicEffect>().map {
            // Only MusicEffect instances reach this point. The equalizer is reduced to its name,
            // or null when absent, and timelineIndex is stored as index.
            SerializableMusicEffectParams(
                startOnTimelineMs = it.startOnTimelineMs,
                startOnSourceMs = it.startOnSourceMs,
                effectDurationMs = it.effectDurationMs,
                sourceDurationMs = it.sourceDurationMs,
                normalSpeedEffectDurationMs = it.normalSpeedEffectDurationMs,
                equalizerName = it.equalizer?.name,
                volume = it.volume,
                uuid = it.uuid,
                sourceTitle = it.sourceTitle,
                type = it.type,
                index = it.timelineIndex,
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
        sessionHelper.makeFinalPathForOverlayIcon(
            effectUuid = uuid,
            isHidden = false,
            bitmap = bitmap
        )?.let { path ->
            TextOverlay(
                uuid = uuid,
                urlPath = path,
                timelineIndex = timelineIndex,
                startTime = startTime,
                duration = duration,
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
            startTime = startTime,
            duration = duration,
            coordinatesParams = coordinatesParams
        )

    /**
     * Эффекты на проекте.
     */
    fun toSummaries(effects: Timeline) =
        effects.visualStack
            .filter { it.drawable.type != 2 && it.drawable.type != 0 }
            .asSequence()
            .plus(effects.speedStack)
            .map {
                // Visual entries whose drawable type is 0 or 2 are filtered out, and every
                // speed-stack entry is appended after them. Duration is end minus start, so 1500
                // to 4000 gives 2500. Only a TextDrawable contributes text; all others record an
                // empty string.
                SerializableTimedEffectParams(
                    drawableClassName = it.drawable::class.java.simpleName,
                    startTime = it.startTime,
                    duration = it.endTime - it.startTime,
                    type = it.drawable.type,
                    textContent = when (val drawable = it.drawable) {
                        is TextDrawable -> drawable.text.toString()
                        else -> ""
                    }
                )
            }
            .toList()
}
