/*
 * Starts the bundled FFmpeg binary with cmd as its arguments. The given environment replaces the
 * app's own, so only LD_LIBRARY_PATH is set. The caller must read, wait on and close the returned
 * Process.
 */
package unnamed

import android.content.Context
import java.io.File
import java.io.IOException

class FfmpegExecutor(context: Context) {

    private val nativeLibDir = context.applicationInfo.nativeLibraryDir

    @Throws(IOException::class)
    fun exec(cmd: Array<String>): Process {
        // Get the path of the "libffmpegexec.so" file, which is actually FFmpeg
        val binary = File(nativeLibDir, "libffmpegexec.so")

        // Execute FFmpeg with LD_LIBRARY_PATH pointing at the native library directory
        return Runtime.getRuntime().exec(arrayOf(binary.absolutePath) + cmd,
                arrayOf("LD_LIBRARY_PATH=$nativeLibDir"))
    }
}
