/*
 * Builds the ObjectEffectEditorViewModel by resolving its thirteen dependencies from the scope and
 * passing them positionally to the constructor. One lookup is qualified, and several locals carry
 * names that differ from their types.
 */
package com.fenriro.sdk.ve.flow

import android.content.ContentResolver
import android.os.Vibrator
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.ve.player.PlayerController
import kotlin.jvm.internal.Lambda
import unnamed.AlertDialogHost
import unnamed.StickerLoader
import unnamed.DurationFormatter2
import unnamed.EditorConfig
import unnamed.EditorToolProvider
import unnamed.ExportProfile
import unnamed.ExportStorage
import unnamed.ObjectEditorConfig
import unnamed.ObjectEffectEditorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.Timeline2
import unnamed.nameFromStringAlt

internal object TimelineViewModelDefinition : Lambda<ObjectEffectEditorViewModel>(2),
    Function2<Scope, ParametersHolder, ObjectEffectEditorViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ObjectEffectEditorViewModel {
        val playerController = scope.get<PlayerController>()
        val profileSettings = scope.get<ExportProfile>()
        val timeline = scope.get<Timeline2>()
        val videoEditorConfig = scope.get<EditorConfig>()
        val exportStorage = scope.get<ExportStorage>()
        val objectEditorConfig = scope.get<ObjectEditorConfig>()
        val audioSettings = scope.get<StickerLoader>()
        val frameSizeProvider = scope.get<FrameSizeProvider>()
        val vibrator = scope.get<Vibrator>()
        // The formatter bound under timelineDurationFormatter is chosen, not an unqualified
        // DurationFormatter2 binding.
        val durationFormatter = scope.get<DurationFormatter2>(nameFromStringAlt("timelineDurationFormatter"))
        // The EditorToolProvider, for example an EffectTypeProvider listing the tools for an
        // effect type, is passed on as uriProvider.
        val uriProvider = scope.get<EditorToolProvider>()
        // A ContentResolver is resolved and passed on under the name resources.
        val resources = scope.get<ContentResolver>()
        val alertDialogHost = scope.get<AlertDialogHost>()

        // The order here differs from the lookups above, with exportStorage placed after
        // durationFormatter and videoEditorConfig after it, so the positions must keep matching
        // the constructor.
        return ObjectEffectEditorViewModel(
            playerController,
            profileSettings,
            timeline,
            frameSizeProvider,
            vibrator,
            durationFormatter,
            exportStorage,
            videoEditorConfig,
            uriProvider,
            objectEditorConfig,
            audioSettings,
            resources,
            alertDialogHost
        )
    }
}
