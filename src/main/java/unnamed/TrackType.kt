/*
 * Lists two track kinds, TRACK and VOICE.
 */
package unnamed

enum class TrackType {
    TRACK,
    VOICE
}
