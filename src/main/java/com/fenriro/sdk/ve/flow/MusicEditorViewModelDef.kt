/*
 * Builds the MusicEditorViewModel, resolving each constructor argument from the scope. Most are
 * found by type alone. The music track provider and the two duration formatters come from named
 * bindings, so the timeline and the music trimmer each get their own formatter. Every qualifier
 * must be registered, or creation fails.
 */
package com.fenriro.sdk.ve.flow

import unnamed.MusicEditorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.named

internal object MusicEditorViewModelDef : Function2<Scope, ParametersHolder, MusicEditorViewModel> {

    override fun invoke(scope: Scope, params: ParametersHolder) = MusicEditorViewModel(
        playerManager = scope.get(),
        maskRenderFactory = scope.get(),
        effectRepository = scope.get(),
        musicTrackProvider = scope.get(named("musicTrackProvider")),
        musicEditorConfig = scope.get(),
        editMusicPlayer = scope.get(),
        trackDataValidator = scope.get(),
        draftManager = scope.get(),
        mediaSizeResolver = scope.get(),
        vibrator = scope.get(),
        sessionHelper = scope.get(),
        timelineDurationFormatter = scope.get(named("timelineDurationFormatter")),
        trimmerDurationFormatter = scope.get(named("musicTrimmerDurationFormatter")),
        voiceRecorder = scope.get(),
        musicDataExtractor = scope.get(),
        equalizer = scope.get(),
        equalizerEffectsHandler = scope.get(),
        actionsProvider = scope.get(),
        contentResolver = scope.get(),
        confirmationDialogProvider = scope.get()
    )
}
