/*
 * Sends commands for a chosen background to the effect player, built from the current
 * background-separation state.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class ApplySelectedBackgroundCoroutine(private val viewModel: CameraViewModel, private val selectedBackground: ContentItem, scope: CoroutineScope) {

    /**
     * Skipped when speedStateLiveData holds null or a value that is not an EffectBackgroundProvider.
     */
    suspend operator fun invoke() {
        (viewModel.speedStateLiveData.value as? EffectBackgroundProvider)?.let { scc ->
            viewModel.arEffectHandler.invokeEffectPlayerMethod(
                scc.buildCommands(EffectParams.Content(selectedBackground))
            )
        }
    }
}
