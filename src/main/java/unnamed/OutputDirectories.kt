/*
 * Declares the directories for video, photo, temporary, thumbnail and export files.
 */
package unnamed

import java.io.File

interface OutputDirectories {
    fun getVideoDir(): File
    fun getPhotoDir(): File
    fun getTempDir(): File
    fun getThumbnailDir(): File
    fun getExportDir(): File
}
