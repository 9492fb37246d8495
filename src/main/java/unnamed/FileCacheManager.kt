/*
 * Stores copies of external media in named subdirectories of the app's internal files directory.
 * Each public call first finds or creates the directory with ensureDirectory, and resolveChild
 * keeps the target name inside that directory before anything is written. saveAsJpeg decodes a
 * downsampled bitmap sized from mediaSizeResolver, applies the EXIF rotation and writes a JPEG.
 * copyToFile copies the bytes unchanged. Both return the new file's Uri on success and Uri.EMPTY
 * on most failures.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * A file cache for the application based on the internal data storage.
 */
class FileCacheManager(
    private val context: Context,
    private val mediaSizeResolver: com.fenriro.sdk.core.FrameSizeProvider
) {

    /**
     * Picks the largest power of two that keeps both halved dimensions, divided by it, at or above
     * the request, so the decoded image is never smaller than requested. Example: a 4000x3000
     * image against 1000x1000 gives halves 2000 and 1500. At 1 both pass, so the value doubles to
     * 2. At 2 the height gives 750, which fails, so the result is 2 and the decode is 2000x1500.
     */
    private fun BitmapFactory.Options.calculateInSampleSize(
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val (height: Int, width: Int) = outHeight to outWidth
        var inSampleSize = 1

        // An image already within both bounds keeps inSampleSize 1 and is decoded at full size.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth
            ) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun decodeSampledBitmapFromFileDescriptor(
        fd: FileDescriptor,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        // First decode with inJustDecodeBounds = true to check dimensions
        return BitmapFactory.Options().run {
            // This pass only fills outWidth and outHeight without allocating pixels. inSampleSize
            // must be computed from them before the real decode below.
            inJustDecodeBounds = true
            BitmapFactory.decodeFileDescriptor(fd, null, this)

            inSampleSize = calculateInSampleSize(reqWidth, reqHeight)
            inJustDecodeBounds = false

            BitmapFactory.decodeFileDescriptor(fd, null, this)
        }
    }

    /**
     * Ensures the directory exists in the [android.content.Context.getFilesDir]
     *
     * @param dirName
     * @return [File] instance of the created directory, null otherwise
     */
    private fun ensureDirectory(dirName: String): File? =
        File(context.filesDir, dirName)
            .run { exists() || mkdirs() }
            .takeIf { it }
            ?.let { File(context.filesDir, dirName) }

    /**
     * Resolves [filename] in the directory.
     *
     * @return [File] instance inside the directory, null if the name points outside of it
     */
    private fun File.resolveChild(filename: String): File? {
        // Comparing canonical paths resolves ".." segments and symlinks, so a name that escapes
        // the directory yields null. The appended separator also rejects the directory itself and
        // any sibling whose name merely starts with the directory's name.
        val target = File(this, filename)
        val dirPath = canonicalPath
        return target.takeIf { it.canonicalPath.startsWith(dirPath + File.separator) }
    }

    private fun unusedEnsureDirectory(dirName: String): File? =
        File(context.filesDir, dirName)
            .run { exists() || mkdirs() }
            .takeIf { it }
            ?.let { File(context.filesDir, dirName) }

    /**
     * Clears the directory.
     */
    fun clearDirectory(dirName: String) {
        // The directory is created first if it is missing, so clearing a missing directory leaves
        // it existing and empty.
        ensureDirectory(dirName)?.clear()
    }

    /**
     * Finds [File] instance in the directory with the same name.
     *
     * @return an instance of the [File] with the same name, if exists. Otherwise, null.
     */
    fun findFile(dirName: String, filename: String?): File? {
        filename ?: return null
        // Only direct entries are checked, by exact name. A null filename, or a directory that
        // cannot be created, gives null.
        return ensureDirectory(dirName)?.listFiles()?.firstOrNull { it.name == filename }
    }

    /**
     * Saves [Uri] as JPEG file into the directory.
     *
     * @param dirName name of the directory which will be created in the internal storage
     * @param uri [Uri] instance which will be decoded into [Bitmap] and written into a file;
     * it is returned as is when it cannot be opened or decoded
     * @param filename target [String] name of the handled file
     *
     * @see [openFileDescriptor]
     */
    fun saveAsJpeg(
        dirName: String,
        uri: Uri,
        filename: String?
    ): Uri {
        // Without a name nothing is written and Uri.EMPTY is returned.
        filename ?: return Uri.EMPTY
        // The extension is forced to .jpg. "a.png" becomes "a.jpg", and "a" becomes "a.jpg",
        // because substringBeforeLast returns the whole name when it has no dot.
        val targetFilename = if (filename.endsWith(".jpg")) {
            filename
        } else {
            filename.substringBeforeLast(".") + ".jpg"
        }
        // An unusable directory or a rejected name gives Uri.EMPTY. A source that cannot be opened
        // or decoded returns uri unchanged, through the non-local returns below. The result of
        // createNewFile is ignored, so an existing file with this name is overwritten.
        return ensureDirectory(dirName)?.let { dir ->

            dir.resolveChild(targetFilename)?.apply { createNewFile() }?.also { targetFile ->

                val parcelFileDescriptor = try {
                    context.contentResolver.openFileDescriptor(uri, "r")
                } catch (e: FileNotFoundException) {
                    Log.w(TAG, e)
                    return uri
                } catch (e: SecurityException) {
                    Log.w(TAG, e)
                    return uri
                }
                parcelFileDescriptor?.use { openedDescriptor ->
                    openedDescriptor.fileDescriptor
                    ?.also { fileDescriptor ->

                        val frameSize = mediaSizeResolver.getPreviewSize()

                        // The sampling target is the width and height returned by
                        // mediaSizeResolver.getPreviewSize().
                        decodeSampledBitmapFromFileDescriptor(
                            fileDescriptor,
                            frameSize.width,
                            frameSize.height
                        )?.let { source ->

                            val sourceRotationDegrees =
                                ExifInterface(fileDescriptor).rotationDegrees

                            // The EXIF rotation is written into the pixels, because
                            // Bitmap.compress writes no orientation tag. A 90 or 270 degree turn
                            // swaps the bitmap's width and height.
                            val sourceBitmap = if (sourceRotationDegrees != 0) {
                                val matrix = Matrix().apply {
                                    preRotate(sourceRotationDegrees.toFloat())
                                }
                                Bitmap.createBitmap(
                                    source,
                                    0,
                                    0,
                                    source.width,
                                    source.height,
                                    matrix,
                                    false
                                )
                            } else source

                            try {
                                FileOutputStream(targetFile).use { out ->
                                    // The JPEG is written at MAX_JPEG_QUALITY, which is 100.
                                    sourceBitmap.compress(
                                        Bitmap.CompressFormat.JPEG,
                                        MAX_JPEG_QUALITY,
                                        out
                                    )
                                    out.flush()
                                }
                            } catch (e: IOException) {
                                Log.w(TAG, e)
                                // The partly written file is removed, so a failed write leaves
                                // nothing behind.
                                targetFile.delete()
                                return Uri.EMPTY
                            }
                        } ?: return uri
                    }
                } ?: return uri
            }
        }
            ?.let { Uri.fromFile(it) }
            ?: Uri.EMPTY
    }

    /**
     * Copies original file to the destination directory.
     *
     * @param dirName target directory where the copy of the file is created
     * @param uri source file URI
     * @param filename target name of the handled file
     *
     * @see Uri
     */
    fun copyToFile(
        dirName: String,
        uri: Uri,
        filename: String?
    ): Uri {
        filename ?: return Uri.EMPTY
        return ensureDirectory(dirName)?.let { dir ->
            dir.resolveChild(filename)?.apply { createNewFile() }?.also {
                try {
                    // If openInputStream returns null, the copy is skipped and the empty file's
                    // Uri is still returned. The use blocks close both streams even when copying
                    // throws.
                    context.contentResolver.openInputStream(uri).use { inputStream ->
                        it.outputStream().use { out ->
                            inputStream?.copyTo(out)
                        }
                    }
                } catch (e: IOException) {
                    Log.w(TAG, e)
                    // A partial copy is deleted before returning Uri.EMPTY.
                    it.delete()
                    return Uri.EMPTY
                }
            }
        }?.let { Uri.fromFile(it) } ?: Uri.EMPTY
    }

    companion object {
        private const val TAG = "FileCacheManager"
        private const val MAX_JPEG_QUALITY = 100
    }
}
