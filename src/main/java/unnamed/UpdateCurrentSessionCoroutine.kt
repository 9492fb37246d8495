/*
 * Posts the camera helper's updated current session, wrapped in a ConsumableValue, to
 * permissionLiveData.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class UpdateCurrentSessionCoroutine(private val viewModel: CameraViewModel, scope: CoroutineScope) {

    suspend operator fun invoke() {
        viewModel.permissionLiveData.postValue(ConsumableValue(viewModel.cameraHelper.updateCurrentSession()))
    }
}
