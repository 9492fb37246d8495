/*
 * The video trimmer's duration text: formats the selected range of the trimmer with the formatter
 * bound as "videoTrimmerDurationFormatter".
 */
package unnamed

class TrimmerController(private val durationFormatter: DurationFormatter2) {
    fun formatDuration(startMs: Long, endMs: Long): String =
        durationFormatter.format((endMs - startMs).coerceAtLeast(0L))
}
