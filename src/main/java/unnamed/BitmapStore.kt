/*
 * Writes bitmaps and GIF data as files named fileName.extension in the current draft's directory
 * and returns file Uris for them. The directory is looked up through the repository on every
 * access, so files go to whichever draft is current at the time of the call.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.annotation.IntRange
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.Locale

class BitmapStore(private val draftManager: ItemRepository) {
    private fun fileFor(fileName: String, extension: String): File =
        File(directory, "$fileName.$extension")

    private val directory: File
        get() =
            draftManager.getStorageProvider().getTempDir()

    /**
     * The Uri's path is used directly as a filesystem path.
     */
    fun decodeBitmap(uri: Uri): Bitmap {
        return BitmapFactory.decodeFile(uri.path)
    }

    fun saveBitmap(
        fileName: String,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        @IntRange(from = 1, to = 100) quality: Int,
        keepExisting: Boolean
    ): Uri? {
        // The extension is the lowercased format name; for example, PNG gives name.png and JPEG
        // gives name.jpeg.
        val extension = format.name.lowercase(Locale.getDefault())
        val file = fileFor(fileName, extension)
        // With keepExisting set, an existing file is returned unchanged, whatever bitmap was
        // passed; otherwise it is deleted and rewritten. If compress returns false, the result is
        // null.
        if (keepExisting && file.exists()) {
            return Uri.fromFile(file)
        } else if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        val fullImageUri: Uri? =
            if (FileOutputStream(file).use { bitmap.compress(format, quality, it) }) {
                Uri.fromFile(file)
            } else {
                null
            }
        return fullImageUri
    }

    fun saveGif(fileName: String, frame: ByteBuffer): Uri? {
        val file = fileFor(fileName, "gif")
        // An existing GIF is reused without being encoded again.
        if (file.exists()) {
            return Uri.fromFile(file)
        }

        // save to gif
        val buffer = ByteArray(frame.capacity())
        // clear resets position and limit without erasing any data, so the full capacity is copied
        // whatever the buffer's current position. A failed encode deletes the file and returns
        // null.
        frame.clear()
        frame[buffer]
        val fullImageUri: Uri? = runCatching { file.writeBytes(buffer) }.getOrNull()?.let { Uri.fromFile(file) }
        if (fullImageUri == null) {
            file.delete()
        }
        return fullImageUri
    }
}
