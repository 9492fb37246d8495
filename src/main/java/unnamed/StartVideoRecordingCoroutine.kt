/*
 * Begins recording from the current speed state. When the state's duration limit is enabled, it
 * locks that limit on the view model. It then sends the state's start actions to the AR effect
 * player.
 */
package unnamed

class StartVideoRecordingCoroutine(private val viewModel: CameraViewModel)  {
    suspend fun run() {
        val speed = viewModel.speedStateLiveData.value

        // When no speed state is set, nothing happens.
        speed?.let {
            // Lock limit duration
            if (it.durationLimit.isEnabled) {
                viewModel.setLimitDurationMs(it.durationLimit.durationMs)
            }

            viewModel.arEffectHandler.invokeEffectPlayerMethod(
                it.startRecordingActions(viewModel.resolveState(it))
            )
        }
    }
}
