/*
 * Holds the current effects timeline and player items, answering queries about which clip kinds
 * the visual stack contains. Assigning a new timeline rebuilds the items only when its set of
 * visible speed effects differs from the previous one. Speed, items and the video volume are
 * otherwise set directly by callers, and reset restores all four.
 */
package unnamed

import com.fenriro.sdk.ve.player.MusicEffect
import java.util.Stack
import java.util.UUID

class TimelineEditor : Timeline2 {
    override var items: List<MusicEffect> = emptyList()

    override var timeline: Timeline = Timeline()
        set(value) {
            // Compares against the previous set of uuids, so it must run before speedTracksId is
            // overwritten.
            val equal =
                value.speedStack.filterNot { it.isHidden }.map { it.uuid }
                    .toSet() == speedTracksId
            speedTracksId = value.speedStack.filterNot { it.isHidden }.map { it.uuid }.toSet()
            field = value
            // The rebuild receives every speed effect, including hidden ones, even though only the
            // visible ones decide whether it runs.
            if (!equal) items = createTracks(items, timeline.speedStack.toList())
        }

    override val isSpeedChanged: Boolean
        get() = speed != 1.0f

    override val hasEffectClip: Boolean
        get() = timeline.visualStack.any { it.effect is EffectClip }

    override val hasOverlayClip: Boolean
        get() = timeline.visualStack.any { it.effect is OverlayClip }

    override val hasTypeZeroClip: Boolean
        get() = timeline.visualStack.any { it.effect.type == 0 }

    override val hasTypeOneClip: Boolean
        get() = timeline.visualStack.any { it.effect.type == 1 }

    override val hasTypeTwoClip: Boolean
        get() = timeline.visualStack.any { it.effect.type == 2 }

    override val hasTypeFourClip: Boolean
        get() = timeline.visualStack.any { it.effect.type == 4 }

    override val hasAudioClips: Boolean
        get() = timeline.speedStack.isNotEmpty()

    override var speed: Float = 1f

    /**
     * The masks (type 4), which the player keeps on the visual stack.
     */
    fun getMaskEffects(): Stack<VisualEffect> = timeline.visualStack.filterTo(Stack()) { it.effect.type == 4 }

    private var speedTracksId: Set<UUID> = emptySet()

    override fun getClip(uuid: UUID, type: Int): TimelineEntry<out Identifiable>? {
        // Types 0, 1 and 4 are looked up in the visual stack, type 3 in the speed stack
        val stack = when (type) {
            0, 1 -> timeline.visualStack
            3 -> timeline.speedStack
            4 -> timeline.visualStack
            else -> return null
        }
        return stack.firstOrNull { it.uuid == uuid }
    }

    override fun reset() {
        speed = 1f
        volume = 1f
        timeline = Timeline()
        // Items are cleared after the timeline assignment, so any rebuild that assignment triggers
        // is discarded.
        items = emptyList()
    }

    /**
     * Each track is rebuilt for the speed effects by TrackBuilder.
     */
    private fun createTracks(
        tracks: List<MusicEffect>,
        speed: List<SpeedEffect>
    ): List<MusicEffect> =
        tracks
            .filterIsInstance<MusicEffect>()
            .map {
                val track = TrackBuilder.build(it, speed)
                track
            }

    /**
     * Volume of the video's own sound, 0 to 1.
     */
    override var volume: Float = 1f
}
