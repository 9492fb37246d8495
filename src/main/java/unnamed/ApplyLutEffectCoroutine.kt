/*
 * Selects the SDK effect named by lutName through the view model's AR effect handler.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class ApplyLutEffectCoroutine(private val viewModel: CameraViewModel, private val lutName: String?, scope: CoroutineScope) {

    suspend operator fun invoke() {
        viewModel.arEffectHandler.selectSdkEffect(lutName)
    }
}
