/*
 * Empties a directory: everything inside it is deleted, the directory itself stays.
 */
package unnamed

import java.io.File

fun File.clear() {
    listFiles()?.forEach { it.deleteRecursively() }
}
