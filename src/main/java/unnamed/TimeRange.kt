package unnamed

/**
 * Used for objects that have a start time and a duration.
 */
interface TimeRange {

    /**
     * Start time of the object.
     */
    fun getStart(): Long

    /**
     * Duration of the object.
     */
    fun getDuration(): Long
}
