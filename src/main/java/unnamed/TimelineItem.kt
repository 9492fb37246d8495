/*
 * Declares the identity, time range and track index shared by timeline items.
 */
package unnamed

import android.os.ParcelUuid

interface TimelineItem {
    val uuid: ParcelUuid
    val start: Long
    val end: Long
    val timelineIndex: Int
}
