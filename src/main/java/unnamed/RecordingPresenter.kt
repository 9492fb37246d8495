/*
 * Presenter of the camera's record button, as CameraOverlayView drives it: it makes the button
 * view, receives the video and photo states and the recorded progress, and reports the end of the
 * recording animation (setOnAnimationFinished), the end of the photo animation, on which the overlay
 * shifts its controls until the photo is done (setOnRecordingAnimation), and the two steps of finishing.
 */
package unnamed

import android.content.Context
import android.view.View

interface RecordingPresenter {

    fun createView(context: Context): View

    fun setOnAnimationFinished(callback: () -> Unit)

    fun setOnRecordingAnimation(callback: () -> Unit)

    /** Called with false when finishing starts (the recorder stops), with true when it is done. */
    fun setOnStateChanged(callback: (isRecording: Boolean) -> Unit)

    fun setState(state: RecordingState)

    fun setPhotoState(state: RecordingAction)

    fun setProgress(progress: Int)

    fun reset()

    sealed class RecordingState {
        object Idle : RecordingState()

        /** [progress] is the duration recorded so far, [duration] the longest allowed, in ms. */
        data class Progress(val progress: Long, val duration: Long) : RecordingState()

        object Finished : RecordingState()
    }

    enum class RecordingAction {
        Idle,
        Capturing
    }
}
