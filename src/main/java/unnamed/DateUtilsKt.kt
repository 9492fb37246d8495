/*
 * Compares two dates by whole local days, shifting epoch millis by the default zone's raw offset,
 * which is read once.
 */
package unnamed

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private val MILLIS_PER_DAY = TimeUnit.DAYS.toMillis(1)
private val TIMEZONE_OFFSET = TimeZone.getDefault().rawOffset

fun Date.isSameDay(toDate: Date): Boolean =

    (time + TIMEZONE_OFFSET) / MILLIS_PER_DAY == (toDate.time + TIMEZONE_OFFSET) / MILLIS_PER_DAY
