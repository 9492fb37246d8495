/*
 * Declares the storage operations an export relies on. These cover readiness, availability,
 * writability and free-space checks, and locating the export directory and cache file. They also
 * cover copying a content Uri into a file and writing bitmaps, images or byte buffers, each
 * returning a Uri.
 */
package unnamed

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import java.io.File
import java.nio.ByteBuffer

interface ExportStorage : Storage {
    val isReady: Boolean

    fun isAvailable(): Boolean

    val isWritable: Boolean

    val fileName: String

    val exportDir: File

    fun getCacheFile(): File?

    fun hasEnoughSpace(bytes: Long, factor: Float = 1f): Boolean

    fun prepare(report: VideoRecord): VideoRecord

    fun exportItems(items: List<VideoRange>, isEasyPreview: Boolean)

    fun copyToFile(uri: Uri, file: File, contentResolver: ContentResolver): Uri?

    @Throws(EffectException::class)
    fun requireFile(): File

    fun cleanUp()

    fun release()

    fun loadBitmap(uri: Uri): Bitmap

    fun exportBitmap(uuid: ParcelUuid, bitmap: Bitmap, exportOneImage: Boolean): Uri?

    fun writeFile(name: String, bytes: ByteBuffer): Uri?

    fun saveImage(bitmap: Bitmap): Uri?

    val directory: File

    fun getCameraStorage(): File
}
