/*
 * Enumerates the two timeline states, SINGLE and MULTI.
 */
package com.fenriro.android.sdk.ve.timeline.widget.timeline

/**
 * Type to represent state of the timeline.
 */
enum class TimelineMode {
    SINGLE, MULTI
}
