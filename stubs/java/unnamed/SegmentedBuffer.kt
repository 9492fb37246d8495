/*
 * Stand-in for okio's internal segmented byte string, as the segment search piece reads it: the
 * byte arrays of its segments, and a directory whose first entries are each segment's cumulative
 * end offset.
 */
package unnamed

class SegmentedBuffer(
    private val segments: Array<ByteArray>,
    private val directory: IntArray
) {
    fun segments(): Array<ByteArray> = segments

    fun segmentDirectory(): IntArray = directory
}
