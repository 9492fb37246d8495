/*
 * Starts the editor session. It prepares AR effect data and, on a fresh start, turns the track
 * list into music effects laid end to end and serializes them. It then marks playback on and
 * restores effects if the view model is active. Finally it registers the applied-effects observer
 * before publishing a first state built from the repository, so that observer receives the state.
 */
package unnamed

suspend fun startEditorCoroutine(viewModel: unnamed.EditorViewModel, args: unnamed.EditorArgs) {
    viewModel.arEffectHandler.prepareData()

    // Skipped when already playing or when the session was restored, so tracks are not built
    // twice.
    if (!(viewModel.isPlaying || args.isSessionWasRestored)) {
        var startOnEditorMs = 0L

        val musicEffects = args.trackInfoList.map {
            viewModel.buildEditorMusicEffect(
                it.trackData,
                it.startOffsetMs,
                it.durationMs,
                startOnEditorMs
            )
                .also {
                    // Running offset: tracks of 3000 and 2000 ms start at 0 and 3000 ms.
                    startOnEditorMs += it.durationMs
                }
        }

        viewModel.serializeMusicEffects(musicEffects)
    }

    viewModel.isPlaying = true

    if (viewModel.isActive) {
        viewModel.restoreEffects()
    }

    viewModel.appliedEffectsState.observeForever(viewModel.appliedEffectsObserver)

    // Filters count as applied if either the local list is non-empty or the repository reports
    // one.
    viewModel.appliedEffectsState.value = unnamed.EditorViewModel.AppliedEffectsState(
        isFlipEnabled = viewModel.effectsRepository.isFlipEnabled(),
        isPlaying = viewModel.effectsRepository.isPlaying(),
        isColorApplied = viewModel.effectsRepository.isColorApplied(),
        isVolumeApplied = viewModel.effectsRepository.isVolumeApplied(),
        isFilterApplied = viewModel.appliedEffectList.isNotEmpty() || viewModel.effectsRepository.isFilterApplied(),
        isUndoAvailable = viewModel.effectsRepository.isUndoAvailable(),
        isRedoAvailable = viewModel.effectsRepository.isRedoAvailable(),
        isMusicApplied = viewModel.externalMusicData != null,
        isStickerOrTextApplied = viewModel.hasTextEffects()
    )
}
