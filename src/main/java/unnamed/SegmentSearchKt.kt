/*
 * Finds which segment of a buffer holds a position by binary-searching the buffer's directory
 * array over the range of its segments.
 */
package unnamed

internal fun binarySearchRange(array: IntArray, key: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1

    while (low <= high) {
        val mid = (low + high).ushr(1) // safe from overflows
        val midVal = array[mid]

        if (midVal < key)
            low = mid + 1
        else if (midVal > key)
            high = mid - 1
        else
            return mid // key found
    }
    // A miss returns -(insertion point + 1), which is always negative, so the insertion point can
    // still be recovered.
    return -(low + 1) // key not found
}

/**
 * Find the index of the segment that contains the [position]
 * @return zero-based segment index
 * */
internal fun SegmentedBuffer.findSegment(position: Int): Int {
    val index = binarySearchRange(
            /* array = */this.segmentDirectory(),
            /* key = */position + 1,
            /* fromIndex = */0,
            /* toIndex = */this.segments().size
    )
    // inv() equals -(index + 1), which undoes the miss encoding, e.g. -3 gives insertion point 2.
    return if (index < 0) index.inv() else index
}
