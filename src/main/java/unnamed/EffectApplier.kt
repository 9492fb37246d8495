/*
 * Passes every effect except stickers on to the handler's navigateTo. enabled starts false and is never
 * changed here, so isApplicable returns false.
 */
package unnamed

import com.fenriro.sdk.veui.ui.DialogNavigator
import kotlin.reflect.KClass

class EffectApplier : EffectCallback {

    private var enabled = false

    override fun accept(
        handler: DialogNavigator,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoList: VideoList
    ) {
        // Sticker effects are dropped without any action; null effects go to the handler.
        if (effect != null && effect is ObjectEffect.StickerEffect) {
        } else {
            handler.navigateTo(effectType, effect)
        }
    }

    override fun isApplicable() = enabled
}
