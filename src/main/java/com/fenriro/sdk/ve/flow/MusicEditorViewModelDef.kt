/*
 * Builds the MusicEditorViewModel, resolving each constructor argument from the scope. Most are
 * found by type alone. The media recorder and the two duration formatters come from named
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
        playerController = scope.get(),
        exportProfile = scope.get(),
        timelineEditor = scope.get(),
        mediaRecorder = scope.get(named("musicTrackProvider")),
        editorConfig = scope.get(),
        musicPlayer = scope.get(),
        frameProvider = scope.get(),
        itemRepository = scope.get(),
        frameSizeProvider = scope.get(),
        vibrator = scope.get(),
        storage = scope.get(),
        durationFormatter = scope.get(named("timelineDurationFormatter")),
        musicDurationFormatter = scope.get(named("musicTrimmerDurationFormatter")),
        trimCallback = scope.get(),
        musicDataExtractor = scope.get(),
        equalizer = scope.get(),
        equalizerEffectsHandler = scope.get(),
        toolsProvider = scope.get(),
        contentResolver = scope.get(),
        alertDialogHost = scope.get()
    )
}
