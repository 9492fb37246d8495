/*
 * Searches interests for the interest sticker: each query is looked up on the IO dispatcher, a new
 * query cancels the one still running, and the result is published in interests. A lookup that
 * throws publishes nothing. With a taskDelayMs (VideoEditorModule binds 100 ms under that name) the
 * lookup waits that long first, so typing fast only looks up the last query. Written for the build from its caller (InteractionOnVideoFragment).
 */
package unnamed

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.veui.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class InterestViewModel(
    private val itemLookup: ItemLookup,
    private val taskDelayMs: Long = 0L,
) : BaseViewModel() {

    val interests = MutableLiveData<InterestsResult>()

    private var searchJob: Job? = null

    fun searchInterests(query: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(taskDelayMs)
            try {
                interests.value = withContext(Dispatchers.IO) { itemLookup.lookup(query) }
            } catch (e: ItemLookupException) {
                Log.w("InterestViewModel", "Interest lookup failed", e)
            }
        }
    }
}
