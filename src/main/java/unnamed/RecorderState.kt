/*
 * State of the camera recorder as the camera overlay asks its callback for it: a new clip can be
 * started only while the recorder is PREPARED; it is RECORDING while a clip is being written.
 */
package unnamed

enum class RecorderState {
    PREPARED,
    RECORDING
}
