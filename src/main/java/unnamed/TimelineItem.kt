/*
 * Declares the identity, time range and track index shared by timeline items.
 */
package unnamed

import android.os.ParcelUuid

interface TimelineItem {
    val uuid: ParcelUuid
    val startOnTimelineMs: Long
    val effectDurationMs: Long
    val timelineIndex: Int
}
