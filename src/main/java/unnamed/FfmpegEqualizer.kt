/*
 * Runs an ffmpeg audio filter from one file into another. It blocks until the process ends and
 * logs the error output when the exit code is nonzero.
 */
package unnamed

import android.util.Log
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

internal class FfmpegEqualizer(private val ffmpeg: FfmpegExecutor) {

    @Throws(IOException::class, InterruptedException::class)
    fun applyAudioFilter(src: File, dest: File, filterGraph: String): Boolean {
        // -y lets ffmpeg overwrite dest without prompting.
        val process = ffmpeg.exec(arrayOf(
            "-y",
            "-i", src.absolutePath,
            "-af", filterGraph,
            dest.absolutePath,
        ))
        try {
            val errorText = InputStreamReader(process.errorStream, Charsets.UTF_8).use { it.readText() }
            val result: Int = process.waitFor()
            val isOk = result == 0
            if (isOk.not()) {
                Log.e("Equalizer", "ERROR " + errorText)
            }
            return isOk
        } finally {
            process.outputStream.close()
            process.inputStream.close()
            process.errorStream.close()
            process.destroy()
        }
    }
}
