/*
 * Compares two dates by whole local days, shifting epoch millis by the default zone's offset
 * in effect at each date.
 */
package unnamed

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private val MILLIS_PER_DAY = TimeUnit.DAYS.toMillis(1)

fun Date.isSameDay(toDate: Date): Boolean =

    (time + TimeZone.getDefault().getOffset(time)) / MILLIS_PER_DAY ==
        (toDate.time + TimeZone.getDefault().getOffset(toDate.time)) / MILLIS_PER_DAY
