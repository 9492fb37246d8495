/*
 * Common part of the AR effect handlers: the colour effects (every loaded effect that is not an AR
 * mask), ordered by the names colorFilterOrderProvider gives, with the one the user checked, and the
 * flags the camera screen reads (an effect playing, the flash wanted by an effect).
 */
package unnamed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

abstract class BaseArEffectHandler(
    context: Context,
    val effectTypeId: Int,
    private val colorFilterOrderProvider: NameProvider
) {

    val playing: MutableLiveData<Boolean> = MutableLiveData(false)

    val arEffects: MutableLiveData<List<CheckableArEffect>> = MutableLiveData(emptyList())

    var isFlashEnabled: Boolean = false
        private set

    private var colorEffects: List<ArEffect> = emptyList()

    private var selectedColorEffect: ArEffect? = null

    private var clearedColorEffect: ArEffect? = null

    /**
     * The list's first entry, checked while no colour effect is, as the masks list has one; null for a list without it.
     */
    protected open val noColorEffect: ArEffect? = null

    protected fun setEffects(effects: List<ArEffect>) {
        val order = colorFilterOrderProvider.getNames()
        colorEffects = effects
            .filter { it.typeId != AR_MASK_TYPE_ID }
            .sortedBy { order.indexOf(it.name).let { index -> if (index < 0) Int.MAX_VALUE else index } }
        if (selectedColorEffect !in colorEffects) {
            selectedColorEffect = null
        }
        publishColorEffects()
    }

    fun isColorEffectSelected(): Boolean = selectedColorEffect != null

    /**
     * Checking the checked colour effect or the no-effect entry unchecks it; any other one becomes the checked one.
     */
    fun toggleEffect(checkableEffect: CheckableArEffect) {
        selectedColorEffect = if (checkableEffect.isChecked || checkableEffect.effect == noColorEffect) null else checkableEffect.effect
        publishColorEffects()
    }

    /**
     * Unchecks the colour effect; restoreEffects checks it again.
     */
    fun clearEffects() {
        clearedColorEffect = selectedColorEffect ?: clearedColorEffect
        selectedColorEffect = null
        publishColorEffects()
    }

    fun restoreEffects() {
        selectedColorEffect = clearedColorEffect?.takeIf { it in colorEffects }
        clearedColorEffect = null
        publishColorEffects()
    }

    fun resetRecordingEffects() {
        playing.postValue(false)
    }

    fun setFlashEnabled(enabled: Boolean) {
        isFlashEnabled = enabled
    }

    private fun publishColorEffects() {
        arEffects.postValue((listOfNotNull(noColorEffect) + colorEffects).map {
            CheckableArEffect(it, it == (selectedColorEffect ?: noColorEffect), false)
        })
    }

    companion object {
        const val AR_MASK_TYPE_ID = 1001
    }

    /**
     * A subclass hands its loaded effects here; they become the colour effects.
     */
    protected open fun onEffectsLoaded(effects: List<ArEffect>) {
        setEffects(effects)
    }

    /**
     * A failed load keeps the colour effects loaded before.
     */
    protected open fun onEffectsLoadFailed() {
    }

    /**
     * The checked colour effect, or null when none is checked.
     */
    val selectedEffect: ArEffect?
        get() = selectedColorEffect
}
