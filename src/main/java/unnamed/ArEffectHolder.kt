/*
 * Gives an AR effect as a mask drawable (player type 4) for the editor's picker and restore. The
 * mask's text is the effect's path, which the session summary records and restoreEffect matches.
 */
package unnamed

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import java.util.UUID

class ArEffectHolder(private val effect: ArEffect) : EffectParameter<DrawableSource> {
    override fun provide(): DrawableSource = ArMaskDrawable(effect)
}

class ArMaskDrawable(effect: ArEffect) : TextDrawable {
    private val uuid = UUID.randomUUID()

    private val name = effect.name

    override val text: CharSequence = effect.uri

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 4

    override fun getName(): String = name
}
