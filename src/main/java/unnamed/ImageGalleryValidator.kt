/*
 * Decides whether a Uri points to a readable picture. It returns UNSUPPORTED_FORMAT for an empty
 * Uri, a missing mime type or a type that is not a picture, and otherwise probes the image header.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.MediaType

internal class ImageGalleryValidator(private val context: Context) : ContextFactory {

    override fun validate(uri: Uri): FileStatus {
        if (uri == Uri.EMPTY) {
            return FileStatus.UNSUPPORTED_FORMAT
        }

        val mimeType = MimeTypeResolver.getMimeType(uri, context)
            ?: return FileStatus.UNSUPPORTED_FORMAT

        MediaType.findTypeByMimeType(mimeType).let { mediaType ->
            if (mediaType != MediaType.PICTURE) {
                return FileStatus.UNSUPPORTED_FORMAT
            }
        }

        return try {
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { afd ->
                val bmpOptions = BitmapFactory.Options().apply {
                    // Only the bounds are decoded, so no pixels are allocated; BitmapFactory sets
                    // outWidth and outHeight to -1 when it cannot parse the image.
                    inJustDecodeBounds = true
                }

                BitmapFactory.decodeFileDescriptor(afd.fileDescriptor, null, bmpOptions)
                if (bmpOptions.outHeight == -1 || bmpOptions.outWidth == -1) {
                    FileStatus.BROKEN_FILE
                } else {
                    FileStatus.VALID_FILE
                }
            } ?: FileStatus.BROKEN_FILE
        } catch (e: Exception) {
            // Any exception while opening or decoding is logged and reported as BROKEN_FILE.
            Log.w("ImageGalleryValidator", e)
            FileStatus.BROKEN_FILE
        }
    }
}
