/*
 * Converts media resources to video records, and a record to a range that covers its whole
 * duration from offset zero.
 */
package unnamed

fun MediaResource.toSnapshot() = VideoRecord(
    durationMs = durationMs,
    speedAdjustment = speed,
    uri = fileUri,
    mimeType = mimeType
)

fun VideoRecord.toSpec() = VideoRange(
    snapshot = copy(),
    startOffsetMs = 0L,
    endLimitMs = durationMs
)

fun List<MediaResource>.toSnapshotList() = map { it.toSnapshot() }
