/*
 * Rebinds filtered effects by type: the handler's source is always detached first, then 1001
 * reattaches it through an EffectsObserver, while 2001 and 2002 await a lazy default or preset
 * list; any other type leaves nothing bound.
 */
package unnamed

class LoadEffectsCoroutine(private val editor: EditorViewModel, private val type: Int) {
    suspend fun run() {
        editor.filteredEffects.removeSource(editor.arEffectHandler.effectsLiveData)
        when (type) {
            1001 -> {
                // add observer
                editor.filteredEffects.addSource(
                    editor.arEffectHandler.effectsLiveData,
                    EffectsObserver<Any?>(editor)
                )
            }

            2001 -> {
                editor.filteredEffects.value = editor.lazyDefaultEffectsFrom.await()
            }

            2002 -> {
                editor.filteredEffects.value = editor.lazyPresetEffectsFrom.await()
            }
        }
    }
}
