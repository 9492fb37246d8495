/*
 * Converts a position on the whole editor timeline, where the videos follow each other, into the
 * index of the video (window) and the position inside it.
 */
package unnamed

class DurationHelper {

    var videos: List<VideoRecord> = emptyList()
        private set

    val totalDurationMs: Long
        get() = videos.sumOf { it.durationMs }

    fun setVideos(list: List<VideoRecord>) {
        videos = list.toList()
    }

    /**
     * Returns the window index and the position in it. Example: videos of 4000 and 6000 ms give
     * [1, 1000] for 5000; a position past the end stays at the end of the last video.
     */
    fun getWindowPositionFromTotalPosition(positionMs: Int): IntArray {
        var windowStart = 0L
        videos.forEachIndexed { index, video ->
            if (positionMs < windowStart + video.durationMs) {
                return intArrayOf(index, (positionMs - windowStart).toInt())
            }
            windowStart += video.durationMs
        }
        val last = videos.lastIndex
        return if (last < 0) intArrayOf(0, positionMs) else intArrayOf(last, videos[last].durationMs.toInt())
    }
}
