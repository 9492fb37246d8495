/*
 * Rebuilds the filtered effects as preset items on every emission; the list cast is unchecked, so
 * element types aren't checked here.
 */
package unnamed

import androidx.lifecycle.Observer

internal class EffectsObserver<T>(private val editor: EditorViewModel) : Observer<Any?> {
    fun onEffectsChanged(incoming: List<com.fenriro.sdk.arcloud.data.source.model.ArEffect>) {
        editor.filteredEffects.value = editor.buildMaskItems(incoming)
    }

    override fun onChanged(t: Any?) =
        onEffectsChanged(t as List<com.fenriro.sdk.arcloud.data.source.model.ArEffect>)
}
