/*
 * Clears the draft manager, reinserts its current draft, then hands off to the view model's
 * saveVideo.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class DiscardLastSessionCoroutine(private val viewModel: CameraViewModel, scope: CoroutineScope) {
    suspend operator fun invoke() {
        viewModel.draftManager.delete()
        viewModel.draftManager.insert(viewModel.draftManager.current)
        viewModel.saveVideo()
    }
}
