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
            uri = picture.fileUri,
            albumId = picture.albumName,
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
            duration = video.duration,
            mediaSpeed = MediaSettings.X1.value,
            uri = video.uri,
            albumId = video.albumName,
            0,
            0,
            "",
            null
        )
    }
