/*
 * Calls resetToDefault on the AR effect handler when invoked.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class CancelMaskCoroutine(private val viewModel: CameraViewModel, scope: CoroutineScope) {
    suspend operator fun invoke() {
        viewModel.arEffectHandler.resetToDefault()
    }
}
