/*
 * Thumbnail loader thread of the timeline, the trimmer and the cover picker. It reads the videos
 * behind the given descriptors one after another, lays params.countPerScreen thumbnails over one
 * screen of time (params.screenDurationMs, at most the whole length) and reports first a Meta
 * (total length, screen length, thumbnail count and one Group a video whose last thumbnail covers
 * only the part scale of a slot), then each frame as ThumbRequest(video index, strip index,
 * bitmap), all through the sink. Interrupting the thread stops it between frames; it closes the
 * descriptors when it ends. Durations in Meta are in microseconds.
 */
package com.fenriro.sdk.ve.player

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import android.util.Log
import unnamed.ThumbRequest
import kotlin.math.ceil
import kotlin.math.roundToInt

class Thumbnails(
    private val sink: PlayerEventSink,
    private val descriptors: List<ParcelFileDescriptor>,
    private val params: Params,
) : Thread("Thumbnails") {

    /**
     * imageWidth and imageHeight of 0 keep the frames' own size.
     */
    data class Params(
        val imageWidth: Int,
        val imageHeight: Int,
        val countPerScreen: Int,
        val screenDurationMs: Long,
    )

    data class Group(val thumbCount: Int, val scale: Double)

    data class Meta(
        val screenDuration: Long,
        val duration: Long,
        val thumbCount: Int,
        val groups: List<Group>,
    ) : PlayerEventData.Event

    override fun run() {
        val retrievers = mutableListOf<MediaMetadataRetriever>()
        try {
            val durationsUs = descriptors.map { fd ->
                val retriever = MediaMetadataRetriever().also(retrievers::add)
                retriever.setDataSource(fd.fileDescriptor)
                1000L * (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L)
            }
            val totalUs = durationsUs.sum()
            val screenUs = minOf(params.screenDurationMs.coerceAtMost(Long.MAX_VALUE / 1000) * 1000, totalUs)
            val count = params.countPerScreen.coerceAtLeast(1)
            if (screenUs <= 0) {
                sink.onEvent(Meta(0, totalUs, 0, emptyList()))
                return
            }
            val thumbUs = screenUs.toDouble() / count
            val groups = durationsUs.map { durationUs ->
                val thumbs = ceil(durationUs / thumbUs).toInt().coerceAtLeast(1)
                Group(thumbs, ((durationUs - (thumbs - 1) * thumbUs) / thumbUs).coerceIn(0.0, 1.0))
            }
            sink.onEvent(Meta(screenUs, totalUs, groups.sumOf { it.thumbCount }, groups))

            var index = 0
            groups.forEachIndexed { video, group ->
                for (k in 0 until group.thumbCount) {
                    if (isInterrupted) return
                    val timeUs = (k * thumbUs).toLong().coerceAtMost(durationsUs[video])
                    val frame = retrievers[video].getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    if (frame != null) sink.onBitmap(ThumbRequest(video, index, scaled(frame)))
                    index++
                }
            }
        } catch (e: Exception) {
            if (!isInterrupted) sink.onError(e)
            else Log.d("Thumbnails", "stopped", e)
        } finally {
            retrievers.forEach { it.release() }
            descriptors.forEach { runCatching { it.close() } }
        }
    }

    /**
     * Scales a frame to imageHeight, keeping its aspect, when a height is given.
     */
    private fun scaled(frame: Bitmap): Bitmap {
        if (params.imageHeight <= 0 || frame.height == params.imageHeight) return frame
        val width = (frame.width.toDouble() * params.imageHeight / frame.height).roundToInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(frame, width, params.imageHeight, true).also { if (it !== frame) frame.recycle() }
    }
}
