/*
 * The speed a track plays at on the timeline: the part of its source that plays over its length on
 * the timeline. 30000 ms of source over 15000 ms of timeline gives 2..2.
 */
package unnamed

import android.util.Range
import com.fenriro.sdk.ve.player.MusicEffect

fun MusicEffect.toSpeedRange(): Range<Float> {
    if (effectDurationMs <= 0) return Range(1f, 1f)
    val speed = normalSpeedEffectDurationMs.toFloat() / effectDurationMs
    return Range(speed, speed)
}
