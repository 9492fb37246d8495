/*
 * Extracts the effect resources zip bundled in assets into a bnb-resources folder under the
 * storage directory. On each copyResources call, a checksum file kept beside the extracted files
 * is compared with the checksum in assets. Only when they differ, or the stored one can't be read,
 * is the folder wiped, refilled from assets and unzipped. After that the zip is deleted but the
 * checksum is kept for the next comparison. Copy and unzip failures are logged and drop the kept
 * checksum, so the next call extracts again; copyResources returns true either way.
 */
package unnamed

import android.content.res.AssetManager
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

class EffectResourceManager(
    private val assetManager: AssetManager,
    storageDir: File
) {
    /**
     * The folder is created at construction, so it exists before any checksum is read or any file
     * is copied.
     */
    val resourcesDir: File = File("${storageDir.path}${File.separator}$RESOURCE_FOLDER").apply {
        if (!exists()) {
            mkdirs()
        }
    }
    val utilsPath: String = File(resourcesDir, UTIL_PATH).path

    private fun copyAsset(assetPath: String, destination: File): Boolean {
        try {
            assetManager.copyTo(assetPath, destination)
        } catch (e: IOException) {
            Log.w(TAG, "Could not copy file $assetPath", e)
            return false
        }

        return true
    }

    private fun copyAndUnzip(destinationDir: File) {
        if (!shouldCopyResources()) {
            // resources extracted, no need to copy
            return
        }

        // delete before copy files
        destinationDir.deleteRecursively()

        // create dst dir again
        destinationDir.mkdir()

        // files need to copy without unpack
        listOf(CHECKSUM_NAME, ZIP_NAME).forEach { fileName ->
            if (!copyAsset(fileName, File(destinationDir, fileName))) {
                File(destinationDir, CHECKSUM_NAME).delete()
            }
        }

        // get path to zip package with resources
        val zipFile = File(destinationDir, ZIP_NAME)
        unzip(destinationDir, zipFile)
        zipFile.delete()
    }

    private fun shouldCopyResources(): Boolean {
        return try {
            val copied = File(resourcesDir, CHECKSUM_NAME).readBytes()
            val checksum = assetManager.open(CHECKSUM_NAME).use { it.readBytes() }
            // Equal bytes mean the same bundle was extracted before, so the whole wipe and
            // extraction is skipped.
            !copied.contentEquals(checksum)
        } catch (e: IOException) {
            // No file with old checksum -> need to copy the new one
            Log.w(TAG, "shouldCopyResources", e)
            true
        }
    }

    private fun unzip(destinationDir: File, zipFile: File) {
        try {
            ZipFile(zipFile).use { zip ->
                zip.entries().asSequence().forEach { entry ->
                    val entryDestination =
                        File(destinationDir, entry.name.removePrefix(File.separator))
                    // Each entry name has one leading separator removed and is resolved under
                    // destinationDir. A file entry's parent folder comes only from a directory
                    // entry that appears earlier in the archive.
                    if (entry.isDirectory) {
                        entryDestination.mkdir()
                    } else {
                        zip.getInputStream(entry).use { input ->
                            entryDestination.outputStream().use { output -> input.copyTo(output) }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // An error stops extraction at the failing entry; entries already written stay on
            // disk.
            Log.w(TAG, "unzip error", e)
            File(destinationDir, CHECKSUM_NAME).delete()
        }
    }

    fun copyResources(): Boolean {
        val timeCopyResourcesStart = System.currentTimeMillis()
        copyAndUnzip(resourcesDir)
        Log.d(TAG, "Time to copy resources = ${System.currentTimeMillis() - timeCopyResourcesStart}")
        return true
    }

    companion object {
        private const val TAG = "EffectPlayerResourceManager"
        private const val ZIP_NAME = "bnb-resources.zip"
        private const val RESOURCE_FOLDER = "bnb-resources"
        private const val UTIL_PATH = "android_nn"
        private const val CHECKSUM_NAME = "zip_checksum"
    }
}
