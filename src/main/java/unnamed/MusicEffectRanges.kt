/*
 * The part of a track's source that plays, as percent of the source: a track starting 15000 ms
 * into a 60000 ms source and playing 30000 ms gives 25..75.
 */
package unnamed

import android.util.Range
import com.fenriro.sdk.ve.player.MusicEffect

fun MusicEffect.toSpeedRange(): Range<Float> {
    if (sourceDurationMs <= 0) return Range(0f, 100f)
    val start = startOnSourceMs * 100f / sourceDurationMs
    val end = (startOnSourceMs + normalSpeedEffectDurationMs) * 100f / sourceDurationMs
    return Range(start, end.coerceIn(start, 100f))
}
