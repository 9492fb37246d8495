/*
 * Formats a duration given in milliseconds as m:ss, or h:mm:ss once it reaches an hour; the
 * seconds are whole seconds, the remaining milliseconds are dropped.
 */
package unnamed

object DurationFormatting {
    fun format(millis: Long): String {
        val totalSeconds = millis / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds / 60 % 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%d:%02d", minutes, seconds)
        }
    }

    /**
     * The duration as format shows it: whole seconds, in milliseconds (59999 gives 59000).
     */
    fun normalize(millis: Long): Long = millis / 1000 * 1000
}
