/*
 * Clears the slideshow duration and the drafts, reinserts the current draft, then tells observers
 * the video was saved.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class ClearLastSessionCoroutine(private val viewModel: CameraViewModel, scope: CoroutineScope) {

    suspend operator fun invoke() {
        viewModel.slideshowVideoDurationProvider.clear(null)
        viewModel.draftManager.delete()
        viewModel.draftManager.insert(viewModel.draftManager.current)
        viewModel.videoSavedEvent.postValue(ConsumableValue(Unit))
    }
}
