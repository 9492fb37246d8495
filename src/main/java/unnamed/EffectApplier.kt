/*
 * Passes every effect except stickers on to the handler's o0. enabled starts false and is never
 * changed here, so isApplicable returns false.
 */
package unnamed

import com.fenriro.sdk.veui.ui.x

class EffectApplier : EffectCallback {

    private var enabled = false

    override fun accept(
        handler: x,
        effectType: EffectClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoList: VideoData
    ) {
        // Sticker effects are dropped without any action; null effects go to the handler.
        if (effect != null && effect is ObjectEffect.StickerEffect) {
        } else {
            handler.o0(effectType, effect)
        }
    }

    override fun isApplicable() = enabled
}
