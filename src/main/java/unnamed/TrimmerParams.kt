/*
 * Holds the values a video trimmer needs: total and minimum durations in microseconds, thumbnail
 * count, position range and the source Uri.
 */
package unnamed

import android.net.Uri
import android.util.Range

data class TrimmerParams(
    val totalVideoDurationMicroSec: Long,
    val minItemDurationMicroSec: Long,
    val totalThumbsCount: Int,
    val availableDurationMs: Long,
    val videoPositionRange: Range<Long>,
    val durationScreenScaleMicroSec: Long,
    val videoFileUri: Uri,
    val lastImageReminderPart: Double
)
