/*
 * Builds the list of music actions offered in the editor, in a fixed order: Add and Trim, then
 * Equalizer if available, then Volume and Effects.
 */
package com.fenriro.sdk.ve.flow

import unnamed.ActionsProvider
import unnamed.EditorEffects
import unnamed.MusicAction
import org.koin.core.scope.Scope

class ToolsListProvider(private val scope: Scope) : ActionsProvider {
    override fun getActions(): ArrayList<MusicAction> =
        arrayListOf<MusicAction>(
            MusicAction.Add(),
            MusicAction.Trim()
        ).apply {
            // EditorEffects is resolved on every getActions call rather than at construction. With
            // an empty equalizer list, four actions are returned instead of five.
            val effects: EditorEffects = scope.get()
            if (effects.equalizer.isNotEmpty()) {
                add(MusicAction.Equalizer())
            }

            add(MusicAction.Volume())
            add(MusicAction.Effects())
        }
}
