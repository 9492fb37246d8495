/*
 * Declares the directories for video, photo, temporary, thumbnail and export files, the storage
 * root and the session directory.
 */
package unnamed

import java.io.File

interface OutputDirectories {
    fun getVideoDir(): File
    fun getPhotoDir(): File
    fun getTempDir(): File
    fun getThumbnailDir(): File
    fun getExportDir(): File
    val rootStorageDir: File
    val directory: File
}
