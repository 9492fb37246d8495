/*
 * Lays a music track over a timeline with speed effects: the track keeps its normal-speed length,
 * and its length on the timeline becomes what that length plays for once the speed effects from
 * its start on are applied (EffectTiming.computeDurationInRange).
 */
package unnamed

import com.fenriro.sdk.ve.player.MusicEffect

object TrackBuilder {
    fun build(track: MusicEffect, speedEffects: List<SpeedEffect>): MusicEffect =
        track.copy(
            effectDurationMs = EffectTiming.computeDurationInRange(
                speedEffects,
                track.normalSpeedEffectDurationMs,
                track.startOnTimelineMs
            )
        )
}
