/*
 * A music or voice track placed on the editor timeline: the part of the source that plays
 * (startOnSourceMs, normalSpeedEffectDurationMs at normal speed), where it sits on the timeline
 * (startOnTimelineMs, effectDurationMs after speed effects) and how it plays (volume, playUri,
 * equalizer). Written for the build: the SDK's files use it under the names below.
 */
package com.fenriro.sdk.ve.player

import android.net.Uri
import android.os.ParcelUuid
import unnamed.AudioFilter
import unnamed.PcmSamples
import unnamed.TimelineItem
import unnamed.TrackType

data class MusicEffect(
    override val uuid: ParcelUuid,
    val sourceUri: Uri,
    override val effectDurationMs: Long,
    val startOnSourceMs: Long,
    override val startOnTimelineMs: Long,
    val volume: Float,
    override val timelineIndex: Int,
    val playUri: Uri,
    val normalSpeedEffectDurationMs: Long,
    val sourceTitle: String,
    val sourceDurationMs: Long,
    val waveData: PcmSamples?,
    val equalizer: AudioFilter?,
    val type: TrackType
) : TimelineItem
