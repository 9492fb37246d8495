/*
 * A speed effect of the editor's effect list (EffectRegistry ids 201-202): the SpeedSource that
 * the timeline stretches between a start and an end, and the ShaderEffectSource the editor
 * applies while it is held. Each instance has its own id; its type is 3, the source the player
 * anchors speed entries by.
 */
package unnamed

import java.util.UUID

abstract class SpeedEffect2 : SpeedSource, ShaderEffectSource {

    private val uuid: UUID = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 3
}

/** Plays the covered part at double speed. */
class RapidEffect : SpeedEffect2() {
    override fun getSpeed(): Float = 2f
}

/** Plays the covered part at half speed. */
class SlowMotionEffect : SpeedEffect2() {
    override fun getSpeed(): Float = 0.5f
}
