/*
 * Formats milliseconds through DurationFormatting, ignoring the locale it is given.
 */
package unnamed

import java.util.Locale

internal class DurationFormatter : MillisFormatter {
    override fun formatMillis(millis: Long, locale: Locale) = DurationFormatting.format(millis)
}
