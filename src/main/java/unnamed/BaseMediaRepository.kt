/*
 * Base of the MediaStore gallery repository: the collection URIs, the cursor readers and the
 * selections its queries use, the newest item's URI for the camera's gallery button, and cache
 * clearing when the store reports a change. Videos shorter than minDurationMs are left out of
 * the video query.
 */
package unnamed

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

abstract class BaseMediaRepository(
    private val context: Context,
    private val minDurationMs: Long
) : UriProvider, ClockSource, DraftSource {

    /**
     * The newest image or video, read once by getUri and kept until clearCache resets it.
     */
    protected var lastResourceUri: Uri? = null

    abstract fun clearCache()

    override fun onMediaChanged() {
        clearCache()
    }

    /**
     * Returns the newest image or video, or Uri.EMPTY when the store holds none.
     */
    override fun getUri(): Uri {
        lastResourceUri?.let { return it }
        val cursor = context.contentResolver.query(
            FILES_URI,
            arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE),
            buildSelection(MediaType.values().toList()),
            buildSelectionArgs(MediaType.values().toList()),
            "datetaken DESC"
        )
        val uri = cursor?.use {
            if (it.moveToFirst()) {
                val id = it.getLong(it.getColumnIndex(MediaStore.Files.FileColumns._ID))
                val mediaType = it.getInt(it.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))
                ContentUris.withAppendedId(if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) PICTURES_URI else VIDEO_URI, id)
            } else null
        }
        lastResourceUri = uri
        return uri ?: Uri.EMPTY
    }

    protected fun <T> mapCursor(cursor: Cursor?, read: (Cursor) -> T): List<T> {
        val items = mutableListOf<T>()
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(read(cursor))
            }
        }
        return items
    }

    /**
     * A missing column or a null value reads as an empty string.
     */
    protected fun readString(cursor: Cursor, columnIndex: Int): String =
        if (columnIndex < 0 || cursor.isNull(columnIndex)) "" else cursor.getString(columnIndex)

    protected fun videoSelection(): String = "${MediaStore.Video.Media.DURATION} >= ?"

    protected fun videoSelectionArgs(): Array<String> = arrayOf(minDurationMs.toString())

    protected fun buildSelection(mediaTypes: Collection<MediaType>): String =
        "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (${mediaTypes.joinToString(",") { "?" }})"

    protected fun buildSelectionArgs(mediaTypes: Collection<MediaType>): Array<String> = mediaTypes.map {
        when (it) {
            MediaType.Image -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
            MediaType.Video -> MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        }.toString()
    }.toTypedArray()

    companion object {
        val PICTURES_URI: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val VIDEO_URI: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val FILES_URI: Uri = MediaStore.Files.getContentUri("external")
    }
}
