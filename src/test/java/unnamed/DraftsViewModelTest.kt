/*
 * Tests DraftsViewModel on a repository fake that keeps drafts in a MutableStateFlow and records
 * deletions. The first test observes the drafts LiveData and checks that the current draft is left
 * out and the rest are sorted newest first. It then removes one draft and waits on a latch for the
 * delete. The second test collects one-shot intents and checks that a removal request and a draft
 * choice arrive in that order. Observers are attached forever, and the main looper is drained by
 * hand so posted values get delivered.
 */
package unnamed

import android.net.Uri
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DraftsViewModelTest {

    private fun draft(name: String, createdAt: Long) = Draft(name, createdAt, Uri.EMPTY, File("drafts/$name"), null)

    private class Repository(items: List<Draft>, current: Draft) : ItemRepository {
        // Counted down at the end of delete, so the test can wait for the deletion on whatever
        // thread it runs. await's result is ignored, so a timeout surfaces in the next assertion.
        val deleted = CountDownLatch(1)
        var deletedDraft: Draft? = null
        override val itemsFlow = MutableStateFlow(items)
        override val currentFlow: StateFlow<Draft> = MutableStateFlow(current)
        override val current: Draft get() = currentFlow.value
        override fun getStorageProvider(draft: Draft): OutputDirectories = error("not used")
        override fun insert(draft: Draft) = Unit
        override fun delete(draft: Draft) {
            deletedDraft = draft
            itemsFlow.value = itemsFlow.value.filterNot { it.isSameDraft(draft) }
            deleted.countDown()
        }
        override fun update(draft: Draft) = Unit
        override fun copy(draft: Draft): Draft = draft
    }

    @Test
    fun listLeavesOutTheCurrentDraftAndShowsNewestFirstThenRemovalDeletesFromTheRepository() {
        val old = draft("old", 1L)
        val current = draft("current", 2L)
        val newest = draft("newest", 3L)
        val repository = Repository(listOf(old, current, newest), current)
        val viewModel = DraftsViewModel(repository)
        var shown: List<Draft> = emptyList()
        viewModel.drafts.observeForever { shown = it }
        shadowOf(Looper.getMainLooper()).idle()
        // Created at 1, 2 and 3, with 2 as current, so the list reads 3 then 1.
        assertEquals(listOf(newest, old), shown)

        // After the delete, the repository's flow emits a list without old, and once the looper
        // runs the observer sees only newest.
        viewModel.removeDraft(old)
        repository.deleted.await(5, TimeUnit.SECONDS)
        assertEquals(old, repository.deletedDraft)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(newest), shown)
    }

    @Test
    fun removalRequestAndDraftChoiceArriveAsIntentsConsumedOnce() {
        val first = draft("first", 1L)
        val viewModel = DraftsViewModel(Repository(listOf(first), draft("current", 2L)))
        val intents = mutableListOf<DraftsViewModel.DraftIntent>()
        // consume is expected to yield each intent once. Only non-null results are kept, so a
        // re-delivered value adds nothing.
        viewModel.intents.observeForever { value -> value.consume()?.let { intents.add(it) } }

        viewModel.requestRemoval(first)
        viewModel.setCurrentDraft(first)
        val deadline = System.currentTimeMillis() + 5000
        // Waits up to 5 s for both intents, draining the main looper every 10 ms.
        while (intents.size < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(
            listOf(DraftsViewModel.DraftIntent.RemoveIntent(first), DraftsViewModel.DraftIntent.CurrentChanged(first)),
            intents
        )
    }
}
