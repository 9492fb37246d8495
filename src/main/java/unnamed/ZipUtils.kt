/*
 * Unpacks a zip archive into a folder beside it named after the archive.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtils {
    /** Returns the folder holding the unpacked entries; entries leaving that folder are refused. */
    fun unzip(zipFile: File): File {
        val targetDir = File(zipFile.parentFile, zipFile.nameWithoutExtension)
        targetDir.mkdirs()
        val root = targetDir.canonicalPath + File.separator
        ZipInputStream(zipFile.inputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(targetDir, entry.name)
                if (!out.canonicalPath.startsWith(root)) throw IOException("Bad zip entry ${entry.name}")
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
        return targetDir
    }
}
