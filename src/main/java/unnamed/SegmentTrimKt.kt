/*
 * Fits trim ranges within a total duration limit and sums how much of each is used. A range's
 * end (endMs) is the duration it is played up to.
 */
package unnamed

// Sets every item to the minimum duration, then hands out what is left of the
// limit to the items in order, each up to its source duration.
fun List<VideoRange>.trimSegments(trimRule: TrimRule) {
    var limit = trimRule.maxVideoDurationMs
    this.forEach {
        it.endMs = trimRule.minItemDurationMs
        limit -= trimRule.minItemDurationMs
    }
    this.forEach {
        // With a max of 10000, a minimum of 1000 and sources of 6000 and 8000, limit is 8000 after
        // the first pass; item one grows to 6000, leaving 3000, and item two grows to 4000.
        val toExpand = (it.record.durationMs - it.endMs).coerceAtMost(limit)
        it.endMs = it.endMs + toExpand
        limit -= toExpand
        if (limit <= 0)
            return
    }
}

fun List<VideoRange>.sumDurations(): Long {
    return this.map { it.usedDuration() }.sum()
}

/**
 * Used length is the end duration minus the start offset.
 */
fun VideoRange.usedDuration(): Long = endMs - startMs

fun List<VideoRange>.durations(): List<Long> = map { it.usedDuration() }
