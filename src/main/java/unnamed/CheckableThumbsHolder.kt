/*
 * Keeps a list of content items headed by a placeholder item and publishes it as thumbs with
 * selection flags through LiveData. prepareResources reloads the provider's files, while select
 * and toggleSelection change the selected item. All three run under one mutex on the given
 * dispatcher, so the list and the selection change one call at a time, and each call ends by
 * posting a rebuilt thumb list. Until prepareResources has run, items is empty, so the other calls
 * post an empty list.
 */
package unnamed

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.lifecycle.MutableLiveData
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class CheckableThumbsHolder(
    private val context: Context,
    private val provider: SimpleMediaDataProvider,
    @DrawableRes private val placeholderRes: Int,
    private val dispatcher: CoroutineDispatcher
) {

    /**
     * Built once on first use; NONE mode fits because it is reached only from calls made under the
     * mutex.
     */
    private val lazyDefaultItem: EmptyFile by lazy(LazyThreadSafetyMode.NONE) {
        EmptyFile(context.buildResourceUri(placeholderRes))
    }
    private val mutex = Mutex()
    private val items = mutableListOf<ContentItem>()

    val thumbs: MutableLiveData<List<Thumb>> = MutableLiveData()
    var selectedItem: ContentItem? = null
        private set

    private fun buildItems(list: List<ContentItem>): List<Thumb> {
        return list.map {
            // An item without a display name counts as selected while the default item is selected
            val isSelected =
                if (it.displayName == null && selectedItem == lazyDefaultItem)
                    true
                else
                    it.displayName == selectedItem?.displayName
            Thumb(it, isSelected, it is EmptyFile)
        }
    }

    private fun postItems(items: List<ContentItem>) {
        // postValue lets this run off the main thread; posts made close together may reach
        // observers only as the last value.
        thumbs.postValue(buildItems(items))
    }

    suspend fun prepareResources() = mutex.withLock {
        withContext(dispatcher) {
            val newItems = provider.files
            // A previous selection that is no longer among the new files (by equals), or no
            // selection at all, falls back to the placeholder.
            selectedItem?.let {
                if (!newItems.contains(it))
                    selectedItem = lazyDefaultItem
            } ?: run {
                selectedItem = lazyDefaultItem
            }
            // The placeholder is always the first item, ahead of the provider's files.
            items.clear()
            items.add(lazyDefaultItem)
            items.addAll(newItems)
            postItems(items)
        }
    }

    suspend fun select(item: ContentItem) = mutex.withLock {
        withContext(dispatcher) {
            // The item is not checked against the list, so a thumb is flagged only if its name
            // matches.
            selectedItem = item
            postItems(items)
        }
    }

    suspend fun toggleSelection(item: ContentItem) = mutex.withLock {
        withContext(dispatcher) {
            // Toggling the selected item falls back to the default item
            selectedItem =
                if (selectedItem == item && selectedItem != lazyDefaultItem)
                    lazyDefaultItem
                else item
            postItems(items)
        }
    }

}
