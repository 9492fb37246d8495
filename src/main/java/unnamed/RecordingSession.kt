/*
 * The chunks recorded on the camera screen, in order. recordedDurationMs is the length of the
 * recorded video (sum of the chunk durations); recordedTotalDurationMs is the time spent recording,
 * each chunk's duration times the speed it was recorded at.
 */
package unnamed

sealed class RecordingSession {

    abstract val videos: List<CameraVideoDetails>

    abstract fun add(video: CameraVideoDetails)

    abstract fun clear()

    abstract fun removeLast(): CameraVideoDetails?

    val isEmpty: Boolean get() = videos.isEmpty()

    val recordedDurationMs: Long get() = videos.sumOf { it.durationMs }

    val recordedTotalDurationMs: Long
        get() = videos.sumOf { (it.durationMs * it.speed).toLong() }

    class Default(val minRecordedDurationMs: Long) : RecordingSession() {

        private val chunks = mutableListOf<CameraVideoDetails>()

        override val videos: List<CameraVideoDetails> get() = chunks.toList()

        override fun add(video: CameraVideoDetails) {
            chunks.add(video)
        }

        override fun clear() {
            chunks.clear()
        }

        override fun removeLast(): CameraVideoDetails? = chunks.removeLastOrNull()
    }
}
