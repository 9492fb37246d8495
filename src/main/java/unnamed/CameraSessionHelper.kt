/*
 * Storage of the camera session: the folder recordings go to, the output Uri, and whether the
 * free space can hold a video of a given duration.
 */
package unnamed

import android.net.Uri
import java.io.File

interface CameraSessionHelper {
    val storageDir: File
    val outputUri: Uri
    fun hasEnoughSpace(durationMs: Long): Boolean
}
