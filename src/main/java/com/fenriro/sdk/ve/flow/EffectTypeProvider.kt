/*
 * Decides which editor tools apply to an object effect type from flags in EditorConfig and
 * ObjectEditorConfig, both resolved from the scope on every call.
 */
package com.fenriro.sdk.ve.flow

import unnamed.EditorConfig
import unnamed.EditorTool
import unnamed.EditorToolProvider
import unnamed.ObjectEditorConfig
import unnamed.ObjectEffect
import org.koin.core.scope.Scope

/**
 * Builds the list of editor tools available for the given object effect type.
 */
class EffectTypeProvider(private val scope: Scope) : EditorToolProvider {
    /**
     * For example, a StickerEffect with isShowObjectEffectsTogether false and a non-empty
     * stickersApiKey yields Sticker then Common; with the flag true, text supported and the key
     * set, any type yields Text, Sticker, TextExtra, Common.
     */
    override fun provideTools(effectType: Class<out ObjectEffect>): ArrayList<EditorTool> {
        val effectList = ArrayList<EditorTool>()
        val config: EditorConfig = scope.get()
        val objectEditorConfig: ObjectEditorConfig = scope.get()

        if ((effectType == ObjectEffect.TextEffect::class.java || objectEditorConfig.isShowObjectEffectsTogether)
            && config.supportsTextOnVideo
        ) {
            effectList.add(EditorTool.Text())
        }

        if ((effectType == ObjectEffect.StickerEffect::class.java || objectEditorConfig.isShowObjectEffectsTogether)
            && config.stickersApiKey.isNotEmpty()
        ) {
            effectList.add(EditorTool.Sticker())
        }
        // TextExtra does not depend on supportsTextOnVideo, so text effects get it even when the
        // Text tool is left out.
        if (effectType == ObjectEffect.TextEffect::class.java || objectEditorConfig.isShowObjectEffectsTogether) {
            effectList.add(EditorTool.TextExtra())
        }

        // Common is appended unconditionally and last, so the returned list is never empty.
        effectList.add(EditorTool.Common())

        return effectList
    }
}
