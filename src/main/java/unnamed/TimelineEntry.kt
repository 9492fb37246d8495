/*
 * One effect placed on the editor timeline: its source, where it starts and ends (as a player
 * window with a time inside it, and as an absolute position in milliseconds) and its id. An entry
 * whose end is not known yet, because the user still holds the effect, is ready to be closed:
 * rebase on VisualEffect and SpeedEffect gives the closed copy. Entries are Serializable because
 * Timeline writes its stacks to a Parcel as Serializable values.
 */
package unnamed

import java.io.Serializable
import java.util.UUID

abstract class TimelineEntry<T : Identifiable>(
    val effect: T,
    val startWindow: Int,
    val startTime: Int,
    val startMs: Long,
    val endWindow: Int,
    val endTime: Int,
    val endMs: Long,
    val uuid: UUID,
) : Serializable {

    /** Hidden entries stay on the timeline but take no part in playback timing. */
    var isHidden: Boolean = false

    /** True while the end is still open. */
    fun isReady(): Boolean = endMs == OPEN

    /** From the start (inclusive) to the end (exclusive); an open entry runs on from its start. */
    fun isActiveAt(time: TimeBundle): Boolean {
        val started = time.window > startWindow || (time.window == startWindow && time.time >= startTime)
        val ended = !isReady() &&
            (time.window > endWindow || (time.window == endWindow && time.time >= endTime))
        return started && !ended
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != javaClass) return false
        other as TimelineEntry<*>
        return uuid == other.uuid && startWindow == other.startWindow && startTime == other.startTime &&
            startMs == other.startMs && endWindow == other.endWindow && endTime == other.endTime &&
            endMs == other.endMs
    }

    override fun hashCode(): Int = 31 * uuid.hashCode() + (31 * startMs + endMs).hashCode()

    override fun toString(): String =
        "${javaClass.simpleName}(effect=${effect.javaClass.simpleName}, type=${effect.type}, " +
            "start=$startWindow:$startTime/$startMs, end=$endWindow:$endTime/$endMs, uuid=$uuid)"

    companion object {
        /** endMs of an entry whose end is not set yet. */
        const val OPEN = -1L

        /** Window, time and position of the end of an entry that lasts to the end of the video. */
        const val END_OF_VIDEO = Int.MAX_VALUE
    }
}
