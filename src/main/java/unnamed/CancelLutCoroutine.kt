/*
 * Clears the selected SDK effect on the AR effect handler.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class CancelLutCoroutine(private val viewModel: CameraViewModel, scope: CoroutineScope) {
    suspend operator fun invoke() {
        viewModel.arEffectHandler.clearSdkEffect()
    }
}
