/*
 * Fits video items within a total duration limit and sums how much of each is used.
 */
package unnamed

// Sets every item to the minimum duration, then hands out what is left of the
// limit to the items in order, each up to its source duration.
fun List<VideoItem>.trimSegments(trimRule: TrimRule) {
    var limit = trimRule.maxVideoDurationMs
    this.forEach {
        it.duration = trimRule.minItemDurationMs
        limit -= trimRule.minItemDurationMs
    }
    this.forEach {
        // With a max of 10000, a minimum of 1000 and sources of 6000 and 8000, limit is 8000 after
        // the first pass; item one grows to 6000, leaving 3000, and item two grows to 4000.
        val toExpand = (it.sourceRange.duration - it.duration).coerceAtMost(limit)
        it.duration = it.duration + toExpand
        limit -= toExpand
        if (limit <= 0)
            return
    }
}

fun List<VideoItem>.sumDurations(): Long {
    return this.map { it.usedDuration() }.sum()
}

/**
 * Used length is the end duration minus the start offset.
 */
fun VideoItem.usedDuration(): Long = duration - start

fun List<VideoItem>.durations(): List<Long> = map { it.usedDuration() }
