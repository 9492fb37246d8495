/*
 * Re-encodes trim ranges through FFmpeg: every Params entry becomes one MP4 in targetFile holding
 * its ranges one after another (start..end of each source, turned by its settings), scaled into
 * frameSize with black bars where the aspect differs. mute leaves the sound out; kept sound is
 * taken from every range, so each source then needs an audio track. cancel() stops the running
 * encode and makes the next entry throw InterruptedException. Returns one VideoRecord an entry,
 * measured from the written file.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Size
import com.arthenica.mobileffmpeg.FFmpeg
import com.fenriro.sdk.core.Rotation
import java.io.File
import java.io.IOException

class TrimmerTask(private val context: Context) {

    @Volatile
    private var cancelled = false

    fun cancel() {
        cancelled = true
        FFmpeg.cancel()
    }

    @Throws(IOException::class, InterruptedException::class)
    fun execute(params: List<Params>): List<VideoRecord> = params.map { entry ->
        if (cancelled) throw InterruptedException()
        val code = FFmpeg.execute(arguments(entry))
        if (cancelled) throw InterruptedException()
        if (code != 0) throw IOException("Trimming into ${entry.targetFile} failed, code = $code")
        val uri = Uri.fromFile(entry.targetFile)
        VideoRecord(DurationExtractor().getDuration(context, uri), 1f, uri)
    }

    private fun arguments(entry: Params): Array<String> {
        val args = mutableListOf("-y")
        entry.videoRanges.forEach { range ->
            args += listOf("-ss", seconds(range.startMs), "-to", seconds(range.endMs), "-i", path(range.fileUri))
        }
        val width = entry.frameSize.width
        val height = entry.frameSize.height
        val filters = entry.videoRanges.mapIndexed { i, range ->
            "[$i:v]${turn(range.settings)}scale=$width:$height:force_original_aspect_ratio=decrease," +
                "pad=$width:$height:(ow-iw)/2:(oh-ih)/2,setsar=1[v$i]"
        }
        val inputs = entry.videoRanges.indices.joinToString("") { i -> if (entry.mute) "[v$i]" else "[v$i][$i:a]" }
        val audio = if (entry.mute) 0 else 1
        val concat = "${inputs}concat=n=${entry.videoRanges.size}:v=1:a=$audio[v]" + if (entry.mute) "" else "[a]"
        args += listOf("-filter_complex", (filters + concat).joinToString(";"), "-map", "[v]")
        if (!entry.mute) args += listOf("-map", "[a]", "-c:a", "aac")
        args += listOf("-c:v", "libx264", "-pix_fmt", "yuv420p", entry.targetFile.absolutePath)
        return args.toTypedArray()
    }

    private fun turn(rotation: Rotation) = when (rotation.angle) {
        90 -> "transpose=1,"
        180 -> "transpose=1,transpose=1,"
        270 -> "transpose=2,"
        else -> ""
    }

    private fun seconds(ms: Long) = String.format(java.util.Locale.ROOT, "%.3f", ms / 1000.0)

    private fun path(uri: Uri) = if (uri.scheme == null || uri.scheme == "file") uri.path ?: uri.toString() else uri.toString()

    /**
     * The ranges joined into targetFile, whether the sound is left out, and the frame size of the
     * result.
     */
    data class Params(
        val videoRanges: List<VideoRange>,
        val targetFile: File,
        val mute: Boolean,
        val frameSize: Size,
    )
}
