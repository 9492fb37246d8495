/*
 * Runs one ffmpeg command that cuts a time window from the input video, crops it to a centered
 * square and scales it.
 */
package unnamed

import android.util.Log
import java.io.File

class GifMaker(private val ffmpeg: FfmpegExecutor) {
    data class GifParams(
        val inputFile: File,
        val tmpFile: File,
        val outputFile: File,
        val width: Int,
        val timeRange: LongRange,
        val fps: Int = 15
    )

    /**
     * Creates a gif using [params]
     */
    fun makeGif(srcVideoPath: String, params: GifParams) : Boolean {
        Log.d(TAG, "Make gif with params: $params")
        with(params) {
            val fromSec = timeRange.first.milToSec()
            // -t takes a duration, not an end time, so the range's length is passed: 2000..5000
            // gives -ss 2000 and -t 3000, each converted by milToSec.
            val durationSec = (timeRange.last - timeRange.first).milToSec()
            // Escaped commas keep min() intact for the filter parser, and scale=-1:width applied
            // to a square yields width × width.
            val filter = "crop=min(iw\\,ih):min(iw\\,ih),scale=-1:$width"
            val command = arrayOf(
                "-y", "-ss", "$fromSec", "-t", "$durationSec", "-i", "$inputFile", "-vf", filter, "-b:v", "1M", "$outputFile"
            )
            val result = ffmpeg.exec(command).waitFor()
            Log.d(TAG, "Trim video result: $result")
            return result == 0
        }
    }

    companion object {
        private const val TAG = "GifMaker"
    }
}

/** Milliseconds as seconds, the unit ffmpeg reads for -ss and -t. */
private fun Long.milToSec(): Double = this / 1000.0
