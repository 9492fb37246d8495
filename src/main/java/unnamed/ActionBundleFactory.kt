/*
 * Arguments of the music picker: which tracks it offers, the current track and the shortest
 * duration a track must have.
 */
package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf

object ActionBundleFactory {
    const val EXTRA_TARGET = "EXTRA_TARGET"
    const val EXTRA_TRACK_DATA = "EXTRA_TRACK_DATA"
    const val EXTRA_MIN_DURATION_MS = "EXTRA_MIN_DURATION_MS"

    fun create(target: ActionTarget, trackData: TrackData?, minDurationMs: Long): Bundle = bundleOf(
        EXTRA_TARGET to target,
        EXTRA_TRACK_DATA to trackData,
        EXTRA_MIN_DURATION_MS to minDurationMs
    )
}
