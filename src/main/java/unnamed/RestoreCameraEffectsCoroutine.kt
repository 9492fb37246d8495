/*
 * Checks again the colour effect that the camera's effect handler cleared.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class RestoreEffectsCoroutine(private val viewModel: CameraViewModel, scope: CoroutineScope) {
    suspend operator fun invoke() {
        viewModel.arEffectHandler.restoreEffects()
    }
}
