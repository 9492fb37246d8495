package unnamed

/**
 * Used for objects that have a start and end time.
 */
interface TimeRange {

    /**
     * Start time of the object.
     */
    fun getStart(): Long

    /**
     * End time of the object.
     */
    fun getEnd(): Long
}
