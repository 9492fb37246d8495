/*
 * Fetches the last gallery URI on a separate coroutine context, then publishes Empty or Content
 * media state.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadLastGalleryResourceCoroutine(private val viewModel: CameraViewModel, scope: CoroutineScope) {

    suspend operator fun invoke() {
        val uri = withContext(Dispatchers.IO) {
            LastGalleryResourceCoroutine(viewModel).invoke()
        }
        // This uses the value setter rather than postValue, so the coroutine must resume on the
        // main thread.
        viewModel.mediaStateLiveData.value = if (uri == android.net.Uri.EMPTY) {
            ConsumableValue(CameraViewModel.MediaState.Empty)
        } else {
            ConsumableValue(CameraViewModel.MediaState.Content(uri))
        }
    }
}
