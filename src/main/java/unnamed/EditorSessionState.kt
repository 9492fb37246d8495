/*
 * One stored session of the creation flow: the part of the flow it belongs to, its clips in
 * order, and the audio track chosen for it, if any.
 */
package unnamed

data class EditorSessionState(
    val mode: EditorMode2,
    val resources: List<MediaResource>,
    val track: TrackData?,
)
