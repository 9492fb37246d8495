/*
 * Flips the selection state of one music item in the view model's track provider when invoked.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class ToggleBgSeparationCoroutine(private val viewModel: CameraViewModel, private val musicItem: ContentItem, scope: CoroutineScope) {
    suspend operator fun invoke() {
        viewModel.checkableThumbsHolder.toggleSelection(musicItem)
    }
}
