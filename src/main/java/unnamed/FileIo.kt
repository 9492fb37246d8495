/*
 * Small file helpers of the session store: whole-buffer writes into an open RandomAccessFile, a
 * usability check for a directory, and a plain listing of a directory tree for the log.
 */
package unnamed

import java.io.File
import java.io.RandomAccessFile

object FileIo {
    fun write(file: RandomAccessFile, bytes: ByteArray) {
        file.write(bytes)
    }

    fun writeBytes(file: RandomAccessFile, bytes: ByteArray) {
        file.write(bytes)
    }

    /** A directory that exists (or can be made) and can be written to. */
    fun isUsable(dir: File): Boolean = (dir.isDirectory || dir.mkdirs()) && dir.canWrite()

    /** One line per file under dir, indented by depth. */
    fun describe(dir: File): String =
        dir.walkTopDown().joinToString("\n") { file ->
            "  ".repeat(file.relativeTo(dir).path.count { it == File.separatorChar } +
                if (file == dir) 0 else 1) + file.name + if (file.isFile) " (${file.length()} B)" else ""
        }
}
