/*
 * Maps each visual item of the AR effect handler's config to an Effect with typeId 2001, titled
 * from its string resource and previewed from its resId.
 */
package unnamed

class VisualEffectsCoroutine(private val editor: EditorViewModel) {
    operator fun invoke() =
        editor.arEffectHandler.itemsConfig.visualItems.map { item ->
            Effect(
                title = editor.resources.getString(item.nameRes),
                typeId = 2001,
                previewUri = buildResourceUri(editor.appContext, item.resId),
                provider = item,
                colorRes = item.color
            )
        }
}
