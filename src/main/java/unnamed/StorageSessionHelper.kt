/*
 * The camera's view of the editor session storage: recordings go to the session directory, the
 * output is the export directory, and the space check is the storage's own.
 */
package unnamed

import android.net.Uri
import java.io.File

class StorageSessionHelper(private val storage: ExportStorage) : CameraSessionHelper {

    override val storageDir: File
        get() = storage.directory

    override val outputUri: Uri
        get() = Uri.fromFile(storage.exportDir)

    override fun hasEnoughSpace(durationMs: Long): Boolean = storage.hasEnoughSpace(durationMs)
}
