/*
 * Emits a ConsumableValue once every effect passed to setEffects has been restored, and retries
 * the rest each time the handler's effects change; nothing runs until that source has emitted.
 */
package unnamed

import androidx.lifecycle.MediatorLiveData

class FilteredEffectsLiveData internal constructor(private val editor: EditorViewModel) :
    MediatorLiveData<ConsumableValue<Unit>>() {

    private var effects: List<SerializableTimedEffectParams>? = null
    private var effectsLoaded = false

    init {
        addSource(editor.arEffectHandler.effectsLiveData) {
            onSourceEffectsChanged()
        }
    }

    private fun onSourceEffectsChanged() {
        effectsLoaded = true
        refreshFilteredEffects()
    }

    private fun refreshFilteredEffects() {
        if (!effectsLoaded) {
            return
        }

        effects?.run {
            // Effects for which restoreEffect returns true are dropped
            effects = mapNotNull {
                if (editor.restoreEffect(it)) {
                    null
                } else {
                    it
                }
            }

            // With three effects of which two are restored, one is left and nothing is emitted;
            // once the last is restored the empty list emits, and later changes emit again.
            if (effects.isNullOrEmpty()) {
                value = ConsumableValue(Unit)
            }
        }
    }

    fun setEffects(effects: List<SerializableTimedEffectParams>) {
        this.effects = effects
        refreshFilteredEffects()
    }
}
