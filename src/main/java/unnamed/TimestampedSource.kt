/*
 * A Timestamped type that also exposes its timestamp as a Long.
 */
package unnamed

interface TimestampedSource : Timestamped {
    val timestamp: Long
}
