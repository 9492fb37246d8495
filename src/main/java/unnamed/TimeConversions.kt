/*
 * Converts a duration in milliseconds to whole seconds (rounded down), as the analytics events
 * report durations.
 */
package unnamed

internal fun milli2sec(millis: Long): Long = millis / 1000L
