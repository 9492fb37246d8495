/*
 * Folders under the app's files directory where AR effects and LUTs are kept, and the record of
 * which folder Uri stands for which bundled asset path.
 */
package unnamed

import android.content.res.AssetManager
import android.net.Uri
import java.io.File

class ArEffectsResourceManager(
    private val assets: AssetManager,
    filesDir: File
) {
    val effectsDir: File = File(filesDir, "effects").apply { mkdirs() }

    private val lutsDir: File = File(filesDir, "luts").apply { mkdirs() }

    private val registered = mutableMapOf<Uri, String>()

    fun effectsDirectory(): File = effectsDir

    fun lutsDirectory(): File = lutsDir

    fun register(uri: Uri, path: String) {
        registered[uri] = path
        // A bundled file is copied once to where the camera and editor read it: a LUT to its Uri's path, a placeholder
        // effect (one plain image) into its effect folder as the folder's preview.png.
        File(uri.toString()).let { if (it.isDirectory) File(it, "preview.png") else it }.takeIf { !it.exists() }?.let { file ->
            runCatching { assets.open(path).use { input -> file.outputStream().use { input.copyTo(it) } } }
        }
    }
}
