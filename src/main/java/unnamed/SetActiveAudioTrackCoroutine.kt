/*
 * Makes the given track data the active track in the view model's audio track holder.
 */
package unnamed

class SetActiveAudioTrackCoroutine(private val viewModel: CameraViewModel, private val trackData: TrackData?) {
    fun run() {
        viewModel.audioTrackHolder.setActiveTrack(trackData)
    }
}
