/*
 * Loads pages of stickers through stickerLoader and publishes them as a growing item list and a
 * state value. loadStickers adds a Loading placeholder and runs the loader on the IO dispatcher.
 * appendStickers or updateState then removes the placeholder and clears the loading flag.
 * loadMoreIfNeeded uses the last pageInfo to decide when the next page is fetched.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.veui.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class EditorStickersViewModel(
    private val stickerLoader: StickerLoader,
    private val delayMillis: Long
) : BaseViewModel() {
    val stateLiveData = MutableLiveData<ResolutionException>()
    val itemsLiveData = MutableLiveData<List<EditorItem>>()

    private var pageInfo: StickerPagination? = null
    private var loading = false

    init {
        loadStickers()
    }

    private fun updateState(state: ResolutionException) {
        val items = (itemsLiveData.value ?: emptyList()).minus(EditorItem.Loading)
        itemsLiveData.value = items
        // A failure is only reported when no items are shown; otherwise the state is Pending.
        stateLiveData.value = if (items.isNotEmpty()) ResolutionException.Pending else state
        loading = false
    }

    private fun appendStickers(result: StickerPage) {
        // An empty page leaves pageInfo unchanged and ends loading with Cancelled.
        if (result.stickers.isEmpty()) {
            updateState(ResolutionException.Cancelled)
        } else {
            pageInfo = result.pagination
            val items = (itemsLiveData.value ?: emptyList())
                .minus(EditorItem.Loading)
                .plus(result.stickers.toItems())
            itemsLiveData.value = items
            loading = false
        }
    }

    private fun List<Sticker>.toItems() = map { EditorItem.StickerItem(it) }

    fun loadMoreIfNeeded(query: String, position: Int) {
        val currentCount = pageInfo?.run { offset + returnedCount } ?: 0
        val totalCount = pageInfo?.totalCount ?: 0

        // For example, with offset 20, count 20 and total 100, currentCount is 40, so position 31
        // gives 41 > 40 and loads offset 40.
        if (position + 10 > currentCount && currentCount < totalCount) {
            loadStickers(query, currentCount)
        }
    }

    fun loadStickers(query: String = "", offset: Int = 0) {
        // A new query at offset 0 cancels running loads, while later pages are dropped if a load
        // is in progress.
        if (offset == 0) {
            viewModelScope.coroutineContext.cancelChildren()
        } else {
            if (loading) return
        }

        loading = true
        val items = if (offset == 0) {
            emptyList()
        } else {
            itemsLiveData.value ?: emptyList()
        }

        if (!items.contains(EditorItem.Loading)) {
            itemsLiveData.value = items.plus(EditorItem.Loading)
        }

        viewModelScope.launch {
            try {
                appendStickers(withContext(Dispatchers.IO) { stickerLoader.loadStickers(query, offset) })
            } catch (e: ResolutionException) {
                // The error is posted only after delayMillis has passed.
                delay(delayMillis)
                updateState(e)
            }
        }
    }
}
