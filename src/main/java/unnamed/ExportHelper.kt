/*
 * Names the file an export writes: a fresh name in the editor's export directory.
 */
package unnamed

import java.io.File

interface ExportHelper {
    fun createExportFile(extension: String = ".mp4"): File
}
