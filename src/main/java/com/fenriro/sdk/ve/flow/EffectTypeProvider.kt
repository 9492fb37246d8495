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
     * For example, a StickerEffect with showObjectEffectsTogether false and a non-empty
     * stickersApiKey yields AddSticker then RemoveObjectEffect; with the flag true, text supported
     * and the key set, any type yields AddText, AddSticker, EditText, RemoveObjectEffect.
     */
    override fun provideTools(effectType: Class<out ObjectEffect>): ArrayList<EditorTool> {
        val effectList = ArrayList<EditorTool>()
        val config: EditorConfig = scope.get()
        val objectEditorConfig: ObjectEditorConfig = scope.get()

        if ((effectType == ObjectEffect.TextEffect::class.java || objectEditorConfig.showObjectEffectsTogether)
            && config.supportsTextOnVideo
        ) {
            effectList.add(EditorTool.AddText())
        }

        if ((effectType == ObjectEffect.StickerEffect::class.java || objectEditorConfig.showObjectEffectsTogether)
            && config.stickersApiKey.isNotEmpty()
        ) {
            effectList.add(EditorTool.AddSticker())
        }
        // EditText does not depend on supportsTextOnVideo, so text effects get it even when the
        // AddText tool is left out.
        if (effectType == ObjectEffect.TextEffect::class.java || objectEditorConfig.showObjectEffectsTogether) {
            effectList.add(EditorTool.EditText())
        }

        // RemoveObjectEffect is appended unconditionally and last, so the returned list is never empty.
        effectList.add(EditorTool.RemoveObjectEffect())

        return effectList
    }
}
