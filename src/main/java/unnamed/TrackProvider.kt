/*
 * Exposes a single effects data source from the repository in three ways. The base class's
 * onEffectsLoaded/onEffectsLoadFailed receive results through an observer that prepareData
 * registers and stopObserving removes. A filtered, name-sorted list and a stream of one-shot
 * errors are built from the same source through MediatorLiveData. A mediator only pulls from its
 * source while the mediator itself has an active observer, so those two streams stay idle until
 * someone observes them.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrackProvider(
    context: Context,
    nameResId: Int,
    effects: EditorEffects,
    effectName: String?,
    arEffectsRepository: ArEffectsRepository,
    colorFilterOrderProvider: NameProvider
) :
    BaseArEffectHandler(context, nameResId, colorFilterOrderProvider) {

    /**
     * This is read once at construction, and every consumer below shares this one instance.
     */
    private val repositoryData: LiveData<Result<List<ArEffect>>> = arEffectsRepository.getEffectsLiveData()
    internal val effectsLiveData: LiveData<List<ArEffect>>
    private val errorLiveData: LiveData<ConsumableValue<Exception>>
    private val effects: EditorEffects = effects
    private val effectName: String? = effectName

    // The colour list's placeholder, as the camera's handler has one.
    public override val noColorEffect: ArEffect = ArEffect(typeId = effectTypeId)
    /**
     * Keeping the observer in a field lets stopObserving remove the exact instance that
     * prepareData registered.
     */
    private val repositoryObserver: Observer<Result<List<ArEffect>>> =
        Observer { result -> onRepositoryResult(result) }

    init {
        val effectsData = MediatorLiveData<List<ArEffect>>()
        effectsData.addSource(repositoryData) { filterAndSortEffects(effectsData, it, effectName) }
        effectsLiveData = effectsData
        val errorData = MediatorLiveData<ConsumableValue<Exception>>()
        errorData.addSource(repositoryData) { postError(errorData, it) }
        errorLiveData = errorData
    }

    suspend fun prepareData() {
        // LiveData requires observeForever on the main thread, and Main.immediate skips a
        // re-dispatch when the caller is already there.
        withContext(Dispatchers.Main.immediate) {
            repositoryData.observeForever(repositoryObserver)
        }
    }

    /**
     * There is no switch to the main thread here, so the caller must already be on it, as LiveData
     * requires for removeObserver.
     */
    fun stopObserving() {
        repositoryData.removeObserver(repositoryObserver)
    }

    fun getEffectsLiveData(): LiveData<List<ArEffect>> = effectsLiveData

    fun getErrorLiveData(): LiveData<ConsumableValue<Exception>> = errorLiveData

    fun getEffects(): EditorEffects = effects

    fun getEffectName(): String? = effectName

    private companion object {

        private fun filterAndSortEffects(
            effectsData: MediatorLiveData<List<ArEffect>>,
            result: Result<List<ArEffect>>?,
            effectName: String?
        ) {
            // Any other result leaves the last list in place. Example: with names "Zeta",
            // "XYScanner" and "Alpha" and effectName "Zeta", the list becomes ["Alpha"]. A null
            // effectName removes nothing by name.
            if (result is Result.Success) {
                // Keep type 1001 effects, except the current one and the service effects
                val filteredEffects = result.data
                    .filter { it.typeId == 1001 }
                    .filter { it.name != effectName }
                    .filter { it.name != "XYScanner" }
                    .filter { it.name != "Background" }
                    .sortedBy { it.name }

                effectsData.value = filteredEffects
            }
        }

        private fun postError(
            errorData: MediatorLiveData<ConsumableValue<Exception>>,
            result: Result<List<ArEffect>>?
        ) {
            // Each error is wrapped in a new ConsumableValue, and other results do not clear an
            // earlier error.
            if (result is Result.Error) {
                errorData.value = ConsumableValue(result.exception)
            }
        }
    }

    /**
     * A null result, or one that is neither subtype, notifies neither callback.
     */
    private fun onRepositoryResult(result: Result<List<ArEffect>>?) {
        if (result is Result.Success) {
            onEffectsLoaded(result.data)
        } else if (result is Result.Error) {
            onEffectsLoadFailed()
        }
    }
}
