/*
 * Turns each time item from the AR effect handler's config into an Effect with typeId 2002,
 * keeping list order; an empty config gives an empty list.
 */
package unnamed

import android.net.Uri

class TimeEffectsCoroutine(private val editor: EditorViewModel) {
    operator fun invoke() =
        editor.arEffectHandler.itemsConfig.timeItems.map { item ->
            Effect(
                title = editor.resources.getString(item.nameRes),
                typeId = 2002,
                previewUri = buildResourceUri(editor.appContext, item.resId),
                provider = item,
                colorRes = item.color
            )
        }
}
