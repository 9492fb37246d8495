/*
 * Turns each time item from the AR effect handler's config into an Effect with typeId 2002,
 * keeping list order; an empty config gives an empty list.
 */
package unnamed

import android.net.Uri

class TimeEffectsCoroutine(private val editor: EditorViewModel) {
    operator fun invoke() =
        editor.arEffectHandler.getEffects().time.map { item ->
            Effect(
                title = editor.resources.getString(item.width),
                typeId = 2002,
                previewUri = editor.appContext.buildResourceUri(item.height),
                provider = item,
                colorRes = item.padding
            )
        }
}
