/*
 * Posts a SavedSession to cameraStatusLiveData, built from the camera helper's stack and the
 * forceRestore flag.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class LoadLastSessionCoroutine(
    private val viewModel: CameraViewModel,
    private val forceRestore: Boolean,
    scope: CoroutineScope
) {

    suspend operator fun invoke() = viewModel.cameraStatusLiveData.postValue(
        ConsumableValue(
            SavedSession(
                viewModel.cameraHelper.getStack(),
                forceRestore
            )
        )
    )
}
