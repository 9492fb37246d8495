/*
 * Drawables shown while an effect's preview image loads and when it cannot be loaded.
 */
package unnamed

object EffectPreviewRes {
    val placeholder = R.drawable.effect_preview_placeholder
    val fallback = R.drawable.effect_preview_fallback
}
