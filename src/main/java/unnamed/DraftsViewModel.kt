/*
 * Exposes the repository's drafts as LiveData, with the repository's current draft removed and the
 * rest sorted newest first, and publishes removal and current-draft requests as intents wrapped in
 * ConsumableValue. DraftsFlow wraps the repository's items flow and passes every emitted list
 * through CurrentDraftFilter before it reaches the collector. Deletion and current-draft intents
 * run in viewModelScope, so they are cancelled when the ViewModel is cleared.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class DraftsViewModel(
    private val draftManager: ItemRepository
) : ViewModel() {

    class DraftTimeComparator : Comparator<Draft> {
        /**
         * The arguments are swapped so that a later creationTime sorts first; for example,
         * creation times 5 and 9 come out in the order 9, 5.
         */
        override fun compare(o1: Draft, o2: Draft) = compareValues(o2.createdAt, o1.createdAt)
    }

    class DraftsFlow(
        private val source: Flow<List<Draft>>,
        private val viewModel: DraftsViewModel
    ) : Flow<List<Draft>> {

        // Drops the current draft and orders the rest from newest to oldest
        class CurrentDraftFilter(
            private val downstream: FlowCollector<List<Draft>>,
            private val viewModel: DraftsViewModel
        ) : FlowCollector<List<Draft>> {
            override suspend fun emit(value: List<Draft>) {
                // The current draft is read on every emission, so changing only the current draft
                // does not filter the list again until the source emits again.
                val currentItem = viewModel.draftManager.currentFlow.value
                downstream.emit(value.filterNot { it.isSameDraft(currentItem) }.sortedWith(DraftTimeComparator()))
            }
        }

        override suspend fun collect(collector: FlowCollector<List<Draft>>) {
            source.collect(CurrentDraftFilter(collector, viewModel))
        }
    }

    sealed class DraftIntent {
        data class RemoveIntent(val draft: Draft) : DraftIntent()
        data class CurrentChanged(val draft: Draft) : DraftIntent()
    }

    /**
     * asLiveData collects the flow only while the LiveData has active observers.
     */
    val drafts = DraftsFlow(draftManager.itemsFlow, this).asLiveData()

    val intents: LiveData<ConsumableValue<DraftIntent>>
        get() = _intents

    private val _intents = MutableLiveData<ConsumableValue<DraftIntent>>()

    fun removeDraft(draft: Draft) {
        viewModelScope.launch(com.fenriro.sdk.core.CoroutineDispatchers.ioDispatcher) {
            draftManager.delete(draft)
        }
    }

    fun requestRemoval(data: Draft) {
        // setValue must be called on the main thread, whereas setCurrentDraft uses postValue
        // because it runs inside a launched coroutine.
        _intents.setValue(ConsumableValue(DraftIntent.RemoveIntent(data)))
    }

    fun setCurrentDraft(draft: Draft) {
        viewModelScope.launch(com.fenriro.sdk.core.CoroutineDispatchers.ioDispatcher) {
            _intents.postValue(ConsumableValue(DraftIntent.CurrentChanged(draft)))
        }
    }
}
