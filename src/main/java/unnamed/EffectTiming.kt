/*
 * Converts a source duration into a played duration when speed effects stretch or shrink parts of
 * it. Both methods clip each enabled effect's start–end span to a window and divide the clipped
 * length by the effect's speed. They then add back the time no effect covers. Disabled effects are
 * skipped, and overlapping effects are each counted in full.
 */
package unnamed

import kotlin.math.max
import kotlin.math.min

object EffectTiming {
    @JvmStatic
    fun computeEffectiveDuration(speedEffects: List<SpeedEffect>, durationMs: Long): Long {
        // We don't consider multiple speed effects that exists in the same time range
        val affectedRange = LongRange(0, durationMs)
        var totalDuration = 0L
        // Starts as the whole duration, and each clipped span is subtracted from it. Example:
        // 10000 ms with one effect over 2000–6000 at speed 2 gives diff 4000, total 2000 and
        // unaffected 6000, so the result is 8000.
        var unaffectedDuration = durationMs

        speedEffects.filter { !it.isHidden }.forEach {
            val effectRange = LongRange(it.startMs, it.endMs)
            val actualRange =
                LongRange(
                    max(affectedRange.start, effectRange.start),
                    min(affectedRange.endInclusive, effectRange.endInclusive),
                )

            // Skips effects that lie wholly outside 0..durationMs.
            if (actualRange.isEmpty()) return@forEach

            (actualRange.endInclusive - actualRange.start).also { diff ->
                totalDuration += (diff / it.speed).toLong()
                unaffectedDuration -= diff
            }
        }

        return totalDuration + unaffectedDuration
    }

    @JvmStatic
    fun computeDurationInRange(
        speedEffects: List<SpeedEffect>,
        durationMs: Long,
        startMs: Long,
    ): Long {
        // Time before the earliest effect start counts at normal speed. The minimum is taken over
        // all effects, including disabled ones, and is 0 when the list is empty.
        val absStart = speedEffects.minOfOrNull { it.startMs } ?: 0L
        var totalDuration = absStart
        var unaffectedDurationLeft = durationMs - absStart

        val effectiveRange = LongRange(startMs, startMs + durationMs)
        speedEffects.filter { !it.isHidden }.forEach {
            val effectRange = LongRange(it.startMs, it.endMs)
            val actualRange =
                LongRange(
                    max(effectiveRange.start, effectRange.start),
                    min(effectiveRange.endInclusive, effectRange.endInclusive),
                )

            if (actualRange.isEmpty()) {
                return@forEach
            }

            // When the speed is above 1, the span runs to the effect's own end rather than to the
            // clipped end.
            var duration: Long
            val speedRatio = it.speed
            duration =
                (
                    if (speedRatio > 1) {
                        effectRange.endInclusive
                    } else {
                        actualRange.endInclusive
                    }
                ) - actualRange.start

            val diffToEnd = (unaffectedDurationLeft - (duration / speedRatio).toLong())
            // If the sped-up span needs more than the remaining time, the span is cut to what that
            // time covers at this speed, and the remaining time drops to 0.
            if (diffToEnd <= 0) {
                duration = (unaffectedDurationLeft * speedRatio).toLong()
            }
            totalDuration += duration
            unaffectedDurationLeft = diffToEnd.coerceAtLeast(0L)
        }

        return totalDuration + unaffectedDurationLeft
    }
}
