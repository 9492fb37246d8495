/*
 * Settings of the music editor: how many tracks the timeline holds, and the shortest music track
 * and voice recording it accepts, in milliseconds.
 */
package unnamed

data class MusicEditorConfig(
    val maxTrackCount: Int = 4,
    val minTrackDurationMs: Long = 1000L,
    val minVoiceRecordDurationMs: Long = 1000L
)
