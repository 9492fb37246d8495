/*
 * Sends the speed state's stop-recording actions to the effect player when a speed state exists,
 * then finishes the session.
 */
package unnamed

class StopVideoRecordingCoroutine(private val viewModel: CameraViewModel) {
    suspend fun run() {
        val speed = viewModel.speedStateLiveData.value

        speed?.let {
            viewModel.arEffectHandler.invokeEffectPlayerMethod(
                it.stopRecordingActions(viewModel.resolveState(it))
            )
        }

        // This runs even when no speed state is set.
        viewModel.finishSession()
    }
}
