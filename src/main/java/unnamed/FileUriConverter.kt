/*
 * Converts a file to a file URI, and a null file yields Uri.EMPTY.
 */
package unnamed

import android.net.Uri
import java.io.File

open class FileUriConverter {
    open fun toUri(file: File?): Uri {
        var uri:Uri? = if(file == null) null else Uri.fromFile(file)
        if(uri == null){
            uri = Uri.EMPTY
        }
        return uri!!
    }
}
