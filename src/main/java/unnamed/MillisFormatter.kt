/*
 * Formats a duration given in milliseconds as text for a locale.
 */
package unnamed

import java.util.Locale

interface MillisFormatter {
    fun formatMillis(millis: Long, locale: Locale): String
}
