/*
 * Re-encodes trim ranges through FFmpeg: every Params entry becomes one MP4 in targetFile holding
 * its ranges one after another (start..end of each source, turned by its settings), scaled into
 * frameSize with black bars where the aspect differs. mute leaves the sound out; kept sound is
 * taken from the ranges whose source has an audio track, the others sounding as silence, and an
 * entry with no such range has no sound. A source that is not a file (a content:// Uri) is read
 * through a copy in the cache made through the ContentResolver. cancel() stops the running
 * encode and makes the next entry throw InterruptedException. Returns one VideoRecord an entry,
 * measured from the written file.
 */
package unnamed

import android.content.Context
import android.media.MediaMetadataRetriever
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
        val copies = mutableListOf<File>()
        val code = try { FFmpeg.execute(arguments(entry, copies)) } finally { copies.forEach { it.delete() } }
        if (cancelled) throw InterruptedException()
        if (code != 0) throw IOException("Trimming into ${entry.targetFile} failed, code = $code")
        val uri = Uri.fromFile(entry.targetFile)
        VideoRecord(DurationExtractor().getDuration(context, uri), 1f, uri)
    }

    private fun arguments(entry: Params, copies: MutableList<File>): Array<String> {
        val args = mutableListOf("-y")
        entry.videoRanges.forEach { range ->
            args += listOf("-ss", seconds(range.startMs), "-to", seconds(range.endMs), "-i", path(range.fileUri, copies))
        }
        val sound = entry.videoRanges.map { !entry.mute && hasAudio(it.fileUri) }
        val width = entry.frameSize.width
        val height = entry.frameSize.height
        val filters = entry.videoRanges.mapIndexed { i, range ->
            "[$i:v]${turn(range.settings)}scale=$width:$height:force_original_aspect_ratio=decrease," +
                "pad=$width:$height:(ow-iw)/2:(oh-ih)/2,setsar=1[v$i]"
        }
        val audio = sound.any { it }
        val silences = entry.videoRanges.mapIndexedNotNull { i, range ->
            if (audio && !sound[i]) "anullsrc=r=44100:cl=stereo,atrim=duration=${seconds(range.endMs - range.startMs)}[s$i]" else null
        }
        val inputs = entry.videoRanges.indices.joinToString("") { i ->
            if (!audio) "[v$i]" else if (sound[i]) "[v$i][$i:a]" else "[v$i][s$i]"
        }
        val concat = "${inputs}concat=n=${entry.videoRanges.size}:v=1:a=${if (audio) 1 else 0}[v]" + if (audio) "[a]" else ""
        args += listOf("-filter_complex", (filters + silences + concat).joinToString(";"), "-map", "[v]")
        if (audio) args += listOf("-map", "[a]", "-c:a", "aac")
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

    private fun path(uri: Uri, copies: MutableList<File>): String {
        if (uri.scheme == null || uri.scheme == "file") return uri.path ?: uri.toString()
        val copy = File.createTempFile("trim", ".mp4", context.cacheDir).also { copies += it }
        (context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot read $uri")).use { input ->
            copy.outputStream().use { input.copyTo(it) }
        }
        return copy.path
    }

    private fun hasAudio(uri: Uri): Boolean {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null
        } catch (e: RuntimeException) {
            false
        } finally {
            retriever.release()
        }
    }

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
