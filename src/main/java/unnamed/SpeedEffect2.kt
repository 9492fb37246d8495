/*
 * A speed effect of the editor's effect list (EffectRegistry ids 201-202): the SpeedSource that
 * the timeline stretches between a start and an end, the ShaderEffectSource the editor
 * applies while it is held, and the DrawableSource the editor restores it as from a session (it
 * draws the frame as it is). Each instance has its own id; its type is 3, the source the player
 * anchors speed entries by.
 */
package unnamed

import android.util.Size
import java.util.UUID

abstract class SpeedEffect2 : SpeedSource, ShaderEffectSource, DrawableSource {

    private val uuid: UUID = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 3

    override fun getName(): String = javaClass.name

    override fun createDrawable(previewSize: Size): FrameRenderer =
        ShaderFilter(ShaderFilter.PASS_THROUGH_VERTEX, COPY_SHADER, previewSize)
}

/** Draws the frame unchanged. */
private const val COPY_SHADER = """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
        frag_color = texture(iChannel0, texCoordVarying);
    }
"""

/** Plays the covered part at double speed. */
class RapidEffect : SpeedEffect2() {
    override fun getSpeed(): Float = 2f
}

/** Plays the covered part at half speed. */
class SlowMotionEffect : SpeedEffect2() {
    override fun getSpeed(): Float = 0.5f
}
