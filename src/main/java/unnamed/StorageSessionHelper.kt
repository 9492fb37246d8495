/*
 * The camera's view of the draft's recordings storage (MediaStorage): clips are recorded into the
 * camera directory, which is also the output, and the space check is the storage's own at normal
 * speed.
 */
package unnamed

import android.net.Uri
import java.io.File

class StorageSessionHelper(private val storage: MediaStorage) : CameraSessionHelper {

    override val storageDir: File
        get() = storage.getCameraDirectory()

    override val outputUri: Uri
        get() = Uri.fromFile(storage.getCameraDirectory())

    override fun hasEnoughSpace(durationMs: Long): Boolean =
        storage.isSpaceAvailableForDuration(durationMs, 1f)
}
