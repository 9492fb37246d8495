/*
 * When the camera mutes the microphone: from the start, while a picture-in-picture video plays,
 * or while a music track is selected.
 */
package unnamed

data class MuteMicConfig(
    val muteByDefault: Boolean = false,
    val muteWithPip: Boolean = false,
    val muteWithAudioTrack: Boolean = false
)
