/*
 * Failures of the music editor: a voice recording that could not start, stop or be deleted, one
 * that is too short, and the track limit.
 */
package unnamed

sealed class ErrorEvent : EditorMessage() {
    object RecordingFailed : ErrorEvent()
    object RecordingCancelled : ErrorEvent()
    object TrimLimit : ErrorEvent()
    object RecordingInterrupted : ErrorEvent()
    object MaxTrackCount : ErrorEvent()
}
