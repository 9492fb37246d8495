/*
 * Maps mixed content lists into gallery resources. Pictures become image resources and videos
 * become video resources at normal speed. The trailing positional arguments are fixed as zero,
 * zero, empty and null.
 */
package unnamed

fun List<ContentItem>.toSourceItems() = this
    .filterIsInstance<Picture>()
    .map { picture ->
        ImageGalleryResource(
            fileUri = picture.fileUri,
            album = picture.albumName,
            0,
            0,
            "",
            null
        )
    }

fun List<ContentItem>.toClipItems() = this
    .filterIsInstance<VideoItem>()
    .map { video ->
        VideoGalleryResource(
            durationMs = video.duration,
            speed = VideoSpeed.X1.value,
            fileUri = video.fileUri,
            album = video.albumName,
            0,
            0,
            "",
            null
        )
    }
