/*
 * The recordings of the current draft on disk: the session stack the camera restores from, the
 * camera's directory, and whether free space holds a recording of a given length.
 */
package unnamed

import android.net.Uri
import java.io.File
import java.util.Stack

interface MediaStorage {
    fun getSessionStack(): Stack<EditorSessionState>

    fun getLastSessionUri(): Uri?

    fun getCurrentCameraSession(): EditorSessionState

    fun getCameraDirectory(): File

    fun isSpaceAvailableForDuration(duration: Long, fps: Float): Boolean
}
