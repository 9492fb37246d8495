/*
 * Gives an AR effect as a mask drawable (player type 4) for the editor's picker and restore.
 */
package unnamed

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import java.util.UUID

class ArEffectHolder(private val effect: ArEffect) : EffectParameter<DrawableSource> {
    override fun provide(): DrawableSource = ArMaskDrawable(effect)
}

class ArMaskDrawable(val effect: ArEffect) : DrawableSource {
    private val uuid = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 4

    override fun getName(): String = effect.name
}
