/*
 * Tells the music editor screen that voice recording started or stopped, and at which timeline
 * position.
 */
package unnamed

data class VoiceRecordingState(
    val isRecording: Boolean,
    val positionMs: Int
)
