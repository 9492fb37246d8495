/*
 * Formats a duration given in milliseconds as text for a locale; format uses the default locale.
 * The flow modules and the timeline screens name it DurationFormatter2.
 */
package unnamed

import java.util.Locale

interface MillisFormatter {
    fun formatMillis(millis: Long, locale: Locale): String

    fun format(millis: Long): String = formatMillis(millis, Locale.getDefault())
}

typealias DurationFormatter2 = MillisFormatter
