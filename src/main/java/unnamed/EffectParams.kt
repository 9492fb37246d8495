/*
 * What an effect state builds its commands for: nothing in particular, or a content item chosen by
 * the user (the background of a background-separation effect).
 */
package unnamed

sealed class EffectParams {
    object None : EffectParams()
    data class Content(val content: ContentItem) : EffectParams()
}
