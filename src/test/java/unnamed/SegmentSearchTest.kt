package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A byte position maps to the segment that holds it through the cumulative end offsets. */
@RunWith(RobolectricTestRunner::class)
class SegmentSearchTest {
    @Test
    fun findsTheSegmentHoldingEachPosition() {
        val buffer = SegmentedBuffer(arrayOf(ByteArray(3), ByteArray(5), ByteArray(2)), intArrayOf(3, 8, 10, 0, 0, 0))
        assertEquals(listOf(0, 0, 0, 1, 1, 2, 2), listOf(0, 1, 2, 3, 7, 8, 9).map { buffer.findSegment(it) })
        assertEquals(-3, binarySearchRange(intArrayOf(1, 4, 9), 5, 0, 3))
    }
}
