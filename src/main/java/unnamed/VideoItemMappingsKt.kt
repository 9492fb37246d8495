/*
 * Turns recorded clips into the gallery's video items that the trimmer is opened with.
 */
package unnamed

fun VideoRecord.toVideoItem(): VideoItem = VideoItem(
    fileUri = fileUri,
    displayName = fileUri.lastPathSegment,
    albumName = "",
    duration = durationMs
)

fun VideoList.toVideoItems(): List<VideoItem> = videos.map { it.toVideoItem() }
