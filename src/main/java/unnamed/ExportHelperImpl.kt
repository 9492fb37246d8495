/*
 * The ExportHelper over the editor's ExportStorage: the export directory of the storage (made if
 * missing) and a name from MediaFileNameHelper.
 */
package unnamed

import android.content.Context
import java.io.File

internal class ExportHelperImpl(
    private val context: Context,
    private val storage: ExportStorage,
    private val fileNameHelper: MediaFileNameHelper,
) : ExportHelper {
    override fun createExportFile(extension: String): File {
        val dir = storage.exportDir.takeIf { it.exists() || it.mkdirs() } ?: context.filesDir
        return File(dir, fileNameHelper.generateName() + extension)
    }
}
