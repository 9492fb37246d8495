/*
 * Opens a picture's Uri for reading as the file descriptor the slideshow builder takes as its
 * single slide. A Uri the content resolver cannot open throws FileNotFoundException.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.FileNotFoundException

object SourcePathResolver {
    fun resolvePath(context: Context, uri: Uri): ParcelFileDescriptor =
        context.contentResolver.openFileDescriptor(uri, "r")
            ?: throw FileNotFoundException(uri.toString())
}
