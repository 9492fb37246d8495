/*
 * Copies one file of the app's assets to a file on disk, replacing it.
 */
package unnamed

import android.content.res.AssetManager
import java.io.File

fun AssetManager.copyTo(assetPath: String, destination: File) {
    open(assetPath).use { input -> destination.outputStream().use { input.copyTo(it) } }
}
