/*
 * A visual effect on the editor timeline: a DrawableSource between a start and an end.
 */
package unnamed

import java.util.UUID

class VisualEffect(
    effect: DrawableSource,
    startWindow: Int,
    startTime: Int,
    startMs: Long,
    endWindow: Int,
    endTime: Int,
    endMs: Long,
    uuid: UUID = UUID.randomUUID(),
) : TimelineEntry<DrawableSource>(effect, startWindow, startTime, startMs, endWindow, endTime, endMs, uuid) {

    /** The same effect, ended at the given frame and position. */
    fun rebase(time: TimeBundle, positionMs: Int): VisualEffect =
        VisualEffect(effect, startWindow, startTime, startMs, time.window, time.time, positionMs.toLong(), uuid)
            .also { it.isHidden = isHidden }

    companion object {
        /** Over the whole video. */
        @JvmStatic
        fun fromDrawable(source: DrawableSource): VisualEffect =
            VisualEffect(source, 0, 0, 0L, END_OF_VIDEO, END_OF_VIDEO, END_OF_VIDEO.toLong(), source.uuid)

        /** From the given frame on, with the end still open. */
        @JvmStatic
        fun fromDrawableAt(source: DrawableSource, time: TimeBundle, positionMs: Int): VisualEffect =
            VisualEffect(source, time.window, time.time, positionMs.toLong(), OPEN.toInt(), OPEN.toInt(), OPEN, source.uuid)

        /** Between two given frames. */
        @JvmStatic
        fun getRanged(source: DrawableSource, start: TimeBundle, startMs: Int, end: TimeBundle, endMs: Int): VisualEffect =
            VisualEffect(source, start.window, start.time, startMs.toLong(), end.window, end.time, endMs.toLong(), source.uuid)
    }
}
