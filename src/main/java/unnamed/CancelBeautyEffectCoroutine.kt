/*
 * Calls resetIfDefault on the AR effect handler when invoked.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class CancelBeautyEffectCoroutine(private val viewModel: CameraViewModel, scope: CoroutineScope) {
    suspend operator fun invoke() {
        viewModel.arEffectHandler.resetIfDefault()
    }
}
