/*
 * A range of milliseconds, start to end.
 */
package unnamed

data class LongRangeImpl(
    val start: Long,
    val end: Long
)
