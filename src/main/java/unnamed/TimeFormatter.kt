/*
 * Formats a millisecond duration as m:ss, or h:mm:ss when the hour part is nonzero, rounding
 * seconds up from half a second.
 */
package unnamed

import java.util.Locale
import kotlin.math.ceil

class TimeFormatter : DurationFormatter2 {
    override fun formatMillis(durationMillis: Long, locale: Locale): String {
        var fixedDurationMillis = if (durationMillis % 1000 >= 500) durationMillis + 500 else durationMillis
        fixedDurationMillis /= 1000 // Drop millis
        fixedDurationMillis /= 60
        val minutes = fixedDurationMillis % 60
        fixedDurationMillis /= 60
        // Hours wrap at 24, so whole days are dropped from the output.
        val hours = fixedDurationMillis % 24
        val millis = (durationMillis % 1000).toInt()
        val millisInSeconds =
            (durationMillis / 1000.0f) % 60 // keep millis to apply correct rounding at .5s point.
        // For 90500 ms, millis is 500 and millisInSeconds is 30.5, which rounds up to 31, giving
        // 1:31.
        val roundedSeconds = if (millis >= 500) ceil(millisInSeconds.toDouble()).toFloat() else millisInSeconds // round up from .5s
        val data = roundedSeconds.toLong() % 60

        return if (hours != 0L) {
            String.format(locale, "%d:%02d:%02d", hours, minutes, data)
        } else {
            String.format(locale, "%d:%02d", minutes, data)
        }
    }
}
