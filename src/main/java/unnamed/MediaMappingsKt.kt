/*
 * Converts media resources to video records, and a record to a range that covers its whole
 * duration from offset zero.
 */
package unnamed

fun MediaResource.toSnapshot() = VideoRecord(
    durationMs = durationMs,
    speed = speed,
    fileUri = fileUri,
    mimeType = mimeType
)

fun VideoRecord.toSpec() = VideoRange(
    record = copy(),
    startMs = 0L,
    endMs = durationMs
)

fun List<MediaResource>.toSnapshotList() = map { it.toSnapshot() }
