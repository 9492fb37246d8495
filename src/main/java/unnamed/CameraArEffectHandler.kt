/*
 * Keeps the AR effect picker and the camera recorder in step. It observes the repository's effect
 * list, puts it in order behind a placeholder entry, and publishes LiveData that the UI reads for
 * the list, the selection, loading, errors and effect state. Selecting an entry only moves
 * currentEffect; a download or activation then applies the effect's uri to the recorder, checks
 * it, and posts whether an effect is selected. prepareData attaches the observer with
 * observeForever, so stopObserving must follow it. Most updates use postValue, so they may come
 * from worker threads and reach the main thread later.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.annotation.ColorInt
import androidx.annotation.WorkerThread
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.fenriro.android.sdk.camera.CameraRecorder
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.core.EffectActivationListener
import com.fenriro.sdk.core.EffectPlayerActionData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraArEffectHandler(
    context: Context,
    val sdkManager: CameraRecorder,
    private val effectKey: String?,
    val defaultEffectId: String?,
    private val arEffectsRepository: ArEffectsRepository,
    private val ioDispatcher: CoroutineDispatcher,
    colorFilterOrderProvider: NameProvider,
    private val effectPlayerActionDataManager : ModelSource
) : BaseArEffectHandler(
    context,
    1000,
    colorFilterOrderProvider
) {

    // Placeholder entry that stands for the absence of a custom AR effect
    private val defaultEffect: ArEffect by lazy {
        // The placeholder is compared by equality throughout, so hasCustomEffect and
        // resetIfDefault treat any effect equal to it as no effect.
        ArEffect(typeId = 1001)
    }

    // The colour list's placeholder, as defaultEffect is the masks list's.
    override val noColorEffect: ArEffect = ArEffect(typeId = effectTypeId)

    /**
     * Set by updateEffects to the loaded effect whose name equals defaultEffectId; it stays null
     * until effects load or when none matches, and then applyPendingEffect does nothing.
     */
    private var matchedDefaultEffect: ArEffect? = null

    /**
     * Reading defaultEffect here initializes the lazy value during construction, so the
     * placeholder exists from the start.
     */
    private var currentEffect: ArEffect = defaultEffect

    /**
     * Once updateEffects has run, the list always starts with the placeholder, followed by the
     * other effects in name order.
     */
    private val sortedEffects = mutableListOf<ArEffect>()

    /**
     * Contains the ids for the effect, that we are downloading now.
     */
    private val downloadingEffectIds = mutableListOf<String>()

    val loading: MutableLiveData<ConsumableValue<Boolean>> = MutableLiveData()
    val checkableEffects: MutableLiveData<List<CheckableArEffect>> = MutableLiveData()
    val hasSelectedEffect: MutableLiveData<Boolean> = MutableLiveData()
    val errors: MutableLiveData<ConsumableValue<Exception>> = MutableLiveData()

    /**
     * Starts as false, so nothing is reported as allowed before an effect file has been checked.
     */
    val effectAllowed: MutableLiveData<ConsumableValue<Boolean>> = MutableLiveData(
        ConsumableValue(false)
    )
    val effectState: MutableLiveData<EffectState?> = MutableLiveData()

    // Listener that give information about selected effect
    private val effectListener: EffectActivationListener by lazy(LazyThreadSafetyMode.NONE) {
        // Created on first use without locking, then shared by every applyEffect call.
        object : EffectActivationListener {
            /**
             * It may run off the main thread, so the state is posted rather than set directly.
             */
            @WorkerThread
            override fun onEffectActivated(path: String) {
                // posted to the main thread
                effectState.postValue(
                    createEffectState(path)
                )
            }
        }
    }

    /**
     * On success the list goes to setEffects and is then reordered; on error the checkable list is
     * republished from the previous sortedEffects.
     */
    private val effectsObserver: Observer<Result<List<ArEffect>>> =
        Observer { result: Result<List<ArEffect>>? ->
            when (result) {
                is Result.Success<List<ArEffect>> -> {
                    setEffects(result.data)
                    updateEffects(result.data)
                }

                is Result.Error -> {
                    errors.postValue(ConsumableValue(result.exception))
                    updateCheckableEffects()
                }

                else -> {}
            }
        }

    private fun resetLoading() {
        // Writes only when loading is true, so false is not emitted twice; it uses setValue, which
        // LiveData allows only on the main thread.
        if (loading.value?.content == true) {
            loading.value = ConsumableValue(false)
        }
    }

    private fun getEffectsLiveData(): LiveData<Result<List<ArEffect>>> {
        return arEffectsRepository.getEffectsLiveData()
    }

    private fun updateEffects(arEffects: List<ArEffect>) {
        // Example: with defaultEffectId "b" and loaded names "c", "b", "a", the match is "b" and
        // the list becomes placeholder, "a", "c"; the matched effect stays out of the list and is
        // reached through applyPendingEffect.
        matchedDefaultEffect = arEffects.firstOrNull { it.name == defaultEffectId  }
        sortedEffects.clear()
        sortedEffects.add(defaultEffect)
        // Only effects with the placeholder's typeId are kept.
        sortedEffects.addAll(arEffects.filter { it.typeId == 1001 && it.name != defaultEffectId }
            .sortedWith(EffectIdComparator()))
        updateCheckableEffects()
    }

    private fun createEffectState(effectName: String): EffectState {
        // Looks up the recorder's config for the activated path and lets
        // effectPlayerActionDataManager turn it into an EffectState.
        val config = sdkManager.camera.getEffectConfig(effectName)
        return effectPlayerActionDataManager.resolve(config)
    }

    private fun updateCheckableEffects() {
        // Rebuilt from sortedEffects, currentEffect and downloadingEffectIds each time, so any
        // change to those must be followed by this call before the UI sees it.
        checkableEffects.postValue(
            buildCheckableEffects(
                sortedEffects,
                currentEffect,
                defaultEffect,
                downloadingEffectIds
            )
        )
    }

    private fun loadEffectFile(effect: ArEffect) {
        val uri = effect.uri.toUri()
        // The recorder decides from the uri whether the effect may run; only then is the overlay
        // text cleared.
        val allowed = sdkManager.isValidVideo(uri)

        effectAllowed.postValue(ConsumableValue(allowed))
        if (allowed) {
            resetEffectText()
        }
    }

    private fun resetEffectText() {
        // Empty text with color 0 clears the text on the current effect's uri.
        setEffectText("", 0)
    }

    /**
     * Resets to the default effects if an active effect matches the default one.
     */
    fun resetIfDefault() {
        // Matches both the placeholder and the loaded effect named by defaultEffectId.
        if (currentEffect == matchedDefaultEffect || currentEffect == defaultEffect) {
            resetToDefault()
        }
    }

    fun clearSdkEffect() {
        sdkManager.setAudioTrack(null)
    }

    /**
     * Clears the applied effect and resets the selection state.
     */
    fun resetToDefault() {
        // The UI first gets a Reset with a fresh EffectConfig; then the recorder's effect is
        // cleared and both flags drop to false.
        effectState.postValue(
            EffectState.Reset(
                ArEffectInfo()
            )
        )
        sdkManager.camera.clearEffect()
        hasSelectedEffect.postValue(false)
        effectAllowed.postValue(ConsumableValue(false))
    }

    /**
     * Downloads the effect in the given scope and activates it if it is still selected.
     */
    fun downloadEffect(checkableArEffect: CheckableArEffect, coroutineScope: CoroutineScope) {
        // Names act as keys, so a second request for an effect that is already downloading is
        // ignored.
        if (!downloadingEffectIds.contains(checkableArEffect.effect.name)) {
            downloadingEffectIds.add(checkableArEffect.effect.name)
            // Published before the launch so the list shows the entry as downloading while
            // fetchEffect runs.
            updateCheckableEffects()
            coroutineScope.launch {
                arEffectsRepository.getEffectData(checkableArEffect.effect).also {
                    // Removed whatever the result, so a failed download can be requested again.
                    downloadingEffectIds.remove(checkableArEffect.effect.name)
                    when (it) {
                        is Result.Success<ArEffect> -> {
                            // Activates only if currentEffect still has this name; otherwise the
                            // downloaded effect is not applied.
                            if (currentEffect.name == checkableArEffect.effect.name) {
                                resetLoading()
                                activateEffect(it.data)
                            }
                            updateCheckableEffects()
                        }

                        is Result.Error -> {
                            errors.postValue(ConsumableValue(it.exception))
                            updateCheckableEffects()
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    fun isSdkReady(): Boolean = sdkManager.isRecording()

    /**
     * True whenever currentEffect is anything other than the placeholder, including the effect
     * matched to defaultEffectId.
     */
    fun hasCustomEffect() = currentEffect != defaultEffect

    fun prepareData(coroutineScope: CoroutineScope) {
        // clearEffects runs before the observer attaches, so any list the observer delivers comes
        // after it.
        clearEffects()
        // observeForever keeps the observer attached without a lifecycle until stopObserving
        // removes it.
        getEffectsLiveData().observeForever(effectsObserver)

        coroutineScope.launch {
            // Runs in the caller's scope and is not awaited here.
            arEffectsRepository.prepareInitialEffects()
        }
    }

    fun stopObserving() {
        getEffectsLiveData().removeObserver(effectsObserver)
    }

    fun setLoadingState(loadingState: Boolean) {
        // Drops the selection back to the placeholder; it uses setValue, so it must be called on
        // the main thread.
        currentEffect = defaultEffect
        loading.value = ConsumableValue<Boolean>(loadingState)
        hasSelectedEffect.value = false
        updateCheckableEffects()
    }

    fun selectEffect(checkableEffect: CheckableArEffect) {
        // Moves only the selection, with no UI refresh or recorder call; downloadEffect compares
        // against it when its fetch completes.
        currentEffect = checkableEffect.effect
    }

    fun applyCheckableEffect(checkableEffect: CheckableArEffect) {
        // A cleared entry returns to the placeholder; otherwise loading ends and the entry becomes
        // current.
        if (!checkableEffect.isChecked) {
            currentEffect = checkableEffect.effect
            resetLoading()
        } else {
            currentEffect = defaultEffect
        }

        // update UI state of all checkable effects
        updateCheckableEffects()
    }

    suspend fun invokeEffectPlayerMethod(effectPlayerActions: List<EffectPlayerActionData>) {
        // Actions run one at a time in list order on ioDispatcher, and the caller suspends until
        // all are done.
        withContext(ioDispatcher) {
            for (action in effectPlayerActions) {
                sdkManager.camera.invokeMethod(action.methodName, action.params)
            }
        }
    }

    fun applyPendingEffect() {
        // Needs both ids non-blank and a matched effect from updateEffects, so it applies only
        // once the effect list has loaded.
        if (!defaultEffectId.isNullOrBlank() && !effectKey.isNullOrBlank()) {
            matchedDefaultEffect?.let {
                sdkManager.applyEffect(
                    it.uri,
                    effectListener,
                )
            }
        }
    }

    fun selectSdkEffect(selectedEffect: String?) {
        // A null or empty name clears the audio track; anything else is passed to setAudioTrack.
        selectedEffect.takeIf { !it.isNullOrEmpty() }
            ?.let { sdkManager.setAudioTrack(it) } ?: clearSdkEffect()
    }

    fun activateEffect(effect: ArEffect) {
        currentEffect = effect

        // check ar effect for restrictions
        if (EffectPermissionChecker.isRestricted(effect)) {
            // ar effect is restricted, set default effect
            resetToDefault()
        }
        else if (effectPlayerActionDataManager.isCached(effect)) {
            // Reached only when the restriction check passes and the data manager reports the
            // effect cached; the listener reports activation later, and loadEffectFile then checks
            // the uri and posts effectAllowed.
            sdkManager.applyEffect(effect.uri, effectListener)
            loadEffectFile(effect)
        }
        else {
            // An effect that is not cached is reset and logged as not allowed instead of being
            // applied.
            resetToDefault()
            Log.w("BaseArEffectHandler", "Feature ${effect.name} is not allowed in your plan. Please contact Acme sales manager")
        }
        hasSelectedEffect.postValue(currentEffect != defaultEffect)
    }

    /**
     * A checked effect is cleared back to the placeholder; any other one is activated.
     */
    fun toggleArEffect(checkableEffect: CheckableArEffect) {
        if (checkableEffect.isChecked) {
            currentEffect = defaultEffect
            resetToDefault()
            updateCheckableEffects()
        } else {
            activateEffect(checkableEffect.effect)
            updateCheckableEffects()
        }
    }

    fun setEffectText(text: String, @ColorInt textColor: Int) {
        // The text goes to whatever effect is current, so it targets the placeholder's uri when
        // nothing is selected.
        val uri = currentEffect.uri.toUri()
        sdkManager.addVideo(
            uri,
            text,
            textColor
        )
    }
}
