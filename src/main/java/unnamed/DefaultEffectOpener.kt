/*
 * Shows the object effect editor fragment for the given effect type, then calls navigateTo only when the
 * session file holds no overlay of that kind. Any type other than sticker or text counts as having
 * none.
 */
package unnamed

import com.fenriro.sdk.veui.ui.DialogNavigator
import kotlin.reflect.KClass

class DefaultEffectOpener(
    private val sessionHelper: ExportStorage
) : EffectCallback {
    /**
     * Never changes, so isApplicable always returns true.
     */
    private val enabled = true

    override fun isApplicable(): Boolean = enabled

    override fun accept(
        handler: DialogNavigator, effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?, videoList: VideoList
    ) {
        val hasOverlay = sessionHelper.requireFile().let { FileSessionStore.getEffects(it) }.let {
            when (effectType) {
                ObjectEffect.StickerEffect::class -> it.any { it is TimelineOverlay.StickerOverlay }
                ObjectEffect.TextEffect::class -> it.any { it is TimelineOverlay.TextOverlay }
                else -> false
            }
        }

        val fragment = ObjectEffectEditorFragment.newInstance(videoList, effect, effectType)

        handler.showFragment(fragment, "ObjectEffectEditorFragment")

        if (!hasOverlay) {
            handler.navigateTo(effectType, effect)
        }
    }
}
