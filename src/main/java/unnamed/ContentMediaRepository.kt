/*
 * Loads images and videos from the device MediaStore through the content resolver and turns the
 * rows into gallery items and album groupings. Each getter runs one query sorted newest first by
 * date taken, maps the rows with the Cursor extension readers, drops items that MediaFilter
 * rejects, and caches the result in a nullable field until clearCache resets it. findItems groups
 * rows by bucket name and puts a parent album with the total count in front. Video rows without
 * stored dimensions are measured by opening the video itself.
 */
package unnamed

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

    class ContentMediaRepository(
    private val context: Context,
    minVideoSourceDuration: Long
) : BaseMediaRepository(context, minVideoSourceDuration), DraftSource {

    /**
     * Resets every cached list and lastResourceUri, so the next getter call queries the store
     * again and findItems shows Uri.EMPTY as the parent cover until lastResourceUri is set again.
     */
    override fun clearCache() {
        videos = null
        images = null
        media = null
        lastResourceUri = null
    }

    override fun buildItems(mediaTypes: Collection<MediaType>): List<MediaItem> {
        // The cache holds the list of the last media types asked for: other types query again.
        return media?.takeIf { it.first == mediaTypes.toSet() }?.second ?: queryMedia(mediaTypes).filterTo(mutableListOf()) { item ->
            MediaFilter.accepts(contentUri = item.fileUri)
        }.also { media = mediaTypes.toSet() to it }
    }

    /**
     * Null means not loaded yet; an empty list from a query is cached like any other and is not
     * queried again.
     */
    private var videos: List<VideoGalleryResource>? = null
    private var images: List<ImageGalleryResource>? = null
    private var media: Pair<Set<MediaType>, List<MediaItem>>? = null

    override val templates: List<ImageGalleryResource>
        get() = images ?: queryImages()
            .filterTo(mutableListOf()) { item -> MediaFilter.accepts(contentUri = item.fileUri) }
            .also { images = it }

    private fun queryImages(): List<ImageGalleryResource> {
        val cursor = context.contentResolver.query(
            PICTURES_URI,
            imageProjection,
            null,
            null,
            "datetaken DESC"
        )
        // The cursor is closed only after mapCursor has read every row into the list.
        val items = mapCursor(cursor) { resourceCursor -> resourceCursor.readImage() }
        cursor?.close()
        return items
    }

    override val filters: List<VideoGalleryResource>
        get() = videos ?: queryVideos()
            .filterTo(mutableListOf()) { item -> MediaFilter.accepts(contentUri = item.fileUri) }
            .also { videos = it }

    private fun queryVideos(): List<VideoGalleryResource> {
        // Videos are narrowed by videoSelection from the base class, while the image query passes
        // no selection and reads every image row.
        val cursor = context.contentResolver.query(
            VIDEO_URI,
            videoProjection,
            videoSelection(),
            videoSelectionArgs(),
            "datetaken DESC"
        )

        val items = mapCursor(cursor) { resourceCursor -> resourceCursor.readVideo() }
        cursor?.close()
        return items
    }

    /**
     * Reads the row as an image or a video, depending on its media type.
     */
    private fun Cursor.readMediaItem(): MediaItem {
        // Any media type other than image is read as a video. This reader needs the MEDIA_TYPE
        // column, which only mediaProjection contains.
        return if (getInt(getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            readImage()
        } else {
            readVideo()
        }
    }

    private fun Cursor.readImage(): ImageGalleryResource {
        // Every column read here is in both imageProjection and mediaProjection, so the same
        // reader serves queryImages and queryMedia.
        val id = this.getLong(this.getColumnIndex(MediaStore.Images.Media._ID))
        val folderName = readString(this, this.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
        val mimeType = readString(this, this.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
        val width = this.getInt(this.getColumnIndex(MediaStore.Images.Media.WIDTH))
        val height = this.getInt(this.getColumnIndex(MediaStore.Images.Media.HEIGHT))
        // The content URI is the pictures base URI with the row id appended; for example, id 42
        // gives that base URI followed by /42.
        val uri = ContentUris.withAppendedId(PICTURES_URI, id)
        return ImageGalleryResource(
            fileUri = uri,
            album = folderName,
            mimeType = mimeType,
            width = width,
            height = height,
            validationResult = null
        )
    }

    private fun Cursor.readVideo(): VideoGalleryResource {
        val id = this.getLong(this.getColumnIndex(MediaStore.Video.Media._ID))
        // Duration is read as text and parsed, so an empty or non-numeric value becomes null and
        // is stored as 0 below.
        val duration = readString(this, this.getColumnIndex(MediaStore.Video.Media.DURATION)).toLongOrNull()
        val mimeType = readString(this, this.getColumnIndex(MediaStore.Video.Media.MIME_TYPE))
        var width = this.getInt(this.getColumnIndex(MediaStore.Video.Media.WIDTH))
        var height = this.getInt(this.getColumnIndex(MediaStore.Video.Media.HEIGHT))
        val folderIndex = this.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
        // A null bucket name becomes an empty string, so all such videos fall into the same
        // unnamed folder in findItems.
        val folderName =
            (if (this.isNull(folderIndex)) null else this.getString(folderIndex)) ?: ""
        val uri = ContentUris.withAppendedId(VIDEO_URI, id)
        // A width or height of zero means the store has no size for the row. The factory then
        // opens the video to read it, and use closes the reader afterwards. If create returns
        // null, the zeros are kept.
        if (width == 0 || height == 0) {
            VideoMetadataReader.Factory.create(
                context,
                uri
            )?.use { retriever ->
                width = retriever.width
                height = retriever.height
            }
        }

        return VideoGalleryResource(
            durationMs = duration ?: 0L,
            speed = VideoSpeed.X1.value,
            fileUri = uri,
            album = folderName,
            mimeType = mimeType,
            width = width,
            height = height,
            validationResult = null
        )
    }

    private fun queryMedia(mediaTypes: Collection<MediaType>): List<MediaItem> {
        val selection = buildSelection(mediaTypes)
        val cursor = context.contentResolver.query(
            FILES_URI,
            mediaProjection,
            selection,
            buildSelectionArgs(mediaTypes),
            "datetaken DESC"
        )
        val items = mapCursor(cursor) { resourceCursor -> resourceCursor.readMediaItem() }
        cursor?.close()
        return items
    }

    override fun findItems(
        parentAlbumTitle: String,
        mediaTypes: Collection<MediaType>
    ): List<GalleryAlbum> {
        val selection = buildSelection(mediaTypes)
        val cursor = context.contentResolver.query(
            FILES_URI,
            albumProjection,
            selection,
            buildSelectionArgs(mediaTypes),
            "datetaken DESC"
        )
        // mutableMapOf keeps insertion order, so albums appear in the order their newest item
        // comes in the date-descending query.
        val folders = mutableMapOf<String, MutableList<Uri>>()
        cursor?.let {
            while (it.moveToNext()) {
                // The _ID and BUCKET_DISPLAY_NAME constants from the Images and Video classes name
                // the same columns as in albumProjection.
                val id = it.getLong(it.getColumnIndex(MediaStore.Images.Media._ID))

                val folderIndex = it.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
                val bucketDisplayName =
                    (if (it.isNull(folderIndex)) null else it.getString(folderIndex)) ?: ""

                val mediaType = it.getInt(it.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))
                val uri =
                    if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        ContentUris.withAppendedId(PICTURES_URI, id)
                    } else {
                        ContentUris.withAppendedId(VIDEO_URI, id)
                    }
                val items = folders[bucketDisplayName]
                if (items != null) {
                    items.add(uri)
                } else {
                    folders[bucketDisplayName] = mutableListOf(uri)
                }
            }
        }
        cursor?.close()
        // Each list has at least one URI, and its first entry is the album's newest item, which
        // becomes the album cover.
        val folderItems = folders.map { (k, v) ->
            GalleryAlbum.Child(
                thumbnailFileUri = v.first(),
                title = k,
                itemsCount = v.size
            )
        }.toMutableList<GalleryAlbum>()
        // The parent album always goes first, even when there are no rows and its count is 0. For
        // example, Camera with 3 items and an unnamed bucket with 2 give a parent with a count of
        // 5, followed by Camera and then the unnamed bucket.
        folderItems.add(0, folderItems.sumOf { it.itemsCount }.let {
            GalleryAlbum.Parent(
                thumbnailFileUri = lastResourceUri ?: Uri.EMPTY,
                title = parentAlbumTitle,
                itemsCount = it
            )
        })
        return folderItems
    }

    companion object {
        /**
         * Each projection must list every column its reader looks up, because getColumnIndex
         * returns -1 for a missing column. albumProjection holds only the three columns that
         * findItems reads.
         */
        private val imageProjection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.WIDTH
        )

        private val videoProjection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        )

        private val mediaProjection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.WIDTH
        )

        private val albumProjection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MEDIA_TYPE
        )
    }
}
