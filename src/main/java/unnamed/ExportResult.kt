/*
 * Export outcome events. ExportFinished carries a list of VideoInfo holding durations, frame size
 * and effects.
 */
package unnamed

import android.util.Size

sealed class ExportResult : ExportEvent {
    data class ExportFinished(val info: List<VideoInfo>) : ExportResult() {
        data class VideoInfo(
            val exportTaskDurationMs: Long,
            val exportedVideoDurationMs: Long,
            val size: Size,
            val effects: Timeline
        )
    }
}
