/*
 * Turns the editor's object effects into the overlays stored in the session file: a text effect
 * becomes a TextOverlay whose bitmap is exported under the effect's uuid, a sticker a
 * StickerOverlay. Interaction effects are not stored here, nor a text whose bitmap could not be
 * exported.
 */
package unnamed

object SessionEffectMapper {

    fun toSessionEffects(effects: List<ObjectEffect>, sessionHelper: ExportStorage): List<TimelineOverlay> =
        effects.mapNotNull { effect ->
            when (effect) {
                is ObjectEffect.TextEffect -> sessionHelper.exportBitmap(effect.uuid, effect.bitmap, true)?.let { uri ->
                    TimelineOverlay.TextOverlay(
                        effect.uuid,
                        effect.coordinatesParams,
                        effect.startOnTimelineMs,
                        effect.effectDurationMs,
                        effect.timelineIndex,
                        uri,
                        effect.appearanceParams
                    )
                }

                is ObjectEffect.StickerEffect -> TimelineOverlay.StickerOverlay(
                    effect.uuid,
                    effect.coordinatesParams,
                    effect.startOnTimelineMs,
                    effect.effectDurationMs,
                    effect.timelineIndex,
                    effect.uri,
                    effect.title
                )

                is ObjectEffect.InteractionEffect -> null
            }
        }
}
