/*
 * Resends commands built from the current speedStateLiveData value to the effect player; a null
 * value does nothing.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class OnEffectActivatedCoroutine(private val viewModel: CameraViewModel, scope: CoroutineScope) {

    suspend operator fun invoke() {
        viewModel.speedStateLiveData.value?.let { state ->
            viewModel.arEffectHandler.invokeEffectPlayerMethod(state.buildCommands())
        }
    }
}
