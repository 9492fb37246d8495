/*
 * Maps each visual item of the AR effect handler's config to an Effect with typeId 2001, titled
 * from its string resource and previewed from its resId.
 */
package unnamed

class VisualEffectsCoroutine(private val editor: EditorViewModel) {
    operator fun invoke() =
        editor.arEffectHandler.getEffects().visual.map { item ->
            Effect(
                title = editor.resources.getString(item.width),
                typeId = 2001,
                previewUri = editor.appContext.buildResourceUri(item.height),
                provider = item,
                colorRes = item.padding
            )
        }
}
