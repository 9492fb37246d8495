/*
 * Cuts each requested time range out of its source video into a new MP4 file and returns one
 * VideoRecord per entry, in input order. For every Params entry it opens a video source and, when
 * possible, an audio source, registers their tracks with a MediaMuxer, sets the combined rotation,
 * copies the range, and then measures the written file with DurationExtractor. cancel() sets a
 * flag that is checked only before each entry starts, so an entry already in progress finishes and
 * the next one throws InterruptedException.
 */
package unnamed

import android.content.Context
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.util.Log
import com.fenriro.sdk.ve.media.MediaTrackSource
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class VideoTrimmer(private val context: Context) {

    private val durationReader = DurationExtractor()
    /**
     * Once set, this flag is never cleared, so any later trim call with entries throws before it
     * processes the first one.
     */
    @Volatile
    private var cancelled = false

    fun cancel() {
        cancelled = true
    }

    @Throws(IOException::class, InterruptedException::class)
    fun trim(params: List<Params>): List<VideoRecord> {
        val results = ArrayList<VideoRecord>(params.size)

        params.forEach { entry ->
            val sourceVideoRange = entry.videoRange
            val trimmedVideoFile = entry.targetFile
            if (cancelled) {
                Log.d("FastTrimmerTask", "Interrupted, finish trim")
                throw InterruptedException()
            }

            val videoSource = MediaTrackSource.openVideo(context, sourceVideoRange.fileUri)
            // Audio is optional: any failure here is swallowed and leaves null, so no audio track
            // is added.
            val audioSource = runCatching {
                MediaTrackSource.openAudio(context, sourceVideoRange.fileUri)
            }.getOrNull()
            Log.d("FastTrimmerTask", "Create audio decoder: ${audioSource != null}")

            val mediaMuxer = MediaMuxer(
                /* path = */ trimmedVideoFile.absolutePath,
                /* format = */ MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
            )
            try {
                val videoTrackIndex = mediaMuxer.addTrack(videoSource.format)
                // A failure while adding the audio track is also swallowed; with no audio track, no
                // audio source is passed on.
                val audioTrackIndex = runCatching {
                    if (audioSource != null) mediaMuxer.addTrack(audioSource.format) else null
                }.getOrNull()

                Log.d(
                    "FastTrimmerTask",
                    "Video track index: $videoTrackIndex, Audio track index: $audioTrackIndex"
                )

                // KEY_ROTATION is read only on API 23 and above and only when the format contains it;
                // otherwise the file counts as unrotated.
                val videoFileRotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && videoSource.format.containsKey(MediaFormat.KEY_ROTATION)
                ) {
                    videoSource.format.getInteger(MediaFormat.KEY_ROTATION)
                } else 0

                val storyRotation = sourceVideoRange.settings.angle
                // For example, a file rotation of 270 and a range orientation of 180 give 450 % 360 =
                // 90.
                val outputRotation = (videoFileRotation + storyRotation) % 360
                Log.d(
                    "FastTrimmerTask",
                    "Rotation: source $videoFileRotation, videoRange $storyRotation, result $outputRotation"
                )
                // MediaMuxer accepts the orientation hint and all tracks only before start(), so both
                // steps come first.
                mediaMuxer.setOrientationHint(outputRotation)

                mediaMuxer.start()
                // Range bounds are converted from milliseconds to nanoseconds, so 1500 ms becomes
                // 1,500,000,000 ns.
                videoSource.extractTo(
                    mediaMuxer,
                    videoTrackIndex,
                    TimeUnit.MILLISECONDS.toNanos(sourceVideoRange.startMs),
                    TimeUnit.MILLISECONDS.toNanos(sourceVideoRange.endMs),
                    audioSource.takeIf { audioTrackIndex != null },
                    audioTrackIndex ?: 0
                )
                mediaMuxer.stop()
            } finally {
                mediaMuxer.release()
            }

            // The duration comes from the finished file after stop(), not from the requested
            // range; the range length is only logged for comparison.
            val trimmedVideoDuration = durationReader.getDuration(
                context,
                Uri.fromFile(trimmedVideoFile)
            )
            val sourceVideoDuration = sourceVideoRange.endMs - sourceVideoRange.startMs
            Log.d(
                "FastTrimmerTask",
                "DurationMs: trimmedVideo $trimmedVideoDuration, sourceVideoRange $sourceVideoDuration"
            )

            // Speed is fixed at 1, and the URI points to the newly written local file.
            results.add(
                VideoRecord(
                    durationMs = trimmedVideoDuration,
                    speed = 1f,
                    fileUri = Uri.fromFile(trimmedVideoFile)
                )
            )
        }

        return results
    }

    /**
     * Pairs a source range with the file path that the trimmed MP4 is written to.
     */
    data class Params(val videoRange: VideoRange, val targetFile: File)
}
