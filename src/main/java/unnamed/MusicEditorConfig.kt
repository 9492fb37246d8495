/*
 * Settings of the music editor: how many tracks the timeline holds, the shortest music track and
 * voice recording it accepts and the longest track it takes (the decoder reads at most ten
 * minutes), in milliseconds.
 */
package unnamed

data class MusicEditorConfig(
    val maxTrackCount: Int = 4,
    val minTrackDurationMs: Long = 1000L,
    val minVoiceRecordDurationMs: Long = 1000L,
    val totalDuration: Long = 10 * 60 * 1000L
)
