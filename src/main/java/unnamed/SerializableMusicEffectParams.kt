/*
 * Data class holding one music effect's source and playback URIs, volume, track type and timing,
 * keyed by a ParcelUuid; its effect duration and timeline start fulfil TimeRange.
 */
package unnamed

import android.net.Uri
import android.os.ParcelUuid

data class SerializableMusicEffectParams constructor(
    val uuid: ParcelUuid,
    val sourceUri: Uri,
    val playUri: Uri,
    val equalizerEffectFilter: String?,
    val effectDurationMs: Long,
    val startOnSourceMs: Long,
    val startOnTimelineMs: Long,
    val volume: Float,
    val timelineIndex: Int,
    val sourceTitle: String,
    val sourceDurationMs: Long,
    val type: TrackType,
    val normalSpeedEffectDurationMs: Long,
) : TimeRange {
    override fun getStart() = startOnTimelineMs

    override fun getDuration() = effectDurationMs
}
