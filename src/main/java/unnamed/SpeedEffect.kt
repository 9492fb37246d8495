/*
 * A speed effect on the editor timeline: a SpeedSource between a start and an end.
 */
package unnamed

import java.util.UUID

class SpeedEffect(
    effect: SpeedSource,
    startWindow: Int,
    startTime: Int,
    startMs: Long,
    endWindow: Int,
    endTime: Int,
    endMs: Long,
    uuid: UUID = UUID.randomUUID(),
) : TimelineEntry<SpeedSource>(effect, startWindow, startTime, startMs, endWindow, endTime, endMs, uuid) {

    val speed: Float
        get() = effect.getSpeed()

    /** The same effect, ended at the given frame and position. */
    fun rebase(time: TimeBundle, positionMs: Int): SpeedEffect =
        SpeedEffect(effect, startWindow, startTime, startMs, time.window, time.time, positionMs.toLong(), uuid)
            .also { it.isHidden = isHidden }

    companion object {
        /** From the given frame on, with the end still open. */
        @JvmStatic
        fun fromSource(source: SpeedSource, time: TimeBundle, positionMs: Int): SpeedEffect =
            SpeedEffect(source, time.window, time.time, positionMs.toLong(), OPEN.toInt(), OPEN.toInt(), OPEN, source.uuid)
    }
}
