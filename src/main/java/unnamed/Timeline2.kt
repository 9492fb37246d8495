/*
 * The editor's effects repository: the current effects timeline, the music tracks laid over it,
 * the playback speed and what kinds of clips the timeline holds. TimelineEditor implements it.
 */
package unnamed

import com.fenriro.sdk.ve.player.MusicEffect
import java.util.UUID

interface Timeline2 {
    var items: List<MusicEffect>

    var timeline: Timeline

    var speed: Float

    /** Volume of the video's own sound, 0 to 1. */
    var volume: Float

    val isSpeedChanged: Boolean

    val hasEffectClip: Boolean

    val hasOverlayClip: Boolean

    val hasTypeZeroClip: Boolean

    val hasTypeOneClip: Boolean

    val hasTypeTwoClip: Boolean

    val hasTypeFourClip: Boolean

    val hasAudioClips: Boolean

    fun getClip(uuid: UUID, type: Int): TimelineEntry<out Identifiable>?

    fun reset()
}
